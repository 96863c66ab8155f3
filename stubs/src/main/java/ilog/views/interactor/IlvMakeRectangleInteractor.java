/* Stand-in for the host graphics library's make-rectangle interactor: the user drags a rectangle
   with the left button; on release the object factory makes a graphic from it (manager
   coordinates), which is added to the view's manager (and selected in selection mode). Without a
   factory a plain rectangle is made. */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class IlvMakeRectangleInteractor extends IlvManagerViewInteractor {
	private IlvRectangularObjectFactory factory;
	private boolean selectionMode = true;
	private int startX, startY, curX, curY;
	private boolean dragging;

	public IlvMakeRectangleInteractor() {
	}

	public IlvRectangularObjectFactory getObjectFactory() {
		return factory;
	}

	public void setObjectFactory(IlvRectangularObjectFactory factory) {
		this.factory = factory;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || getManagerView() == null)
			return;
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED -> {
			startX = curX = e.getX();
			startY = curY = e.getY();
			dragging = true;
			e.consume();
		}
		case MouseEvent.MOUSE_RELEASED -> {
			if (!dragging)
				return;
			dragging = false;
			curX = e.getX();
			curY = e.getY();
			reDrawGhost();
			IlvRect rect = new IlvRect(Math.min(startX, curX), Math.min(startY, curY), Math.abs(curX - startX),
					Math.abs(curY - startY));
			IlvTransformer t = getTransformer();
			if (t != null)
				t.inverse(rect);
			makeObject(rect);
			e.consume();
		}
		default -> {
		}
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		if (dragging && e.getID() == MouseEvent.MOUSE_DRAGGED) {
			curX = e.getX();
			curY = e.getY();
			reDrawGhost();
			e.consume();
		}
	}

	/** Makes the graphic for rect (manager coordinates) and adds it to the manager. */
	protected void makeObject(IlvRect rect) {
		IlvManager manager = getManager();
		if (manager == null)
			return;
		IlvGraphic obj = factory != null ? factory.createObject(rect) : new IlvRectangle(rect);
		if (obj == null)
			return;
		manager.addObject(obj, true);
		if (selectionMode) {
			manager.deSelectAll(false);
			manager.setSelected(obj, true, true);
		}
	}

	protected void drawGhost(Graphics g) {
		if (!dragging)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f));
		g2.drawRect(Math.min(startX, curX), Math.min(startY, curY), Math.abs(curX - startX), Math.abs(curY - startY));
	}

	protected void detach() {
		dragging = false;
		super.detach();
	}
}
