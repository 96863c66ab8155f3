/* Stand-in for the host graphics library's listener of content changes in a manager. */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerContentChangedListener extends EventListener {
	void contentsChanged(ManagerContentChangedEvent event);
}
