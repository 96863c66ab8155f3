/* Stand-in for the graph layout library's circular layout. Rule: the nodes of each cluster (the
   nodes sharing a cluster id, ordered by their index in it) are placed on a circle whose size fits
   them, a star center of the cluster goes to the middle; nodes without cluster form one more
   cluster. The circles are laid side by side in rows from the top-left of the layout region, the
   root clusters first. Links become straight. */
package ilog.views.graphlayout.circular;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.Enumeration;
import java.util.Vector;

public class IlvCircularLayout extends IlvGraphLayout {
	private static final String IDS = "clusterIds";
	private static final String INDEXES = "clusterIndexes";
	private static final String STAR = "starCenter";

	private float _offset = 20;
	private Vector _rootClusterIds = new Vector();

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public boolean supportsLayoutRegion() {
		return true;
	}

	public boolean supportsLinkConnectionBox() {
		return true;
	}

	public boolean supportsLinkClipping() {
		return true;
	}

	/** Minimal distance between neighbour nodes on a circle, and between circles. */
	public float getOffset() {
		return _offset;
	}

	public void setOffset(float offset) {
		if (_offset != offset) {
			_offset = offset;
			parameterChanged();
		}
	}

	// ---- cluster membership of nodes

	private Vector ids(Object node) {
		Vector v = (Vector) getObjectParameter(node, IDS);
		return v == null ? new Vector() : new Vector(v);
	}

	private Vector indexes(Object node) {
		Vector v = (Vector) getObjectParameter(node, INDEXES);
		Vector ids = ids(node);
		Vector result = v == null ? new Vector() : new Vector(v);
		while (result.size() < ids.size())
			result.addElement(Integer.valueOf(-1));
		return result;
	}

	private void store(Object node, Vector ids, Vector indexes) {
		setObjectParameter(node, IDS, ids.isEmpty() ? null : ids);
		setObjectParameter(node, INDEXES, ids.isEmpty() ? null : indexes);
	}

	public void setClusterId(Object node, IlvClusterId id) {
		setClusterId(node, id, -1);
	}

	/** Makes the node belong to this cluster only, at the given index (negative for none). */
	public void setClusterId(Object node, IlvClusterId id, int index) {
		Vector ids = new Vector();
		Vector indexes = new Vector();
		ids.addElement(id);
		indexes.addElement(Integer.valueOf(index));
		store(node, ids, indexes);
	}

	public void addClusterId(Object node, IlvClusterId id) {
		addClusterId(node, id, -1);
	}

	public void addClusterId(Object node, IlvClusterId id, int index) {
		Vector ids = ids(node);
		Vector indexes = indexes(node);
		int i = ids.indexOf(id);
		if (i < 0) {
			ids.addElement(id);
			indexes.addElement(Integer.valueOf(index));
		} else
			indexes.setElementAt(Integer.valueOf(index), i);
		store(node, ids, indexes);
	}

	public void removeClusterId(Object node, IlvClusterId id) {
		Vector ids = ids(node);
		Vector indexes = indexes(node);
		int i = ids.indexOf(id);
		if (i < 0)
			return;
		ids.removeElementAt(i);
		indexes.removeElementAt(i);
		store(node, ids, indexes);
	}

	public void removeAllClusterIds(Object node) {
		store(node, new Vector(), new Vector());
	}

	public Enumeration getClusterIds(Object node) {
		return ids(node).elements();
	}

	/** The index of the node in the cluster, -1 when it has none. */
	public int getIndex(Object node, IlvClusterId id) {
		Vector ids = ids(node);
		int i = ids.indexOf(id);
		return i < 0 ? -1 : ((Integer) indexes(node).elementAt(i)).intValue();
	}

	public void setStarCenter(Object node, boolean star) {
		setObjectParameter(node, STAR, star ? Boolean.TRUE : null);
	}

	public boolean isStarCenter(Object node) {
		return getObjectParameter(node, STAR) != null;
	}

	// ---- clusters

	/** Every cluster id used by the nodes of the graph, root clusters first. */
	public Vector getClusterIds() {
		Vector result = new Vector();
		for (int i = 0; i < _rootClusterIds.size(); i++)
			result.addElement(_rootClusterIds.elementAt(i));
		Vector nodes = clusteredNodes();
		for (int i = 0; i < nodes.size(); i++) {
			Vector ids = ids(nodes.elementAt(i));
			for (int j = 0; j < ids.size(); j++)
				if (!result.contains(ids.elementAt(j)))
					result.addElement(ids.elementAt(j));
		}
		for (int i = result.size() - 1; i >= 0; i--)
			if (clusterNodes((IlvClusterId) result.elementAt(i), nodes).isEmpty())
				result.removeElementAt(i);
		return result;
	}

	/** The nodes of the i-th cluster of getClusterIds(), ordered by their index. */
	public Vector getClusterNodes(int i) {
		Vector ids = getClusterIds();
		if (i < 0 || i >= ids.size())
			return new Vector();
		return clusterNodes((IlvClusterId) ids.elementAt(i), clusteredNodes());
	}

	private Vector clusteredNodes() {
		Vector v = getObjectsWithParameter(IDS);
		if (getGraphModel() != null) {
			Vector ordered = new Vector();
			for (Enumeration e = getGraphModel().getNodes(); e.hasMoreElements();) {
				Object n = e.nextElement();
				if (v.contains(n))
					ordered.addElement(n);
			}
			return ordered;
		}
		return v;
	}

	private Vector clusterNodes(IlvClusterId id, Vector candidates) {
		Vector indexed = new Vector();
		Vector plain = new Vector();
		for (int i = 0; i < candidates.size(); i++) {
			Object n = candidates.elementAt(i);
			int index = getIndex(n, id);
			if (!ids(n).contains(id))
				continue;
			if (index < 0) {
				plain.addElement(n);
				continue;
			}
			int k = 0;
			while (k < indexed.size() && getIndex(indexed.elementAt(k), id) <= index)
				k++;
			indexed.insertElementAt(n, k);
		}
		indexed.addAll(plain);
		return indexed;
	}

	public void setRootClusterId(IlvClusterId id) {
		if (id != null && !_rootClusterIds.contains(id)) {
			_rootClusterIds.addElement(id);
			parameterChanged();
		}
	}

	public void removeRootClusterId(IlvClusterId id) {
		if (_rootClusterIds.removeElement(id))
			parameterChanged();
	}

	public void removeAllRootClusterIds() {
		if (!_rootClusterIds.isEmpty()) {
			_rootClusterIds.removeAllElements();
			parameterChanged();
		}
	}

	public Enumeration getRootClusterIds() {
		return new Vector(_rootClusterIds).elements();
	}

	// ---- layout

	protected void layout(boolean redraw) {
		Vector clusters = new Vector();
		Vector ids = getClusterIds();
		Vector placed = new Vector();
		for (int i = 0; i < ids.size(); i++) {
			Vector c = getClusterNodes(i);
			// A node in several clusters is placed only with the first of them in getClusterIds
			// order, root clusters first.
			c.removeAll(placed);
			if (!c.isEmpty()) {
				clusters.addElement(c);
				placed.addAll(c);
			}
		}
		Vector rest = nodes();
		rest.removeAll(placed);
		if (!rest.isEmpty())
			clusters.addElement(rest);

		IlvRect region = getCalcLayoutRegion();
		float x = region.x, y = region.y, rowHeight = 0;
		// Clusters are laid side by side in rows with no regard to the links between them. The
		// library's circular layout instead places interconnected clusters around the root
		// clusters.
		for (int i = 0; i < clusters.size(); i++) {
			Vector c = (Vector) clusters.elementAt(i);
			Object star = null;
			for (int j = 0; j < c.size() && star == null; j++)
				if (isStarCenter(c.elementAt(j)))
					star = c.elementAt(j);
			Vector ring = new Vector(c);
			if (star != null)
				ring.removeElement(star);
			float perimeter = 0, maxSize = 0;
			for (int j = 0; j < ring.size(); j++) {
				IlvRect r = getGraphModel().boundingBox(ring.elementAt(j));
				float size = (float) Math.hypot(r.width, r.height);
				perimeter += size + _offset;
				maxSize = Math.max(maxSize, size);
			}
			if (star != null) {
				IlvRect r = getGraphModel().boundingBox(star);
				maxSize = Math.max(maxSize, (float) Math.hypot(r.width, r.height));
			}
			// With 4 ring nodes of 30 by 40 (size 50) and offset 20, the perimeter is 280. 280 /
			// 2π ≈ 44.6 is below 50 + 20, so the radius is 70 and the diameter 190. A lone ring
			// node next to a star center sits at maxSize + offset.
			float radius = ring.size() <= 1 ? (star != null && ring.size() == 1 ? maxSize + _offset : 0)
					: (float) Math.max(perimeter / (2 * Math.PI), maxSize + _offset);
			float diameter = 2 * radius + maxSize;
			// A row wraps only once it already holds a circle, so a circle wider than the region
			// still starts at its left edge.
			if (x > region.x && x + diameter > region.x + region.width) {
				x = region.x;
				y += rowHeight + _offset;
				rowHeight = 0;
			}
			float cx = x + diameter / 2, cy = y + diameter / 2;
			if (star != null)
				moveNodeCenter(star, cx, cy, redraw);
			for (int j = 0; j < ring.size(); j++) {
				double a = -Math.PI / 2 + 2 * Math.PI * j / ring.size();
				moveNodeCenter(ring.elementAt(j), (float) (cx + radius * Math.cos(a)), (float) (cy + radius * Math.sin(a)),
						redraw);
			}
			x += diameter + _offset;
			rowHeight = Math.max(rowHeight, diameter);
			layoutStepPerformed(100 * (i + 1) / clusters.size());
		}
		straightenLinks(redraw);
	}
}
