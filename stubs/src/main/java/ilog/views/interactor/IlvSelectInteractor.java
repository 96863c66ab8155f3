/* Stand-in for the host graphics library's selection interactor. Left button: a click on an object
   selects it (shift toggles it when multiple selection is on), a click on the background clears the
   selection; dragging a selected movable object moves the selection (when moving is allowed),
   dragging on the background selects the objects inside the dragged rectangle (when dragging is
   allowed). The object interactors of the objects get no events here (run-mode interactors send them). Mouse
   listeners added here get the view's mouse events after the interactor handled them. */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class IlvSelectInteractor extends IlvManagerViewInteractor {
	private static final int NONE = 0, MOVE = 1, RUBBER = 2;

	private boolean moveAllowed = true;
	private boolean dragAllowed = true;
	private boolean editionAllowed = true;
	private boolean multipleSelectionMode = true;
	private final ArrayList<MouseListener> mouseListeners = new ArrayList<>();
	private int mode = NONE;
	private int startX, startY, curX, curY;
	private ArrayList<IlvRect> ghosts = new ArrayList<>();

	public IlvSelectInteractor() {
	}

	public boolean isMoveAllowed() {
		return moveAllowed;
	}

	public void setMoveAllowed(boolean v) {
		moveAllowed = v;
	}

	public boolean isDragAllowed() {
		return dragAllowed;
	}

	public void setDragAllowed(boolean v) {
		dragAllowed = v;
	}

	/** Whether selected objects may be edited (reshaped) through the view. */
	public boolean isEditionAllowed() {
		// In this stub the flag is only stored and read back: whatever its value, no selection
		// handles are shown and no selected object is reshaped. In the library, allowing edition
		// lets the user reshape a selected object through its selection.
		return editionAllowed;
	}

	public void setEditionAllowed(boolean v) {
		editionAllowed = v;
	}

	public boolean isMultipleSelectionMode() {
		return multipleSelectionMode;
	}

	public void setMultipleSelectionMode(boolean v) {
		multipleSelectionMode = v;
	}

	public void addMouseListener(MouseListener l) {
		if (!mouseListeners.contains(l))
			mouseListeners.add(l);
	}

	public void removeMouseListener(MouseListener l) {
		mouseListeners.remove(l);
	}

	protected void processMouseEvent(MouseEvent e) {
		IlvManager manager = getManager();
		if (manager != null && !e.isConsumed() && SwingUtilities.isLeftMouseButton(e)) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED)
				pressed(manager, e);
			else if (e.getID() == MouseEvent.MOUSE_RELEASED)
				released(manager, e);
		}
		for (MouseListener l : new ArrayList<>(mouseListeners)) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED -> l.mousePressed(e);
			case MouseEvent.MOUSE_RELEASED -> l.mouseReleased(e);
			case MouseEvent.MOUSE_CLICKED -> l.mouseClicked(e);
			case MouseEvent.MOUSE_ENTERED -> l.mouseEntered(e);
			case MouseEvent.MOUSE_EXITED -> l.mouseExited(e);
			default -> {
			}
			}
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		IlvManager manager = getManager();
		if (manager == null || e.isConsumed())
			return;
		if (mode != NONE && e.getID() == MouseEvent.MOUSE_DRAGGED) {
			curX = e.getX();
			curY = e.getY();
			reDrawGhost();
		}
	}

	private void pressed(IlvManager manager, MouseEvent e) {
		startX = curX = e.getX();
		startY = curY = e.getY();
		IlvGraphic obj = manager.getObject(new IlvPoint(e.getX(), e.getY()), getManagerView());
		boolean toggle = multipleSelectionMode && e.isShiftDown();
		mode = NONE;
		if (obj != null && obj.isSelectable()) {
			if (toggle)
				manager.setSelected(obj, !manager.isSelected(obj), true);
			else if (!manager.isSelected(obj)) {
				manager.deSelectAll(false);
				manager.setSelected(obj, true, true);
			}
			if (moveAllowed && manager.isSelected(obj) && obj.isMovable()) {
				mode = MOVE;
				ghosts.clear();
				IlvTransformer t = getTransformer();
				for (IlvGraphicEnumeration en = manager.getSelectedObjects(); en.hasMoreElements();) {
					IlvGraphic g = en.nextElement();
					if (g.isMovable())
						ghosts.add(g.boundingBox(t));
				}
			}
		} else if (obj == null) {
			if (!toggle)
				manager.deSelectAll(true);
			if (dragAllowed && multipleSelectionMode)
				mode = RUBBER;
		}
		e.consume();
	}

	private void released(IlvManager manager, MouseEvent e) {
		int m = mode;
		mode = NONE;
		curX = e.getX();
		curY = e.getY();
		reDrawGhost();
		IlvTransformer t = getTransformer();
		if (m == MOVE && (curX != startX || curY != startY)) {
			IlvPoint p0 = new IlvPoint(startX, startY), p1 = new IlvPoint(curX, curY);
			if (t != null) {
				t.inverse(p0);
				t.inverse(p1);
			}
			final float dx = p1.x - p0.x, dy = p1.y - p0.y;
			ArrayList<IlvGraphic> moved = new ArrayList<>();
			for (IlvGraphicEnumeration en = manager.getSelectedObjects(); en.hasMoreElements();) {
				IlvGraphic g = en.nextElement();
				if (g.isMovable())
					moved.add(g);
			}
			for (IlvGraphic g : moved)
				if (!(g instanceof IlvLinkImage) || bothEndsMoved((IlvLinkImage) g, moved))
					manager.applyToObject(g, (obj, arg) -> obj.translate(dx, dy), null, false);
			manager.reDraw();
			e.consume();
		} else if (m == RUBBER && (Math.abs(curX - startX) > 2 || Math.abs(curY - startY) > 2)) {
			IlvRect area = new IlvRect(Math.min(startX, curX), Math.min(startY, curY), Math.abs(curX - startX),
					Math.abs(curY - startY));
			boolean adjusting = manager.isSelectionAdjusting();
			manager.setSelectionAdjusting(true);
			try {
				for (IlvGraphicEnumeration en = manager.getObjects(); en.hasMoreElements();) {
					IlvGraphic g = en.nextElement();
					if (g.isVisible() && g.isSelectable() && area.contains(g.boundingBox(t)))
						manager.setSelected(g, true, false);
				}
			} finally {
				manager.setSelectionAdjusting(adjusting);
			}
			manager.reDraw();
			e.consume();
		}
	}

	/** A link moves with the selection only when the nodes it joins move too (else its ends stay). */
	private static boolean bothEndsMoved(IlvLinkImage link, ArrayList<IlvGraphic> moved) {
		return moved.contains(link.getFrom()) && moved.contains(link.getTo());
	}

	protected void drawGhost(Graphics g) {
		if (mode == NONE)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f));
		if (mode == RUBBER)
			g2.drawRect(Math.min(startX, curX), Math.min(startY, curY), Math.abs(curX - startX), Math.abs(curY - startY));
		else
			for (IlvRect r : ghosts)
				g2.draw(new IlvRect(r.x + curX - startX, r.y + curY - startY, r.width, r.height));
	}

	protected void detach() {
		mode = NONE;
		super.detach();
	}
}
