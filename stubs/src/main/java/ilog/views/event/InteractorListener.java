/* Stand-in for the host graphics library's listener of interactor changes on a manager view. */
package ilog.views.event;

import java.util.EventListener;

public interface InteractorListener extends EventListener {
	void interactorChanged(InteractorChangedEvent event);
}
