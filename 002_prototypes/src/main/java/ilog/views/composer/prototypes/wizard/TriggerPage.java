/*
 * Builds the trigger page anew on every entry, choosing the layout from getTriggerProperty(): 2
 * picks an element whose visibility is set, 1 a color property, and any other value a general
 * property. The chosen element or property is written to "target", and the value chooser feeds the
 * trigger expression. When a condition exists, an optional "otherwise" value feeds the else
 * expression, switched on or off by two radio buttons. The choosers are built with this page as
 * their context, and it answers them through getParameterName, getPropertyType, getDefaultValue
 * and acceptProperty. Next is enabled or disabled as the trigger value changes, and on leaving an
 * unset trigger expression falls back to the property name.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ColorChooser;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * This class is the page to set a trigger. It can be used to set a
 * trigger on the "visible" property of an element, or on the property
 * of another element.
 */

public class TriggerPage
    extends PrototypeWizardPage
    implements ElementListener, PropertyListener, ExpressionListener, ItemListener
{
    private ElementChooser _elementChooser;
    private SubpropertyChooser _propertyChooser;
    private ColorChooser _colorChooser;
    /**
     * Value chooser for general properties; on each entry either this or _colorChooser is created,
     * depending on the trigger property.
     */
    private ExpressionField _triggerChooser;
    /**
     * Else-value chooser: a ColorChooser for color triggers, an ExpressionField otherwise. It is
     * typed as Component so that both fit and itemStateChanged can enable or disable it.
     */
    private Component _elseChooser;
    private JRadioButton _unchangedButton;
    private JRadioButton _setButton;
    /**
     * Last non-blank else expression typed by the user, kept so that switching from "left
     * unchanged" back to "set to" restores it.
     */
    private String _elseText;

    public TriggerPage() {
    }

    public void enterPage() {
        // Each entry clears and rebuilds the page, so the chooser fields are replaced and follow
        // the current trigger property and condition.
        removeAll();
        
        vspace();

        // Trigger property 2 is "visible"
        if(getTriggerProperty()==2) {
            // Layout for the "visible" property: the user chooses the element
            
            add(I18N.Get("TriggerPage_2130_Choose_the_"),  I18N.Get("TriggerPage_2131_element"), 
                I18N.Get("TriggerPage_2132__to_show_or_hide_"));
            vspace(1);
            _elementChooser = new ElementChooser(this, getGroup());
            _elementChooser.addElementListener(this);
            // Init the selection with the existing target
            _elementChooser.setElement
                (GroupUtils.getElement
                 (getGroup(), (String)getParameter("target"), true));
            // Falls back to the whole group when "target" resolves to no element.
            if(_elementChooser.getElement()==null) 
                _elementChooser.setElement(getGroup());
            add(_elementChooser);

            // If a condition was specified, then the trigger expression and the
            // else expression are "true" and "false".
            if(getCondition()!=null) {
                setTriggerExpression("true");
                setElseExpression("false");
            }

        } else {
            // Get the name of the property: "color property" if the trigger is 
            // set on the color (trigger property 1), "property" otherwise.
            String property = getTriggerProperty() == 1 ? 
                I18N.Get("TriggerPage_2136_color_property") : 
                I18N.Get("TriggerPage_2137_property");

            // Layout for other properties: the user chooses the element
            // and its property.

            add(I18N.Get("TriggerPage_2138_Choose_the_"), I18N.Get("TriggerPage_2139_element"), 
                I18N.Get("TriggerPage_2140__and_the_"), property, I18N.Get("TriggerPage_2141__to_set_"));
            vspace(1);
            _propertyChooser = new SubpropertyChooser(this, getGroup());
            _propertyChooser.addPropertyListener(this);
            // Init the selection with the existing target
            String target = (String)getParameter("target");
            // An existing target is restored; otherwise the first property that acceptProperty
            // allows is preselected. The group itself is used if no element is chosen after that.
            if(GroupUtils.isInitialized(target)) {
                _propertyChooser.setProperty(target);
            } else {
                String prop = GroupUtils.getFirstAcceptableProperty
                    (getGroup(), getGroup(), this, _propertyChooser);
                if(prop!=null) _propertyChooser.setProperty(prop);
            }
            if(_propertyChooser.getElement()==null) 
                _propertyChooser.setElement(getGroup());
            add(_propertyChooser);
        }

        vspace();
        add(new JSeparator());
        vspace();

        if(getTriggerProperty() != 2) {
            // Seeds the remembered else text from the stored else expression before any radio
            // button event can read it.
            _elseText = getElseExpression();
            // All triggers except visible:
            // Add an editor to evaluate the expression
            if(getTriggerProperty() == 1) {
                if(getCondition()!=null) {
                    add(I18N.Get("TriggerPage_2143_If_") + truncate(getCondition(), 40) + 
                        I18N.Get("TriggerPage_2144_,_the_color_of_the_element_will_be_set_to_"));
                } else {
                    add(I18N.Get("TriggerPage_2145_The_color_of_the_element_will_be_set_to_"));
                }

                vspace(1);
                // The color property
                _colorChooser = new ColorChooser(this, getGroup(), this);
                _colorChooser.addExpressionListener(this);
				String initialExpression = getTriggerExpression();
				// An unset color trigger defaults to the prototype's property only when that
				// property is of type Color; otherwise the unset value is kept.
				if (!GroupUtils.isInitialized(initialExpression) && 
					GroupUtils.isPropertyOfType(getGroup(), getProperty(), 
					colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass))
					initialExpression = getProperty();
                _colorChooser.setExpression(initialExpression);
                add(_colorChooser);

                if(getCondition()!=null) {
                    vspace();
                    add(new JSeparator());
                    vspace();
                    
                    add(I18N.Get("TriggerPage_2146_Otherwise,_the_color_of_the_element_will_be_"));
                    vspace(1);
                    
                    _unchangedButton = new JRadioButton(I18N.Get("TriggerPage_2147_left_unchanged"));
                    _setButton = new JRadioButton(I18N.Get("TriggerPage_2148_set_to_"));

                    // Listeners are added before the initial selection below, so that selection
                    // fires itemStateChanged and sets whether the else chooser is enabled.
                    _unchangedButton.addItemListener(this);
                    _setButton.addItemListener(this);

                    _elseChooser = new ColorChooser(this, getGroup(), this);
                    ((ColorChooser)_elseChooser).setExpression(getElseExpression());
                    ((ColorChooser)_elseChooser).addExpressionListener(this);

                    ButtonGroup buttons = new ButtonGroup();
                    buttons.add(_unchangedButton);
                    buttons.add(_setButton);
                    
                    Box elsePart = BoxUtils.hbox();
                    elsePart.add(_setButton);
                    BoxUtils.hspace(elsePart, 1);
                    elsePart.add(_elseChooser);
                    BoxUtils.alignCenterY(elsePart);
                    add(_unchangedButton);
                    add(elsePart);
                    // A null else expression means "left unchanged".
                    if(getElseExpression()==null) {
                        _unchangedButton.setSelected(true);
                    } else {
                        _setButton.setSelected(true);
                    }
                }
            } else {
                if(getCondition()!=null) {
                    add(I18N.Get("TriggerPage_2149_If_")+truncate(getCondition(), 40) +
                        I18N.Get("TriggerPage_2150_,_the_property_will_be_set_to_"));
                } else {
                    add(I18N.Get("TriggerPage_2151_The_property_will_be_set_to_"));
                }

                vspace(1);
                // Chooser for the new value of the property
                _triggerChooser = new ExpressionField(this, getGroup());
                _triggerChooser.addExpressionListener(this);
                // Unlike the color case, an unset trigger here always defaults to the property
                // itself, whatever its type.
                String initialExpression = getTriggerExpression();
                // If it's empty, set the same property
                if(!GroupUtils.isInitialized(initialExpression))
                    initialExpression = getProperty();
                _triggerChooser.setExpression(initialExpression);
                add(_triggerChooser);

                if(getCondition()!=null) {
                    vspace();
                    add(new JSeparator());
                    vspace();
                    
                    add(I18N.Get("TriggerPage_2152_Otherwise,_the_property_will_be_"));
                    vspace(1);
                    
                    _unchangedButton = new JRadioButton(I18N.Get("TriggerPage_2153_left_unchanged"));
                    _setButton = new JRadioButton(I18N.Get("TriggerPage_2154_set_to_"));

                    _unchangedButton.addItemListener(this);
                    _setButton.addItemListener(this);

                    // The "else" expression
                    
                    _elseChooser = new ExpressionField(this, getGroup());
                    ((ExpressionField)_elseChooser).setExpression(getElseExpression());
                    ((ExpressionField)_elseChooser).addExpressionListener(this);

                    ButtonGroup buttons = new ButtonGroup();
                    buttons.add(_unchangedButton);
                    buttons.add(_setButton);
                    
                    Box elsePart = BoxUtils.hbox();
                    elsePart.add(_setButton);
                    BoxUtils.hspace(elsePart, 1);
                    elsePart.add(_elseChooser);
                    BoxUtils.alignCenterY(elsePart);
                    add(_unchangedButton);
                    add(elsePart);
                    if(getElseExpression()==null) {
                        _unchangedButton.setSelected(true);
                    } else {
                        _setButton.setSelected(true);
                    }
                }
            }
        }

        vspace();
        require("target");
        
        // "source" is created once from makeInternalPropertyName and kept on later entries.
        if(!GroupUtils.isInitialized(getParameter("source"))) {
            // Set the source if not already set
            setParameter("source", makeInternalPropertyName());
        }
    }

    /**
     * Registered only when a condition exists. "Left unchanged" stores a null else expression and
     * disables the chooser but keeps _elseText; "set to" stores _elseText again and enables the
     * chooser.
     */
    public void itemStateChanged(ItemEvent e) {
        if(_unchangedButton.isSelected()) {
            setElseExpression(null);
            _elseChooser.setEnabled(false);
        } else if(_setButton.isSelected()) {
            setElseExpression(_elseText);
            _elseChooser.setEnabled(true);
        }
    }

    public void expressionChanged(ExpressionEvent e) {
        // Both value choosers set the trigger expression, and Next is enabled only while that
        // expression and "target" are both initialized.
        if(e.getSource() == _colorChooser || 
           e.getSource() == _triggerChooser) {
            setTriggerExpression(e.getNewExpression());
            setNextEnabled
                (GroupUtils.isInitialized(getTriggerExpression()) &&
                 GroupUtils.isInitialized(getParameter("target")));
        } else if(e.getSource() == _elseChooser) {
            String expression = e.getNewExpression();
            // Blank else text becomes null, so an empty "set to" field is stored the same way as
            // "left unchanged".
            if(expression != null && expression.trim().equals(""))
                expression = null;
            _elseText = expression;
            setElseExpression(expression);
        }
    }

    public void propertySelected(PropertyEvent e) {
        setParameter("target", _propertyChooser.getProperty());
    }

    /**
     * The visibility target is the element path followed directly by "visible".
     */
    public void elementSelected(ElementEvent e) {
        IlvGroupElement ge = _elementChooser.getElement();
        setParameter("target", GroupUtils.getPath(getGroup(), ge, true)+"visible");
    }
    
    /**
     * owner is ignored and the answer depends only on the trigger property: 1 gives "color", 2
     * gives "visible", and any other value an empty string.
     */
    public String getParameterName(Component owner) {
        switch(getTriggerProperty()) {
        case 1:
            return "color";
        case 2:
            return "visible";
        default:
            return "";
        }
    }
    
    /**
     * Expected type of the target: Color for 1, Boolean for 2 and Object otherwise, each class
     * resolved once and cached in a static field.
     */
    public Class getPropertyType(Component owner) {
        if(getTriggerProperty()==1) {
            return colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass;
        }
        if(getTriggerProperty()==2) {
            return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
        }
        return objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
    }

    public Object getDefaultValue(Component owner) {
        return "";
    }

    /**
     * Refuses the property the wizard itself works on. For a color trigger it accepts only
     * "foreground", "background" or Color-typed properties of the chooser's element, using the
     * group while the property chooser is not built yet. Every other trigger accepts any remaining
     * property.
     */
    public boolean acceptProperty(Component owner, String property) {
        // Same property as the prototype is not acceptable
        if(property.equals(((PrototypeWizard)getWizard()).getProperty()))
            return false;

        // Only the color properties if a color trigger is set
        if(getTriggerProperty() == 1) {
            return property.equals("foreground") || 
                property.equals("background") || 
                GroupUtils.isPropertyOfType(_propertyChooser!=null?_propertyChooser.getElement():getGroup(),
                                            property, 
                                            colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass);
        }
        return true;
    }

    public boolean isNewPropertyAllowed(Component owner) {
        return true;
    }

    /**
     * An unset trigger expression takes the prototype's property name, and leaving always
     * succeeds.
     */
    public boolean leavePage() {
        // Set the trigger expression to the name of the property
        // if not specified
        if(getTriggerExpression()==null)
            setTriggerExpression(getProperty());
        return true;
    }

    /**
     * The following page is looked up by this name.
     */
    public String getNextPageName() {
        return "ConfirmAddBehavior";
    }

    /**
     * Resolves a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError, so the lazy class caches below need no try block.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class caches filled on first use by getPropertyType, acceptProperty and enterPage.
     */
    static Class colorClass;
    static Class booleanClass;
    static Class objectClass;
}
