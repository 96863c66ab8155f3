/* Stand-in for the prototype library's interactor that makes prototype instances: a click (or a dragged
   rectangle, which gives the size) in the view creates an instance of the prototype there, in the group bag of the
   view's manager. */
package ilog.views.prototypes;

import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IlvMakePrototypeInstanceInteractor extends IlvManagerViewInteractor {
	private IlvPrototype prototype;
	/** The instance made by the last createInstance, or null. */
	protected IlvPrototypeInstance instance;
	private IlvPoint start, current;

	public IlvMakePrototypeInstanceInteractor(IlvPrototype prototype) {
		this.prototype = prototype;
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public IlvPrototype getPrototype() {
		return prototype;
	}

	public void setPrototype(IlvPrototype prototype) {
		this.prototype = prototype;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			start = new IlvPoint(e.getX(), e.getY());
			current = null;
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && start != null) {
			IlvPoint end = new IlvPoint(e.getX(), e.getY());
			IlvRect r = new IlvRect(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x - start.x),
					Math.abs(end.y - start.y));
			start = current = null;
			reDrawGhost();
			IlvTransformer t = getTransformer();
			if (t != null)
				t.inverse(r);
			if (r.width < 4 && r.height < 4)
				createInstance(0, 0, r.x, r.y);
			else
				createInstance(r.width, r.height, r.x, r.y);
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && start != null) {
			current = new IlvPoint(e.getX(), e.getY());
			reDrawGhost();
		}
	}

	protected void drawGhost(Graphics g) {
		if (start != null && current != null) {
			g.setColor(java.awt.Color.gray);
			g.drawRect((int) Math.min(start.x, current.x), (int) Math.min(start.y, current.y),
					(int) Math.abs(current.x - start.x), (int) Math.abs(current.y - start.y));
		}
	}

	/** Makes an instance of the prototype at (dx, dy) (manager coordinates), of the given size unless it is 0, and
	    adds it to the group bag of the manager; the instance is left in the field instance. */
	protected void createInstance(float width, float height, float dx, float dy) {
		instance = null;
		IlvManager manager = getManager();
		if (prototype == null || manager == null)
			return;
		IlvGroupBag bag = IlvGroupBag.getGroupBag(manager);
		List<IlvValueException> failures = new ArrayList<>();
		try {
			instance = prototype.makeInstance(uniqueName(bag, prototype.getName()), failures);
		} catch (IlvValueException e) {
			IlvGroup.message(e.getMessage());
			return;
		}
		for (IlvValueException e : failures)
			IlvGroup.message(e.getMessage());
		IlvRect r = instance.boundingBox(null);
		double sx = width > 0 && r.width > 0 ? width / r.width : 1, sy = height > 0 && r.height > 0 ? height / r.height : 1;
		instance.applyTransform(new IlvTransformer(sx, 0, 0, sy, dx - sx * r.x, dy - sy * r.y));
		bag.addGroup(instance);
	}

	private static String uniqueName(IlvGroupBag bag, String base) {
		int n = 1;
		for (Enumeration<IlvGroup> e = bag.getGroups(); e.hasMoreElements();)
			if (e.nextElement() instanceof IlvPrototypeInstance)
				n++;
		return base + n;
	}
}
