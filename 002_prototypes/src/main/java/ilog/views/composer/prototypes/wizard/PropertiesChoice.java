/*
 * Offers a choice between building a property step by step or editing properties in a table. Each
 * selected radio button fills a read-only explanation area. The wizard's expert-user flag picks
 * the initial choice. When the wizard asks for the next page, the current choice both selects that
 * page and updates the flag, so the next visit starts on the same choice.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * A wizard page that allows the user to choose whether to add a
 * property to a graphic prototype, or to edit existing properties.
 */
class PropertiesChoice
  extends
  PrototypeWizardPage
  implements
  ItemListener
{

    JRadioButton _newProperty;
  JRadioButton _editProperties;
  JTextArea _explanationText;

  public void init() {
    vspace();
    add(I18N.Get("EditProperties_1258_What_do_you_want_to_do?")); //$NON-NLS-1$
    vspace();
    _newProperty = new JRadioButton(I18N.Get("EditProperties_1259_Create_a_new_property_step_by_step")); //$NON-NLS-1$
    _editProperties = new JRadioButton(I18N.Get("EditProperties_1260_Edit_the_properties_using_a_table")); //$NON-NLS-1$
    add(_newProperty);
    add(_editProperties);
    // Listeners are attached before setSelected below, so the initial selection already fires
    // itemStateChanged and fills the explanation text.
    _newProperty.addItemListener(this);
    _editProperties.addItemListener(this);
    // The button group makes the two options mutually exclusive.
    ButtonGroup group = new ButtonGroup();
    group.add(_newProperty);
    group.add(_editProperties);
    vspace(10);
    _explanationText = new JTextArea();
    _explanationText.setEditable(false);
    // Giving the text area the page's background makes it read as a label rather than an input
    // box.
    _explanationText.setBackground(getBackground());
    add(_explanationText);
    vspace();
    if (((PrototypeWizard)getWizard()).isExpertUser()) {
      _editProperties.setSelected(true);
    } else
      _newProperty.setSelected(true);
    setNextEnabled(true);
  }
  
  /**
   * Deselection events are ignored. When the group switches buttons, only the newly selected
   * button's event should rewrite the text.
   */
  public void itemStateChanged(ItemEvent ev) {
    if (ev.getStateChange() != ItemEvent.SELECTED)
      return;
    
    if (ev.getSource() == _newProperty) {
      _explanationText.setText(I18N.Get("EditProperties_1261___Create_a_new_property_step_by_step____n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_p_463__n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1263_This_is_the___beginner_s_mode___for_adding_a_prope") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1264_to_your_prototype__n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_p_464__n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1266_This_choice_is_recommended_the_first_time_you_crea") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1267_prototype_")); //$NON-NLS-1$
    } else if (ev.getSource() == _editProperties) {
      _explanationText.setText(I18N.Get("EditProperties_1268___Edit_the_properties_using_a_table____n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_p_465__n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1270_This_is_the___advanced_mode___for_adding,_removing") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1271_properties__n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_p_466__n") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1273_This_choice_is_recommended_once_you_are_familiar_w") + //$NON-NLS-1$
			       I18N.Get("EditProperties_1274_it_will_allow_you_to_edit_properties_more_efficien")); //$NON-NLS-1$
    } 
  }
  
  /**
   * Records the choice in the wizard's expert flag: step-by-step means not expert, the table
   * editor means expert. Returns the matching page name.
   */
  public String getNextPageName() {
    if (_newProperty.isSelected()) {
      ((PrototypeWizard)getWizard()).setExpertUser(false);
      return "CreateProperty"; //$NON-NLS-1$
    }
    
    ((PrototypeWizard)getWizard()).setExpertUser(true);
    return "AddRemoveProperties"; //$NON-NLS-1$
  }
  
}
