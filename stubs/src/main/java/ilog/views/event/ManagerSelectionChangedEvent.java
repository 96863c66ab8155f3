/* Stand-in for the host graphics library's selection event: an object was selected (type SELECTED = 1) or
   deselected (DESELECTED = 2), or a selection adjustment ended (ADJUSTMENT_END = 4, no object). */
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

import java.util.EventObject;

public class ManagerSelectionChangedEvent extends EventObject {
	public static final int SELECTED = 1;
	public static final int DESELECTED = 2;
	public static final int ADJUSTMENT_END = 4;

	private final IlvGraphic graphic;
	private final int type;
	private final boolean adjusting;

	public ManagerSelectionChangedEvent(IlvManager manager, IlvGraphic graphic, int type, boolean adjusting) {
		super(manager);
		this.graphic = graphic;
		this.type = type;
		this.adjusting = adjusting;
	}

	public IlvManager getManager() {
		return (IlvManager) getSource();
	}

	public IlvGraphic getGraphic() {
		return graphic;
	}

	public int getType() {
		return type;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public boolean isAdjustmentEnd() {
		return type == ADJUSTMENT_END;
	}
}
