/*
 * Wizard page that shows the edited group's behavior tree so the user can pick one graphic effect
 * or interaction to edit. Tree selection events turn the Next button on or off. On leaving, the
 * selected object is passed to the wizard's setTarget, and the page it returns becomes the next
 * page. If nothing usable is selected, or setTarget returns null, an error dialog appears and the
 * page refuses to be left.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupPropertySheet;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class EditBehavior extends PrototypeWizardPage implements TreeSelectionListener {
    JTree           _tree;
    WizardPage      _nextPage;

    public void init() {
        vspace();
        add(I18N.Get("EditProperties_1249_The_tree_below_shows_the_properties_of_your_protot"));
        add(I18N.Get("EditProperties_1250_(represented_by_toplevel_items)_"));
        add(I18N.Get("EditProperties_1251_The_graphic_effects_and_the_interactions_attached_"));
        add(I18N.Get("EditProperties_1252_properties_are_represented_by_sub-items_"));
        vspace(1);
        add(I18N.Get("EditProperties_1253_Select_the_graphic_effect_or_the_interaction_that_"));
        vspace(1);

        _tree = new JTree();
        // The tree is filled from the group being edited, and its root is hidden so the first
        // level of items shows as roots.
        GroupPropertySheet.buildBehaviorTree(_tree, getGroup());
        _tree.setRootVisible(false);
        // With this page as listener, valueChanged keeps Next enabled only while getSelectedObject
        // finds something.
        _tree.addTreeSelectionListener(this);
        add(new JScrollPane(_tree));

        vspace();
        add(I18N.Get("EditProperties_1254_Click___Next___to_edit_the_selected_graphic_effect"));
        add(I18N.Get("EditProperties_1255_or_interaction_"));
        vspace();
    }

    // TreeSelectionListener
    public void valueChanged(TreeSelectionEvent ev) {
	setNextEnabled(GroupPropertySheet.getSelectedObject(_tree) != null);
    }

    public boolean leavePage() {
	Object selectedObject = GroupPropertySheet.getSelectedObject(_tree);
        // The && short-circuits, so setTarget runs only when something is selected. Otherwise
        // _nextPage keeps whatever value it had from an earlier successful leave.
        if (selectedObject != null &&
            (_nextPage = ((PrototypeWizard)getWizard())
             .setTarget(selectedObject)) != null)
            return true;
        JOptionPane.showMessageDialog
            (getWizard(),
             I18N.Get("EditProperties_1256_Cannot_edit_this_object_--_sorry_"),
             I18N.Get("EditProperties_1257_Error"),
             JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Returns the page stored by the last successful leavePage; it is null if leavePage has never
     * succeeded.
     */
    public WizardPage getNextPage() { return _nextPage; }
}
