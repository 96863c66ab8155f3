/* Stand-in for the graph layout library's tree layout. Rule: roots are the specified roots (highest
   preference first), then, for each part of the graph not yet reached, a node without incoming
   link; a breadth-first walk along the links from the roots gives the tree. Each subtree is laid
   out below its root (flow direction 9 south, 8 north, 6 east, 7 west): children side by side,
   parentChildOffset away, siblingOffset apart, the parent aligned over them (0 center, 5 border
   center, 6 east, 7 west) or the children stacked beside it (10 tip over, 11 tip over both sides);
   trees follow each other branchOffset apart from the top-left of the current drawing. Tree links
   are straight (1) or orthogonal (2) or left alone (0); a global value of 99 uses the per-node
   alignment and per-link style. East-west neighbours are put side by side on one level. */
package ilog.views.graphlayout.tree;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class IlvTreeLayout extends IlvGraphLayout {
	public static final int MIXED = 99;

	private int _flowDirection = 9;
	private int _globalAlignment = 0;
	private int _globalLinkStyle = 1;
	private float _parentChildOffset = 40;
	private float _siblingOffset = 20;
	private float _branchOffset = 40;
	private boolean _categorizingLinks;

	private Vector _calcRoots = new Vector();
	private Vector _forward = new Vector();
	private Vector _backward = new Vector();
	private Vector _nonTree = new Vector();

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public boolean supportsPreserveFixedLinks() {
		return true;
	}

	public boolean supportsLayoutOfConnectedComponents() {
		return true;
	}

	public boolean supportsLinkConnectionBox() {
		return true;
	}

	public boolean supportsLinkClipping() {
		return true;
	}

	// ---- global parameters

	public int getFlowDirection() {
		return _flowDirection;
	}

	public void setFlowDirection(int direction) {
		if (_flowDirection != direction) {
			_flowDirection = direction;
			parameterChanged();
		}
	}

	public int getGlobalAlignment() {
		return _globalAlignment;
	}

	public void setGlobalAlignment(int alignment) {
		if (_globalAlignment != alignment) {
			_globalAlignment = alignment;
			parameterChanged();
		}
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

	public float getParentChildOffset() {
		return _parentChildOffset;
	}

	public void setParentChildOffset(float offset) {
		if (_parentChildOffset != offset) {
			_parentChildOffset = offset;
			parameterChanged();
		}
	}

	public float getSiblingOffset() {
		return _siblingOffset;
	}

	public void setSiblingOffset(float offset) {
		if (_siblingOffset != offset) {
			_siblingOffset = offset;
			parameterChanged();
		}
	}

	public float getBranchOffset() {
		return _branchOffset;
	}

	public void setBranchOffset(float offset) {
		if (_branchOffset != offset) {
			_branchOffset = offset;
			parameterChanged();
		}
	}

	/** When set, a run records which links are forward, backward and non-tree links. */
	public boolean isCategorizingLinks() {
		return _categorizingLinks;
	}

	public void setCategorizingLinks(boolean categorizing) {
		if (_categorizingLinks != categorizing) {
			_categorizingLinks = categorizing;
			if (!categorizing) {
				_forward = new Vector();
				_backward = new Vector();
				_nonTree = new Vector();
			}
			parameterChanged();
		}
	}

	// ---- per-node and per-link parameters

	public int getAlignment(Object node) {
		return intParam(node, "alignment", 0);
	}

	public void setAlignment(Object node, int alignment) {
		setIntParam(node, "alignment", alignment, 0);
	}

	public int getLinkStyle(Object link) {
		return intParam(link, "linkStyle", 1);
	}

	public void setLinkStyle(Object link, int style) {
		setIntParam(link, "linkStyle", style, 1);
	}

	/** Makes the node a root with the highest preference so far. */
	public void setRoot(Object node) {
		int max = -1;
		Vector roots = getObjectsWithParameter("rootPreference");
		for (int i = 0; i < roots.size(); i++)
			if (roots.elementAt(i) != node)
				max = Math.max(max, getRootPreference(roots.elementAt(i)));
		setRootPreference(node, Math.max(0, max + 1));
	}

	/** A preference of 0 or more makes the node a specified root; -1 removes it. */
	public void setRootPreference(Object node, int preference) {
		setObjectParameter(node, "rootPreference", preference < 0 ? null : Integer.valueOf(preference));
	}

	public int getRootPreference(Object node) {
		return intParam(node, "rootPreference", -1);
	}

	/** The specified roots, highest preference first. */
	public Enumeration getSpecRoots() {
		Vector v = getObjectsWithParameter("rootPreference");
		Vector sorted = new Vector();
		for (int i = 0; i < v.size(); i++) {
			Object n = v.elementAt(i);
			int k = 0;
			while (k < sorted.size() && getRootPreference(sorted.elementAt(k)) >= getRootPreference(n))
				k++;
			sorted.insertElementAt(n, k);
		}
		return sorted.elements();
	}

	/** The roots used by the last run. */
	public Enumeration getCalcRoots() {
		return valid(_calcRoots).elements();
	}

	public Enumeration getCalcForwardTreeLinks() {
		return valid(_forward).elements();
	}

	public Enumeration getCalcBackwardTreeLinks() {
		return valid(_backward).elements();
	}

	public Enumeration getCalcNonTreeLinks() {
		return valid(_nonTree).elements();
	}

	private Vector valid(Vector v) {
		IlvGraphModel m = getGraphModel();
		Vector r = new Vector();
		for (int i = 0; i < v.size(); i++)
			if (m != null && (m.isNode(v.elementAt(i)) || m.isLink(v.elementAt(i))))
				r.addElement(v.elementAt(i));
		return r;
	}

	/** Asks that node2 be placed just east of node1 on the same level; a null side removes the
	    neighbouring of the other node. */
	public void setEastWestNeighboring(Object node1, Object node2) {
		if (node1 != null) {
			setObjectParameter(node1, "eastNeighbor", node2);
			return;
		}
		if (node2 == null)
			return;
		Vector v = getObjectsWithParameter("eastNeighbor");
		for (int i = 0; i < v.size(); i++)
			if (getObjectParameter(v.elementAt(i), "eastNeighbor") == node2)
				setObjectParameter(v.elementAt(i), "eastNeighbor", null);
	}

	public Object getEastNeighbor(Object node) {
		return getObjectParameter(node, "eastNeighbor");
	}

	// ---- link checks

	protected Vector getLinksToCheck() {
		Vector v = new Vector();
		for (Enumeration e = getGraphModel().getLinks(); e.hasMoreElements();) {
			Object l = e.nextElement();
			if ((_globalLinkStyle == MIXED ? getLinkStyle(l) : _globalLinkStyle) != 0)
				v.addElement(l);
		}
		return v;
	}

	protected boolean needsReshapeableLinks() {
		if (_globalLinkStyle == 2)
			return true;
		if (_globalLinkStyle != MIXED || getGraphModel() == null)
			return false;
		for (Enumeration e = getGraphModel().getLinks(); e.hasMoreElements();)
			if (getLinkStyle(e.nextElement()) == 2)
				return true;
		return false;
	}

	// ---- layout

	private static final class Box {
		float breadth, depth;
		float width, height;
		float u, v;
	}

	private Map _children;
	private Map _boxes;

	private Vector children(Object n) {
		Vector v = (Vector) _children.get(n);
		if (v == null) {
			v = new Vector();
			_children.put(n, v);
		}
		return v;
	}

	private boolean horizontalFlow() {
		return _flowDirection == 6 || _flowDirection == 7;
	}

	/**
	 * Lays the trees out only as free trees: nothing here offers the library's other tree layout
	 * modes, such as level or radial layouts.
	 */
	protected void layout(boolean redraw) {
		IlvGraphModel model = getGraphModel();
		Vector nodes = nodes();
		_children = new HashMap();
		_boxes = new HashMap();
		Map parent = new HashMap();
		Map treeLink = new HashMap();
		HashSet reached = new HashSet();
		Vector roots = new Vector();
		Vector candidates = new Vector();
		for (Enumeration e = getSpecRoots(); e.hasMoreElements();) {
			Object n = e.nextElement();
			if (nodes.contains(n))
				candidates.addElement(n);
		}
		for (int i = 0; i < nodes.size(); i++) {
			Object n = nodes.elementAt(i);
			boolean incoming = false;
			for (Enumeration e = model.getLinks(n); e.hasMoreElements() && !incoming;) {
				Object l = e.nextElement();
				incoming = model.getTo(l) == n && model.getFrom(l) != n;
			}
			if (!incoming && !candidates.contains(n))
				candidates.addElement(n);
		}
		for (int i = 0; i < nodes.size(); i++)
			if (!candidates.contains(nodes.elementAt(i)))
				candidates.addElement(nodes.elementAt(i));
		HashSet usedLinks = new HashSet();
		for (int c = 0; c < candidates.size(); c++) {
			Object root = candidates.elementAt(c);
			if (reached.contains(root))
				continue;
			roots.addElement(root);
			reached.add(root);
			Vector queue = new Vector();
			queue.addElement(root);
			while (!queue.isEmpty()) {
				Object n = queue.remove(0);
				for (Enumeration e = model.getLinks(n); e.hasMoreElements();) {
					Object l = e.nextElement();
					Object o = model.getOpposite(l, n);
					if (o == n || reached.contains(o) || !model.isNode(o))
						continue;
					reached.add(o);
					parent.put(o, n);
					treeLink.put(o, l);
					usedLinks.add(l);
					children(n).addElement(o);
					queue.addElement(o);
				}
			}
		}
		applyEastWestNeighbours(roots, parent);

		_calcRoots = new Vector(roots);
		_forward = new Vector();
		_backward = new Vector();
		_nonTree = new Vector();
		if (_categorizingLinks)
			for (Enumeration e = model.getLinks(); e.hasMoreElements();) {
				Object l = e.nextElement();
				if (!usedLinks.contains(l))
					_nonTree.addElement(l);
				else if (parent.get(model.getTo(l)) == model.getFrom(l) && treeLink.get(model.getTo(l)) == l)
					_forward.addElement(l);
				else
					_backward.addElement(l);
			}

		// subtree boxes, then absolute (u, v)
		float total = 0, maxV = 0;
		for (int i = 0; i < roots.size(); i++) {
			Box b = measure(roots.elementAt(i));
			place(roots.elementAt(i), total, 0);
			total += b.width + _branchOffset;
			maxV = Math.max(maxV, b.height);
		}
		IlvRect bbox = null;
		for (int i = 0; i < nodes.size(); i++) {
			IlvRect r = model.boundingBox(nodes.elementAt(i));
			if (bbox == null)
				bbox = r;
			else
				bbox.add(r);
		}
		float ox = bbox == null ? 0 : bbox.x, oy = bbox == null ? 0 : bbox.y;
		for (int i = 0; i < nodes.size(); i++) {
			Object n = nodes.elementAt(i);
			Box b = (Box) _boxes.get(n);
			IlvPoint p = map(b.u, b.v, b.breadth, b.depth, maxV, ox, oy);
			moveNode(n, p.x, p.y, redraw);
		}
		layoutStepPerformed(80);

		for (Enumeration e = model.getLinks(); e.hasMoreElements();) {
			Object l = e.nextElement();
			int style = _globalLinkStyle == MIXED ? getLinkStyle(l) : _globalLinkStyle;
			if (style == 0 || !isLinkMovable(l))
				continue;
			Object from = model.getFrom(l), to = model.getTo(l);
			Object p = null, child = null;
			if (treeLink.get(to) == l) {
				p = from;
				child = to;
			} else if (treeLink.get(from) == l) {
				p = to;
				child = from;
			}
			if (style != 2 || p == null) {
				setLinkShape(l, new IlvPoint[0], redraw);
				continue;
			}
			Box pb = (Box) _boxes.get(p), cb = (Box) _boxes.get(child);
			float pu = pb.u + pb.breadth / 2, cu = cb.u + cb.breadth / 2;
			IlvPoint[] bends;
			int align = alignment(p);
			if (align == 10 || align == 11) {
				float cv = cb.v + cb.depth / 2;
				bends = new IlvPoint[] { map(pu, cv, 0, 0, maxV, ox, oy) };
			} else {
				float mid = pb.v + pb.depth + _parentChildOffset / 2;
				bends = new IlvPoint[] { map(pu, mid, 0, 0, maxV, ox, oy), map(cu, mid, 0, 0, maxV, ox, oy) };
			}
			if (from != p) {
				IlvPoint[] r = new IlvPoint[bends.length];
				for (int k = 0; k < bends.length; k++)
					r[k] = bends[bends.length - 1 - k];
				bends = r;
			}
			setLinkShape(l, bends, redraw);
		}
		_children = null;
		_boxes = null;
	}

	private int alignment(Object node) {
		return _globalAlignment == MIXED ? getAlignment(node) : _globalAlignment;
	}

	/** Puts east neighbours right after their west node among the same siblings (or roots). */
	private void applyEastWestNeighbours(Vector roots, Map parent) {
		Vector pairs = getObjectsWithParameter("eastNeighbor");
		for (int i = 0; i < pairs.size(); i++) {
			Object west = pairs.elementAt(i);
			Object east = getObjectParameter(west, "eastNeighbor");
			if (east == null || east == west || !getGraphModel().isNode(east) || !getGraphModel().isNode(west))
				continue;
			Object westParent = parent.get(west);
			Object eastParent = parent.get(east);
			Vector from = eastParent == null ? roots : children(eastParent);
			Vector into = westParent == null ? roots : children(westParent);
			if (eastParent != west && eastParent != westParent)
				continue;
			from.removeElement(east);
			if (westParent == null)
				parent.remove(east);
			else
				parent.put(east, westParent);
			into.insertElementAt(east, into.indexOf(west) + 1);
		}
	}

	private Box measure(Object n) {
		Box b = new Box();
		IlvRect r = getGraphModel().boundingBox(n);
		b.breadth = horizontalFlow() ? r.height : r.width;
		b.depth = horizontalFlow() ? r.width : r.height;
		_boxes.put(n, b);
		Vector kids = children(n);
		if (kids.isEmpty()) {
			b.width = b.breadth;
			b.height = b.depth;
			return b;
		}
		int align = alignment(n);
		if (align == 10 || align == 11) {
			float left = 0, right = 0, hl = 0, hr = 0;
			for (int i = 0; i < kids.size(); i++) {
				Box k = measure(kids.elementAt(i));
				if (align == 11 && i % 2 == 1) {
					left = Math.max(left, k.width);
					hl += k.height + _siblingOffset;
				} else {
					right = Math.max(right, k.width);
					hr += k.height + _siblingOffset;
				}
			}
			float half = b.breadth / 2;
			b.width = Math.max(b.breadth, (align == 11 ? Math.max(half, left + _siblingOffset / 2) : half) + _siblingOffset / 2 + right);
			b.height = b.depth + _parentChildOffset + Math.max(hl, hr);
			return b;
		}
		float w = 0, h = 0;
		for (int i = 0; i < kids.size(); i++) {
			Box k = measure(kids.elementAt(i));
			w += k.width + (i > 0 ? _siblingOffset : 0);
			h = Math.max(h, k.height);
		}
		b.width = Math.max(b.breadth, w);
		b.height = b.depth + _parentChildOffset + h;
		return b;
	}

	/** Places the subtree of n in the band starting at u0, with n's top at v0. */
	private void place(Object n, float u0, float v0) {
		Box b = (Box) _boxes.get(n);
		Vector kids = children(n);
		b.v = v0;
		int align = alignment(n);
		if (kids.isEmpty()) {
			b.u = u0 + (b.width - b.breadth) / 2;
			return;
		}
		float cv = v0 + b.depth + _parentChildOffset;
		if (align == 10 || align == 11) {
			float left = 0;
			if (align == 11)
				for (int i = 1; i < kids.size(); i += 2)
					left = Math.max(left, ((Box) _boxes.get(kids.elementAt(i))).width);
			float axis = align == 11 ? u0 + Math.max(b.breadth / 2, left + _siblingOffset / 2) : u0 + b.breadth / 2;
			b.u = axis - b.breadth / 2;
			float vl = cv, vr = cv;
			for (int i = 0; i < kids.size(); i++) {
				Box k = (Box) _boxes.get(kids.elementAt(i));
				if (align == 11 && i % 2 == 1) {
					place(kids.elementAt(i), axis - _siblingOffset / 2 - k.width, vl);
					vl += k.height + _siblingOffset;
				} else {
					place(kids.elementAt(i), axis + _siblingOffset / 2, vr);
					vr += k.height + _siblingOffset;
				}
			}
			return;
		}
		float w = 0;
		for (int i = 0; i < kids.size(); i++)
			w += ((Box) _boxes.get(kids.elementAt(i))).width + (i > 0 ? _siblingOffset : 0);
		float start = u0 + (b.width - w) / 2;
		float u = start;
		for (int i = 0; i < kids.size(); i++) {
			Box k = (Box) _boxes.get(kids.elementAt(i));
			place(kids.elementAt(i), u, cv);
			u += k.width + _siblingOffset;
		}
		Box first = (Box) _boxes.get(kids.firstElement());
		Box last = (Box) _boxes.get(kids.lastElement());
		switch (align) {
		case 5:
			b.u = start + w / 2 - b.breadth / 2;
			break;
		case 6:
			b.u = last.u + last.breadth - b.breadth;
			break;
		case 7:
			b.u = first.u;
			break;
		default:
			b.u = (first.u + first.breadth / 2 + last.u + last.breadth / 2) / 2 - b.breadth / 2;
		}
		b.u = Math.max(u0, Math.min(u0 + b.width - b.breadth, b.u));
	}

	/** From the (breadth, flow) coordinates of a box of the given size to the top-left corner in
	    the grapher; a point when the size is 0. */
	private IlvPoint map(float u, float v, float breadth, float depth, float maxV, float ox, float oy) {
		switch (_flowDirection) {
		case 8:
			return new IlvPoint(ox + u, oy + maxV - v - depth);
		case 6:
			return new IlvPoint(ox + v, oy + u);
		case 7:
			return new IlvPoint(ox + maxV - v - depth, oy + u);
		default:
			return new IlvPoint(ox + u, oy + v);
		}
	}
}
