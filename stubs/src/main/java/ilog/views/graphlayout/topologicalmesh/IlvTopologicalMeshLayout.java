/* Stand-in for the graph layout library's topological mesh layout. Rule: the possible exterior
   cycles are the cycles closed by the links outside a depth-first spanning tree grown from the
   starting node (the whole node list when the graph has no cycle), longest first; the chosen one
   (exteriorCycleId) is placed on a circle filling the layout region, and every other node is moved
   repeatedly to the barycenter of its neighbours. The cost reported is the number of link
   crossings. Links become straight. */
package ilog.views.graphlayout.topologicalmesh;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphLayoutUtil;
import ilog.views.graphlayout.IlvGraphModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class IlvTopologicalMeshLayout extends IlvGraphLayout {
	private int _exteriorCycleId;
	private int _allowedNumberOfNodesPlacementIterations = 200;

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public boolean supportsLayoutRegion() {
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

	public int getExteriorCycleId() {
		return _exteriorCycleId;
	}

	public void setExteriorCycleId(int id) {
		if (_exteriorCycleId != id) {
			_exteriorCycleId = id;
			parameterChanged();
		}
	}

	public int getAllowedNumberOfNodesPlacementIterations() {
		return _allowedNumberOfNodesPlacementIterations;
	}

	public void setAllowedNumberOfNodesPlacementIterations(int n) {
		if (_allowedNumberOfNodesPlacementIterations != n) {
			_allowedNumberOfNodesPlacementIterations = n;
			parameterChanged();
		}
	}

	/** Makes the node the start of the search of cycles; null clears the starting node. */
	public void setStartingNode(Object node) {
		Vector old = getObjectsWithParameter("startingNode");
		for (int i = 0; i < old.size(); i++)
			if (old.elementAt(i) != node)
				setObjectParameter(old.elementAt(i), "startingNode", null);
		if (node != null)
			setObjectParameter(node, "startingNode", Boolean.TRUE);
	}

	public Object getStartingNode() {
		Vector v = getObjectsWithParameter("startingNode");
		return v.isEmpty() ? null : v.firstElement();
	}

	public int getNumberOfPossibleExteriorCycles() {
		return getGraphModel() == null ? 0 : cycles().size();
	}

	/** The nodes of the chosen exterior cycle. */
	public Enumeration getExteriorNodes() {
		if (getGraphModel() == null)
			return new Vector().elements();
		Vector cycles = cycles();
		if (cycles.isEmpty())
			return new Vector().elements();
		return ((Vector) cycles.elementAt(Math.max(0, Math.min(_exteriorCycleId, cycles.size() - 1)))).elements();
	}

	protected IlvGraphLayoutReport createLayoutReport() {
		return new IlvTopologicalMeshLayoutReport();
	}

	private Vector cycles() {
		IlvGraphModel model = getGraphModel();
		Vector nodes = nodes();
		Vector result = new Vector();
		if (nodes.isEmpty())
			return result;
		Object start = getStartingNode();
		if (start == null || !nodes.contains(start))
			start = nodes.firstElement();
		HashMap parent = new HashMap();
		HashMap depth = new HashMap();
		HashSet treeLinks = new HashSet();
		Vector order = new Vector();
		Vector roots = new Vector(nodes);
		roots.removeElement(start);
		roots.insertElementAt(start, 0);
		for (int r = 0; r < roots.size(); r++) {
			Object root = roots.elementAt(r);
			if (depth.containsKey(root))
				continue;
			depth.put(root, Integer.valueOf(0));
			Vector stack = new Vector();
			stack.addElement(root);
			while (!stack.isEmpty()) {
				Object n = stack.remove(stack.size() - 1);
				order.addElement(n);
				for (Enumeration e = model.getLinks(n); e.hasMoreElements();) {
					Object link = e.nextElement();
					Object o = model.getOpposite(link, n);
					if (!depth.containsKey(o)) {
						depth.put(o, Integer.valueOf(((Integer) depth.get(n)).intValue() + 1));
						parent.put(o, n);
						treeLinks.add(link);
						stack.addElement(o);
					}
				}
			}
		}
		for (Enumeration e = model.getLinks(); e.hasMoreElements();) {
			Object link = e.nextElement();
			Object a = model.getFrom(link), b = model.getTo(link);
			if (treeLinks.contains(link) || a == b)
				continue;
			Vector left = new Vector(), right = new Vector();
			while (a != b) {
				int da = ((Integer) depth.get(a)).intValue(), db = ((Integer) depth.get(b)).intValue();
				if (da >= db) {
					left.addElement(a);
					a = parent.get(a);
				} else {
					right.insertElementAt(b, 0);
					b = parent.get(b);
				}
				if (a == null || b == null)
					break;
			}
			if (a == null || b == null)
				continue;
			left.addElement(a);
			left.addAll(right);
			if (left.size() >= 3 && !containsCycle(result, left))
				result.addElement(left);
		}
		java.util.Collections.sort(result, (c1, c2) -> ((Vector) c2).size() - ((Vector) c1).size());
		if (result.isEmpty())
			result.addElement(order);
		return result;
	}

	private static boolean containsCycle(Vector cycles, Vector cycle) {
		HashSet s = new HashSet(cycle);
		for (int i = 0; i < cycles.size(); i++) {
			Vector c = (Vector) cycles.elementAt(i);
			if (c.size() == cycle.size() && s.containsAll(c))
				return true;
		}
		return false;
	}

	/** Pushes apart the free nodes that overlap after the barycenter placement. */
	private static void separate(IlvGraphModel model, Vector nodes, double[] x, double[] y, boolean[] free) {
		int n = nodes.size();
		double[] w = new double[n], h = new double[n];
		for (int i = 0; i < n; i++) {
			IlvRect r = model.boundingBox(nodes.elementAt(i));
			w[i] = r.width + 10;
			h[i] = r.height + 10;
		}
		for (int pass = 0; pass < 100; pass++) {
			boolean moved = false;
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++) {
					double ox = (w[i] + w[j]) / 2 - Math.abs(x[i] - x[j]);
					double oy = (h[i] + h[j]) / 2 - Math.abs(y[i] - y[j]);
					if (ox <= 0 || oy <= 0 || (!free[i] && !free[j]))
						continue;
					double dx = x[i] - x[j], dy = y[i] - y[j];
					if (dx == 0 && dy == 0) {
						double a = 2.399963 * (i + j);
						dx = Math.cos(a);
						dy = Math.sin(a);
					}
					double d = Math.hypot(dx, dy);
					double push = Math.min(ox, oy) + 1;
					double fi = free[i] && free[j] ? 0.5 : free[i] ? 1 : 0;
					double fj = 1 - fi;
					x[i] += dx / d * push * fi;
					y[i] += dy / d * push * fi;
					x[j] -= dx / d * push * fj;
					y[j] -= dy / d * push * fj;
					moved = true;
				}
			if (!moved)
				break;
		}
	}

	protected void layout(boolean redraw) {
		IlvTopologicalMeshLayoutReport report = (IlvTopologicalMeshLayoutReport) getLayoutReport();
		IlvGraphModel model = getGraphModel();
		long t0 = System.currentTimeMillis();
		int initialCost = IlvGraphLayoutUtil.ComputeNumberOfLinkCrossings(model);
		report.setInitialCost(initialCost);
		report.setCurrentCost(initialCost);
		report.setCurrentBestCost(initialCost);
		Vector cycles = cycles();
		Vector exterior = (Vector) cycles.elementAt(Math.max(0, Math.min(_exteriorCycleId, cycles.size() - 1)));
		// Unlike the library's layout, which runs an iterative topological optimization bounded by
		// an allowed number of optimization iterations, this stub finds the cycles in a single
		// pass and reports the number of cycles found as the number of optimization iterations.
		report.setNumberOfOptimizationIterations(cycles.size());
		report.setOptimizationTime(System.currentTimeMillis() - t0);

		long t1 = System.currentTimeMillis();
		Vector nodes = nodes();
		int n = nodes.size();
		HashMap index = new HashMap();
		double[] x = new double[n], y = new double[n];
		boolean[] free = new boolean[n];
		IlvRect region = getCalcLayoutRegion();
		double cx = region.x + region.width / 2, cy = region.y + region.height / 2;
		double radius = Math.min(region.width, region.height) * 0.45;
		for (int i = 0; i < n; i++) {
			Object node = nodes.elementAt(i);
			index.put(node, Integer.valueOf(i));
			IlvRect r = model.boundingBox(node);
			x[i] = r.x + r.width / 2;
			y[i] = r.y + r.height / 2;
			free[i] = isNodeMovable(node) && !exterior.contains(node);
			if (free[i]) {
				x[i] = cx;
				y[i] = cy;
			}
		}
		for (int k = 0; k < exterior.size(); k++) {
			int i = ((Integer) index.get(exterior.elementAt(k))).intValue();
			if (!isNodeMovable(nodes.elementAt(i)))
				continue;
			double a = -Math.PI / 2 + 2 * Math.PI * k / exterior.size();
			x[i] = cx + radius * Math.cos(a);
			y[i] = cy + radius * Math.sin(a);
		}
		int[][] neighbours = new int[n][];
		for (int i = 0; i < n; i++) {
			Vector v = new Vector();
			for (Enumeration e = model.getLinks(nodes.elementAt(i)); e.hasMoreElements();) {
				Object o = model.getOpposite(e.nextElement(), nodes.elementAt(i));
				Integer j = (Integer) index.get(o);
				if (j != null && j.intValue() != i)
					v.addElement(j);
			}
			neighbours[i] = new int[v.size()];
			for (int k = 0; k < v.size(); k++)
				neighbours[i][k] = ((Integer) v.elementAt(k)).intValue();
		}
		int iterations = Math.max(1, _allowedNumberOfNodesPlacementIterations);
		int it = 0;
		for (; it < iterations; it++) {
			double maxMove = 0;
			for (int i = 0; i < n; i++) {
				if (!free[i] || neighbours[i].length == 0)
					continue;
				double sx = 0, sy = 0;
				for (int k = 0; k < neighbours[i].length; k++) {
					sx += x[neighbours[i][k]];
					sy += y[neighbours[i][k]];
				}
				sx /= neighbours[i].length;
				sy /= neighbours[i].length;
				maxMove = Math.max(maxMove, Math.hypot(sx - x[i], sy - y[i]));
				x[i] = sx;
				y[i] = sy;
			}
			if (it % 25 == 24)
				layoutStepPerformed(100 * (it + 1) / iterations);
			if (maxMove < 0.05)
				break;
		}
		separate(model, nodes, x, y, free);
		for (int i = 0; i < n; i++)
			moveNodeCenter(nodes.elementAt(i), (float) x[i], (float) y[i], redraw);
		straightenLinks(redraw);
		report.setNumberOfNodesPlacementIterations(Math.min(it + 1, iterations));
		report.setNodesPlacementTime(System.currentTimeMillis() - t1);
		int finalCost = IlvGraphLayoutUtil.ComputeNumberOfLinkCrossings(model);
		report.setFinalCost(finalCost);
		report.setCurrentCost(finalCost);
		report.setCurrentBestCost(Math.min(initialCost, finalCost));
	}
}
