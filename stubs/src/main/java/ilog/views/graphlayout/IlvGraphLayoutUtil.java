/* Stand-in for the graph layout library's utilities: quality counts computed from the geometry of
   a graph model (overlaps, crossings, bends, connectivity) and the repair of the links a layout
   reported as inappropriate. */
package ilog.views.graphlayout;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

public class IlvGraphLayoutUtil {
	private static final double EPS = 1e-6;

	private IlvGraphLayoutUtil() {
	}

	private static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}

	private static boolean overlap(IlvRect a, IlvRect b) {
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
	}

	/** Number of pairs of nodes whose bounding boxes overlap. */
	public static int ComputeNumberOfNodeOverlaps(IlvGraphModel model) {
		Vector nodes = list(model.getNodes());
		IlvRect[] boxes = new IlvRect[nodes.size()];
		for (int i = 0; i < boxes.length; i++)
			boxes[i] = model.boundingBox(nodes.elementAt(i));
		int n = 0;
		for (int i = 0; i < boxes.length; i++)
			for (int j = i + 1; j < boxes.length; j++)
				if (overlap(boxes[i], boxes[j]))
					n++;
		return n;
	}

	/** Number of pairs (node, link) where the link passes over a node that is not one of its ends. */
	public static int ComputeNumberOfNodeLinkOverlaps(IlvGraphModel model) {
		Vector nodes = list(model.getNodes());
		int n = 0;
		for (Enumeration e = model.getLinks(); e.hasMoreElements();) {
			Object link = e.nextElement();
			IlvPoint[] pts = model.getLinkPoints(link);
			Object from = model.getFrom(link), to = model.getTo(link);
			for (int i = 0; i < nodes.size(); i++) {
				Object node = nodes.elementAt(i);
				if (node == from || node == to)
					continue;
				IlvRect r = model.boundingBox(node);
				for (int k = 1; k < pts.length; k++)
					if (r.intersectsLine(pts[k - 1].x, pts[k - 1].y, pts[k].x, pts[k].y)) {
						n++;
						break;
					}
			}
		}
		return n;
	}

	private static double cross(IlvPoint o, IlvPoint a, IlvPoint b) {
		return (double) (a.x - o.x) * (b.y - o.y) - (double) (a.y - o.y) * (b.x - o.x);
	}

	private static boolean properCrossing(IlvPoint a, IlvPoint b, IlvPoint c, IlvPoint d) {
		double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
		return ((d1 > EPS && d2 < -EPS) || (d1 < -EPS && d2 > EPS)) && ((d3 > EPS && d4 < -EPS) || (d3 < -EPS && d4 > EPS));
	}

	private static boolean collinearOverlap(IlvPoint a, IlvPoint b, IlvPoint c, IlvPoint d) {
		double len = Math.hypot(b.x - a.x, b.y - a.y);
		if (len < EPS)
			return false;
		if (Math.abs(cross(a, b, c)) / len > 0.5 || Math.abs(cross(a, b, d)) / len > 0.5)
			return false;
		double ux = (b.x - a.x) / len, uy = (b.y - a.y) / len;
		double t1 = (c.x - a.x) * ux + (c.y - a.y) * uy, t2 = (d.x - a.x) * ux + (d.y - a.y) * uy;
		double lo = Math.max(0, Math.min(t1, t2)), hi = Math.min(len, Math.max(t1, t2));
		return hi - lo > 0.5;
	}

	private static IlvPoint[][] linkPoints(IlvGraphModel model, Vector links) {
		IlvPoint[][] pts = new IlvPoint[links.size()][];
		for (int i = 0; i < pts.length; i++)
			pts[i] = model.getLinkPoints(links.elementAt(i));
		return pts;
	}

	/** Number of pairs of links having segments that lie on each other (crossings excluded). */
	public static int ComputeNumberOfLinkOverlaps(IlvGraphModel model) {
		IlvPoint[][] pts = linkPoints(model, list(model.getLinks()));
		int n = 0;
		for (int i = 0; i < pts.length; i++)
			for (int j = i + 1; j < pts.length; j++) {
				boolean found = false;
				for (int a = 1; a < pts[i].length && !found; a++)
					for (int b = 1; b < pts[j].length && !found; b++)
						found = collinearOverlap(pts[i][a - 1], pts[i][a], pts[j][b - 1], pts[j][b]);
				if (found)
					n++;
			}
		return n;
	}

	/** Number of points where segments of two different links cross. */
	public static int ComputeNumberOfLinkCrossings(IlvGraphModel model) {
		IlvPoint[][] pts = linkPoints(model, list(model.getLinks()));
		int n = 0;
		for (int i = 0; i < pts.length; i++)
			for (int j = i + 1; j < pts.length; j++)
				for (int a = 1; a < pts[i].length; a++)
					for (int b = 1; b < pts[j].length; b++)
						if (properCrossing(pts[i][a - 1], pts[i][a], pts[j][b - 1], pts[j][b]))
							n++;
		return n;
	}

	/** Total number of intermediate points of the links. */
	public static int ComputeNumberOfLinkBends(IlvGraphModel model) {
		int n = 0;
		for (Enumeration e = model.getLinks(); e.hasMoreElements();)
			n += Math.max(0, model.getLinkPoints(e.nextElement()).length - 2);
		return n;
	}

	/** Whether every node can be reached from every other one through links. */
	public static boolean IsConnected(IlvGraphModel model) {
		Vector nodes = list(model.getNodes());
		if (nodes.size() <= 1)
			return true;
		HashSet seen = new HashSet();
		Vector stack = new Vector();
		stack.addElement(nodes.firstElement());
		seen.add(nodes.firstElement());
		while (!stack.isEmpty()) {
			Object n = stack.remove(stack.size() - 1);
			for (Enumeration e = model.getLinks(n); e.hasMoreElements();) {
				Object other = model.getOpposite(e.nextElement(), n);
				if (model.isNode(other) && seen.add(other))
					stack.addElement(other);
			}
		}
		return seen.size() == nodes.size();
	}

	/** Repairs every problem of the chain: links without intermediate points become polyline links,
	    nodes whose connector takes no free connection points get a free link connector. */
	public static void EnsureAppropriateLinks(IlvInappropriateLinkException exception) {
		for (IlvGraphLayoutException x = exception; x != null; x = x.getNext()) {
			if (!(x instanceof IlvInappropriateLinkException))
				continue;
			IlvInappropriateLinkException e = (IlvInappropriateLinkException) x;
			if (!(e.getGraphModel() instanceof IlvGrapherAdapter))
				continue;
			IlvGrapherAdapter adapter = (IlvGrapherAdapter) e.getGraphModel();
			if ((e.getType() & IlvInappropriateLinkException.LINK_WITHOUT_BENDS) != 0)
				adapter.makeLinkReshapeable(e.getObject());
			if ((e.getType() & IlvInappropriateLinkException.CONNECTOR) != 0)
				adapter.makeNodeAcceptConnectionPoints(e.getObject());
		}
	}
}
