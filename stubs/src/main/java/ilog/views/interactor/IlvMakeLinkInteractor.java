/* Stand-in for the host graphics library's make-link interactor: the user presses the left button
   on a node of a grapher shown in the view, drags to another node (or back to the same one for a
   self link) and releases; a link is then made (createLink) and added to the lowest grapher holding
   both nodes. */
package ilog.views.interactor;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.SwingUtilities;

public class IlvMakeLinkInteractor extends IlvManagerViewInteractor {
	private boolean oriented = true;
	private IlvGraphic from;
	private IlvPoint fromPoint;
	private int curX, curY, pressX, pressY;

	public IlvMakeLinkInteractor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public boolean isOriented() {
		return oriented;
	}

	public void setOriented(boolean oriented) {
		this.oriented = oriented;
	}

	/** The node under the view point (x, y), or null. */
	protected IlvGraphic getNode(int x, int y) {
		IlvManager manager = getManager();
		if (manager == null)
			return null;
		IlvGraphic obj = manager.getObject(new IlvPoint(x, y), getTransformer(), true);
		while (obj != null) {
			IlvGraphicBag bag = obj.getGraphicBag();
			if (bag instanceof IlvGrapher && ((IlvGrapher) bag).isNode(obj))
				return obj;
			obj = bag instanceof IlvGraphic && bag != manager ? (IlvGraphic) bag : null;
		}
		return null;
	}

	/** Makes the link from one node to another; the default is a straight link. */
	protected IlvLinkImage createLink(IlvGraphic from, IlvGraphic to) {
		return new IlvLinkImage(from, to, oriented);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || getManagerView() == null)
			return;
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			from = getNode(e.getX(), e.getY());
			if (from != null) {
				fromPoint = from.getCenter(getTransformer());
				pressX = curX = e.getX();
				pressY = curY = e.getY();
				e.consume();
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && from != null) {
			IlvGraphic start = from;
			from = null;
			reDrawGhost();
			IlvGraphic to = getNode(e.getX(), e.getY());
			boolean moved = Math.abs(e.getX() - pressX) > 3 || Math.abs(e.getY() - pressY) > 3;
			if (to == null || (to == start && !moved))
				return;
			IlvLinkImage link = createLink(start, to);
			if (link == null)
				return;
			IlvGrapher grapher = IlvGrapher.getLowestCommonGrapher(start, to);
			if (grapher != null)
				grapher.addLink(link, true);
			e.consume();
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		if (from != null && e.getID() == MouseEvent.MOUSE_DRAGGED) {
			curX = e.getX();
			curY = e.getY();
			reDrawGhost();
			e.consume();
		}
	}

	protected void drawGhost(Graphics g) {
		if (from == null)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f));
		g2.draw(new Line2D.Float(fromPoint.x, fromPoint.y, curX, curY));
	}

	protected void detach() {
		from = null;
		super.detach();
	}
}
