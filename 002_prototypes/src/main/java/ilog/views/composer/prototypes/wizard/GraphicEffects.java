/*
 * A wizard page that lets the user pick a behavior class and the property and condition that
 * trigger it. Four radio buttons in one group choose a category, and itemStateChanged refills the
 * list with that category's entries. valueChanged takes the class name from the text before the
 * first ':' of the selected entry and derives a trigger-property code from its position. enterPage
 * rebuilds a ConditionChooser and restores an earlier choice through selectEffect; leavePage then
 * creates the behavior through PrototypesExtension when none is being edited. This page enables
 * Next only when both a class name and a property are set.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupTreeRenderer;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ConditionChooser;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * Prototype wizard page for choosing a graphic effect and its triggering condition.
 */
class GraphicEffects extends PrototypeWizardPage 
      implements ItemListener,ListSelectionListener,PropertyListener,ExpressionListener
{
  
  /**
   * Rebuilt on every enterPage and null before the first one; getPropertyName, getPropertyType and
   * getParameterName compare fields against this instance by identity.
   */
  ConditionChooser _conditionChooser;
  JRadioButton _animation = new JRadioButton(I18N.Get("GraphicEffects_1405_Start_stop_an_animation"));
  JRadioButton _transformation = new JRadioButton(I18N.Get("GraphicEffects_1406_Apply_a_geometric_transformation_to_an_object"));
  JRadioButton _representation = new JRadioButton(I18N.Get("GraphicEffects_1407_Set_graphic_properties"));
  JRadioButton _coding = new JRadioButton(I18N.Get("GraphicEffects_1408_Code_the_graphic_effect_directly"));
  JList _list;
  JTextArea _explanationText;
  /**
   * Holds the localized list entries; valueChanged treats the text before the first ':' of an
   * entry as the behavior class name.
   */
  DefaultListModel _behaviors = new DefaultListModel();
  JPanel _conditionBox;
  JPanel _effectBox;

  /**
   * Class caches shared by all instances, each filled by loadClass the first time it is needed.
   */
  static Class booleanClass = null;
  static Class doubleClass = null;
  static Class colorClass = null;
  static Class integerClass = null;

  /**
   * Builds both panels and wires the listeners, but shows nothing; init places the panels on the
   * page.
   */
  GraphicEffects() {
    _list = new JList(_behaviors);
    _list.setVisibleRowCount(5);
    // Single selection keeps getSelectedIndex tied to exactly one entry, which the
    // trigger-property mapping in valueChanged relies on.
    _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _list.addListSelectionListener(this);
    _list.setCellRenderer(new GroupTreeRenderer());   
    // The group keeps the four buttons exclusive, so a switch fires DESELECTED on the old button
    // and SELECTED on the new one.
    ButtonGroup bg = new ButtonGroup();
    bg.add(_representation);
    bg.add(_transformation);    
    bg.add(_animation);    
    bg.add(_coding);
    _animation.addItemListener(this);
    _transformation.addItemListener(this);
    _representation.addItemListener(this);
    _coding.addItemListener(this);

    _explanationText = new JTextArea();
    _explanationText.setEditable(false);
    // Same background as the page, so the read-only text area looks like a label.
    _explanationText.setBackground(getBackground());
    Border ebd = BorderFactory.createEtchedBorder();

    // Caps only the preferred width at 250 and keeps the height; a content width of 400 yields
    // 250, and 180 stays 180.
    _conditionBox = new JPanel() {
      public Dimension getPreferredSize() {
	Dimension d = super.getPreferredSize();
	return new Dimension(Math.min(d.width, 250), d.height);
      }
    };

    _conditionBox.setLayout(new BoxLayout(_conditionBox, SwingFactories.getBoxLayoutPageAxis()));
    _conditionBox.setAlignmentX(0);
    _conditionBox.setBorder(BorderFactory.createTitledBorder(ebd,I18N.Get("GraphicEffects_1409_Condition_")));
    BoxUtils.add(_conditionBox, I18N.Get("GraphicEffects_1410_The_graphic_effect_will_be_triggered_when_"));
    BoxUtils.vspace(_conditionBox, 2);
    BoxUtils.alignLeft(_conditionBox);
        
       
    // Same 250 width cap as the condition panel, so long localized text does not widen the page.
    _effectBox = new JPanel() {
      public Dimension getPreferredSize() {
	Dimension d = super.getPreferredSize();
	return new Dimension(Math.min(d.width, 250), d.height);
      }
    };

    _effectBox.setLayout(new BoxLayout(_effectBox, SwingFactories.getBoxLayoutPageAxis()));
    _effectBox.setAlignmentX(0);
    _effectBox.setBorder(BorderFactory.createTitledBorder(ebd,I18N.Get("GraphicEffects_1411_Graphic_effect_")));
    
    BoxUtils.add(_effectBox,I18N.Get("GraphicEffects_1412_Choose_a_graphic_effect_"));
    BoxUtils.vspace(_effectBox, 2);
    _effectBox.add(_representation);
    _effectBox.add(_transformation);
    _effectBox.add(_animation);
    _effectBox.add(_coding);
    BoxUtils.vspace(_effectBox, 1);
    _effectBox.add(new JScrollPane(_list));
    BoxUtils.vspace(_effectBox, 1);
    _effectBox.add(_explanationText);

    BoxUtils.alignLeft(_effectBox);
  }
  
  /**
   * removeAll first makes repeated calls safe: the effect panel always ends up above the condition
   * panel, with no duplicates.
   */
  public void init() {
    removeAll();
    add(_effectBox);
    vspace(2);
    add(_conditionBox);
    vspace(2);
  }

  public void itemStateChanged(ItemEvent evt) {
    
    // Only SELECTED events are handled; DESELECTED events from the button being switched off are
    // ignored, so each switch does the work once.
    if (evt.getStateChange() == ItemEvent.SELECTED) {

    // Emptying the model also drops any list selection, so the entries of the old category cannot
    // stay selected.
    _behaviors.removeAllElements();

    if (evt.getSource() == _animation) {
      _explanationText.setText(new StringBuffer().append( 
			       I18N.Get("GraphicEffects_1413_The_graphic_effects_of_this_category_are_periodic_")).append(
			       I18N.Get("GraphicEffects_1414_They_are_triggered_by_a_boolean_property_or_condit")).append(
			       I18N.Get("GraphicEffects_1415_the_animation_starts_when_the_property_is_set_to_t")).append(
			       I18N.Get("GraphicEffects_1416_and_it_stops_when_the_property_is_set_to_false_")).toString());
      _behaviors.addElement(I18N.Get("GraphicEffects_1417_IlvBlinkBehavior__Hide_and_show_an_element_periodi"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1418_IlvInvertBehavior__Invert_foreground_and_backgroun"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1419_IlvRotateBehavior__Rotate_an_element_periodically"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1420_IlvTimerBehavior__Define_a_custom_animation"));
    }
    else if (evt.getSource() == _transformation) {
      _explanationText.setText(new StringBuffer().append(I18N.Get("GraphicEffects_1421_The_graphic_effects_of_this_category_apply_geometr")).append(
	I18N.Get("GraphicEffects_1422_transformations_to_the_elements_of_the_prototype__")).toString());
      _behaviors.addElement(I18N.Get("GraphicEffects_1423_IlvRotationBehavior__Rotate_an_element"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1424_IlvScaleBehavior__Scale_an_element"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1425_IlvTranslateBehavior__Translate_an_element"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1426_IlvFillBehavior__Fill_an_element"));
    }
    else if (evt.getSource() == _representation) {
      _explanationText.setText(new StringBuffer().append(I18N.Get("GraphicEffects_1427_The_graphic_effects_of_this_category_affect_the_n")).append(
			       I18N.Get("GraphicEffects_1428_graphic_attributes_of_the_elements_of_the_prototyp")).append(
			       I18N.Get("GraphicEffects_1429_color,_visibility,_etc__n")).toString());
      _behaviors.addElement(I18N.Get("GraphicEffects_1430_IlvTriggerBehavior__Set_the_color_of_an_element"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1431_IlvTriggerBehavior__Hide_or_show_an_element"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1432_IlvTriggerBehavior__Set_a_user-specified_property"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1433_IlvMultiRepBehavior__Switch_between_different_repr"));
      _behaviors.addElement(I18N.Get("GraphicEffects_1434_IlvFormatBehavior__Format_the_label_of_an_element"));
    }
    else if (evt.getSource() == _coding) {
      _explanationText.setText(new StringBuffer().append(I18N.Get("GraphicEffects_1435_This_choice_lets_you_write_the_code_of_the_graphic")).append(
			       I18N.Get("GraphicEffects_1436_directly,_instead_of_using_a_predefined_graphic_ef")).toString());     
      _behaviors.addElement(I18N.Get("GraphicEffects_1437_IlvJavaBehavior__Call_user-specified_Java_code"));
    }
    // A new category clears the class name and trigger code and disables Next until the user picks
    // a list entry.
    setBehaviorClassName(null);
    setTriggerProperty(0);
    setNextEnabled(false);
    }
  }

  
  /**
   * Restores the UI for a saved class name. Selecting the radio button fires itemStateChanged,
   * which fills the list, so the button must be set before the index or the index would point into
   * the wrong or an empty list. Setting the index then fires valueChanged, which sets the class
   * name and trigger code again.
   */
  private void selectEffect(String effectName, int triggerProperty) {
    if (effectName.equals("IlvBlinkBehavior")) {
       _animation.setSelected(true);
       _list.setSelectedIndex(0);
    }
    else if (effectName.equals("IlvInvertBehavior")) {
       _animation.setSelected(true); 
       _list.setSelectedIndex(1);
    }
    else if (effectName.equals("IlvRotateBehavior")) {
       _animation.setSelected(true);
       _list.setSelectedIndex(2);      
    }
    else if (effectName.equals("IlvTimerBehavior")) {
       _animation.setSelected(true);
       _list.setSelectedIndex(3);
    }
    else if (effectName.equals("IlvRotationBehavior")) {
       _transformation.setSelected(true);
       _list.setSelectedIndex(0);
    }
    else if (effectName.equals("IlvScaleBehavior")) {
       _transformation.setSelected(true);
       _list.setSelectedIndex(1);
    }
    else if (effectName.equals("IlvTranslateBehavior")) {
       _transformation.setSelected(true);
       _list.setSelectedIndex(2);
    }
    else if (effectName.equals("IlvFillBehavior")) {
       _transformation.setSelected(true);
       _list.setSelectedIndex(3);
    }
    else if (effectName.equals("IlvTriggerBehavior")) {
      _representation.setSelected(true);
      // Inverse of the mapping in valueChanged: code 1 (color) gives index 0, code 2 (visibility)
      // index 1, code 0 index 2; any other code leaves the list unselected.
      switch (triggerProperty) {
      case 0: _list.setSelectedIndex(2); break;
      case 1: _list.setSelectedIndex(0); break;
      case 2: _list.setSelectedIndex(1); break;
      }
    }
    else if (effectName.equals("IlvMultiRepBehavior")) {
      _representation.setSelected(true);
      _list.setSelectedIndex(3);
    }
    else if (effectName.equals("IlvFormatBehavior")) {
      _representation.setSelected(true);
      _list.setSelectedIndex(4);
    }
    else if (effectName.equals("IlvJavaBehavior")) {
      _coding.setSelected(true);
      _list.setSelectedIndex(0);
    }
    else {
      // An unrecognized class name falls back to the first representation entry.
      _representation.setSelected(true);   
      _list.setSelectedIndex(0);
    }
  }
   
  /**
   * Derives the class name and trigger code from the selected entry and updates the explanation
   * and Next. For an entry of the form "IlvScaleBehavior: text", indexOf gives the colon position
   * and the class name becomes "IlvScaleBehavior".
   */
  public void valueChanged(ListSelectionEvent evt) {
    String effect = (String) _list.getSelectedValue();
    // Stores the raw entry first, or null when nothing is selected; it is replaced by the part
    // before the colon when a colon is found.
    setBehaviorClassName(effect);
    setTriggerProperty(0);
    if (effect != null) {
      // A new selection drops any behavior being edited, so leavePage creates a fresh one.
      // enterPage saves and restores the edited behavior around selectEffect for this reason.
      setEditedBehavior(null);
      int i = effect.indexOf(':');
      if (i >= 0) {
	effect = effect.substring(0, i);
	setBehaviorClassName(effect);
      }
      // trigger property: 1 = color, 2 = visibility, 0 = user-specified property
      if (effect.equals("IlvTriggerBehavior")) {
	// The code comes from the entry's position in the representation list: index 0 gives 1
	// (color), index 1 gives 2 (visibility), and index 2 keeps 0.
	switch (_list.getSelectedIndex()) {
	case 0: setTriggerProperty(1); break;
	case 1: setTriggerProperty(2); break;
	default: break;
	}
      }
      if (effect.equals("IlvBlinkBehavior")) {
	_explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1452_This_animation_effect_makes_an_object_blink_n")).append(
                                 I18N.Get("GraphicEffects_1453_by_hiding_and_showing_an_object_periodically__n")).toString());
      }
      else if (effect.equals("IlvInvertBehavior")) {
	_explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1455_This_animation_effect_makes_an_object_flash_n")).append(
                                 I18N.Get("GraphicEffects_1456_by_inverting_its_colors_periodically__n")).toString()); 
      }
      else if (effect.equals("IlvRotateBehavior")) {
	_explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1458_This_animation_effect_rotates_an_object_n")).append(
				 I18N.Get("GraphicEffects_1459_periodically_of_a_given_angle__n")).toString());
      }
      else if (effect.equals("IlvTimerBehavior")) {
	_explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1461_This_choice_lets_you_add_a_timer_that_will_modify_")).append(
				 I18N.Get("GraphicEffects_1462_any_property_of_your_prototype_periodically__n")).toString());
      }
      else if (effect.equals("IlvRotationBehavior")) {
	_explanationText.setText(I18N.Get("GraphicEffects_1464_Rotates_an_object_(once)_to_a_given_angle__n"));
      }
      else if (effect.equals("IlvScaleBehavior")) {
	_explanationText.setText(I18N.Get("GraphicEffects_1466_Scales_an_object_to_a_given_factor__n"));
      }
      else if (effect.equals("IlvTranslateBehavior")) {
	_explanationText.setText(I18N.Get("GraphicEffects_1468_Translates_an_object_vertically_or_horizontally__n"));
      }
      else if (effect.equals("IlvFillBehavior")) {
	_explanationText.setText(I18N.Get("GraphicEffects_1470_Fills_a_polygon_with_another_polygon__n"));
      }
      else if (effect.equals("IlvTriggerBehavior")) {
	// The three IlvTriggerBehavior entries share one class name, so the explanation is chosen by
	// the trigger code set just above.
	if (getTriggerProperty() != 0) {
	  if (getTriggerProperty() == 1) {
	    _explanationText.setText(I18N.Get("GraphicEffects_1472_Sets_the_color_of_an_element__n"));
	  }
	  else if (getTriggerProperty() == 2) {
            _explanationText.setText(I18N.Get("GraphicEffects_1473_Hides_or_shows_an_element__n"));
	  }
	}
	else {
	  _explanationText.setText(new StringBuffer().append(
				   I18N.Get("GraphicEffects_1474_Sets_a_property_of_a_graphic_element__n")).append(
				   I18N.Get("GraphicEffects_1475_You_will_specify_which_property_you_want_to_set_")).toString());
	}
      }
      else if (effect.equals("IlvMultiRepBehavior")) {
        _explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1477_This_graphic_effect_lets_you_define_a_prototype_n")).append(
				 I18N.Get("GraphicEffects_1478_that_has_several_representations__Depending_on_an_")).append(
				 I18N.Get("GraphicEffects_1479_integer_condition_(0,_1,_2,_etc_),_a_different_ele")).append(
				 I18N.Get("GraphicEffects_1480_of_the_prototype_will_be_visible")).toString());
      }
      else if (effect.equals("IlvFormatBehavior")) {
        _explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1482_This_effect_lets_you_format_a_numeric_value_(for_e")).append(
				 I18N.Get("GraphicEffects_1483_the_value_of_the_triggering_property)_into_a_Strin")).append(
				 I18N.Get("GraphicEffects_1484_and_set_the_text_of_a_graphic_element_to_that_stri")).toString());
      }
      else if (effect.equals("IlvJavaBehavior")) {
	_explanationText.setText(new StringBuffer().append(
				 I18N.Get("GraphicEffects_1486_This_choice_lets_you_write_some_Java_code_n")).append(
				 I18N.Get("GraphicEffects_1487_that_will_be_executed_when_the_property_is_set_or_")).toString());
      }
    }
    // Next needs both a chosen effect and a chosen property; a cleared selection disables it.
    setNextEnabled(effect != null && getProperty() != null);
  }

  public void propertySelected(PropertyEvent evt) {
    setProperty();
  }

  /**
   * Copies the chooser's property into the wizard state and recomputes Next from both the class
   * name and the property.
   */
  private void setProperty() {
    setProperty(_conditionChooser.getProperty());
    setNextEnabled(getBehaviorClassName() != null && getProperty() != null);
  }

  /**
   * The condition is stored on every edit, so leavePage and later pages read the current
   * expression.
   */
  public void expressionChanged(ExpressionEvent evt) {
    setCondition(_conditionChooser.getExpression());
  }

  public void enterPage() {
    // Removes the previous chooser so the panel holds only one.
    if (_conditionChooser != null)
      _conditionBox.remove(_conditionChooser);
    // A new chooser is built for the current group and given the stored property and condition, so
    // returning to the page shows the earlier choice.
    _conditionChooser = new ConditionChooser(this, getGroup());
    _conditionChooser.addPropertyListener(this);
    _conditionChooser.addExpressionListener(this);
    _conditionChooser.setProperty(getProperty());
    _conditionChooser.setExpression(getCondition());
    _conditionBox.add(_conditionChooser);
    setProperty();
    ((DefaultButtonModel) _representation.getModel()).getGroup().clearSelection();
    // The button group was cleared above and the list is emptied here, so the setSelected call
    // that follows always fires a SELECTED event that refills the list, even when the same button
    // was selected before.
    _behaviors.removeAllElements();
    if (getBehaviorClassName() != null) {
      // Saved because the list selection made in selectEffect runs valueChanged, which clears the
      // edited behavior.
      IlvSingleBehavior edited = getEditedBehavior();
      selectEffect(getBehaviorClassName(), getTriggerProperty());
      setEditedBehavior(edited);
    }
    else {
      // With no saved choice the page opens on the representation category with no entry selected,
      // so Next stays disabled.
      _representation.setSelected(true);
    }
  }

  public boolean leavePage() {
    if (getEditedBehavior() == null) {
      // Creates the behavior from the chosen class name and property. A null result shows an error
      // dialog and returns false so the wizard stays on this page.
      setEditedBehavior((IlvSingleBehavior) PrototypesExtension.Get().createObject(getBehaviorClassName(), getProperty()));
      if (getEditedBehavior() == null) {
	JOptionPane.showMessageDialog(
		      getWizard(), 
                      new StringBuffer().append(I18N.Get("GraphicEffects_1488_Could_not_create_behavior_of_class_")).append(
				    getBehaviorClassName()).toString(), 
	              I18N.Get("GraphicEffects_1489_Error"), 
		      JOptionPane.ERROR_MESSAGE);
	return false;
      }
      else {
	// Marks the behavior as created here, not one passed in for editing.
	editedBehaviorIsNew(true);
	// For a new behavior with a condition and a Boolean property type (an animation, or a
	// visibility trigger), the trigger expression is "true" and the else expression "false".
	if ((getCondition() != null && getPropertyType(_conditionChooser) == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))) {
	  setTriggerExpression("true");
	  setElseExpression("false");
	}
      }
    }
    return true;
  }

  public WizardPage getNextPage() {
    // Always moves to the wizard's behavior page; the cast requires the wizard to be a
    // PrototypeWizard.
    return ((PrototypeWizard) getWizard()).getBehaviorPage(); 
  }

  /**
   * For the condition chooser, the name is the behavior string with its first character in lower
   * case, so "AbcDef" gives "abcDef". A null or empty string falls back to the superclass.
   */
  public String getPropertyName(Component field) {
    if (field == _conditionChooser) {
      String name = getBehaviorString();
      if (name != null && !name.equals("")) {
	return new StringBuffer().append(Character.toLowerCase(name.charAt(0))).append(name.substring(1)).toString();
      }
    }
    return super.getPropertyName(field);
  }
  
  /**
   * The chooser's type follows the category: animation gives Boolean, transformation Double;
   * representation gives Color for code 1, Boolean for code 2 and Integer for IlvMultiRepBehavior.
   * Any other case, such as coding or IlvFormatBehavior, uses the superclass.
   */
  public Class getPropertyType(Component field) {
    if (field == _conditionChooser) {
      if (_animation.isSelected()) 
	return (booleanClass != null) ? booleanClass : (booleanClass = loadClass("java.lang.Boolean"));
      else if (_transformation.isSelected())
	return doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double"));
      else if (_representation.isSelected()) {
	if (getTriggerProperty() == 1) 
	  return (colorClass != null) ? colorClass : (colorClass = loadClass("java.awt.Color")); 
	else if (getTriggerProperty() == 2)
	  return (booleanClass != null) ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")); 
	else if (getBehaviorClassName() != null && getBehaviorClassName().equals("IlvMultiRepBehavior")) {
	  return (integerClass != null) ? integerClass : (integerClass = loadClass("java.lang.Integer"));
	}
      }
    }
    return super.getPropertyType(field);
  }
  
  /**
   * Fields nested inside the chooser are named "condition"; the chooser itself falls through to
   * the superclass, which getPropertyName handles.
   */
  public String getParameterName(Component field) {
    if (isChildOf(field, _conditionChooser) && field != _conditionChooser)
      return "condition";  
    else 
      return super.getParameterName(field);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
   * cache assignments can sit inside expressions without a try block.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
