/* Stand-in for the graph layout library's subgraph correction that keeps the barycenter of a nested
   graph where it was before its layout: the nodes (and link bends) are moved back by the shift of
   the barycenter, unless the layout kept fixed nodes in place. */
package ilog.views.graphlayout.recursive;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;

import java.util.Enumeration;

public class IlvSubgraphCorrectionBarycenterFixed implements IlvSubgraphCorrectionInterface {
	/** The mean of the node centers, or null for a graph without nodes. */
	public static IlvPoint Barycenter(IlvGraphModel model) {
		double x = 0, y = 0;
		int n = 0;
		for (Enumeration e = model.getNodes(); e.hasMoreElements();) {
			IlvRect r = model.boundingBox(e.nextElement());
			x += r.x + r.width / 2;
			y += r.y + r.height / 2;
			n++;
		}
		return n == 0 ? null : new IlvPoint(x / n, y / n);
	}

	public void correct(IlvGraphModel subgraph, IlvGraphLayout layout, IlvPoint barycenter, boolean redraw) {
		if (barycenter == null || (layout != null && layout.isPreserveFixedNodes()))
			return;
		IlvPoint now = Barycenter(subgraph);
		if (now == null)
			return;
		float dx = barycenter.x - now.x, dy = barycenter.y - now.y;
		if (Math.abs(dx) < 0.01f && Math.abs(dy) < 0.01f)
			return;
		for (Enumeration e = subgraph.getLinks(); e.hasMoreElements();) {
			Object link = e.nextElement();
			IlvPoint[] pts = subgraph.getLinkPoints(link);
			if (pts.length <= 2)
				continue;
			IlvPoint[] bends = new IlvPoint[pts.length - 2];
			for (int i = 0; i < bends.length; i++)
				bends[i] = new IlvPoint(pts[i + 1].x + dx, pts[i + 1].y + dy);
			subgraph.reshapeLink(link, new IlvPoint(pts[0].x + dx, pts[0].y + dy), bends,
					new IlvPoint(pts[pts.length - 1].x + dx, pts[pts.length - 1].y + dy), redraw);
		}
		for (Enumeration e = subgraph.getNodes(); e.hasMoreElements();) {
			Object node = e.nextElement();
			IlvRect r = subgraph.boundingBox(node);
			subgraph.moveNode(node, r.x + dx, r.y + dy, redraw);
		}
	}
}
