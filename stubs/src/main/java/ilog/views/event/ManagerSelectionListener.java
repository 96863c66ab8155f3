/* Stand-in for the host graphics library's listener of selection changes in a manager. */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerSelectionListener extends EventListener {
	void selectionChanged(ManagerSelectionChangedEvent event);
}
