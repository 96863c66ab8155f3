package ilog.views.composer.prototypes.wizard;

import java.awt.Dimension;

import javax.swing.Box;

class AddRemovePropertiesClosure3 extends Box {

    private final AddRemoveProperties owner;

    AddRemovePropertiesClosure3(AddRemoveProperties owner, int axis) {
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
