/* Stand-in for the graph layout library's link layout: it routes links and moves no node. Rule:
   a direct link (style 4) goes straight between the borders of the node boxes facing each other;
   an orthogonal link (style 2) leaves and enters the node boxes through the sides, allowed by the
   node side filter (1 left, 2 right, 4 top, 8 bottom), giving the shortest route of horizontal and
   vertical segments that does not cross the two boxes; style 0 leaves the link alone and 99 uses
   the per-link style. In short links mode (0) the links on one side of a node are spread along it
   following the connector style of the short link layout; in long links mode (1) the bends lie on
   the grid of the long link layout. An end in fixed point mode (3) keeps its place. In inter-graph
   links mode the inter-graph links kept by the grapher are routed, with the other links only in the
   combined mode. */
package ilog.views.graphlayout.link;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvNodeBoxInterface;
import ilog.views.graphlayout.IlvNodeSideFilter;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class IlvLinkLayout extends IlvGraphLayout {
	public static final int MIXED = 99;
	private static final int[] SIDES = { 1, 2, 4, 8 };

	private int _layoutMode;
	private int _globalLinkStyle = 2;
	private int _globalOriginPointMode;
	private int _globalDestinationPointMode;
	private boolean _interGraphLinksMode;
	private boolean _combinedInterGraphLinksMode;
	private IlvNodeBoxInterface _nodeBoxInterface;
	private IlvNodeSideFilter _nodeSideFilter;
	private IlvShortLinkLayout _shortLinkLayout = new IlvShortLinkLayout();
	private IlvLongLinkLayout _longLinkLayout = new IlvLongLinkLayout();

	public boolean supportsPreserveFixedLinks() {
		return true;
	}

	public boolean supportsLinkClipping() {
		return true;
	}

	// ---- parameters

	/** 0 short links, 1 long links. */
	public int getLayoutMode() {
		return _layoutMode;
	}

	public void setLayoutMode(int mode) {
		if (_layoutMode != mode) {
			_layoutMode = mode;
			parameterChanged();
		}
	}

	public IlvShortLinkLayout getShortLinkLayout() {
		return _shortLinkLayout;
	}

	public IlvLongLinkLayout getLongLinkLayout() {
		return _longLinkLayout;
	}

	public int getGlobalLinkStyle() {
		return _globalLinkStyle;
	}

	public void setGlobalLinkStyle(int style) {
		if (_globalLinkStyle != style) {
			_globalLinkStyle = style;
			parameterChanged();
		}
	}

	public int getGlobalOriginPointMode() {
		return _globalOriginPointMode;
	}

	public void setGlobalOriginPointMode(int mode) {
		if (_globalOriginPointMode != mode) {
			_globalOriginPointMode = mode;
			parameterChanged();
		}
	}

	public int getGlobalDestinationPointMode() {
		return _globalDestinationPointMode;
	}

	public void setGlobalDestinationPointMode(int mode) {
		if (_globalDestinationPointMode != mode) {
			_globalDestinationPointMode = mode;
			parameterChanged();
		}
	}

	public boolean isInterGraphLinksMode() {
		return _interGraphLinksMode;
	}

	public void setInterGraphLinksMode(boolean mode) {
		if (_interGraphLinksMode != mode) {
			_interGraphLinksMode = mode;
			parameterChanged();
		}
	}

	public boolean isCombinedInterGraphLinksMode() {
		return _combinedInterGraphLinksMode;
	}

	public void setCombinedInterGraphLinksMode(boolean mode) {
		if (_combinedInterGraphLinksMode != mode) {
			_combinedInterGraphLinksMode = mode;
			parameterChanged();
		}
	}

	public IlvNodeBoxInterface getNodeBoxInterface() {
		return _nodeBoxInterface;
	}

	public void setNodeBoxInterface(IlvNodeBoxInterface nodeBoxInterface) {
		if (_nodeBoxInterface != nodeBoxInterface) {
			_nodeBoxInterface = nodeBoxInterface;
			parameterChanged();
		}
	}

	public IlvNodeSideFilter getNodeSideFilter() {
		return _nodeSideFilter;
	}

	public void setNodeSideFilter(IlvNodeSideFilter filter) {
		if (_nodeSideFilter != filter) {
			_nodeSideFilter = filter;
			parameterChanged();
		}
	}

	public int getLinkStyle(Object link) {
		return intParam(link, "linkStyle", 2);
	}

	public void setLinkStyle(Object link, int style) {
		setIntParam(link, "linkStyle", style, 2);
	}

	public int getOriginPointMode(Object link) {
		return intParam(link, "originPointMode", 0);
	}

	public void setOriginPointMode(Object link, int mode) {
		setIntParam(link, "originPointMode", mode, 0);
	}

	public int getDestinationPointMode(Object link) {
		return intParam(link, "destinationPointMode", 0);
	}

	public void setDestinationPointMode(Object link, int mode) {
		setIntParam(link, "destinationPointMode", mode, 0);
	}

	/**
	 * Only the node box interface, the node side filter and the two sublayouts are copied here;
	 * the layout mode, the link styles, the point modes and the inter-graph link modes keep their
	 * values, unlike the library, which copies all parameters of the layout.
	 */
	public void copyParameters(IlvGraphLayout source) {
		super.copyParameters(source);
		if (source instanceof IlvLinkLayout && source.getClass() == getClass() && source != this) {
			IlvLinkLayout l = (IlvLinkLayout) source;
			_nodeBoxInterface = l._nodeBoxInterface;
			_nodeSideFilter = l._nodeSideFilter;
			_shortLinkLayout.copyParameters(l._shortLinkLayout);
			_longLinkLayout.copyParameters(l._longLinkLayout);
		}
	}

	// ---- checks

	private int style(Object link) {
		return _globalLinkStyle == MIXED ? getLinkStyle(link) : _globalLinkStyle;
	}

	/** The normal links, unless in inter-graph links mode without the combined mode; the inter-graph
	    links kept by the grapher in inter-graph links mode. */
	private Vector linksToRoute() {
		Vector v = !_interGraphLinksMode || _combinedInterGraphLinksMode ? links() : new Vector();
		if (_interGraphLinksMode)
			for (Enumeration e = getGraphModel().getInterGraphLinks(); e.hasMoreElements();)
				v.addElement(e.nextElement());
		return v;
	}

	protected boolean isEmptyGraph() {
		return linksToRoute().isEmpty();
	}

	protected Vector getLinksToCheck() {
		Vector v = linksToRoute();
		for (int i = v.size() - 1; i >= 0; i--)
			if (style(v.elementAt(i)) == 0)
				v.removeElementAt(i);
		return v;
	}

	protected boolean needsReshapeableLinks() {
		if (getGraphModel() == null)
			return false;
		Vector v = linksToRoute();
		for (int i = 0; i < v.size(); i++)
			if (style(v.elementAt(i)) == 2)
				return true;
		return false;
	}

	protected boolean needsConnectionPoints() {
		return true;
	}

	// ---- routing

	protected void layout(boolean redraw) {
		route(redraw);
	}

	private IlvRect nodeBox(Object node) {
		if (_nodeBoxInterface != null) {
			IlvRect r = _nodeBoxInterface.getBox(getGraphModel(), node);
			if (r != null)
				return r;
		}
		return getGraphModel().boundingBox(node);
	}

	private boolean sideAllowed(Object link, boolean origin, Object node, int side) {
		return _nodeSideFilter == null || _nodeSideFilter.accept(getGraphModel(), link, origin, node, side);
	}

	private static IlvPoint sidePoint(IlvRect r, int side, float f) {
		switch (side) {
		case 1:
			return new IlvPoint(r.x, r.y + f * r.height);
		case 2:
			return new IlvPoint(r.x + r.width, r.y + f * r.height);
		case 4:
			return new IlvPoint(r.x + f * r.width, r.y);
		default:
			return new IlvPoint(r.x + f * r.width, r.y + r.height);
		}
	}

	private static IlvPoint out(IlvPoint p, int side, float d) {
		switch (side) {
		case 1:
			return new IlvPoint(p.x - d, p.y);
		case 2:
			return new IlvPoint(p.x + d, p.y);
		case 4:
			return new IlvPoint(p.x, p.y - d);
		default:
			return new IlvPoint(p.x, p.y + d);
		}
	}

	private static boolean horizontal(int side) {
		return side == 1 || side == 2;
	}

	/** The side of the box nearest to a point. */
	private static int nearestSide(IlvRect r, IlvPoint p) {
		float[] d = { Math.abs(p.x - r.x), Math.abs(p.x - r.x - r.width), Math.abs(p.y - r.y),
				Math.abs(p.y - r.y - r.height) };
		int best = 0;
		for (int i = 1; i < 4; i++)
			if (d[i] < d[best])
				best = i;
		return SIDES[best];
	}

	/** The orthogonal route between two end points leaving through the given sides, ends included. */
	private IlvPoint[] orthogonalRoute(IlvPoint p1, int s1, IlvPoint p2, int s2, float stub) {
		IlvPoint o1 = out(p1, s1, stub), o2 = out(p2, s2, stub);
		Vector pts = new Vector();
		pts.addElement(p1);
		pts.addElement(o1);
		if (horizontal(s1) && horizontal(s2)) {
			float mx = (o1.x + o2.x) / 2;
			pts.addElement(new IlvPoint(mx, o1.y));
			pts.addElement(new IlvPoint(mx, o2.y));
		} else if (!horizontal(s1) && !horizontal(s2)) {
			float my = (o1.y + o2.y) / 2;
			pts.addElement(new IlvPoint(o1.x, my));
			pts.addElement(new IlvPoint(o2.x, my));
		} else if (horizontal(s1))
			pts.addElement(new IlvPoint(o2.x, o1.y));
		else
			pts.addElement(new IlvPoint(o1.x, o2.y));
		pts.addElement(o2);
		pts.addElement(p2);
		return simplify(pts);
	}

	/** Removes repeated points and middle points of straight runs. */
	private static IlvPoint[] simplify(Vector pts) {
		Vector v = new Vector();
		for (int i = 0; i < pts.size(); i++) {
			IlvPoint p = (IlvPoint) pts.elementAt(i);
			if (!v.isEmpty()) {
				IlvPoint q = (IlvPoint) v.lastElement();
				if (Math.abs(q.x - p.x) < 0.01f && Math.abs(q.y - p.y) < 0.01f)
					continue;
			}
			v.addElement(p);
		}
		for (int i = v.size() - 2; i >= 1; i--) {
			IlvPoint a = (IlvPoint) v.elementAt(i - 1), b = (IlvPoint) v.elementAt(i), c = (IlvPoint) v.elementAt(i + 1);
			double cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
			if (Math.abs(cross) < 0.01)
				v.removeElementAt(i);
		}
		IlvPoint[] r = new IlvPoint[v.size()];
		v.copyInto(r);
		return r;
	}

	private static double cost(IlvPoint[] route, IlvRect a, IlvRect b) {
		double c = 0;
		for (int i = 1; i < route.length; i++) {
			c += Math.abs(route[i].x - route[i - 1].x) + Math.abs(route[i].y - route[i - 1].y);
			if (i > 1 && i < route.length - 1) {
				if (crosses(a, route[i - 1], route[i]) || crosses(b, route[i - 1], route[i]))
					c += 10000;
			}
		}
		return c + 20 * route.length;
	}

	private static boolean crosses(IlvRect r, IlvPoint p, IlvPoint q) {
		IlvRect inner = new IlvRect(r.x + 0.5f, r.y + 0.5f, Math.max(0, r.width - 1), Math.max(0, r.height - 1));
		return inner.intersectsLine(p.x, p.y, q.x, q.y);
	}

	private static final class End {
		Object link;
		boolean origin;
		Object node;
		int side;
		IlvPoint point;
		boolean fixed;
	}

	/** Routes the links; called by layout() and by the short and long link layouts. */
	void route(boolean redraw) {
		// Each link is routed on its own from its two node boxes only, so other nodes are not
		// avoided and crossings with other links are not reduced, unlike the library, whose long
		// link mode searches grid paths around node obstacles and whose short link mode reduces
		// crossings.
		IlvGraphModel model = getGraphModel();
		Vector links = linksToRoute();
		float stub = Math.max(1, _shortLinkLayout.getLinkOffset());
		Map ends = new HashMap();
		Vector toRoute = new Vector();
		for (int k = 0; k < links.size(); k++) {
			Object link = links.elementAt(k);
			int s = style(link);
			Object from = model.getFrom(link), to = model.getTo(link);
			// Self-links are left unchanged in this stub, unlike the library, which routes them
			// with its self-link style.
			if (s == 0 || !isLinkMovable(link) || from == to)
				continue;
			toRoute.addElement(link);
			IlvRect a = nodeBox(from), b = nodeBox(to);
			IlvPoint[] current = model.getLinkPoints(link);
			End e1 = new End(), e2 = new End();
			e1.link = e2.link = link;
			e1.origin = true;
			e1.node = from;
			e2.node = to;
			e1.fixed = (_globalOriginPointMode == MIXED ? getOriginPointMode(link) : _globalOriginPointMode) == 3;
			e2.fixed = (_globalDestinationPointMode == MIXED ? getDestinationPointMode(link)
					: _globalDestinationPointMode) == 3;
			if (e1.fixed)
				e1.point = current[0];
			if (e2.fixed)
				e2.point = current[current.length - 1];
			chooseSides(link, s, e1, a, e2, b, stub);
			ends.put(link, new End[] { e1, e2 });
		}
		if (_layoutMode == 0)
			spreadEnds(toRoute, ends);
		float gx = Math.max(1, _longLinkLayout.getHorizontalGridOffset());
		float gy = Math.max(1, _longLinkLayout.getVerticalGridOffset());
		for (int k = 0; k < toRoute.size(); k++) {
			Object link = toRoute.elementAt(k);
			End[] e = (End[]) ends.get(link);
			IlvPoint[] route;
			if (style(link) == 4)
				route = new IlvPoint[] { e[0].point, e[1].point };
			else
				route = orthogonalRoute(e[0].point, e[0].side, e[1].point, e[1].side, stub);
			IlvPoint[] bends = new IlvPoint[Math.max(0, route.length - 2)];
			for (int i = 0; i < bends.length; i++) {
				bends[i] = new IlvPoint(route[i + 1]);
				if (_layoutMode == 1 && i > 0 && i < bends.length - 1) {
					bends[i].x = Math.round(bends[i].x / gx) * gx;
					bends[i].y = Math.round(bends[i].y / gy) * gy;
				}
			}
			if (_layoutMode == 1 && bends.length > 2)
				bends = simplifyKeepingEnds(route[0], bends, route[route.length - 1]);
			IlvPoint next1 = bends.length > 0 ? bends[0] : e[1].point;
			IlvPoint next2 = bends.length > 0 ? bends[bends.length - 1] : e[0].point;
			IlvPoint p1 = e[0].fixed ? null
					: finishConnectionPoint(e[0].node, link, nodeBox(e[0].node), e[0].point, 0, next1, true);
			IlvPoint p2 = e[1].fixed ? null
					: finishConnectionPoint(e[1].node, link, nodeBox(e[1].node), e[1].point, 0, next2, false);
			model.reshapeLink(link, p1, bends, p2, redraw);
			if (k % 20 == 19)
				layoutStepPerformed(100 * (k + 1) / toRoute.size());
		}
	}

	/** Keeps the bends orthogonal after they were put on the grid. */
	private static IlvPoint[] simplifyKeepingEnds(IlvPoint start, IlvPoint[] bends, IlvPoint end) {
		for (int i = 1; i < bends.length - 1; i++) {
			IlvPoint prev = bends[i - 1], p = bends[i];
			if (Math.abs(prev.x - p.x) < Math.abs(prev.y - p.y))
				p.x = prev.x;
			else
				p.y = prev.y;
		}
		IlvPoint last = bends[bends.length - 1], before = bends[bends.length - 2];
		if (Math.abs(before.x - last.x) < Math.abs(before.y - last.y))
			before.x = last.x;
		else
			before.y = last.y;
		Vector v = new Vector();
		v.addElement(start);
		for (int i = 0; i < bends.length; i++)
			v.addElement(bends[i]);
		v.addElement(end);
		IlvPoint[] s = simplify(v);
		IlvPoint[] r = new IlvPoint[Math.max(0, s.length - 2)];
		System.arraycopy(s, 1, r, 0, r.length);
		return r;
	}

	private void chooseSides(Object link, int style, End e1, IlvRect a, End e2, IlvRect b, float stub) {
		IlvPoint ca = new IlvPoint(a.x + a.width / 2, a.y + a.height / 2);
		IlvPoint cb = new IlvPoint(b.x + b.width / 2, b.y + b.height / 2);
		if (style == 4) {
			pickDirect(link, e1, a, e2.point != null ? e2.point : cb);
			pickDirect(link, e2, b, e1.point != null ? e1.point : ca);
			return;
		}
		double best = Double.MAX_VALUE;
		int bs1 = 8, bs2 = 4;
		for (int i = 0; i < 4; i++) {
			int s1 = e1.fixed ? nearestSide(a, e1.point) : SIDES[i];
			if (!e1.fixed && !sideAllowed(link, true, e1.node, s1))
				continue;
			for (int j = 0; j < 4; j++) {
				int s2 = e2.fixed ? nearestSide(b, e2.point) : SIDES[j];
				if (!e2.fixed && !sideAllowed(link, false, e2.node, s2))
					continue;
				IlvPoint p1 = e1.fixed ? e1.point : sidePoint(a, s1, 0.5f);
				IlvPoint p2 = e2.fixed ? e2.point : sidePoint(b, s2, 0.5f);
				double c = cost(orthogonalRoute(p1, s1, p2, s2, stub), a, b);
				if (c < best) {
					best = c;
					bs1 = s1;
					bs2 = s2;
				}
			}
		}
		e1.side = bs1;
		e2.side = bs2;
		if (!e1.fixed)
			e1.point = sidePoint(a, bs1, 0.5f);
		if (!e2.fixed)
			e2.point = sidePoint(b, bs2, 0.5f);
	}

	private void pickDirect(Object link, End e, IlvRect r, IlvPoint toward) {
		if (e.fixed) {
			e.side = nearestSide(r, e.point);
			return;
		}
		IlvPoint c = new IlvPoint(r.x + r.width / 2, r.y + r.height / 2);
		float dx = toward.x - c.x, dy = toward.y - c.y;
		int side;
		IlvPoint p;
		if (dx == 0 && dy == 0) {
			side = 8;
			p = sidePoint(r, 8, 0.5f);
		} else {
			float tx = dx == 0 ? Float.MAX_VALUE : Math.abs(r.width / 2 / dx);
			float ty = dy == 0 ? Float.MAX_VALUE : Math.abs(r.height / 2 / dy);
			float t = Math.min(tx, ty);
			p = new IlvPoint(c.x + dx * t, c.y + dy * t);
			side = tx <= ty ? (dx < 0 ? 1 : 2) : (dy < 0 ? 4 : 8);
		}
		if (!sideAllowed(link, e.origin, e.node, side)) {
			for (int i = 0; i < 4; i++)
				if (sideAllowed(link, e.origin, e.node, SIDES[i])) {
					side = SIDES[i];
					p = sidePoint(r, side, 0.5f);
					break;
				}
		}
		e.side = side;
		e.point = p;
	}

	/** Spreads the free ends sharing a node side along it, ordered by the place of their other end. */
	private void spreadEnds(Vector links, Map ends) {
		Map groups = new HashMap();
		for (int k = 0; k < links.size(); k++) {
			End[] e = (End[]) ends.get(links.elementAt(k));
			for (int i = 0; i < 2; i++) {
				if (e[i].fixed)
					continue;
				Vector key = new Vector();
				key.addElement(e[i].node);
				key.addElement(Integer.valueOf(e[i].side));
				Vector g = (Vector) groups.get(key);
				if (g == null) {
					g = new Vector();
					groups.put(key, g);
				}
				g.addElement(new Object[] { e[i], e[1 - i] });
			}
		}
		for (java.util.Iterator it = groups.values().iterator(); it.hasNext();) {
			Vector g = (Vector) it.next();
			if (g.size() < 2)
				continue;
			End first = (End) ((Object[]) g.firstElement())[0];
			final boolean h = horizontal(first.side);
			java.util.Collections.sort(g, (x, y) -> {
				IlvPoint px = ((End) ((Object[]) x)[1]).point, py = ((End) ((Object[]) y)[1]).point;
				return h ? Float.compare(px.y, py.y) : Float.compare(px.x, py.x);
			});
			IlvRect r = nodeBox(first.node);
			float length = h ? r.height : r.width;
			int style = _shortLinkLayout.connectorStyleOf(first.node);
			float offset = Math.max(1, _shortLinkLayout.getLinkOffset());
			for (int i = 0; i < g.size(); i++) {
				End e = (End) ((Object[]) g.elementAt(i))[0];
				float f;
				if (style == 4)
					f = 0.5f + (i - (g.size() - 1) / 2f) * offset / Math.max(1, length);
				else
					f = (i + 1f) / (g.size() + 1f);
				e.point = sidePoint(r, e.side, Math.max(0, Math.min(1, f)));
			}
		}
	}
}
