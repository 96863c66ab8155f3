/* Stand-in for the host graphics library's object interactor: behaviour attached to one graphic, which receives the
   events over that graphic (see IlvManager.processEvent). Shared instances are found by class name with Get. */
package ilog.views;

import java.awt.AWTEvent;
import java.util.HashMap;

public class IlvObjectInteractor {
	private static final HashMap<String, IlvObjectInteractor> shared = new HashMap<>();

	public IlvObjectInteractor() {
	}

	/** The shared instance registered under name, created from the class of that name (no-argument constructor). */
	public static synchronized IlvObjectInteractor Get(String name) {
		IlvObjectInteractor i = shared.get(name);
		if (i == null) {
			try {
				Class<?> c = Class.forName(name, true, IlvObjectInteractor.class.getClassLoader());
				i = (IlvObjectInteractor) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				return null;
			}
			shared.put(name, i);
		}
		return i;
	}

	/** Handles event over obj; returns true if it used the event. */
	public boolean processEvent(IlvGraphic obj, AWTEvent event, IlvObjectInteractorContext context) {
		return false;
	}
}
