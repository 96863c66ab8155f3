/*
 * Builds the wizard's opening page, where the user names the prototype and picks one of four ways
 * to start it. Edits to the name field are copied straight into the edited group's name and decide
 * whether the Next button is enabled. Selecting a radio button fills a read-only text area with a
 * localized explanation of that choice. When the user moves on, getNextPageName turns the selected
 * button into the name of the page to show next.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * First page of the Prototype Wizard
 */
class FirstPage extends PrototypeWizardPage 
            implements DocumentListener, ItemListener
{
   /**
    * Holds the prototype name; on every edit the trimmed text is written into the group's name by
    * setName.
    */
   JTextField _nameField;

   JRadioButton _template;
   JRadioButton _importGraphics;
   JRadioButton _empty;
   JRadioButton _edit;


   /**
    * Read-only area that is rewritten with a new explanation each time a radio button becomes
    * selected.
    */
   JTextArea _explanationText;
   
   FirstPage()
   {
      add(I18N.Get("FirstPage_1329_Welcome_to_the_")
            , I18N.Get("FirstPage_1330_Prototype_Wizard"),
       I18N.Get("FirstPage_1331__!"));
      vspace();
      add(I18N.Get("FirstPage_1332_This_wizard_will_help_you_create_a_new_prototype_"));
      vspace();
      add(I18N.Get("FirstPage_1333_First,_enter_the_name_of_your_prototype_"));
      vspace(1);
      _nameField = new WTextField();
      // Registering this page as the document listener makes every insertion, removal or attribute
      // change in the field run setName.
      _nameField.getDocument().addDocumentListener(this);
      add(_nameField);
      vspace();
      add(I18N.Get("FirstPage_1334_A_prototype_is_a_composite_graphic_objects_made_of"));
      add(I18N.Get("FirstPage_1335_A_prototype_also_has_properties_that_act_on_the_gr"));
      vspace(1);
      add(I18N.Get("FirstPage_1336_Usually,_you_will_first_draw_or_import_the_graphic"));
      add(I18N.Get("FirstPage_1337_Then,_you_will_define_the_properties_"));
      vspace();
      add(I18N.Get("FirstPage_1338_Please_choose_how_you_want_to_start_"));
      vspace();
      _template = 
            new JRadioButton(I18N.Get("FirstPage_1339_Create_a_new_prototype_based_on_a_template"));
      _importGraphics =
            new JRadioButton(I18N.Get("FirstPage_1340_Import_graphics_from_a_file"));
      _empty = 
            new JRadioButton(I18N.Get("FirstPage_1341_Start_drawing_my_prototype_myself"));
      _edit = 
            new JRadioButton(I18N.Get("FirstPage_1342_Define_the_properties_of_my_prototype_right_now"));
      add(_template);
      add(_importGraphics);
      add(_empty);
      vspace(1);
      add(_edit);
      // Grouping the four buttons makes them mutually exclusive, so selecting one deselects the
      // others and fires a DESELECTED event for the button that was on.
      ButtonGroup group = new ButtonGroup();
      group.add(_template);
      group.add(_importGraphics);
      group.add(_empty);
      group.add(_edit);
      // The listeners are attached before the template button is selected further down, so that
      // initial selection already fires itemStateChanged and the explanation area is not empty
      // when the page first appears.
      _template.addItemListener(this);
      _importGraphics.addItemListener(this);
      _empty.addItemListener(this);
      _edit.addItemListener(this);
      vspace(5);
      _explanationText = new JTextArea();
      _explanationText.setEditable(false);
      // Giving the text area the page's background makes the explanation read like a label rather
      // than an input box.
      _explanationText.setBackground(getBackground());
      add(_explanationText);
      _template.setSelected(true);
      setNextEnabled(true);
      setFocus(_nameField);
   }

   public void itemStateChanged(ItemEvent evt)
   {
      // DESELECTED events from the button losing its selection are ignored; only the newly
      // selected button's event rewrites the text.
      if (evt.getStateChange() != ItemEvent.SELECTED)
         return;
      if (evt.getSource() == _template)
      {
         _explanationText.setText(
            new StringBuffer().append(I18N.Get("FirstPage_1343___Create_a_new_prototype_based_on_a_template____n"))
         .append(I18N.Get("FirstPage_p_492__n"))
         .append(I18N.Get("FirstPage_1345_This_choice_will_let_you_choose_a_predefined_proto"))
         .append(I18N.Get("FirstPage_1346_that_will_be_copied_to_the_edition_buffer__n"))
         .append(I18N.Get("FirstPage_p_493__n"))
         .append(I18N.Get("FirstPage_1348_You_will_then_be_able_modify_the_template_accordin")).toString()          
         );
      }
      else if (evt.getSource() == _importGraphics)
      {
         _explanationText.setText(
            new StringBuffer().append(I18N.Get("FirstPage_1349___Import_graphics_from_a_file____n"))
            .append(I18N.Get("FirstPage_p_494__n"))
            .append(I18N.Get("FirstPage_1351_This_choice_allows_you_to_import_the_graphic_eleme"))
            .append(I18N.Get("FirstPage_1352_from_an_existing_JViews_file_containing_one_or_sev"))
            .append(I18N.Get("FirstPage_p_495__n"))
            .append(I18N.Get("FirstPage_1354_You_will_then_have_to_define_the_properties_of_the"))
            .append(I18N.Get("FirstPage_1355_you_just_have_to_call_this_Prototype_Wizard_again_")).toString()
         );
      }
      else if (evt.getSource() == _empty)
      {
         _explanationText.setText(
            new StringBuffer().append(I18N.Get("FirstPage_1356___Start_drawing_my_prototype_myself____n"))
            .append(I18N.Get("FirstPage_p_496__n"))
            .append(I18N.Get("FirstPage_1358_This_choice_will_get_you_to_an_edition_buffer,_whe"))
            .append(I18N.Get("FirstPage_1359_the_graphic_elements_of_the_prototype_(using_the_C"))
            .append(I18N.Get("FirstPage_p_497__n"))
            .append(I18N.Get("FirstPage_1361_After_that,_you_will_call_this_Prototype_Wizard_ag"))
            .append(I18N.Get("FirstPage_1362_properties_of_the_prototype_")).toString()
         );
      }
      else if (evt.getSource() == _edit)
      {
         _explanationText.setText(
            new StringBuffer().append((I18N.Get("FirstPage_1363___Define_the_properties_of_my_prototype_right_now_")))
            .append(I18N.Get("FirstPage_p_498__n"))
            .append(I18N.Get("FirstPage_1365_You_can_decide_to_define_the_properties_of_your_pr"))
            .append(I18N.Get("FirstPage_1366_even_before_you_draw_its_graphic_elements__n"))
            .append(I18N.Get("FirstPage_p_499__n"))
            .append(I18N.Get("FirstPage_1368_Note,_however,_that_you_will_not_be_able_to_define"))
            .append(I18N.Get("FirstPage_1369_actually_do,_because_for_this_you_need_graphic_ele")).toString()
         );
      }
   }
   
   /**
    * All three document callbacks do the same thing, so any change to the name field's content
    * revalidates the name.
    */
   public void insertUpdate(DocumentEvent evt)
   {
      setName();
   }
   
   public void removeUpdate(DocumentEvent evt)
   {
      setName();
   }
   
   public void changedUpdate(DocumentEvent evt)
   {
      setName();
   }
   
   /**
    * Trims the field's text and, if anything is left, stores it as the group's name, marks the
    * page modified and enables Next. For example, "  Gauge " stores "Gauge", while a field holding
    * only spaces disables Next.
    */
   private void setName()
   {
      String s = _nameField.getText().trim();
      // On an empty or blank name the group keeps its previous name; only the Next button changes.
      if (s.equals(""))
         setNextEnabled(false);
      else
      {
         getGroup().setName(s);
         setModified(true);
         setNextEnabled(true);
      }  
   }
   
   /**
    * Called when the page is shown. It reloads the field from the group's current name, so a name
    * set elsewhere is displayed, then selects the text so typing replaces it.
    */
   public void enterPage()
   {
      // Replacing the field's text fires document events, so setName runs again and, for a
      // non-empty name, stores it back and marks the page modified.
      _nameField.setText(getGroup().getName());
      _nameField.selectAll();
      setFocus(_nameField);
   }
   
   public String getNextPageName()
   {
      // The checks follow a fixed order, but the button group allows only one selected button, so
      // at most one branch can match.
      if (_template.isSelected())
         return "ChooseTemplate";
      if (_edit.isSelected())
         return "EditProperties";
      if (_importGraphics.isSelected())
         return "ImportGraphics";
      // Reached when none of the other three is selected, which after construction means the
      // "start drawing myself" button is on.
      return "DrawPrototype";
   }
  
}
