/* Part of the prototype library stand-in: what the behaviours the user may drag (translate, rotation) share. With
   dragAllowed, their element passes the user's events to them while their group lives in a manager (see
   IlvEventBehavior.Dispatcher): a press on it starts a drag, and each drag moves the value by dragged(...), kept
   between valueMin and its range. */
package ilog.views.prototypes;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

abstract class DraggableBehavior extends IlvSingleBehavior {
	private transient IlvPoint dragPoint;
	private transient double dragFraction;

	DraggableBehavior(String name) {
		super(name);
	}

	DraggableBehavior() {
	}

	public abstract String getElementName();

	public abstract boolean isDragAllowed();

	public abstract String getValueMin();

	public abstract String getValueRange();

	public abstract boolean useRangeAsMax();

	/** How far (as a fraction of the value range) a drag of the element from one point to another moves the value. */
	abstract double dragged(IlvGroup group, IlvPoint from, IlvPoint to) throws IlvValueException;

	void attach(IlvGroup group) {
		if (isDragAllowed())
			listen(group, getElementName(), true);
	}

	void detach(IlvGroup group) {
		super.detach(group);
		listen(group, getElementName(), false);
	}

	boolean handle(IlvGroup group, IlvGraphicElement element, AWTEvent event, IlvTransformer t) {
		int id = event.getID();
		if (id == MouseEvent.MOUSE_RELEASED)
			dragPoint = null;
		if (!isDragAllowed() || id != MouseEvent.MOUSE_PRESSED && (id != MouseEvent.MOUSE_DRAGGED || dragPoint == null)
				|| !isElement(group, getElementName(), element))
			return false;
		IlvPoint p = new IlvPoint(((MouseEvent) event).getX(), ((MouseEvent) event).getY());
		if (t != null)
			t.inverse(p);
		try {
			if (id == MouseEvent.MOUSE_PRESSED)
				dragFraction = fraction(group.get(getName()), getValueMin(), getValueRange(), useRangeAsMax(), group);
			else {
				dragFraction += dragged(group, dragPoint, p);
				double m = number(getValueMin(), group, 0);
				double r = number(getValueRange(), group, 100) - (useRangeAsMax() ? m : 0);
				group.set(getName(), Double.valueOf(m + Math.max(0, Math.min(1, dragFraction)) * r));
			}
			dragPoint = p;
			return true;
		} catch (IlvValueException e) {
			IlvGroup.message(e.getMessage());
			return false;
		}
	}
}
