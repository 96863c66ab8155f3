/*
 * Collects the translate behavior's settings across two wizard pages that share one set of fields.
 * The first page binds the element to move to "elementName" and the direction to "vertical". It
 * then builds, registers and initializes the nested second page, and returns that page as the next
 * one. The second page stores its reference chooser, inside/centered buttons and value fields in
 * the first page's fields, and sends their events to the first page's listeners. Whenever the
 * direction or the reference element changes, setPositionRange rewrites "positionMin" and
 * "positionRange" as expressions built from the reference element's path. The second page parses
 * "positionMin" back to find its default reference element, and to refuse a reference equal to the
 * moved element.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvTranslateBehavior;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * This page takes the parameters for the translate behavior:
 * the element to translate, the direction, the element on which
 * to constrain the position, and the parameters for the value to
 * set to the property when the element is translated.
 */

public class TranslatePage
    extends PrototypeWizardPage
    implements ItemListener, ElementListener
{
    /**
     * Chooser for the element to translate, bound to the "elementName" parameter through an
     * ElementContext in init.
     */
    private ElementChooser _elementChooser;
    /**
     * Direction buttons; setPositionRange reads the horizontal one, so both must exist before the
     * second page is initialized.
     */
    private JRadioButton _horizontalButton;
    private JRadioButton _verticalButton;
    // Page 2
    private ElementChooser _referenceElementChooser;
    /**
     * Created by TranslatePage2, which registers this page as their item listener; they set
     * "inside" to true or false.
     */
    private JRadioButton _insideButton;
    private JRadioButton _centeredButton;
    /**
     * Fields for the "valueMin" and "valueRange" parameters, assigned only in TranslatePage2.init.
     */
    private ExpressionField _valueMinField;
    private ExpressionField _valueRangeField;
    /**
     * Second page, created at the end of init and returned by getNextPage; null until init has
     * run.
     */
    private TranslatePage2 _page2;

    // #############################################################
    // Public methods
    // #############################################################

    public void init() {
        vspace();

        add(I18N.Get("TranslatePage_2073_Choose_the_"), 
            I18N.Get("TranslatePage_2074_element"),  
            I18N.Get("TranslatePage_2075__to_translate_"));

        // The context links the chooser to "elementName"; ctx.init is called only after the
        // chooser exists, because it receives that chooser.
        ParameterContext ctx = new ElementContext(this, "elementName");
        _elementChooser = new ElementChooser(ctx, getGroup());
        ctx.init(_elementChooser);
        add(_elementChooser);
        vspace(2);

        add(new JSeparator());
        vspace(2);

        add(I18N.Get("TranslatePage_2077_In_which_direction_do_you_want_to_translate_the_el"));
        _horizontalButton = new JRadioButton(I18N.Get("TranslatePage_2078_Horizontally"));
        _verticalButton = new JRadioButton(I18N.Get("TranslatePage_2079_Vertically"));
        Box direction = BoxUtils.hbox();
        direction.add(_horizontalButton);
        BoxUtils.hspace(direction);
        direction.add(_verticalButton);
        add(direction);

        ButtonGroup buttons = new ButtonGroup();
        buttons.add(_horizontalButton);
        buttons.add(_verticalButton);
        // Restores the stored direction. The Boolean cast unboxes, so "vertical" must already hold
        // a non-null Boolean at this point.
        if((Boolean)getParameter("vertical")) {
            _verticalButton.setSelected(true);
        } else {
            _horizontalButton.setSelected(true);
        }
        // Listeners are attached after the initial selection so that no itemStateChanged runs yet;
        // it would call setPositionRange while _referenceElementChooser is still null.
        _horizontalButton.addItemListener(this);
        _verticalButton.addItemListener(this);
        vspace(2);

        add(new JSeparator());
        vspace(10);

        // Last line
        add(I18N.Get("TranslatePage_2081_Click___Next___to_select_the_other_parameters_of_t"));
        vspace(10);

        require("elementName");
        require("vertical");

        // next page
        _page2 = new TranslatePage2(this);
        // The second page is initialized here, during this page's init, because its init calls
        // setPositionRange and needs the direction buttons created above; setInitialized(true)
        // records that its init has already been run.
        getWizard().addPage(_page2);
        _page2.init();
        _page2.setInitialized(true);
    }

    /**
     * This page listens to the second page's reference chooser, so each new reference element
     * recomputes the position expressions.
     */
    public void elementSelected(ElementEvent e) {
        setPositionRange();
    }

    /**
     * This function is called when the direction is changed, or when
     * the reference element is changed.
     */
    private void setPositionRange() {
        // Get the reference element and its path
        IlvGroupElement refElement = _referenceElementChooser.getElement();
        // refPath is joined directly to property names. For a path P, horizontal gives positionMin
        // "Px" and positionRange "Pwidth"; vertical gives "Py+Pheight" and "-Pheight", so the
        // vertical range starts at the bottom edge and ends at Py.
        String refPath = GroupUtils.getPath(getGroup(), refElement, true);
        if(_horizontalButton.isSelected()) {
            // For horizontal translation, the positionMin is the
            // reference element's x, and the range is the reference
            // element's width.
            setParameter("positionMin", refPath + "x");
            setParameter("positionRange", refPath + "width");
        } else {
            // For vertical translation, the positionMin is the
            // reference element's y+height, and the range is minus
            // the reference element's height.
            setParameter("positionMin", refPath + "y+" + refPath +"height");
            setParameter("positionRange", "-" + refPath + "height");
        }
    }

    // Called when the radio buttons are selected
    public void itemStateChanged(ItemEvent e) {
        // Switching buttons in a ButtonGroup fires DESELECTED for the old button and SELECTED for
        // the new one; only SELECTED is handled, so each change is applied once.
        if(e.getStateChange() != ItemEvent.SELECTED) return;
        // The four buttons of both pages share this listener, so the event source picks the
        // parameter. Direction changes also recompute the position expressions, which needs the
        // reference chooser to exist.
        if(e.getSource() == _horizontalButton) {
            // Horizontal translation
            setParameter("vertical", Boolean.FALSE);
            setPositionRange();
        } else if(e.getSource() == _verticalButton) {
            // Vertical translation
            setParameter("vertical", Boolean.TRUE);
            setPositionRange();
        } else if(e.getSource() == _insideButton) {
            // The translation will be limited to the bounds of the
            // reference element.
            setParameter("inside", Boolean.TRUE);
        } else if(e.getSource() == _centeredButton) {
            // The translation will be limited to a size equal to the
            // translated element, centered on the bounds of the
            // reference element.
            setParameter("inside", Boolean.FALSE);
        }
    }

    /**
     * Returns the page object itself rather than a page name.
     */
    public WizardPage getNextPage() {
        return _page2;
    }

    /**
     * Second page of the translate behavior.
     * Parameters are the reference element, the translation range,
     * and the target property value range.
     */
    static class TranslatePage2
    extends PrototypeWizardPage {
        /**
         * Outer page whose fields this page fills and whose listeners receive this page's events.
         */
        private final TranslatePage translatePage;

        TranslatePage2(TranslatePage translatePage) {
            this.translatePage = translatePage;
        }
        public void init() {
            vspace();

            add(I18N.Get("TranslatePage_2099_Choose_the_"), 
                I18N.Get("TranslatePage_2100_reference_element"),
                I18N.Get("TranslatePage_2101__that_defines_the_bounds_of_the_translation_"));

            // The reference chooser is stored in the outer page because setPositionRange reads it
            // there. The outer page is registered as its listener before the element is set, so
            // every later selection recomputes the position expressions.
            translatePage._referenceElementChooser = 
                new ElementChooser(this, getGroup());
            translatePage._referenceElementChooser.addElementListener(translatePage);
            // Set the default reference element
            Object positionMin = getParameter("positionMin");
            IlvGroupElement refElement;
            // The default reference comes from an existing "positionMin" when that names an
            // element; otherwise it is the first acceptable graphic element of the group.
            if(!GroupUtils.isInitialized(positionMin)) {
                // positionMin is undefined -> use the fist acceptable element
                refElement = 
                    GroupUtils.getFirstAcceptableGraphicElement
                    (getGroup(), this, translatePage._referenceElementChooser);
            } else {
                // Try to find the element selected in positionMin
                String path = positionMin.toString();
                // Remove the +positionRelative expression
                int pos = path.lastIndexOf('+');
                // Cuts the expression at its last '+', or at its last '-' when there is no '+'.
                // Traced: "Py+Pheight" becomes "Py", while "Px" has neither sign and is kept
                // whole.
                if(pos<0) pos = path.lastIndexOf('-');
                if(pos>=0) path = path.substring(0, pos);
                refElement = GroupUtils.getElement(getGroup(), path, true);
                // Falls back to the first acceptable element when the stripped path resolves to no
                // element.
                if(refElement==null) {
                    // positionMin doesn't correspond to an element
                    refElement = 
                        GroupUtils.getFirstAcceptableGraphicElement
                        (getGroup(), this, translatePage._referenceElementChooser);
                }
            }
            translatePage._referenceElementChooser.setElement(refElement);
            add(translatePage._referenceElementChooser);
            vspace(2);

            add(I18N.Get("TranslatePage_2103_Where_do_you_want_the_translated_element_to_stop_?"));
            translatePage._insideButton = new JRadioButton(I18N.Get("TranslatePage_2104_Stay_inside_the_reference_element"));
            translatePage._centeredButton = 
                new JRadioButton
                (I18N.Get("TranslatePage_2105_Stop_centered_on_the_bounds_of_the_reference_eleme"));
            add(translatePage._insideButton);
            add(translatePage._centeredButton);
            ButtonGroup buttons = new ButtonGroup();
            buttons.add(translatePage._insideButton);
            buttons.add(translatePage._centeredButton);
            // As with "vertical", "inside" must hold a non-null Boolean. The initial selection
            // happens before the listener is added, so no event fires for it.
            if((Boolean)getParameter("inside")) {
                translatePage._insideButton.setSelected(true);
            } else {
                translatePage._centeredButton.setSelected(true);
            }
            translatePage._insideButton.addItemListener(translatePage);
            translatePage._centeredButton.addItemListener(translatePage);
            vspace(2);

            add(new JSeparator());
            vspace(2);

            add(I18N.Get("TranslatePage_2107_Choose_the_"),
                I18N.Get("TranslatePage_2108_minimum_and_range"),
                I18N.Get("TranslatePage_2109__for_the_"),
                I18N.Get("TranslatePage_2110_property_s_value_"),
                "");
            vspace(1);

            Box valueBox = BoxUtils.hbox();
            BoxUtils.add(valueBox, I18N.Get("TranslatePage_2111_Minimum_"));
            BoxUtils.hspace(valueBox, 1);
            // The Double class is resolved once and cached in the static doubleClass field, then
            // reused for "valueRange" below.
            ParameterContext ctx = 
                new ParameterContext(this, "valueMin", 
                                     doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass,
                                     "0", null);
            translatePage._valueMinField = new ExpressionField(ctx, getGroup());
            ctx.init(translatePage._valueMinField);
            valueBox.add(translatePage._valueMinField);
            BoxUtils.hspace(valueBox, 2);
            // Index 0 is "Range" and index 1 is "Maximum"; the initial index mirrors useRangeAsMax
            // of the edited behavior.
            final String[] rangeOptions = new String[] {I18N.Get("TranslatePage_2114_Range_"),
                                                        I18N.Get("TranslatePage_2115_Maximum_")};
            final JComboBox rangeMaxBox = new JComboBox<String>(rangeOptions);
            rangeMaxBox.setFont(BoxUtils.plainFont);
            rangeMaxBox.setBorder(null);
            rangeMaxBox.setSelectedIndex
                (((IlvTranslateBehavior)getEditedBehavior()).useRangeAsMax() ? 1 : 0);
            // Unlike the other controls, this combo box writes straight to the edited behavior
            // instead of to a wizard parameter.
            rangeMaxBox.addActionListener
                (new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            ((IlvTranslateBehavior)getEditedBehavior()).useRangeAsMax
                                (rangeMaxBox.getSelectedIndex()==1);
                        }
                    });
                
            valueBox.add(rangeMaxBox);
            BoxUtils.hspace(valueBox, 1);
            // The same ctx variable is reused for the second expression field, which gets its own
            // context bound to "valueRange".
            ctx = 
                new ParameterContext(this, "valueRange", 
                                     doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass,
                                     "100", null);
            translatePage._valueRangeField = new ExpressionField(ctx, getGroup());
            ctx.init(translatePage._valueRangeField);
            valueBox.add(translatePage._valueRangeField);
            BoxUtils.alignLeft(valueBox);
            BoxUtils.alignCenterY(valueBox);
            add(valueBox);
            
            vspace(10);
            
            // Sets the position expressions once all controls exist, so they have values even if
            // the user never changes the reference chooser.
            translatePage.setPositionRange();

            require("positionMin");
            require("positionRange");
            require("inside");
            require("valueMin");
            require("valueRange");
        }
        
        /**
         * Prevents leaving the page, and shows an error dialog, when the reference element
         * resolved from "positionMin" has the same path as the element to translate. The path is
         * rebuilt with getPath(..., false) and compared to "elementName" as strings. If
         * "positionMin" is unset or "elementName" is null, the page may be left.
         */
        public boolean leavePage() {
            String elementName = (String)getParameter("elementName");
            String referenceElementPath = null;
            Object positionMin = getParameter("positionMin");
            if(GroupUtils.isInitialized(positionMin)) {
                // Check that the reference element is different from the
                // element to translate.
                String path = positionMin.toString();
                // Remove the +positionRelative expression
                int pos = path.lastIndexOf('+');
                if(pos<0) pos = path.lastIndexOf('-');
                if(pos>=0) path = path.substring(0, pos);
                IlvGroupElement refElement = GroupUtils.getElement(getGroup(), path, true);
                referenceElementPath = GroupUtils.getPath(getGroup(), refElement, false);
            }
            if(referenceElementPath!=null && elementName!=null) {
                if(referenceElementPath.equals(elementName)) {
                    String[] message = new String[] {
                        I18N.Get("TranslatePage_2125_The_reference_element_is_the_same_as_the_translate"),
                        I18N.Get("TranslatePage_2126_this_can_cause_the_prototype_to_behave_incorrectly"),
                        I18N.Get("TranslatePage_2127_Please_choose_a_fixed_element_of_the_prototype_as_")};
                    JOptionPane.showMessageDialog(getWizard(), message, 
                                                  I18N.Get("TranslatePage_2128_Bad_Reference_Element"),
                                                  JOptionPane.ERROR_MESSAGE);
                    // Returning false keeps the user on this page until another reference element
                    // is chosen.
                    return false;
                }
            }
            return true;
        }

        /**
         * The following page is looked up by this name.
         */
        public String getNextPageName() {
            return "DragAllowedPage";
        }
    }

    /**
     * Resolves a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError, so callers need no try block.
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
     * Cache for java.lang.Double, filled on first use and shared by both pages.
     */
    static Class doubleClass;
}
