/* Stand-in for the graph layout library's hierarchical layout. Rule: links point from a level to a
   later one (links closing a cycle are turned round); each node gets the level after the latest
   level of its predecessors, then the specified levels and the level constraints are applied and
   empty levels removed. In each level the nodes are ordered by the barycenter of their neighbours
   (by their current position in incremental mode), then the specified positions and the position
   constraints are applied. Levels follow the flow direction (9 south, 8 north, 6 east, 7 west)
   verticalNodeOffset apart, nodes of a level horizontalNodeOffset apart, levels centered on each
   other, from the top-left of the current drawing. Links leave and enter through the node sides
   facing the flow, or through the given port sides (8 north, 9 south, 6 east, 7 west) and port
   indexes; their shape is polyline (3), orthogonal (2), straight (1) or left alone (0); a global
   value of 99 uses the per-link values, and the same for the origin and destination point modes
   (0 free, 3 fixed: the end is kept). */
package ilog.views.graphlayout.hierarchical;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Lays out the graph in five steps, each fed by the one before. It turns the links that close a
 * cycle round, levels the nodes by their longest chain of predecessors, applies the level rules,
 * orders each level by the average position of its neighbours over four alternating sweeps, then
 * applies the position rules. Node places and link shapes come from that order alone, and the
 * level and position of each node are kept for the calc getters. Constraint priorities play no
 * part in this stub, and nothing is given up when two rules conflict. In the library, priorities
 * decide which of the conflicting constraints is kept.
 */
public class IlvHierarchicalLayout extends IlvGraphLayout {
	public static final int MIXED = 99;
	public static final int NORTH = 8;
	public static final int SOUTH = 9;
	public static final int EAST = 6;
	public static final int WEST = 7;

	private int _flowDirection = SOUTH;
	private int _globalLinkStyle = 3;
	private int _globalOriginPointMode;
	private int _globalDestinationPointMode;
	private float _horizontalNodeOffset = 20;
	private float _verticalNodeOffset = 40;
	private boolean _incrementalMode;
	private Vector _constraints = new Vector();
	private Map _calcLevels = new WeakHashMap();
	private Map _calcPositions = new WeakHashMap();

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

	public float getHorizontalNodeOffset() {
		return _horizontalNodeOffset;
	}

	public void setHorizontalNodeOffset(float offset) {
		if (_horizontalNodeOffset != offset) {
			_horizontalNodeOffset = offset;
			parameterChanged();
		}
	}

	public float getVerticalNodeOffset() {
		return _verticalNodeOffset;
	}

	public void setVerticalNodeOffset(float offset) {
		if (_verticalNodeOffset != offset) {
			_verticalNodeOffset = offset;
			parameterChanged();
		}
	}

	public boolean isIncrementalMode() {
		return _incrementalMode;
	}

	public void setIncrementalMode(boolean incremental) {
		if (_incrementalMode != incremental) {
			_incrementalMode = incremental;
			parameterChanged();
		}
	}

	// ---- per-node parameters

	public void setNumberOfPorts(Object node, int side, int number) {
		setIntParam(node, "ports" + side, Math.max(0, number), 0);
	}

	public int getNumberOfPorts(Object node, int side) {
		return intParam(node, "ports" + side, 0);
	}

	public int getNorthNumberOfPorts(Object node) {
		return getNumberOfPorts(node, NORTH);
	}

	public int getSouthNumberOfPorts(Object node) {
		return getNumberOfPorts(node, SOUTH);
	}

	public int getEastNumberOfPorts(Object node) {
		return getNumberOfPorts(node, EAST);
	}

	public int getWestNumberOfPorts(Object node) {
		return getNumberOfPorts(node, WEST);
	}

	/** The level the node must get; negative for none. */
	public void setSpecNodeLevelIndex(Object node, int index) {
		setIntParam(node, "levelIndex", index < 0 ? -1 : index, -1);
	}

	public int getSpecNodeLevelIndex(Object node) {
		return intParam(node, "levelIndex", -1);
	}

	public void setSpecNodePositionIndex(Object node, int index) {
		setIntParam(node, "positionIndex", index < 0 ? -1 : index, -1);
	}

	public int getSpecNodePositionIndex(Object node) {
		return intParam(node, "positionIndex", -1);
	}

	/** The level of the node in the last run, -1 before. */
	public int getCalcNodeLevelIndex(Object node) {
		Integer v = (Integer) _calcLevels.get(node);
		return v == null ? -1 : v.intValue();
	}

	public int getCalcNodePositionIndex(Object node) {
		Integer v = (Integer) _calcPositions.get(node);
		return v == null ? -1 : v.intValue();
	}

	/** Marks a node as new for the next incremental run: it is ordered by its neighbours rather
	    than by its current position. */
	public void markForIncremental(Object node) {
		setObjectParameter(node, "incremental", Boolean.TRUE);
	}

	public boolean isMarkedForIncremental(Object node) {
		return getObjectParameter(node, "incremental") != null;
	}

	/** The box a node had when it was collapsed, used as its previous place in incremental mode. */
	public void setIncrementalNodeBoxForExpand(Object node, IlvRect box) {
		setObjectParameter(node, "expandBox", box == null ? null : new IlvRect(box));
	}

	public IlvRect getIncrementalNodeBoxForExpand(Object node) {
		IlvRect r = (IlvRect) getObjectParameter(node, "expandBox");
		return r == null ? null : new IlvRect(r);
	}

	// ---- per-link parameters

	public int getLinkStyle(Object link) {
		return intParam(link, "linkStyle", 3);
	}

	public void setLinkStyle(Object link, int style) {
		setIntParam(link, "linkStyle", style, 3);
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

	public int getFromPortIndex(Object link) {
		return intParam(link, "fromPortIndex", -1);
	}

	public void setFromPortIndex(Object link, int index) {
		setIntParam(link, "fromPortIndex", index < 0 ? -1 : index, -1);
	}

	public int getToPortIndex(Object link) {
		return intParam(link, "toPortIndex", -1);
	}

	public void setToPortIndex(Object link, int index) {
		setIntParam(link, "toPortIndex", index < 0 ? -1 : index, -1);
	}

	public int getFromPortSide(Object link) {
		return intParam(link, "fromPortSide", -1);
	}

	public void setFromPortSide(Object link, int side) {
		setIntParam(link, "fromPortSide", side, -1);
	}

	public int getToPortSide(Object link) {
		return intParam(link, "toPortSide", -1);
	}

	public void setToPortSide(Object link, int side) {
		setIntParam(link, "toPortSide", side, -1);
	}

	public float getLinkPriority(Object link) {
		Float f = (Float) getObjectParameter(link, "priority");
		return f == null ? 1 : f.floatValue();
	}

	public void setLinkPriority(Object link, float priority) {
		setObjectParameter(link, "priority", priority == 1 ? null : Float.valueOf(priority));
	}

	// ---- constraints

	public void addConstraint(IlvConstraint constraint) {
		if (constraint != null) {
			_constraints.addElement(constraint);
			parameterChanged();
		}
	}

	/** Removes the constraint added last. */
	public void removeConstraint() {
		if (!_constraints.isEmpty()) {
			_constraints.removeElementAt(_constraints.size() - 1);
			parameterChanged();
		}
	}

	public void removeConstraint(IlvConstraint constraint) {
		if (_constraints.removeElement(constraint))
			parameterChanged();
	}

	public void removeAllConstraints() {
		if (!_constraints.isEmpty()) {
			_constraints.removeAllElements();
			parameterChanged();
		}
	}

	public int getNumberOfConstraints() {
		return _constraints.size();
	}

	public Enumeration getConstraints() {
		return new Vector(_constraints).elements();
	}

	// ---- link checks

	private int style(Object link) {
		return _globalLinkStyle == MIXED ? getLinkStyle(link) : _globalLinkStyle;
	}

	protected Vector getLinksToCheck() {
		Vector v = new Vector();
		for (Enumeration e = getGraphModel().getLinks(); e.hasMoreElements();) {
			Object l = e.nextElement();
			if (style(l) != 0)
				v.addElement(l);
		}
		return v;
	}

	protected boolean needsReshapeableLinks() {
		if (getGraphModel() == null)
			return false;
		for (Enumeration e = getGraphModel().getLinks(); e.hasMoreElements();) {
			int s = style(e.nextElement());
			if (s == 2 || s == 3)
				return true;
		}
		return false;
	}

	protected boolean needsConnectionPoints() {
		return true;
	}

	// ---- layout

	private boolean horizontalFlow() {
		return _flowDirection == EAST || _flowDirection == WEST;
	}

	protected void layout(boolean redraw) {
		IlvGraphModel model = getGraphModel();
		Vector nodes = nodes();
		int n = nodes.size();
		HashMap index = new HashMap();
		for (int i = 0; i < n; i++)
			index.put(nodes.elementAt(i), Integer.valueOf(i));
		Vector links = links();
		int m = links.size();
		int[] src = new int[m], dst = new int[m];
		float[] priority = new float[m];
		for (int k = 0; k < m; k++) {
			priority[k] = getLinkPriority(links.elementAt(k));
			src[k] = ((Integer) index.get(model.getFrom(links.elementAt(k)))).intValue();
			dst[k] = ((Integer) index.get(model.getTo(links.elementAt(k)))).intValue();
		}
		boolean[] reversed = breakCycles(n, src, dst);
		int[] level = new int[n];
		assignLevels(n, src, dst, reversed, level);
		applyLevelConstraints(nodes, index, src, dst, reversed, level);
		int levels = compressLevels(level);
		layoutStepPerformed(30);

		Vector[] rows = new Vector[levels];
		for (int l = 0; l < levels; l++)
			rows[l] = new Vector();
		for (int i = 0; i < n; i++)
			rows[level[i]].addElement(Integer.valueOf(i));
		float[] breadth = new float[n], depth = new float[n];
		IlvRect bbox = null;
		double[] current = new double[n];
		for (int i = 0; i < n; i++) {
			IlvRect r = model.boundingBox(nodes.elementAt(i));
			breadth[i] = horizontalFlow() ? r.height : r.width;
			depth[i] = horizontalFlow() ? r.width : r.height;
			current[i] = horizontalFlow() ? r.y + r.height / 2 : r.x + r.width / 2;
			if (bbox == null)
				bbox = new IlvRect(r);
			else
				bbox.add(r);
		}
		orderLevels(nodes, rows, level, src, dst, priority, current);
		applyPositionConstraints(nodes, index, rows);
		layoutStepPerformed(60);

		float[] u = new float[n], v = new float[n];
		float[] levelDepth = new float[levels], levelWidth = new float[levels];
		float maxWidth = 0;
		for (int l = 0; l < levels; l++) {
			float w = 0;
			for (int k = 0; k < rows[l].size(); k++) {
				int i = ((Integer) rows[l].elementAt(k)).intValue();
				levelDepth[l] = Math.max(levelDepth[l], depth[i]);
				w += breadth[i] + (k > 0 ? _horizontalNodeOffset : 0);
			}
			levelWidth[l] = w;
			maxWidth = Math.max(maxWidth, w);
		}
		float[] levelV = new float[levels];
		float vv = 0;
		for (int l = 0; l < levels; l++) {
			levelV[l] = vv;
			vv += levelDepth[l] + _verticalNodeOffset;
		}
		float totalV = vv - _verticalNodeOffset;
		_calcLevels.clear();
		_calcPositions.clear();
		for (int l = 0; l < levels; l++) {
			float uu = (maxWidth - levelWidth[l]) / 2;
			for (int k = 0; k < rows[l].size(); k++) {
				int i = ((Integer) rows[l].elementAt(k)).intValue();
				u[i] = uu;
				v[i] = levelV[l] + (levelDepth[l] - depth[i]) / 2;
				uu += breadth[i] + _horizontalNodeOffset;
				_calcLevels.put(nodes.elementAt(i), Integer.valueOf(l));
				_calcPositions.put(nodes.elementAt(i), Integer.valueOf(k));
			}
		}
		float ox = bbox == null ? 0 : bbox.x, oy = bbox == null ? 0 : bbox.y;
		for (int i = 0; i < n; i++) {
			IlvPoint p = map(u[i], v[i], breadth[i], depth[i], totalV, ox, oy);
			moveNode(nodes.elementAt(i), p.x, p.y, redraw);
		}
		for (int i = 0; i < n; i++)
			setObjectParameter(nodes.elementAt(i), "incremental", null);
		layoutStepPerformed(80);

		for (int k = 0; k < m; k++)
			shapeLink(links.elementAt(k), level[src[k]], level[dst[k]], redraw);
	}

	/** Finds the links closing a cycle in a depth-first walk; they are turned round. */
	private static boolean[] breakCycles(int n, int[] src, int[] dst) {
		boolean[] reversed = new boolean[src.length];
		Vector[] out = new Vector[n];
		for (int i = 0; i < n; i++)
			out[i] = new Vector();
		for (int k = 0; k < src.length; k++)
			if (src[k] != dst[k])
				out[src[k]].addElement(Integer.valueOf(k));
		int[] state = new int[n];
		for (int s = 0; s < n; s++) {
			if (state[s] != 0)
				continue;
			Vector stack = new Vector();
			Vector iters = new Vector();
			stack.addElement(Integer.valueOf(s));
			iters.addElement(Integer.valueOf(0));
			state[s] = 1;
			while (!stack.isEmpty()) {
				int top = ((Integer) stack.lastElement()).intValue();
				int it = ((Integer) iters.lastElement()).intValue();
				if (it < out[top].size()) {
					iters.setElementAt(Integer.valueOf(it + 1), iters.size() - 1);
					int k = ((Integer) out[top].elementAt(it)).intValue();
					int t = dst[k];
					if (state[t] == 1)
						reversed[k] = true;
					else if (state[t] == 0) {
						state[t] = 1;
						stack.addElement(Integer.valueOf(t));
						iters.addElement(Integer.valueOf(0));
					}
				} else {
					state[top] = 2;
					stack.removeElementAt(stack.size() - 1);
					iters.removeElementAt(iters.size() - 1);
				}
			}
		}
		return reversed;
	}

	private static void assignLevels(int n, int[] src, int[] dst, boolean[] reversed, int[] level) {
		boolean changed = true;
		for (int pass = 0; changed && pass <= n; pass++) {
			changed = false;
			for (int k = 0; k < src.length; k++) {
				if (src[k] == dst[k])
					continue;
				int a = reversed[k] ? dst[k] : src[k], b = reversed[k] ? src[k] : dst[k];
				if (level[b] < level[a] + 1) {
					level[b] = level[a] + 1;
					changed = true;
				}
			}
		}
	}

	private static int[] indexes(Vector objects, Map index) {
		Vector v = new Vector();
		for (int i = 0; i < objects.size(); i++) {
			Integer k = (Integer) index.get(objects.elementAt(i));
			if (k != null)
				v.addElement(k);
		}
		int[] r = new int[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((Integer) v.elementAt(i)).intValue();
		return r;
	}

	private void applyLevelConstraints(Vector nodes, Map index, int[] src, int[] dst, boolean[] reversed,
			int[] level) {
		int n = nodes.size();
		for (int pass = 0; pass < 2 * n + 5; pass++) {
			int[] before = level.clone();
			for (int k = 0; k < src.length; k++) {
				if (src[k] == dst[k])
					continue;
				int a = reversed[k] ? dst[k] : src[k], b = reversed[k] ? src[k] : dst[k];
				if (getSpecNodeLevelIndex(nodes.elementAt(b)) < 0 && level[b] < level[a] + 1)
					level[b] = level[a] + 1;
			}
			int max = 0;
			for (int i = 0; i < n; i++)
				max = Math.max(max, level[i]);
			// Each constraint here is applied in the order it was added, on every pass, whatever
			// its getPriority value. A later constraint can therefore undo an earlier one. In the
			// library, the priority decides which constraint wins.
			for (int c = 0; c < _constraints.size(); c++) {
				Object o = _constraints.elementAt(c);
				if (o instanceof IlvSameLevelConstraint) {
					IlvSameLevelConstraint s = (IlvSameLevelConstraint) o;
					int[] ix = indexes(IlvConstraint.nodesOf(s.getFirstNode()), index);
					int[] iy = indexes(IlvConstraint.nodesOf(s.getSecondNode()), index);
					if (ix.length == 1 && iy.length == 1)
						level[ix[0]] = level[iy[0]] = Math.max(level[ix[0]], level[iy[0]]);
				} else if (o instanceof IlvGroupSpreadConstraint) {
					IlvGroupSpreadConstraint g = (IlvGroupSpreadConstraint) o;
					int[] ix = indexes(IlvConstraint.nodesOf(g.getGroup()), index);
					int hi = 0;
					for (int i = 0; i < ix.length; i++)
						hi = Math.max(hi, level[ix[i]]);
					for (int i = 0; i < ix.length; i++)
						level[ix[i]] = Math.max(level[ix[i]], hi - Math.max(0, g.getSpread()));
				} else if (o instanceof IlvRelativeLevelConstraint) {
					IlvRelativeLevelConstraint r = (IlvRelativeLevelConstraint) o;
					int[] lo = indexes(IlvConstraint.nodesOf(r.getLowerNodes()), index);
					int[] hi = indexes(IlvConstraint.nodesOf(r.getHigherNodes()), index);
					int top = -1;
					for (int i = 0; i < lo.length; i++)
						top = Math.max(top, level[lo[i]]);
					for (int i = 0; i < hi.length; i++)
						level[hi[i]] = Math.max(level[hi[i]], top + 1);
				} else if (o instanceof IlvLevelRangeConstraint) {
					IlvLevelRangeConstraint r = (IlvLevelRangeConstraint) o;
					int[] ix = indexes(IlvConstraint.nodesOf(r.getNodes()), index);
					for (int i = 0; i < ix.length; i++) {
						if (r.getMinLevel() >= 0)
							level[ix[i]] = Math.max(level[ix[i]], r.getMinLevel());
						if (r.getMaxLevel() >= 0)
							level[ix[i]] = Math.min(level[ix[i]], r.getMaxLevel());
					}
				} else if (o instanceof IlvExtremityConstraint) {
					IlvExtremityConstraint x = (IlvExtremityConstraint) o;
					int[] ix = indexes(IlvConstraint.nodesOf(x.getNode()), index);
					for (int i = 0; i < ix.length; i++)
						if (x.getSide() == NORTH)
							level[ix[i]] = 0;
						else if (x.getSide() == SOUTH)
							level[ix[i]] = max + (level[ix[i]] == max ? 0 : 1);
				}
			}
			for (int i = 0; i < n; i++) {
				int spec = getSpecNodeLevelIndex(nodes.elementAt(i));
				if (spec >= 0)
					level[i] = spec;
			}
			if (java.util.Arrays.equals(before, level))
				break;
		}
	}

	/** Renumbers the levels without gaps; returns the number of levels. */
	private static int compressLevels(int[] level) {
		java.util.TreeSet used = new java.util.TreeSet();
		for (int i = 0; i < level.length; i++)
			used.add(Integer.valueOf(level[i]));
		HashMap map = new HashMap();
		int k = 0;
		for (java.util.Iterator it = used.iterator(); it.hasNext();)
			map.put(it.next(), Integer.valueOf(k++));
		for (int i = 0; i < level.length; i++)
			level[i] = ((Integer) map.get(Integer.valueOf(level[i]))).intValue();
		return Math.max(k, 1);
	}

	private void orderLevels(Vector nodes, Vector[] rows, int[] level, int[] src, int[] dst, float[] priority,
			double[] current) {
		int n = nodes.size();
		final double[] key = new double[n];
		for (int i = 0; i < n; i++)
			key[i] = _incrementalMode && !isMarkedForIncremental(nodes.elementAt(i)) ? current[i] : i;
		for (int l = 0; l < rows.length; l++)
			sort(rows[l], key);
		if (_incrementalMode)
			return;
		double[] pos = new double[n];
		// This stub does a fixed four sweeps of barycenter ordering, two down and two up, and
		// skips them in incremental mode. Link priorities only weight the averages.
		for (int sweep = 0; sweep < 4; sweep++) {
			for (int l = 0; l < rows.length; l++)
				for (int k = 0; k < rows[l].size(); k++)
					pos[((Integer) rows[l].elementAt(k)).intValue()] = k;
			boolean down = sweep % 2 == 0;
			for (int step = 0; step < rows.length; step++) {
				int l = down ? step : rows.length - 1 - step;
				double[] sum = new double[n], weight = new double[n];
				for (int k = 0; k < src.length; k++) {
					int a = src[k], b = dst[k];
					float w = priority[k];
					int neighbourLevel = down ? l - 1 : l + 1;
					if (level[a] == l && level[b] == neighbourLevel) {
						sum[a] += pos[b] * w;
						weight[a] += w;
					} else if (level[b] == l && level[a] == neighbourLevel) {
						sum[b] += pos[a] * w;
						weight[b] += w;
					}
				}
				for (int k = 0; k < rows[l].size(); k++) {
					int i = ((Integer) rows[l].elementAt(k)).intValue();
					key[i] = weight[i] > 0 ? sum[i] / weight[i] : pos[i];
				}
				sort(rows[l], key);
				for (int k = 0; k < rows[l].size(); k++)
					pos[((Integer) rows[l].elementAt(k)).intValue()] = k;
			}
		}
	}

	private static void sort(Vector row, final double[] key) {
		java.util.Collections.sort(row, (a, b) -> Double.compare(key[((Integer) a).intValue()], key[((Integer) b).intValue()]));
	}

	private void applyPositionConstraints(Vector nodes, Map index, Vector[] rows) {
		for (int l = 0; l < rows.length; l++) {
			Vector row = rows[l];
			for (int c = 0; c < _constraints.size(); c++) {
				Object o = _constraints.elementAt(c);
				if (o instanceof IlvSwimLaneConstraint) {
					IlvSwimLaneConstraint s = (IlvSwimLaneConstraint) o;
					int[] ix = indexes(IlvConstraint.nodesOf(s.getGroup()), index);
					Vector lane = new Vector();
					for (int i = 0; i < ix.length; i++)
						if (row.removeElement(Integer.valueOf(ix[i])))
							lane.addElement(Integer.valueOf(ix[i]));
					int at = s.getRelativePosition() < 0 ? row.size() : Math.min(row.size(), s.getRelativePosition());
					row.addAll(at, lane);
				}
			}
			for (int c = 0; c < _constraints.size(); c++) {
				Object o = _constraints.elementAt(c);
				if (o instanceof IlvSideBySideConstraint) {
					int[] ix = indexes(IlvConstraint.nodesOf(((IlvSideBySideConstraint) o).getGroup()), index);
					int first = -1;
					Vector group = new Vector();
					for (int i = 0; i < row.size(); i++)
						for (int j = 0; j < ix.length; j++)
							if (((Integer) row.elementAt(i)).intValue() == ix[j]) {
								if (first < 0)
									first = i;
								group.addElement(row.elementAt(i));
							}
					if (group.size() > 1) {
						row.removeAll(group);
						row.addAll(Math.min(first, row.size()), group);
					}
				} else if (o instanceof IlvRelativePositionConstraint) {
					IlvRelativePositionConstraint r = (IlvRelativePositionConstraint) o;
					int[] lo = indexes(IlvConstraint.nodesOf(r.getLowerNodes()), index);
					int[] hi = indexes(IlvConstraint.nodesOf(r.getHigherNodes()), index);
					for (int i = 0; i < hi.length; i++)
						for (int j = 0; j < lo.length; j++) {
							int ph = row.indexOf(Integer.valueOf(hi[i])), pl = row.indexOf(Integer.valueOf(lo[j]));
							if (ph >= 0 && pl >= 0 && ph < pl) {
								Object h = row.remove(ph);
								row.insertElementAt(h, row.indexOf(Integer.valueOf(lo[j])) + 1);
							}
						}
				}
			}
			for (int i = 0; i < nodes.size(); i++) {
				int spec = getSpecNodePositionIndex(nodes.elementAt(i));
				Integer key = Integer.valueOf(i);
				if (spec >= 0 && row.removeElement(key))
					row.insertElementAt(key, Math.min(spec, row.size()));
			}
			for (int c = 0; c < _constraints.size(); c++) {
				Object o = _constraints.elementAt(c);
				if (!(o instanceof IlvExtremityConstraint))
					continue;
				IlvExtremityConstraint x = (IlvExtremityConstraint) o;
				int[] ix = indexes(IlvConstraint.nodesOf(x.getNode()), index);
				for (int i = 0; i < ix.length; i++) {
					Integer key = Integer.valueOf(ix[i]);
					if (x.getSide() == WEST && row.removeElement(key))
						row.insertElementAt(key, 0);
					else if (x.getSide() == EAST && row.removeElement(key))
						row.addElement(key);
				}
			}
		}
	}

	/** From flow coordinates (u along a level, v along the flow) of a box to the grapher. */
	private IlvPoint map(float u, float v, float breadth, float depth, float totalV, float ox, float oy) {
		switch (_flowDirection) {
		case NORTH:
			return new IlvPoint(ox + u, oy + totalV - v - depth);
		case EAST:
			return new IlvPoint(ox + v, oy + u);
		case WEST:
			return new IlvPoint(ox + totalV - v - depth, oy + u);
		default:
			return new IlvPoint(ox + u, oy + v);
		}
	}

	/** The side (8, 9, 6, 7) facing the later levels. */
	private int flowSide(boolean forward) {
		int s = _flowDirection == NORTH ? NORTH : _flowDirection == EAST ? EAST : _flowDirection == WEST ? WEST : SOUTH;
		if (forward)
			return s;
		return s == NORTH ? SOUTH : s == SOUTH ? NORTH : s == EAST ? WEST : EAST;
	}

	private IlvPoint port(Object node, int side, int portIndex) {
		IlvRect r = getConnectionBox(node);
		int ports = getNumberOfPorts(node, side);
		float f = ports > 0 && portIndex >= 0 ? (Math.min(portIndex, ports - 1) + 0.5f) / ports : 0.5f;
		switch (side) {
		case NORTH:
			return new IlvPoint(r.x + f * r.width, r.y);
		case SOUTH:
			return new IlvPoint(r.x + f * r.width, r.y + r.height);
		case EAST:
			return new IlvPoint(r.x + r.width, r.y + f * r.height);
		default:
			return new IlvPoint(r.x, r.y + f * r.height);
		}
	}

	private static int boxSide(int side) {
		return side == NORTH ? 4 : side == SOUTH ? 8 : side == EAST ? 2 : 1;
	}

	private void shapeLink(Object link, int fromLevel, int toLevel, boolean redraw) {
		int s = style(link);
		if (s == 0 || !isLinkMovable(link))
			return;
		IlvGraphModel model = getGraphModel();
		Object from = model.getFrom(link), to = model.getTo(link);
		if (from == to)
			return;
		boolean forward = toLevel >= fromLevel;
		int fs = getFromPortSide(link), ts = getToPortSide(link);
		if (fromLevel == toLevel) {
			IlvRect a = model.boundingBox(from), b = model.boundingBox(to);
			boolean after = horizontalFlow() ? b.y > a.y : b.x > a.x;
			int along = horizontalFlow() ? (after ? SOUTH : NORTH) : (after ? EAST : WEST);
			int back = along == SOUTH ? NORTH : along == NORTH ? SOUTH : along == EAST ? WEST : EAST;
			if (fs < 0)
				fs = along;
			if (ts < 0)
				ts = back;
		} else {
			if (fs < 0)
				fs = flowSide(forward);
			if (ts < 0)
				ts = flowSide(!forward);
		}
		IlvPoint p1 = port(from, fs, getFromPortIndex(link));
		IlvPoint p2 = port(to, ts, getToPortIndex(link));
		IlvPoint[] bends = new IlvPoint[0];
		float half = _verticalNodeOffset / 2;
		IlvPoint o1 = outward(p1, fs, half), o2 = outward(p2, ts, half);
		if (fromLevel != toLevel && s == 3)
			bends = new IlvPoint[] { o1, o2 };
		else if (fromLevel != toLevel && s == 2) {
			if (horizontalFlow())
				bends = new IlvPoint[] { new IlvPoint(o1.x, p1.y), new IlvPoint(o1.x, p2.y) };
			else
				bends = new IlvPoint[] { new IlvPoint(p1.x, o1.y), new IlvPoint(p2.x, o1.y) };
		}
		int om = _globalOriginPointMode == MIXED ? getOriginPointMode(link) : _globalOriginPointMode;
		int dm = _globalDestinationPointMode == MIXED ? getDestinationPointMode(link) : _globalDestinationPointMode;
		IlvPoint first = bends.length > 0 ? bends[0] : p2;
		IlvPoint last = bends.length > 0 ? bends[bends.length - 1] : p1;
		IlvPoint e1 = om == 3 ? null
				: finishConnectionPoint(from, link, getConnectionBox(from), p1, boxSide(fs), first, true);
		IlvPoint e2 = dm == 3 ? null : finishConnectionPoint(to, link, getConnectionBox(to), p2, boxSide(ts), last, false);
		model.reshapeLink(link, e1, bends, e2, redraw);
	}

	private static IlvPoint outward(IlvPoint p, int side, float d) {
		switch (side) {
		case NORTH:
			return new IlvPoint(p.x, p.y - d);
		case SOUTH:
			return new IlvPoint(p.x, p.y + d);
		case EAST:
			return new IlvPoint(p.x + d, p.y);
		default:
			return new IlvPoint(p.x - d, p.y);
		}
	}
}
