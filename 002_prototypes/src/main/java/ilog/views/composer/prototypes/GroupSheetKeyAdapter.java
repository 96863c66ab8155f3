/*
 * Deletes the sheet's current selection when the Delete key is pressed; every other key is
 * ignored, and the sheet is fixed at construction.
 */
package ilog.views.composer.prototypes;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This class deletes the selection when the Delete key is pressed in the 
 * property sheet.
 * 
 */
class GroupSheetKeyAdapter 
    extends KeyAdapter {

    private final GroupPropertySheet sheet;

    GroupSheetKeyAdapter(GroupPropertySheet sheet) {
        this.sheet = sheet;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE)
            sheet.deleteSelection();
    }
}
