/* Stand-in for the host graphics library's event: an object was removed from a manager. */
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectRemovedEvent extends ManagerContentChangedEvent {
	private final IlvGraphic graphic;

	public ObjectRemovedEvent(IlvManager manager, IlvGraphic graphic) {
		super(manager, OBJECT_REMOVED);
		this.graphic = graphic;
	}

	public IlvGraphic getGraphicObject() {
		return graphic;
	}
}
