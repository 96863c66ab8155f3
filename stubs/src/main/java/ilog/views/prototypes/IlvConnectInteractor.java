/* Stand-in for the prototype library's connection interactor: shows the value sources of the manager's group bag
   as boxes and the subscriptions between group elements as arrows. Dragging from one element to another asks for
   the pair of values (promptValues) and subscribes the second element to the first; with Shift held (or the right
   button), a chosen subscription is removed instead. Hovering an arrow shows the values it links (showDetails). The
   elements connected are the top groups of the bag (and value sources); in a prototype, the elements of the
   prototype. */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

public class IlvConnectInteractor extends IlvManagerViewInteractor {
	private final List<MouseListener> listeners = new CopyOnWriteArrayList<>();
	private IlvGroupElement from;
	private IlvPoint start, current;

	public IlvConnectInteractor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/** Listeners told of the mouse events the interactor receives. */
	public void addMouseListener(MouseListener l) {
		listeners.add(l);
	}

	public void removeMouseListener(MouseListener l) {
		listeners.remove(l);
	}

	/** Shows the value sources and connections again (after they changed). */
	public void refresh() {
		reDrawGhost();
	}

	protected void attach(IlvManagerView view) {
		super.attach(view);
		reDrawGhost();
	}

	private IlvGroupBag bag() {
		IlvManager m = getManager();
		return m == null ? null : IlvGroupBag.getGroupBag(m);
	}

	/** The elements that can be connected. */
	private List<IlvGroupElement> connectables() {
		List<IlvGroupElement> r = new ArrayList<>();
		IlvGroupBag bag = bag();
		if (bag == null)
			return r;
		for (Enumeration<IlvValueSource> e = bag.getValueSources(); e.hasMoreElements();)
			r.add(e.nextElement());
		for (Enumeration<IlvGroup> e = bag.getGroups(); e.hasMoreElements();) {
			IlvGroup g = e.nextElement();
			if (g instanceof IlvPrototype)
				for (IlvGroupElement x : g.elementList())
					r.add(x);
			else
				r.add(g);
		}
		return r;
	}

	private List<IlvValueSource> shownSources() {
		List<IlvValueSource> r = new ArrayList<>();
		for (IlvGroupElement e : connectables())
			if (e instanceof IlvValueSource)
				r.add((IlvValueSource) e);
		return r;
	}

	/** The connectable element at the view point (x, y), or null. */
	public IlvGroupElement getElementAt(int x, int y) {
		IlvTransformer t = getTransformer();
		IlvPoint tp = new IlvPoint(x, y);
		for (IlvValueSource s : shownSources())
			if (s.boundingBox(t).contains(tp))
				return s;
		IlvManager m = getManager();
		if (m == null)
			return null;
		IlvGraphic g = m.getObject(tp, t, true);
		IlvGraphicElement ge = IlvGraphicElement.getElement(g);
		if (ge == null && g instanceof IlvGroupFrame)
			return connectableOf(((IlvGroupFrame) g).getGroup());
		return connectableOf(ge);
	}

	private IlvGroupElement connectableOf(IlvGroupElement e) {
		List<IlvGroupElement> all = connectables();
		for (IlvGroupElement x = e; x != null; x = x.getParent())
			if (all.contains(x))
				return x;
		return null;
	}

	protected void processMouseEvent(MouseEvent e) {
		for (MouseListener l : listeners) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED: l.mousePressed(e); break;
			case MouseEvent.MOUSE_RELEASED: l.mouseReleased(e); break;
			case MouseEvent.MOUSE_CLICKED: l.mouseClicked(e); break;
			case MouseEvent.MOUSE_ENTERED: l.mouseEntered(e); break;
			case MouseEvent.MOUSE_EXITED: l.mouseExited(e); break;
			default: break;
			}
		}
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			from = getElementAt(e.getX(), e.getY());
			start = from == null ? null : new IlvPoint(e.getX(), e.getY());
			current = null;
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && from != null) {
			IlvGroupElement to = getElementAt(e.getX(), e.getY());
			IlvGroupElement source = from;
			boolean delete = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 || e.getButton() == MouseEvent.BUTTON3;
			from = null;
			start = current = null;
			reDrawGhost();
			if (to != null && to != source)
				connect(source, to, !delete);
		}
	}

	private void connect(IlvGroupElement source, IlvGroupElement target, boolean create) {
		if (!create && source.getSubscriptionValues(target).length == 0)
			return;
		String[] values = promptValues(source, target, create);
		if (values == null || values[0] == null || values[1] == null)
			return;
		if (create) {
			source.subscribe(target, values[0], values[1]);
			connectionCreated(source, target, values[0], values[1]);
		} else {
			source.unsubscribe(target, values[0], values[1]);
			connectionDeleted(source, target, values[0], values[1]);
		}
		reDrawGhost();
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && start != null) {
			current = new IlvPoint(e.getX(), e.getY());
			reDrawGhost();
		} else if (e.getID() == MouseEvent.MOUSE_MOVED) {
			IlvGroupElement[] link = linkAt(e.getX(), e.getY());
			showDetails(e, link == null ? null : link[0], link == null ? null : link[1]);
		}
	}

	/** The connected pair whose arrow passes near the view point, or null. */
	private IlvGroupElement[] linkAt(int x, int y) {
		IlvTransformer t = getTransformer();
		List<IlvGroupElement> all = connectables();
		for (IlvGroupElement a : all)
			for (IlvGroupElement b : a.getSubscribers()) {
				if (!all.contains(b))
					continue;
				IlvRect ra = a.boundingBox(t), rb = b.boundingBox(t);
				if (Line2D.ptSegDist(ra.getCenterX(), ra.getCenterY(), rb.getCenterX(), rb.getCenterY(), x, y) < 4)
					return new IlvGroupElement[] { a, b };
			}
		return null;
	}

	protected void drawGhost(Graphics g) {
		IlvTransformer t = getTransformer();
		List<IlvGroupElement> all = connectables();
		g.setColor(new Color(0, 0, 160));
		for (IlvGroupElement a : all)
			for (IlvGroupElement b : a.getSubscribers())
				if (all.contains(b) && b != a)
					arrow(g, a.boundingBox(t), b.boundingBox(t));
		for (IlvValueSource s : shownSources()) {
			IlvRect r = s.boundingBox(t);
			g.setColor(new Color(255, 255, 210));
			g.fillRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
			g.setColor(Color.darkGray);
			g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
			g.drawString(String.valueOf(s.getName()), (int) r.x + 4, (int) (r.y + r.height - 8));
		}
		if (start != null && current != null) {
			g.setColor(Color.gray);
			g.drawLine((int) start.x, (int) start.y, (int) current.x, (int) current.y);
		}
	}

	private static void arrow(Graphics g, IlvRect a, IlvRect b) {
		double x1 = a.getCenterX(), y1 = a.getCenterY(), x2 = b.getCenterX(), y2 = b.getCenterY();
		g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
		double angle = Math.atan2(y2 - y1, x2 - x1);
		double mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
		for (double d : new double[] { -0.4, 0.4 })
			g.drawLine((int) mx, (int) my, (int) (mx - 10 * Math.cos(angle + d)), (int) (my - 10 * Math.sin(angle + d)));
	}

	/** Asks which value of from is linked to which value of to; null if cancelled. With create false, the pair is
	    one of the existing subscriptions of from to to. */
	protected String[] promptValues(IlvGroupElement from, IlvGroupElement to, boolean create) {
		String[] pairs = from.getSubscriptionValues(to);
		if (!create) {
			String[] choices = new String[pairs.length / 2];
			for (int i = 0; i < choices.length; i++)
				choices[i] = pairs[2 * i] + " -> " + pairs[2 * i + 1];
			Object c = JOptionPane.showInputDialog(getManagerView(), "Connection to delete", "Delete Connection",
					JOptionPane.QUESTION_MESSAGE, null, choices, choices.length > 0 ? choices[0] : null);
			for (int i = 0; i < choices.length; i++)
				if (choices[i].equals(c))
					return new String[] { pairs[2 * i], pairs[2 * i + 1] };
			return null;
		}
		String a = JOptionPane.showInputDialog(getManagerView(), "Output value of " + from.getName());
		if (a == null)
			return null;
		String b = JOptionPane.showInputDialog(getManagerView(), "Input value of " + to.getName());
		return b == null ? null : new String[] { a, b };
	}

	/** Shows what links from and to (both null: nothing is under the mouse). */
	protected void showDetails(MouseEvent evt, IlvGroupElement from, IlvGroupElement to) {
		if (getManagerView() == null)
			return;
		if (from == null || to == null) {
			getManagerView().setToolTipText(null);
			return;
		}
		StringBuilder b = new StringBuilder();
		String[] pairs = from.getSubscriptionValues(to);
		for (int i = 0; i + 1 < pairs.length; i += 2)
			b.append(i == 0 ? "" : ", ").append(pairs[i]).append(" -> ").append(pairs[i + 1]);
		getManagerView().setToolTipText(b.toString());
	}

	protected void connectionCreated(IlvGroupElement from, IlvGroupElement to, String fromValue, String toValue) {
	}

	protected void connectionDeleted(IlvGroupElement from, IlvGroupElement to, String fromValue, String toValue) {
	}
}
