/* Stand-in for the host graphics library's clipping link connector: a link end lies on the outline
   of the node, where the ray from the node's centre (or from the point the end was put at, see
   connect) towards the next point of the link leaves the node. The outline is the node's own shape
   for ellipses, arcs, rectangles, polygons, general paths and IlvShapePath graphics, else its
   bounding box. */
package ilog.views.linkconnector;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvRectangle;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

public class IlvClippingLinkConnector extends IlvLinkConnector {
	public IlvClippingLinkConnector(IlvGraphic node) {
		super(node);
	}

	public IlvClippingLinkConnector(IlvClippingLinkConnector source) {
		super(source);
	}

	public IlvClippingLinkConnector(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public IlvNamedProperty copy() {
		return new IlvClippingLinkConnector(this);
	}

	public void connect(IlvLinkImage link, IlvPoint p, boolean origin, IlvTransformer t) {
		IlvGraphic node = getNode();
		if (node == null || p == null)
			return;
		link.setConnectorData(origin, IlvFreeLinkConnector.relativeData(node, p, t));
		link.reDraw();
	}

	public void disconnect(IlvLinkImage link, boolean origin) {
		link.setConnectorData(origin, null);
	}

	public IlvPoint getConnectionPoint(IlvLinkImage link, boolean origin, IlvTransformer t) {
		IlvGraphic node = getNode() != null ? getNode() : origin ? link.getVisibleFrom() : link.getVisibleTo();
		if (node == null)
			return new IlvPoint();
		IlvPoint start = IlvFreeLinkConnector.relativePoint(node, link.getConnectorData(origin));
		if (start == null)
			start = node.getCenter(null);
		IlvPoint next = nextPoint(link, origin);
		IlvPoint result = start;
		if (next != null && (next.x != start.x || next.y != start.y))
			result = clip(node, start, next);
		if (t != null)
			t.apply(result);
		return result;
	}

	/** The neighbouring point of the link end (manager coordinates). */
	private static IlvPoint nextPoint(IlvLinkImage link, boolean origin) {
		IlvPoint[] inter = link.getIntermediateLinkPoints();
		if (inter != null && inter.length > 0)
			return new IlvPoint(origin ? inter[0] : inter[inter.length - 1]);
		IlvGraphic other = origin ? link.getVisibleTo() : link.getVisibleFrom();
		return other == null ? null : other.getCenter(null);
	}

	private static IlvPoint clip(IlvGraphic node, IlvPoint start, IlvPoint next) {
		IlvRect r = node.boundingBox(null);
		PathIterator it;
		if (node instanceof IlvShapePath)
			it = ((IlvShapePath) node).getShapePath(null);
		else if (node instanceof IlvGeneralPath)
			it = ((IlvGeneralPath) node).getShape().getPathIterator(null);
		else if (node instanceof IlvEllipse)
			it = new Ellipse2D.Float(r.x, r.y, r.width, r.height).getPathIterator(null);
		else if (node instanceof IlvArc) {
			IlvArc arc = (IlvArc) node;
			IlvRect d = arc.getDefinitionRect();
			it = new Arc2D.Float(d.x, d.y, d.width, d.height, arc.getStartAngle(), arc.getDeltaAngle(), Arc2D.PIE)
					.getPathIterator(null);
		} else if (node instanceof IlvRectangle) {
			float rad = 2 * ((IlvRectangle) node).getRadius();
			it = new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, rad, rad).getPathIterator(null);
		} else if (node instanceof IlvPolygon) {
			IlvPoint[] pts = ((IlvPolygon) node).getPoints(null);
			Path2D.Float path = new Path2D.Float();
			for (int i = 0; i < pts.length; i++)
				if (i == 0)
					path.moveTo(pts[i].x, pts[i].y);
				else
					path.lineTo(pts[i].x, pts[i].y);
			path.closePath();
			it = path.getPathIterator(null);
		} else
			it = r.getPathIterator(null);
		ArrayList<IlvPoint> found = new ArrayList<>();
		float[] c = new float[6];
		IlvPoint last = null, first = null;
		for (FlatteningPathIterator f = new FlatteningPathIterator(it, 0.25); !f.isDone(); f.next()) {
			int type = f.currentSegment(c);
			IlvPoint p = type == PathIterator.SEG_CLOSE ? first : new IlvPoint(c[0], c[1]);
			if (type == PathIterator.SEG_MOVETO)
				first = p;
			else if (last != null && p != null) {
				IlvPoint hit = new IlvPoint();
				if (IlvClippingUtil.LineIntersectsSegment(start, next, last, p, hit))
					found.add(hit);
			}
			last = p;
		}
		if (found.isEmpty())
			return new IlvPoint(start);
		return IlvClippingUtil.BestClipPointOnRay(start, next, found.toArray(new IlvPoint[0]), found.size());
	}
}
