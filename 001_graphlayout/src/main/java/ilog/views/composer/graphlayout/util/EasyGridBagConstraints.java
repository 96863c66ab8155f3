package ilog.views.composer.graphlayout.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Shortcut to add a component to a container that already has a
 * GridBagLayout, at a given cell and span.
 */
public final class EasyGridBagConstraints {

    private EasyGridBagConstraints() {
    }

    /**
     * Adds the component to the container at column x, row y, spanning
     * w columns and h rows. The component keeps its preferred size and is
     * anchored at the leading side of its cell.
     */
    public static void constrain(Container container, Component component,
                                 int x, int y, int w, int h) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2, 2, 2, 2);
        container.add(component, c);
    }
}
