/*
 * Builds a wizard page that asks whether the next step adds a graphic effect or an interaction to
 * the prototype. The two radio buttons are exclusive, and selecting either one writes a localized
 * explanation into a read-only text area. getNextPageName turns the selection into the next page's
 * name, "GraphicEffects" or "AddInteraction".
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class GraphicEffectOrInteraction extends PrototypeWizardPage implements ItemListener
{
   JRadioButton _graphicEffect;
   JRadioButton _interaction;
 
   /**
    * Read-only area, given the page's background, whose text is replaced whenever a radio button
    * becomes selected.
    */
   JTextArea _explanationText;

   public void init()
   {
      vspace();
   	add(I18N.Get("AddRemoveProperties_1015_The_Prototype_Wizard_will_now_help_you_specify_wha"));
      add(I18N.Get("AddRemoveProperties_1016_or_your_prototype_actually_do_"));
      vspace();
      add(I18N.Get("AddRemoveProperties_1017_You_can_"));
      vspace();
      _graphicEffect = new JRadioButton(I18N.Get("AddRemoveProperties_1018_Add_a_graphic_effect"));
      _interaction   = new JRadioButton(I18N.Get("AddRemoveProperties_1019_Add_an_interaction"));
      add(_graphicEffect);
      add(_interaction);
      // Listeners are added before the graphic-effect button is selected at the end of init, so
      // that selection already fills the explanation area.
      _graphicEffect.addItemListener(this);
      _interaction.addItemListener(this);
      ButtonGroup group = new ButtonGroup();
      group.add(_graphicEffect);
      group.add(_interaction);
      vspace();
      _explanationText = new JTextArea();
      _explanationText.setEditable(false);
      _explanationText.setBackground(getBackground());
      add(_explanationText);
      vspace();
      // Preselecting a button guarantees one choice is always active, which is why Next can be
      // enabled right away.
      _graphicEffect.setSelected(true);  
      setNextEnabled(true);
   }
   
   public void itemStateChanged(ItemEvent evt)
   {
      // The button that loses its selection also fires an event; returning on anything but
      // SELECTED keeps its text from overwriting the new explanation.
      if (evt.getStateChange() != ItemEvent.SELECTED)
         return;
      if (evt.getSource() == _graphicEffect)
         _explanationText.setText(
            new StringBuffer().append(I18N.Get("AddRemoveProperties_1020_This_choice_will_let_you_attach_a_graphic_effect_t"))
            .append(I18N.Get("AddRemoveProperties_p_412__n"))
            .append(I18N.Get("AddRemoveProperties_1022_For_example,_you_will_be_able_to_set_the_color_of_"))
            .append(I18N.Get("AddRemoveProperties_1023_depending_on_the_value_of_a_property,_or_to_rotate"))
            .toString()
         );
      else if (evt.getSource() == _interaction)
         _explanationText.setText(
            new StringBuffer().append(I18N.Get("AddRemoveProperties_1024_This_choice_will_let_you_define_how_your_prototype"))
            .append(I18N.Get("AddRemoveProperties_p_413__n"))
            .append(I18N.Get("AddRemoveProperties_1026_For_example,_you_will_make_it_possible_to_drag_an_"))
            .append(I18N.Get("AddRemoveProperties_1027_or_to_switch_between_different_representations_whe")).toString()
         );
   }
   
   public String getNextPageName()
   {
   	// Any state other than the graphic-effect button being selected, which with two exclusive
   	// buttons means the interaction button is on, leads to "AddInteraction".
   	if (_graphicEffect.isSelected())
   		return "GraphicEffects";
   	return "AddInteraction"; 
   }
}
