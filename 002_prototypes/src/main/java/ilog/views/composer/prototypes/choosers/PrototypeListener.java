package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Clients of any prototype chooser should implement this interface.
 */
public interface PrototypeListener extends EventListener {
    public void prototypeSelected(PrototypeEvent event);
}
