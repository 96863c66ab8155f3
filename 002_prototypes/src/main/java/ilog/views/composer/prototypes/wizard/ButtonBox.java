/*
 * A Box along the given axis that keeps its preferred size and left alignment inside an enclosing
 * BoxLayout.
 */
package ilog.views.composer.prototypes.wizard;

import java.awt.Dimension;

import javax.swing.Box;

class ButtonBox extends Box {

    private final AddRemoveProperties owner;

    ButtonBox(AddRemoveProperties owner, int axis) {
        super(axis);
        this.owner = owner;
    }

    public float getAlignmentX() {
        return 0;
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
