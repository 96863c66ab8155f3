/* Stand-in for the host graphics library's link: a straight line from one node to another (an arrow at its
   destination when oriented). Its ends are given by the link connectors attached to the nodes, else by the
   centres of the (visible) nodes. Subclasses add intermediate points. */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.IOException;

public class IlvLinkImage extends IlvGraphic implements IlvPolyPointsInterface {
	private IlvGraphic from, to;
	private boolean oriented;
	private float lineWidth;
	private float maximumLineWidth;
	private float[] lineStyle;
	private int lineJoin = BasicStroke.JOIN_MITER;
	private int endCap = BasicStroke.CAP_BUTT;
	private float[] fromConnectorData, toConnectorData;

	public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
		this.from = from;
		this.to = to;
		this.oriented = oriented;
	}

	public IlvLinkImage(IlvLinkImage source) {
		super(source);
		from = source.from;
		to = source.to;
		oriented = source.oriented;
		lineWidth = source.lineWidth;
		maximumLineWidth = source.maximumLineWidth;
		lineStyle = source.lineStyle == null ? null : source.lineStyle.clone();
		lineJoin = source.lineJoin;
		endCap = source.endCap;
		fromConnectorData = source.fromConnectorData == null ? null : source.fromConnectorData.clone();
		toConnectorData = source.toConnectorData == null ? null : source.toConnectorData.clone();
	}

	public IlvLinkImage(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		from = stream.readReference("from");
		to = stream.readReference("to");
		oriented = stream.readBoolean("oriented");
		lineWidth = stream.readFloat("lineWidth");
		maximumLineWidth = stream.readFloat("maximumLineWidth");
		lineStyle = stream.readFloatArray("lineStyle");
		lineJoin = stream.readInt("lineJoin");
		endCap = stream.readInt("endCap");
		fromConnectorData = stream.readFloatArray("fromConnectorData");
		toConnectorData = stream.readFloatArray("toConnectorData");
	}

	public IlvGraphic copy() {
		return new IlvLinkImage(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeReference("from", from);
		stream.writeReference("to", to);
		stream.write("oriented", oriented);
		stream.write("lineWidth", lineWidth);
		stream.write("maximumLineWidth", maximumLineWidth);
		stream.write("lineStyle", lineStyle);
		stream.write("lineJoin", lineJoin);
		stream.write("endCap", endCap);
		stream.write("fromConnectorData", fromConnectorData);
		stream.write("toConnectorData", toConnectorData);
	}

	// ends

	public IlvGraphic getFrom() {
		return from;
	}

	public IlvGraphic getTo() {
		return to;
	}

	public void setFrom(IlvGraphic from) {
		this.from = from;
	}

	public void setTo(IlvGraphic to) {
		this.to = to;
	}

	/** The node itself, or the outermost collapsed manager that hides it. */
	public IlvGraphic getVisibleFrom() {
		return visible(from);
	}

	public IlvGraphic getVisibleTo() {
		return visible(to);
	}

	private static IlvGraphic visible(IlvGraphic node) {
		IlvGraphic result = node;
		if (node == null)
			return null;
		for (IlvGraphicBag b = node.getGraphicBag(); b instanceof IlvManager; b = ((IlvManager) b).getGraphicBag())
			if (((IlvManager) b).isCollapsed())
				result = (IlvManager) b;
		return result;
	}

	public boolean isOriented() {
		return oriented;
	}

	/** Data a link connector keeps on this link about the given end (saved with the link). */
	public float[] getConnectorData(boolean origin) {
		return origin ? fromConnectorData : toConnectorData;
	}

	public void setConnectorData(boolean origin, float[] data) {
		if (origin)
			fromConnectorData = data;
		else
			toConnectorData = data;
	}

	/** The end points of the link (for transformer t) are stored into fromPoint and toPoint. */
	public void getConnectionPoints(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer t) {
		IlvPoint f = getConnectionPoint(true, t);
		IlvPoint e = getConnectionPoint(false, t);
		fromPoint.move(f.x, f.y);
		toPoint.move(e.x, e.y);
	}

	/** The end point of the link on its origin (or destination) node for transformer t. */
	protected IlvPoint getConnectionPoint(boolean origin, IlvTransformer t) {
		IlvGraphic node = origin ? getVisibleFrom() : getVisibleTo();
		if (node == null)
			return new IlvPoint();
		IlvLinkConnector c = IlvLinkConnector.GetAttached(node);
		if (c != null) {
			IlvPoint p = c.getConnectionPoint(this, origin, t);
			if (p != null)
				return p;
		}
		return node.getCenter(t);
	}

	// points

	/** Intermediate points (manager coordinates), or null; a straight link has none. */
	public IlvPoint[] getIntermediateLinkPoints() {
		return null;
	}

	/** Sets length intermediate points from points[index...]; a straight link ignores them. */
	public void setIntermediateLinkPoints(IlvPoint[] points, int index, int length) {
	}

	public IlvPoint[] getLinkPoints(IlvTransformer t) {
		IlvPoint[] inter = getIntermediateLinkPoints();
		int n = inter == null ? 0 : inter.length;
		IlvPoint[] pts = new IlvPoint[n + 2];
		pts[0] = getConnectionPoint(true, t);
		for (int i = 0; i < n; i++) {
			pts[i + 1] = new IlvPoint(inter[i]);
			if (t != null)
				t.apply(pts[i + 1]);
		}
		pts[n + 1] = getConnectionPoint(false, t);
		return pts;
	}

	public IlvPoint[] getPoints(IlvTransformer t) {
		return getLinkPoints(t);
	}

	public int getPointsCardinal() {
		IlvPoint[] inter = getIntermediateLinkPoints();
		return 2 + (inter == null ? 0 : inter.length);
	}

	public IlvPoint getPointAt(int index, IlvTransformer t) {
		return getLinkPoints(t)[index];
	}

	/** Moves point index to (x, y) given for t; an end point is handed to the connector of its node. */
	public void movePoint(int index, float x, float y, IlvTransformer t) {
		int n = getPointsCardinal();
		if (index == 0 || index == n - 1) {
			boolean origin = index == 0;
			IlvLinkConnector c = IlvLinkConnector.GetAttached(origin ? getVisibleFrom() : getVisibleTo());
			if (c != null)
				c.connect(this, new IlvPoint(x, y), origin, t);
			return;
		}
		IlvPoint[] inter = getIntermediateLinkPoints();
		if (inter == null)
			return;
		IlvPoint p = new IlvPoint(x, y);
		if (t != null)
			t.inverse(p);
		inter[index - 1] = p;
		setIntermediateLinkPoints(inter, 0, inter.length);
	}

	// line attributes

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float w) {
		lineWidth = w;
	}

	public float getMaximumLineWidth() {
		return maximumLineWidth;
	}

	public void setMaximumLineWidth(float w) {
		maximumLineWidth = w;
	}

	public float[] getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(float[] style) {
		lineStyle = style;
	}

	public int getLineJoin() {
		return lineJoin;
	}

	public void setLineJoin(int join) {
		lineJoin = join;
	}

	public int getEndCap() {
		return endCap;
	}

	public void setEndCap(int cap) {
		endCap = cap;
	}

	// drawing and geometry

	protected Stroke createStroke(IlvTransformer t) {
		double z = t == null ? 1 : t.zoomFactor();
		float w = (float) (lineWidth * z);
		if (maximumLineWidth > 0 && w > maximumLineWidth)
			w = maximumLineWidth;
		float[] dash = null;
		if (lineStyle != null && lineStyle.length > 0) {
			dash = new float[lineStyle.length];
			for (int i = 0; i < dash.length; i++)
				dash[i] = Math.max(0.1f, (float) (lineStyle[i] * z));
		}
		return new BasicStroke(Math.max(w, 0), endCap, lineJoin, 10f, dash, 0f);
	}

	public void draw(Graphics g, IlvTransformer t) {
		IlvPoint[] pts = getLinkPoints(t);
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setColor(getForeground());
		g2.setStroke(createStroke(t));
		GeneralPath path = new GeneralPath();
		path.moveTo(pts[0].x, pts[0].y);
		for (int i = 1; i < pts.length; i++)
			path.lineTo(pts[i].x, pts[i].y);
		g2.draw(path);
		g2.setStroke(old);
		drawArrow(g, pts[pts.length - 2], pts[pts.length - 1], t);
	}

	/** Draws the arrow head at "to" of the segment from -> to when the link is oriented. */
	public void drawArrow(Graphics g, IlvPoint from, IlvPoint to, IlvTransformer t) {
		if (!oriented)
			return;
		double dx = to.x - from.x, dy = to.y - from.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0)
			return;
		double z = t == null ? 1 : t.zoomFactor();
		double size = Math.max(4, 3.25 + 0.75 * lineWidth * z) * 1.5;
		double ux = dx / len, uy = dy / len;
		double bx = to.x - ux * size, by = to.y - uy * size;
		Polygon p = new Polygon();
		p.addPoint(Math.round(to.x), Math.round(to.y));
		p.addPoint((int) Math.round(bx - uy * size / 2), (int) Math.round(by + ux * size / 2));
		p.addPoint((int) Math.round(bx + uy * size / 2), (int) Math.round(by - ux * size / 2));
		g.setColor(getForeground());
		g.fillPolygon(p);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvPoint[] pts = getLinkPoints(t);
		IlvRect r = new IlvRect(pts[0].x, pts[0].y, 0, 0);
		for (IlvPoint p : pts)
			r.add(p.x, p.y);
		double z = t == null ? 1 : t.zoomFactor();
		r.expand((float) Math.max(lineWidth * z / 2, oriented ? 6 : 1));
		return r;
	}

	/** Near a segment of the link, outside its end nodes (a click on a node is for the node). */
	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		for (IlvGraphic n : new IlvGraphic[] { getVisibleFrom(), getVisibleTo() })
			if (n != null && n.boundingBox(t).contains(tp))
				return false;
		IlvPoint[] pts = getLinkPoints(t);
		double z = t == null ? 1 : t.zoomFactor();
		double tol = Math.max(3, lineWidth * z / 2);
		for (int i = 1; i < pts.length; i++)
			if (Line2D.ptSegDist(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, tp.x, tp.y) <= tol)
				return true;
		return false;
	}

	/** The ends follow the nodes; only intermediate points move. */
	public void applyTransform(IlvTransformer t) {
		IlvPoint[] inter = getIntermediateLinkPoints();
		if (inter == null || t == null)
			return;
		IlvPoint[] moved = new IlvPoint[inter.length];
		for (int i = 0; i < inter.length; i++) {
			moved[i] = new IlvPoint(inter[i]);
			t.apply(moved[i]);
		}
		setIntermediateLinkPoints(moved, 0, moved.length);
	}
}
