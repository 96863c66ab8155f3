/*
 * Opens the interaction wizard with a choice between translate, rotate or a custom event
 * interaction, and shows an explanation of the selected choice below the radio buttons. The three
 * buttons share one ButtonGroup, so only one can be selected, and the item listener rewrites the
 * explanation whenever a button becomes selected. Leaving the page flags the wizard as defining an
 * interaction. getNextPage then sends the custom choice to AddEvent and the other two to
 * TranslateOrRotate.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class AddInteraction extends WizardPage implements ItemListener {

    JRadioButton _translateButton;
    JRadioButton _rotateButton;
    JRadioButton _eventButton;
    JTextArea    _explanationText;

    boolean      _firstTime = true;

    public void init() {
        add(
            I18N.Get("AddInteraction_890_The_Prototype_Wizard_will_now_help_you_define_an_i"));
        add(I18N.Get("AddInteraction_891_on_your_prototype_"));

        vspace();

        add(I18N.Get("AddInteraction_892_What_kind_of_interaction_you_want_to_add?"));

        vspace();

        _translateButton =
            new JRadioButton(I18N.Get("AddInteraction_893_Translate"));
        _rotateButton = new JRadioButton(I18N.Get("AddInteraction_894_Rotate"));
        _eventButton = new JRadioButton(I18N.Get("AddInteraction_895_Custom"));

        // The ButtonGroup makes the three choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(_translateButton);
        group.add(_rotateButton);
        group.add(_eventButton);

        _explanationText = new JTextArea();
        _explanationText.setEditable(false);
        // A read-only area with the page's background, so it reads as text rather than as an input
        // field.
        _explanationText.setBackground(this.getBackground());

        _translateButton.addItemListener(this);
        _rotateButton.addItemListener(this);
        _eventButton.addItemListener(this);

        add(_translateButton);
        add(_rotateButton);
        add(_eventButton);

        vspace();

        add(_explanationText);

        // Selecting the custom choice after the listeners are attached fires itemStateChanged, so
        // its explanation shows at once.
        _eventButton.setSelected(true);
        this.setNextEnabled(true);
        this.setFinishEnabled(true);
    }

    public void itemStateChanged(ItemEvent e) {
        // Switching buttons also fires a DESELECTED event for the old one; ignoring it keeps a
        // late deselection from bringing back the old choice's text.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;

        if (e.getSource() == _translateButton) {
            _explanationText.setText(
                I18N.Get("AddInteraction_896_This_choice_will_let_you_define_an_interaction_n") +
                I18N.Get("AddInteraction_897_that_lets_the_user_translate_an_element_of_your_pr") +
                I18N.Get("AddInteraction_p_384__n") +
                I18N.Get("AddInteraction_899_This_kind_of_interaction_is_used_to_define___slide"));
        }

        else if (e.getSource() == _rotateButton) {
            _explanationText.setText(
                I18N.Get("AddInteraction_900_This_choice_will_let_you_define_an_interaction_n") +
                I18N.Get("AddInteraction_901_that_lets_the_user_rotate_an_element_of_your_proto") +
                I18N.Get("AddInteraction_p_385__n") +
                I18N.Get("AddInteraction_903_This_kind_of_interaction_is_used_to_define___knob_"));
        }

        else if (e.getSource() == _eventButton) {
            _explanationText.setText(
                I18N.Get("AddInteraction_904_This_choice_will_let_you_specify_yourself_the_user") +
                I18N.Get("AddInteraction_905_that_will_trigger_the_interaction__n") +
                I18N.Get("AddInteraction_p_386__n") +
                I18N.Get("AddInteraction_907_Use_this_choice_to_add_custom_interactions_like_ch") +
                I18N.Get("AddInteraction_908_of_an_element_when_the_mouse_enters_leaves_an_elem"));
        }
    }

    /**
     * Marks the wizard as defining an interaction; the cast expects the hosting wizard to be a
     * PrototypeWizard.
     */
    public boolean leavePage() {
        ((PrototypeWizard) this.getWizard()).setInteraction(true);
        return true;
    }

    public WizardPage getNextPage() {
        // The boolean picks the TranslateOrRotate mode: true when translate is selected, false
        // when rotate is.
        if (_eventButton.isSelected())
            return new AddEvent();
        else
            return new TranslateOrRotate(_translateButton.isSelected());
    }
}
