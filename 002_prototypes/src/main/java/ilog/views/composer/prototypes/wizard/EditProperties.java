/*
 * Hub page of the prototype wizard: five mutually exclusive options, each with explanatory text
 * that replaces the contents of a read-only text area when that option becomes selected. The
 * buttons and text area are built once in the constructor and re-added by every init, so the
 * selection survives when the user comes back to this page. init shows an introduction on the
 * first call and a different prompt on later calls. getNextPage routes on the selected button. The
 * properties and edit options create and register a new page each time, while the other three look
 * up existing pages by name.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class EditProperties extends WizardPage implements ItemListener {
    JRadioButton _propertiesButton;
    JRadioButton _graphicsButton;
    JRadioButton _importButton;
    JRadioButton _interactionButton;
    JRadioButton _editButton;

    JTextArea    _explanationText;

    /**
     * Chooses between the first-visit and later-visit prompts in init; the first init clears it.
     */
    boolean _firstTime = true;

    EditProperties() {
        _propertiesButton = new
            JRadioButton(I18N.Get("EditProperties_1209_Define_the_properties_of_your_prototype"));
        _graphicsButton = new
            JRadioButton(I18N.Get("EditProperties_1210_Define_a_graphic_effect"));
        _importButton = new
            JRadioButton(I18N.Get("EditProperties_1211_Import_a_predefined_behavior"));
        _interactionButton = new
            JRadioButton(I18N.Get("EditProperties_1212_Add_an_interaction"));
        _editButton = new
            JRadioButton(I18N.Get("EditProperties_1213_Edit_an_existing_graphic_effect_or_interaction"));

        // The ButtonGroup lets at most one of the five buttons be selected, so getNextPage's chain
        // of checks can match only one branch.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_propertiesButton);
        bg.add(_graphicsButton);
        bg.add(_importButton);
        bg.add(_interactionButton);
        bg.add(_editButton);

        _explanationText = new JTextArea();
        _explanationText.setEditable(false);
        // The text area takes the page's background so it reads as text on the page rather than as
        // an input field.
        _explanationText.setBackground(getBackground());

        // Listeners are attached only after _explanationText exists, because itemStateChanged
        // writes into it.
        _propertiesButton.addItemListener(this);
        _graphicsButton.addItemListener(this);
        _importButton.addItemListener(this);
        _interactionButton.addItemListener(this);
        _editButton.addItemListener(this);
    }

    public void init() {
        // init can run more than once (the _firstTime branch relies on this), so the page is
        // emptied first; without this, components would be added again on every visit.
        removeAll();

        if (_firstTime) {
            add(I18N.Get("EditProperties_1214_The_Prototype_Wizard_will_now_help_you_define"));
            add(I18N.Get("EditProperties_1215_the_properties_and_the_behavior_of_your_prototype_"));
            vspace();
            add(I18N.Get("EditProperties_1216_Please_select_an_option_"));
            _firstTime = false;
        } else {
            add(I18N.Get("EditProperties_1217_What_do_you_want_to_do_now_?"));
            vspace();
            add(I18N.Get("EditProperties_1218_To_continue_editing_the_properties_of_your_prototy"));
            add(I18N.Get("EditProperties_1219_select_an_option_below_and_click___Next___"));
            vspace();
            add(I18N.Get("EditProperties_1220_To_exit_the_wizard_and_apply_your_changes,_click__"));
        }

        vspace();

        add(_propertiesButton);
        add(_graphicsButton);
        add(_importButton);
        add(_interactionButton);
        vspace(1);
        add(_editButton);
        vspace();
        add(_explanationText);

        // A default is set only when no option is selected yet, so a choice made on an earlier
        // visit is kept. Selecting the button fires an ItemEvent, so itemStateChanged fills in the
        // explanation text.
        if (!_propertiesButton.isSelected() &&
            !_graphicsButton.isSelected() &&
            !_importButton.isSelected() &&
            !_interactionButton.isSelected() &&
            !_editButton.isSelected()) {
            _propertiesButton.setSelected(true);
        }
        // Next can always be enabled because the block above guarantees that one option is
        // selected.
        setNextEnabled(true);
    }

    public void itemStateChanged(ItemEvent ev) {
        // Switching options fires a DESELECTED event for the old button and a SELECTED event for
        // the new one. Only the SELECTED event rewrites the text, so the text always matches the
        // current choice.
        if (ev.getStateChange() != ItemEvent.SELECTED)
            return;

        // Each branch joins several localized fragments, in order, into one text for the chosen
        // option.
        if (ev.getSource() == _propertiesButton) {
            _explanationText.setText(new StringBuffer().
                                     append(I18N.Get("EditProperties_1221_The_properties_of_your_prototype_define_n")).
                                     append(I18N.Get("EditProperties_1222_its_programmatic_interface__You_manipulate_n")).
                                     append(I18N.Get("EditProperties_1223_a_prototype_and_its_instances_by_setting_n")).
                                     append(I18N.Get("EditProperties_1224_or_getting_its_properties__n")).
                                     append(I18N.Get("EditProperties_p_457__n")).
                                     append(I18N.Get("EditProperties_1226_This_choice_will_let_you_define_the_set_of_propert")).
                                     append(I18N.Get("EditProperties_1227_of_your_prototype_")).
                                     toString());
        } else if (ev.getSource() == _graphicsButton) {
            _explanationText.setText(new StringBuffer().
                                     append(I18N.Get("EditProperties_1228_The_properties_of_a_prototype_are_bound_to_n")).
                                     append(I18N.Get("EditProperties_1229_graphic_effects,_which_are_triggered_when_n")).
                                     append(I18N.Get("EditProperties_1230_the_properties_are_set__n")).
                                     append(I18N.Get("EditProperties_1231__n")).
                                     append(I18N.Get("EditProperties_1232_This_choice_will_let_you_choose_a_graphic_effect_n")).
                                     append(I18N.Get("EditProperties_1233_and_specify_when_it_will_be_triggered_")).
                                     toString());
        } else if (ev.getSource() == _importButton) {
            _explanationText.setText(new StringBuffer().
                                     append(I18N.Get("EditProperties_1234_You_can_reuse_the_set_of_properties_of_an_existing")).
                                     append(I18N.Get("EditProperties_1235_Your_prototype_will_have_the_same_behavior_as_the_")).
                                     append(I18N.Get("EditProperties_1236_prototype")).
                                     toString());
        } else if (ev.getSource() == _interactionButton) {
            _explanationText.setText(new StringBuffer().
                                     append(I18N.Get("EditProperties_1237_A_prototype_can_be_active__it_can_react_to_user_ev")).
                                     append(I18N.Get("EditProperties_p_458__n")).
                                     append(I18N.Get("EditProperties_1239_This_choice_will_let_you_define_how_the_prototype_")).
                                     append(I18N.Get("EditProperties_1240_to_mouse_or_keyboard_actions_")).
                                     toString());
        } else if (ev.getSource() == _editButton) {
            _explanationText.setText(new StringBuffer().
                                     append(I18N.Get("EditProperties_1241_This_choice_lets_you_change_the_parameters_of_a_gr")).
                                     append(I18N.Get("EditProperties_1242_or_an_interaction_that_you_have_already_defined__n")).
                                     append(I18N.Get("EditProperties_p_459__n")).
                                     append(I18N.Get("EditProperties_1244_NOTE__You_can_quickly_edit_a_graphic_effect_or_int")).
                                     append(I18N.Get("EditProperties_1245_by_double-clicking_on_a_tree_item_in_the_Prototype")).
                                     toString());
        }
    }

    /**
     * Clears the wizard's interaction flag whichever option is taken, and never blocks leaving the
     * page.
     */
    public boolean leavePage() {
        ((PrototypeWizard)getWizard()).setInteraction(false);
        return true;
    }

    public WizardPage getNextPage() {
        // Properties and edit get a new page instance on every visit, registered with addPage
        // before it is returned. The other options reuse pages the wizard already knows by name.
        if (_propertiesButton.isSelected()) {
            WizardPage p = new PropertiesChoice();
            getWizard().addPage(p);
            return p;
        } else if (_graphicsButton.isSelected()) {
            return getWizard().getPage("GraphicEffects");
        } else if (_importButton.isSelected()) {
            return getWizard().getPage("ImportBehavior");
        } else if (_interactionButton.isSelected()) {
            return getWizard().getPage("AddInteraction");
        } else if (_editButton.isSelected()) {
            WizardPage p = new EditBehavior();
            getWizard().addPage(p);
            return p;
        } else {
            // Only reached when no button is selected, which init prevents.
            return null;
        }
    }
}
