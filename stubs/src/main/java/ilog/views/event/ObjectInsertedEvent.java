/* Stand-in for the host graphics library's event: an object was added to a manager. */
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectInsertedEvent extends ManagerContentChangedEvent {
	private final IlvGraphic graphic;

	public ObjectInsertedEvent(IlvManager manager, IlvGraphic graphic) {
		super(manager, OBJECT_ADDED);
		this.graphic = graphic;
	}

	public IlvGraphic getGraphicObject() {
		return graphic;
	}
}
