/*
 * Callback told each time a chooser's selected element changes.
 */
package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

public interface ElementListener extends EventListener{

    public void elementSelected(ElementEvent e);

}
