/*
 * On a double click in the owner's property table, shows an error dialog when the clicked row
 * names an inherited property and the clicked cell is not editable.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class InheritedPropertyClickListener extends MouseAdapter {

    private final AddRemoveProperties owner;

    InheritedPropertyClickListener(AddRemoveProperties owner) {
        this.owner = owner;
    }

    // If the user tries to edit a field which cannot be modified
    // (because it is inherited from another prototype), display
    // an error message.
    public void mouseClicked(MouseEvent e) {
        // The test is >= 2 rather than == 2, so a triple click shows the dialog again.
        if (e.getClickCount() >= 2) {
	    Point p = e.getPoint();
            int row = owner._table.rowAtPoint(p);
            int column = owner._table.columnAtPoint(p);
            // rowAtPoint and columnAtPoint return -1 for a point outside any row or column, for
            // example below the last row; such clicks are ignored.
            if (row >= 0 && column >= 0) {
                // Column 0 holds the property name, which the model looks up to decide whether the
                // row is inherited.
                String name = (String) owner._table.getValueAt(row, 0);
                // Both conditions are required, so an editable cell of an inherited row gets no
                // dialog.
                if (owner._model.isInherited(name) &&
                    !owner._table.isCellEditable(row, column)) {
                    String[] message = new String[] {
                        I18N.Get("AddRemoveProperties_934_This_field_cannot_be_edited_because_the_selected_p"),
                        I18N.Get("AddRemoveProperties_935_is_inherited_from_another_prototype_"),
                        I18N.Get("AddRemoveProperties_936_You_can_only_set_the_value_of_inherited_properties")
                    };
                    // The three strings of the array appear as separate lines, and the wizard is
                    // the dialog's parent.
                    JOptionPane.showMessageDialog(
                        owner.getWizard(),
                        message,
                        I18N.Get("AddRemoveProperties_937_Field_Not_Editable"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
