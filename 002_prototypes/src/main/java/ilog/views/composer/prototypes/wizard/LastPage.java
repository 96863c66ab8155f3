/*
 * Summary page rebuilt on each entry: it previews the group in a non-selectable ElementChooser,
 * enables Finish, and offers a checkbox that turns on Next to go to property editing.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class LastPage
    extends PrototypeWizardPage
    implements ItemListener
{
    ElementChooser _preview;
    JCheckBox _continueBox;

    public LastPage()
    {
    }

    public void enterPage()
    {
	// Clears the previous build, because each entry creates a new chooser for the current group.
	removeAll();

	vspace();
	add(I18N.Get("LastPage_1685_Here_is_the_graphic_appearance_of_your_prototype_"));
	vspace(1);
	_preview = new ElementChooser(this, getGroup());
	_preview.setSelectionAllowed(false);
	add(_preview);
	vspace();
	add(I18N.Get("LastPage_1686_You_can_now_define_or_edit_the_properties_of_your_"));
	add(I18N.Get("LastPage_1687_To_do_this,_check_the_box_below_and_click___Next__"));
	vspace(1);
	_continueBox = new JCheckBox(I18N.Get("LastPage_1688_Edit_the_properties_of_the_prototype"));
	_continueBox.addItemListener(this);
	add(_continueBox);
	vspace();
	add(I18N.Get("LastPage_1689_Otherwise,_click___Finish___to_apply_your_changes_"));
	vspace(1);
	add("");
	vspace();
	add(I18N.Get("LastPage_1690_You_can_come_back_to_the_Prototype_Wizard_later"));
	add(I18N.Get("LastPage_1691_to_edit_the_properties_of_your_prototype__For_this"));
	add(I18N.Get("LastPage_1692_or_double-click_in_the_Prototype_Inspector_tree_"));
	vspace();
	
	setFinishEnabled(true);
    }

    /**
     * The preview view is shown only after the page has been rebuilt in enterPage.
     */
    public void enterDone() {
        _preview.setViewVisible(true);
    }
    
    public void itemStateChanged(ItemEvent event)
    {
	// Next follows the checkbox, so unchecking it leaves Finish as the way out.
	setNextEnabled(_continueBox.isSelected());
    }

    public String getNextPageName()
    {
	return("EditProperties");
    }
}
