package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * This interface is to be implemented by the clients of a property chooser.
 */
public interface PropertyListener extends EventListener {
    public void propertySelected(PropertyEvent event);
}
