/* Stand-in for the graph layout library's hierarchical constraint: the nodes get levels between a minimum and a maximum (negative for unspecified). */
package ilog.views.graphlayout.hierarchical;

public class IlvLevelRangeConstraint extends IlvConstraint {
	private Object _nodes;
	private int _min;
	private int _max;
	public IlvLevelRangeConstraint(Object nodes, int minLevel, int maxLevel) {
		super(Float.MAX_VALUE);
		_nodes = nodes;
		_min = minLevel;
		_max = maxLevel;
	}
	public Object getNodes() {
		return _nodes;
	}

	public int getMinLevel() {
		return _min;
	}

	public int getMaxLevel() {
		return _max;
	}
}
