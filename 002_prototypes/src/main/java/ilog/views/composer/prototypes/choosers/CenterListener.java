package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * A listener that is notified when the center point selected in a center chooser
 * has changed.
 *
 */
public interface CenterListener
    extends EventListener {

    /**
     * Invoked when the selected center point has changed.
     */
    void centerSelected(CenterEvent e);
}
