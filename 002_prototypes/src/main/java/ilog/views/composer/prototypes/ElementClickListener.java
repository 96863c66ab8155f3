/*
 * Mouse listener that points the property sheet at the group element under a click, but only when
 * that element is a value source. A single click does this only while the docked PropertySheetView
 * is visible. A double click always does it, so it can retarget the sheet even while the sheet is
 * hidden.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueSource;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ElementClickListener
    extends MouseAdapter
{
    private final PrototypesExtension extension;
    
    ElementClickListener(PrototypesExtension extension) {
        this.extension = extension;
    }

    public void mouseClicked(MouseEvent evt)
    {
        IlvGroupElement el =
            extension.connInter.getElementAt(evt.getX(), evt.getY());
        if (el != null && el instanceof IlvValueSource) {
            if (evt.getClickCount() == 1) {
                if (Composer.CONTEXT.getDockingArea().isDockableVisible("PropertySheetView"))
                    extension.getPropertySheet().setTarget(el);
            } else if (evt.getClickCount() == 2)
                extension.getPropertySheet().setTarget(el);
        }
    }
}
