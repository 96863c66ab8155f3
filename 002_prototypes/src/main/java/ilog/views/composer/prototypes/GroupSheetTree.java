/*
 * Tree for the group property sheet that opens the sheet's popup menu on a right-button press and
 * sends double-clicks to the prototype wizard for the selected object. Only nodes holding group
 * elements or group properties can be edited.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupElement;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class overrides the default tree of the property sheet.
 * It verifies that an object is editable only if it is a group element or
 * a group property.
 */
class GroupSheetTree
    extends JTree {

    private final GroupPropertySheet sheet;

    GroupSheetTree(GroupPropertySheet sheet,
                   TreeNode treeNode) {
        super(treeNode);
        this.sheet = sheet;
    }

    protected void processMouseEvent(MouseEvent e) {
        // The press is passed to JTree first so its usual press handling runs before the menu
        // opens at the mouse position.
        if ((e.getID() == MouseEvent.MOUSE_PRESSED) &&
            ((e.getModifiers() & InputEvent.BUTTON3_MASK) ==
             InputEvent.BUTTON3_MASK)) {
            super.processMouseEvent(e);
            sheet._menu.show(sheet._tree, e.getX(), e.getY());
            return;
        }

        // Every event of a double-click stops here, so press and release never reach JTree; only
        // the click event opens the wizard.
        if (e.getClickCount() == 2) {
            if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                PrototypesExtension.Get().
                    prototypeWizard(false, sheet.getSelectedObject(),
                                    null);
            }
            return;
        }
        
        super.processMouseEvent(e);
    }
    
    /**
     * Every node is taken to be a DefaultMutableTreeNode; the cast fails for any other node type.
     */
    public boolean isPathEditable(TreePath path) {
        Object object =
            ((DefaultMutableTreeNode) path.
                getLastPathComponent()).getUserObject();
        return (((object instanceof IlvGroupElement) ||
                 (object instanceof GroupProperty)));
    }
}
