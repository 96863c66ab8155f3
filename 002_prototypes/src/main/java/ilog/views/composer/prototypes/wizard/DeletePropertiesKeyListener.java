/*
 * Key listener that makes its AddRemoveProperties owner delete properties when the Delete key is
 * pressed, ignoring every other key.
 */
package ilog.views.composer.prototypes.wizard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeletePropertiesKeyListener extends KeyAdapter {

    private final AddRemoveProperties owner;

    DeletePropertiesKeyListener(AddRemoveProperties owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            owner.deleteProperties();
        }
    }
}
