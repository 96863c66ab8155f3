/* Stand-in for the host graphics library's manager view: a Swing component showing a manager through a
   transformer, with plain shapes (each object draws itself; selected objects get handles), and a stack of
   interactors: mouse and key events go to the interactor on top of the stack. In a scroll pane it is as large
   as its content for the current transformer. */
package ilog.views;

import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public class IlvManagerView extends JComponent implements IlvObjectInteractorContext, Scrollable {
	private IlvManager manager;
	private IlvTransformer transformer = new IlvTransformer();
	private final ArrayList<IlvManagerViewInteractor> interactors = new ArrayList<>();
	private final List<InteractorListener> interactorListeners = new CopyOnWriteArrayList<>();
	private boolean antialiasing = true;
	private boolean keepingAspectRatio = true;
	private boolean pendingFit;
	private Color handlesColor = Color.black;

	public IlvManagerView() {
		this(new IlvManager());
	}

	public IlvManagerView(IlvManager manager) {
		this(manager, null);
	}

	public IlvManagerView(IlvManager manager, IlvTransformer t) {
		setOpaque(true);
		setBackground(Color.white);
		setFocusable(true);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
				| AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		setManager(manager);
		if (t != null)
			transformer = new IlvTransformer(t);
	}

	// manager

	public IlvManager getManager() {
		return manager;
	}

	public void setManager(IlvManager manager) {
		if (this.manager != null)
			this.manager.removeView(this);
		this.manager = manager;
		if (manager != null)
			manager.addView(this);
		repaint();
	}

	public IlvManagerView getManagerView() {
		return this;
	}

	// transformer

	/** A copy of the view's transformer (manager coordinates to view pixels). */
	public IlvTransformer getTransformer() {
		return new IlvTransformer(transformer);
	}

	public void setTransformer(IlvTransformer t) {
		transformer = t == null ? new IlvTransformer() : new IlvTransformer(t);
		pendingFit = false;
		contentChanged();
	}

	public void translate(float dx, float dy, boolean redraw) {
		transformer.translate(dx, dy);
		if (redraw)
			contentChanged();
	}

	/** Zooms by (sx, sy) around point p (view coordinates). */
	public void zoom(IlvPoint p, double sx, double sy, boolean redraw) {
		transformer.scale(p.x, p.y, sx, sy);
		if (redraw)
			contentChanged();
	}

	public void setKeepingAspectRatio(boolean keep) {
		keepingAspectRatio = keep;
	}

	/** Makes the whole content visible in the view, with a small margin. */
	public void fitTransformerToContent() {
		fitTransformerToContent(new java.awt.Insets(10, 10, 10, 10));
	}

	public void fitTransformerToContent(java.awt.Insets margins) {
		if (manager == null)
			return;
		Dimension size = getVisibleSize();
		int w = size.width, h = size.height;
		if (w <= 0 || h <= 0) {
			pendingFit = true;
			return;
		}
		IlvRect bbox = manager.computeBBox(null);
		if (manager.getCardinal() == 0) {
			transformer = new IlvTransformer();
			repaint();
			return;
		}
		double aw = Math.max(1, w - margins.left - margins.right);
		double ah = Math.max(1, h - margins.top - margins.bottom);
		double sx = bbox.width > 0 ? aw / bbox.width : 1;
		double sy = bbox.height > 0 ? ah / bbox.height : 1;
		if (bbox.width <= 0)
			sx = sy;
		if (bbox.height <= 0)
			sy = sx;
		if (keepingAspectRatio)
			sx = sy = Math.min(sx, sy);
		double x0 = margins.left + (aw - bbox.width * sx) / 2 - bbox.x * sx;
		double y0 = margins.top + (ah - bbox.height * sy) / 2 - bbox.y * sy;
		transformer = new IlvTransformer(sx, 0, 0, sy, x0, y0);
		pendingFit = false;
		contentChanged();
	}

	/** The size of the part shown: the viewport's when the view is scrolled, else the view's. */
	public Dimension getVisibleSize() {
		return getParent() instanceof JViewport ? getParent().getSize() : getSize();
	}

	/** Called when the content or the transformer changed: the scrolled size is updated and the view repainted. */
	public void contentChanged() {
		if (getParent() instanceof JViewport)
			revalidate();
		repaint();
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (pendingFit && w > 0 && h > 0)
			fitTransformerToContent();
	}

	// painting

	public void setAntialiasing(boolean on) {
		antialiasing = on;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			if (antialiasing)
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (manager == null)
				return;
			IlvTransformer t = getTransformer();
			try {
				manager.drawContents(g2, t);
				drawSelections(g2, t);
			} catch (java.util.ConcurrentModificationException e) {
				// the manager changed in another thread while painting: paint again
				repaint();
			}
			IlvManagerViewInteractor i = getInteractor();
			if (i != null)
				i.drawGhost(g2);
		} finally {
			g2.dispose();
		}
	}

	/** Handles at the corners of the bounding box of each selected object (links: at their points). */
	protected void drawSelections(Graphics2D g, IlvTransformer t) {
		g.setColor(handlesColor);
		for (IlvGraphicEnumeration e = manager.getSelectedObjects(true); e.hasMoreElements();) {
			IlvGraphic obj = e.nextElement();
			if (!obj.isVisible())
				continue;
			if (obj instanceof IlvLinkImage) {
				for (IlvPoint p : ((IlvLinkImage) obj).getLinkPoints(t))
					g.fillRect((int) p.x - 2, (int) p.y - 2, 5, 5);
				continue;
			}
			IlvRect r = obj.boundingBox(t);
			int x1 = (int) r.x, y1 = (int) r.y, x2 = (int) (r.x + r.width), y2 = (int) (r.y + r.height);
			g.fillRect(x1 - 2, y1 - 2, 5, 5);
			g.fillRect(x2 - 2, y1 - 2, 5, 5);
			g.fillRect(x1 - 2, y2 - 2, 5, 5);
			g.fillRect(x2 - 2, y2 - 2, 5, 5);
		}
	}

	public void reDraw() {
		contentChanged();
	}

	// interactors

	public IlvManagerViewInteractor getInteractor() {
		return interactors.isEmpty() ? null : interactors.get(interactors.size() - 1);
	}

	/** Replaces the interactor on top of the stack (or pushes it on an empty stack). */
	public void setInteractor(IlvManagerViewInteractor interactor) {
		IlvManagerViewInteractor old = getInteractor();
		if (old == interactor)
			return;
		if (old != null) {
			old.detach();
			interactors.remove(interactors.size() - 1);
		}
		if (interactor != null) {
			interactors.add(interactor);
			interactor.attach(this);
		}
		fireInteractorChanged(old, interactor);
		repaint();
	}

	public void pushInteractor(IlvManagerViewInteractor interactor) {
		IlvManagerViewInteractor old = getInteractor();
		if (old != null)
			old.detach();
		interactors.add(interactor);
		interactor.attach(this);
		fireInteractorChanged(old, interactor);
		repaint();
	}

	public IlvManagerViewInteractor popInteractor() {
		IlvManagerViewInteractor old = getInteractor();
		if (old == null)
			return null;
		old.detach();
		interactors.remove(interactors.size() - 1);
		IlvManagerViewInteractor top = getInteractor();
		if (top != null)
			top.attach(this);
		fireInteractorChanged(old, top);
		repaint();
		return old;
	}

	public void removeAllInteractors() {
		IlvManagerViewInteractor old = getInteractor();
		if (old != null)
			old.detach();
		interactors.clear();
		if (old != null)
			fireInteractorChanged(old, null);
		repaint();
	}

	public void addInteractorListener(InteractorListener l) {
		if (!interactorListeners.contains(l))
			interactorListeners.add(l);
	}

	public void removeInteractorListener(InteractorListener l) {
		interactorListeners.remove(l);
	}

	protected void fireInteractorChanged(IlvManagerViewInteractor oldValue, IlvManagerViewInteractor newValue) {
		InteractorChangedEvent e = new InteractorChangedEvent(this, oldValue, newValue);
		for (InteractorListener l : interactorListeners)
			l.interactorChanged(e);
	}

	/** Mouse and key events go to the current interactor, then to the component's listeners. */
	protected void processEvent(AWTEvent e) {
		if (e instanceof MouseEvent && e.getID() == MouseEvent.MOUSE_PRESSED && !hasFocus())
			requestFocusInWindow();
		IlvManagerViewInteractor i = getInteractor();
		if (i != null && (e instanceof MouseEvent || e instanceof KeyEvent) && !((InputEvent) e).isConsumed())
			i.processEvent(e);
		super.processEvent(e);
	}

	// Scrollable: in a viewport the view is as large as the content (from the view's origin, for the current
	// transformer) and at least as large as the viewport.

	private Dimension contentExtent() {
		if (manager == null || manager.getCardinal() == 0)
			return new Dimension(1, 1);
		IlvRect b = manager.computeBBox(transformer);
		return new Dimension((int) Math.ceil(Math.max(1, b.x + b.width + 1)), (int) Math.ceil(Math.max(1, b.y + b.height + 1)));
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		if (getParent() instanceof JViewport)
			return contentExtent();
		return new Dimension(400, 300);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(400, 300);
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 100;
	}

	public boolean getScrollableTracksViewportWidth() {
		return getParent() instanceof JViewport && getParent().getWidth() >= getPreferredSize().width;
	}

	public boolean getScrollableTracksViewportHeight() {
		return getParent() instanceof JViewport && getParent().getHeight() >= getPreferredSize().height;
	}
}
