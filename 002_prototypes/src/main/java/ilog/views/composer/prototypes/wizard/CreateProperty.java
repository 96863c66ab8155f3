/*
 * Runs the multi-page wizard flow that adds a new property to the edited group. Each page is built
 * by the previous page's getNextPage and holds the same CreateProperty instance, whose fields
 * carry the name, link target, type, flags and initial value from page to page. The order of pages
 * is: name page, then LinkPage, then either FlagsPage (when linked) or TypePage followed by
 * FlagsPage, then InitialValuePage and DonePage. After DonePage comes the page named
 * "AddRemoveProperties". Behaviors are added to the group while pages are left or toggled, not in
 * one final step.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * First page of the flow; as a DocumentListener on its own name field, it recomputes _propertyName
 * on every edit.
 */
class CreateProperty extends PrototypeWizardPage implements DocumentListener {

    JTextField _nameField;
    /**
     * Trimmed text of the name field, or null when that text is blank; the later pages read it to
     * name behaviors, flags and the initial value.
     */
    String _propertyName;
    /**
     * Set from the SubpropertyChooser on LinkPage and reset to null when "No" is chosen;
     * LinkPage.getNextPage branches on whether it is null.
     */
    String _linkedProperty; // If not null, a property of a subobject to link
                            // the property to
    Class _type; // Type of the property, null if linked to a subobject's
                 // property
    Object _value; // Initial value of the property
    /**
     * Mirrors the hidden check box on FlagsPage and is pushed to the group through setPrivate.
     */
    boolean _hidden;
    /**
     * Mirrors the bound check box on FlagsPage; compared with the group's isOutput to decide
     * whether an output behavior must be added or removed.
     */
    boolean _bound;

    // Behaviors added to the prototype
    IlvSingleBehavior _behavior;
    /**
     * Kept so that FlagsPage can remove the same IlvOutputBehavior it added when the bound box is
     * unchecked again.
     */
    IlvOutputBehavior _outputBehavior;

    /**
     * Builds the name page and pre-fills a name that the group does not already use.
     */
    public void init() {
        vspace(10);
        add(I18N.Get("CreateProperty_1098_Enter_the_"), //$NON-NLS-1$
            I18N.Get("CreateProperty_1099_name"), //$NON-NLS-1$
            I18N.Get("CreateProperty_1100__of_the_new_property_")); //$NON-NLS-1$
        vspace();
        _nameField = new WTextField();
        _nameField.getDocument().addDocumentListener(this);
        add(_nameField);

        String defaultName = "newProperty"; //$NON-NLS-1$
        String name = defaultName;
        int index = 1;
        // Tries the base name first and then numbered suffixes starting at 1; for example, if
        // "newProperty" and "newProperty_1" exist, the loop ends on "newProperty_2".
        while (GroupUtils.propertyExists(getGroup(), name)) {
            // Generate a name that does not duplicate an existing name
            name = defaultName + "_" + index; //$NON-NLS-1$
            index++;
        }

        // setText fires document events on the field, so setName runs here and Next is enabled at
        // once for the generated name.
        _nameField.setText(name);
        // Selecting the whole text lets the first keystroke replace the proposed name.
        _nameField.selectAll();
        setFocus(_nameField);
        vspace(20);
    }

    public void insertUpdate(DocumentEvent e) {
        setName();
    }

    public void removeUpdate(DocumentEvent e) {
        setName();
    }

    public void changedUpdate(DocumentEvent e) {
        setName();
    }

    /**
     * Shared handler for all three document events; for example, "  foo " becomes "foo", while "
     * " becomes null and disables Next.
     */
    private void setName() {
        _propertyName = _nameField.getText().trim();
        if (_propertyName.equals("")) { //$NON-NLS-1$
            _propertyName = null;
        }
        setNextEnabled(_propertyName != null);
    }

    /**
     * Checks the name against the group's existing value names and returns false to keep the
     * wizard on this page when it is taken.
     */
    public boolean leavePage() {
        try {
            String[] names = getGroup().getValueNames(false);
            for (int i = 0; i < names.length; i++) {
                // The match is exact and case-sensitive, so "Color" and "color" count as different
                // names.
                if (names[i].equals(_propertyName)) {
                    String[] message = new String[] {
                        I18N.Get("CreateProperty_1103_This_property_already_exists_"), //$NON-NLS-1$
                        I18N.Get("CreateProperty_1104_please_choose_another_name") //$NON-NLS-1$
                    };
                    // The dialog is parented on the wizard so it appears over it; after it closes,
                    // the user stays on the name page.
                    JOptionPane.showMessageDialog(getWizard(), message,
                                                  I18N.Get("CreateProperty_1105_Error"), //$NON-NLS-1$
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            return true;
        } catch (IlvValueException ex) {
            // Should not come in here
            return true;
        }
    }

    public WizardPage getNextPage() {
        // A fresh LinkPage is built each time and given this page so it can read and write the
        // shared fields.
        return new LinkPage(this);
    }

    /**
     * Asks whether the new property forwards to a property of an element of the group; choosing
     * Yes shows a chooser and, on leaving, installs an export behavior.
     */
    static class LinkPage extends PrototypeWizardPage
        implements ItemListener, PropertyListener
    {

        JRadioButton _yes;
        JRadioButton _no;
        Box _propertyBox;
        SubpropertyChooser _propertyChooser;
        /**
         * Outer page whose fields hold the wizard's shared state.
         */
        private final CreateProperty createProperty;

        LinkPage(CreateProperty createProperty) {
            this.createProperty = createProperty;
        }

        public void init() {
            vspace();
            add(I18N.Get("CreateProperty_1106_The_new_property_can_be_"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1107_linked"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1108__to_a_property_of_an_element_")); //$NON-NLS-1$
            vspace();
            add(I18N.Get("CreateProperty_1109_for_example,_you_can_define_a_property_called___ci")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1110_that_is_linked_to_the_property___foreground___of_t")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1111_Setting___circleColor___to___red___will_then_set_t")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1112_of_the_circle_")); //$NON-NLS-1$
            vspace();
            add(I18N.Get("CreateProperty_1113_Do_you_want_the_property_to_be_linked_to_a_propert")); //$NON-NLS-1$
            vspace(1);

            _no = new JRadioButton(I18N.Get("CreateProperty_1114_No")); //$NON-NLS-1$
            _yes = new JRadioButton(I18N.Get("CreateProperty_1115_Yes")); //$NON-NLS-1$
            _no.addItemListener(this);
            _yes.addItemListener(this);
            ButtonGroup group = new ButtonGroup();
            group.add(_no);
            group.add(_yes);
            add(_no);
            add(_yes);
            vspace();

            _propertyBox = BoxUtils.vbox();
            BoxUtils.add(_propertyBox, I18N.Get("CreateProperty_1116_Select_an_element,_then_select_the_property_to_whi")); //$NON-NLS-1$
            // The prompt embeds the name chosen on the previous page, which is non-null because
            // Next is disabled for a blank name.
            BoxUtils.add(_propertyBox, I18N.Get("CreateProperty_1117_to_link_the_new_property___") + createProperty._propertyName + I18N.Get("CreateProperty_1118____")); //$NON-NLS-1$ //$NON-NLS-2$
            BoxUtils.vspace(_propertyBox, 1);
            _propertyChooser = new SubpropertyChooser(this,
                                           getGroup(),
                                           true,
                                           true);
            _propertyChooser.addPropertyListener(this);
            _propertyBox.add(_propertyChooser);
            add(_propertyBox);

            // By default, mark that we don't want to link to an existing property
            _no.setSelected(true);
        }

        /**
         * Records the chooser's current property; Next stays enabled if "No" is selected or a
         * property has been picked.
         */
        public void propertySelected(PropertyEvent e) {
            createProperty._linkedProperty = _propertyChooser.getProperty();
            setNextEnabled(_no.isSelected() || createProperty._linkedProperty != null);
        }

        /**
         * Runs for both the deselected and the newly selected radio button, and each run
         * recomputes everything from the current selection.
         */
        public void itemStateChanged(ItemEvent e) {
            _propertyBox.setVisible(_yes.isSelected());
            // Packing the window resizes it after the chooser box is shown or hidden.
            Window window = SwingUtilities.windowForComponent(this);
            if (window != null) {
                window.pack();
            }
            setNextEnabled(_no.isSelected() || createProperty._linkedProperty != null);
            if (_yes.isSelected()) {
                // Switching back to Yes restores the earlier pick in the chooser; switching to No
                // clears the link, so getNextPage will lead to TypePage.
                _propertyChooser.setProperty(createProperty._linkedProperty);
            } else {
                createProperty._linkedProperty = null;
            }
        }

        /**
         * With Yes selected, splits the linked property into an element path and a property name
         * and installs an IlvExportBehavior for the new property. Any behavior from an earlier
         * pass is removed first, so going back and forward leaves only one.
         */
        public boolean leavePage() {
            if (_yes.isSelected()) {
                // The element is looked up from _linkedProperty and turned into a path relative to
                // the group; the property variable holds the property part of that link.
                String path = GroupUtils.getPath(getGroup(), GroupUtils.getElement(getGroup(), createProperty._linkedProperty, true), false);
                String property = GroupUtils.getProperty(getGroup(), createProperty._linkedProperty);
                if (createProperty._behavior != null) {
                    getGroup().removeBehavior(createProperty._behavior);
                }
                createProperty._behavior = new IlvExportBehavior(createProperty._propertyName, path, property);
                getGroup().addBehavior(createProperty._behavior);
            }
            return true;
        }

        /**
         * A linked property takes its type from its target, so the type page is skipped.
         */
        public WizardPage getNextPage() {
            if (createProperty._linkedProperty != null) {
                return new FlagsPage(createProperty);
            } else {
                return new TypePage(createProperty);
            }
        }
    }

    /**
     * Lets the user pick the value type of an unlinked property and installs an IlvValueBehavior
     * of that type when the page is left.
     */
    static class TypePage extends PrototypeWizardPage implements ActionListener {

        JComboBox _typeCombo;
        private final CreateProperty createProperty;

        TypePage(CreateProperty createProperty) {
            this.createProperty = createProperty;
        }

        public void init() {
            vspace(10);
            add(I18N.Get("CreateProperty_1119_Choose_the_"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1120_type"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1121__of_the_property_")); //$NON-NLS-1$

            vspace();
            // Short class names, resolved to full class names in actionPerformed.
            String[] typeNames =
                new String[] { "Integer", //$NON-NLS-1$
                               "Short", //$NON-NLS-1$
                               "Long",  //$NON-NLS-1$
                               "Byte", //$NON-NLS-1$
                               "Float", //$NON-NLS-1$
                               "Double",  //$NON-NLS-1$
                               "Boolean", //$NON-NLS-1$
                               "String", //$NON-NLS-1$
                               "Color",  //$NON-NLS-1$
                               "Font" //$NON-NLS-1$
            };
            _typeCombo = new JComboBox(typeNames);
            // The listener is attached before the default selection, so selecting "Double" runs
            // actionPerformed, which sets _type to java.lang.Double and enables Next.
            _typeCombo.addActionListener(this);
            _typeCombo.setSelectedItem("Double"); //$NON-NLS-1$
            add(_typeCombo);
            vspace(20);
        }

        /**
         * Builds a fully qualified class name from the combo entry; for example, "Color" gives
         * java.awt.Color and "Integer" gives java.lang.Integer. If the class cannot be loaded, the
         * exception is ignored, so _type and the Next state keep their previous values.
         */
        public void actionPerformed(ActionEvent ae) {
            String typeName = (String) _typeCombo.getSelectedItem();
            String className;
            if (typeName.equals("Color") || typeName.equals("Font")) { //$NON-NLS-1$ //$NON-NLS-2$
                className = "java.awt."; //$NON-NLS-1$
            } else {
                className = "java.lang."; //$NON-NLS-1$
            }
            className += typeName;
            try {
                Class type = Class.forName(className);
                createProperty._type = type;
                setNextEnabled(true);
            } catch (Exception ex) {
            }
        }

        /**
         * Replaces whatever _behavior is installed, including an export behavior left by an
         * earlier pass through LinkPage with Yes, with a value behavior of the chosen type.
         */
        public boolean leavePage() {
            if (createProperty._behavior != null) {
                getGroup().removeBehavior(createProperty._behavior);
            }
            createProperty._behavior = new IlvValueBehavior(createProperty._propertyName,
                                               createProperty._type);
            getGroup().addBehavior(createProperty._behavior);
            return true;
        }

        public WizardPage getNextPage() {
            return new FlagsPage(createProperty);
        }
    }

    /**
     * Sets the hidden and bound flags of the new property on the group, updating it each time a
     * check box changes.
     */
    static class FlagsPage extends PrototypeWizardPage implements ItemListener {

        JCheckBox _hiddenButton;
        JCheckBox _boundButton;
        private final CreateProperty createProperty;

        FlagsPage(CreateProperty createProperty) {
            this.createProperty = createProperty;
        }

        public void init() {
            vspace();
            add(I18N.Get("CreateProperty_1137_You_can_mark_the_property_as_"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1138_hidden"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1139_,_which_means_that_the_property")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1140_will_not_be_visible_to_users_of_the_prototype__Thi")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1141_to_store_a_temporary_value_that_will_be_used_by_ot")); //$NON-NLS-1$
            vspace();
            _hiddenButton = new JCheckBox(I18N.Get("CreateProperty_1142_Mark_the_property_as_hidden")); //$NON-NLS-1$
            _hiddenButton.addItemListener(this);
            add(_hiddenButton);

            vspace(10);
            add(I18N.Get("CreateProperty_1143_The_property_can_be_"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1144_bound"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1145_,_which_means_that_an_event_will_be_fired")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1146_each_time_the_property_is_set__A_bound_property_ca")); //$NON-NLS-1$
            add(I18N.Get("CreateProperty_1147_property_of_another_prototype_")); //$NON-NLS-1$
            vspace();
            _boundButton = new JCheckBox(I18N.Get("CreateProperty_1148_Mark_the_property_as_bound")); //$NON-NLS-1$
            _boundButton.addItemListener(this);
            add(_boundButton);

            vspace(20);
            // Both flags are optional, so Next is enabled without any change to the boxes.
            setNextEnabled(true);
        }

        /**
         * Each toggle of either box re-applies both flags, so the group always matches the current
         * state of the two boxes.
         */
        public void itemStateChanged(ItemEvent e) {
            createProperty._hidden = _hiddenButton.isSelected();
            getGroup().setPrivate(createProperty._propertyName, createProperty._hidden);

            createProperty._bound = _boundButton.isSelected();
            // Acts only when the requested bound state differs from the group's isOutput, so
            // repeated events do not stack output behaviors.
            if (createProperty._bound != getGroup().isOutput(createProperty._propertyName)) {
                // We need to add or remove a IlvOutputBehavior
                if (createProperty._bound) {
                    createProperty._outputBehavior = new IlvOutputBehavior(createProperty._propertyName);
                    getGroup().addBehavior(createProperty._outputBehavior);
                } else {
                    // Only the behavior this wizard added can be removed; if the group reports the
                    // property as output while _outputBehavior is null, nothing is removed.
                    if (createProperty._outputBehavior != null) {
                        getGroup().removeBehavior(createProperty._outputBehavior);
                    }
                }
            }
        }

        public WizardPage getNextPage() {
            return new InitialValuePage(createProperty);
        }
    }

    /**
     * Shows a ValueTester for the new property and stores its value as the prototype's initial
     * value when the page is left.
     */
    static class InitialValuePage extends PrototypeWizardPage {

        ValueTester _tester;
        private final CreateProperty createProperty;

        InitialValuePage(CreateProperty createProperty) {
            this.createProperty = createProperty;
        }

        public void init() {
            vspace(10);
            add(I18N.Get("CreateProperty_1149_You_can_modify_the_"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1150_initial_value"), //$NON-NLS-1$
                I18N.Get("CreateProperty_1151__of_the_property_")); //$NON-NLS-1$
            vspace(10);
            // The last argument tells the tester whether the property is linked to an element
            // property.
            _tester = new ValueTester(this,
                                      this,
                                      getGroup(),
                                      createProperty._propertyName,
                                      createProperty._linkedProperty != null);
            add(_tester);
            vspace(70);
            setNextEnabled(true);
        }

        /**
         * A null value, or a group that is not an IlvPrototype, leaves the value only in _value
         * without registering it as an initial value.
         */
        public boolean leavePage() {
            createProperty._value = _tester.getValue();
            if (createProperty._value != null &&
                getGroup() instanceof IlvPrototype) {
                ((IlvPrototype) getGroup()).addInitialValue(createProperty._propertyName,
                                              createProperty._value);
            }
            return true;
        }

        public WizardPage getNextPage() {
            return new DonePage(createProperty);
        }
    }

    /**
     * Final summary page, with both Finish and Next available.
     */
    static class DonePage extends PrototypeWizardPage {

        private final CreateProperty createProperty;

        DonePage(CreateProperty createProperty) {
            this.createProperty = createProperty;
        }

        public void init() {
            vspace();
            add(I18N.Get("CreateProperty_1152_The_property_"), //$NON-NLS-1$
                createProperty._propertyName,
                I18N.Get("CreateProperty_1153__can_now_be_added_to_your_prototype!")); //$NON-NLS-1$
            vspace();
            add(I18N.Get("CreateProperty_1154_Click___Finish___to_add_the_property_and_exit_the_")); //$NON-NLS-1$

            vspace();
            add(I18N.Get("CreateProperty_1155_Click___Next___to_view_the_current_properties_of_y")); //$NON-NLS-1$
            vspace(20);
            setNextEnabled(true);
            setFinishEnabled(true);
        }

        /**
         * Passes the new property name to setProperty when the page is left.
         */
        public boolean leavePage() {
            setProperty(createProperty._propertyName);
            return true;
        }

        /**
         * Continues to a page named "AddRemoveProperties" instead of building the next page here.
         */
        public String getNextPageName() {
            return "AddRemoveProperties"; //$NON-NLS-1$
        }
    }
}
