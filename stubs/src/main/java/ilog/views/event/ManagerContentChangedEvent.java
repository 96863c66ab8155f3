/* Stand-in for the host graphics library's content event of a manager. Types: OBJECT_ADDED = 1 (an
   ObjectInsertedEvent), OBJECT_REMOVED = 2 (an ObjectRemovedEvent), OBJECT_BBOX_CHANGED = 4,
   OBJECT_VISIBILITY_CHANGED = 8, OBJECT_LAYER_CHANGED = 16, ADJUSTMENT_END = 32 (end of setContentsAdjusting). */
package ilog.views.event;

import ilog.views.IlvManager;

import java.util.EventObject;

public class ManagerContentChangedEvent extends EventObject {
	public static final int OBJECT_ADDED = 1;
	public static final int OBJECT_REMOVED = 2;
	public static final int OBJECT_BBOX_CHANGED = 4;
	public static final int OBJECT_VISIBILITY_CHANGED = 8;
	public static final int OBJECT_LAYER_CHANGED = 16;
	public static final int ADJUSTMENT_END = 32;

	private final int type;
	private boolean adjusting;

	public ManagerContentChangedEvent(IlvManager manager, int type) {
		super(manager);
		this.type = type;
		this.adjusting = manager.isContentsAdjusting();
	}

	public IlvManager getManager() {
		return (IlvManager) getSource();
	}

	public int getType() {
		return type;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
	}
}
