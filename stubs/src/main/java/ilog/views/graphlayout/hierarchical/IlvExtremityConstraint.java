/* Stand-in for the graph layout library's hierarchical constraint: the node goes to an extremity: 8 first level, 9 last level, 7 first and 6 last position in its level. */
package ilog.views.graphlayout.hierarchical;

public class IlvExtremityConstraint extends IlvConstraint {
	private Object _node;
	private int _side;
	public IlvExtremityConstraint(Object node, int side) {
		super(Float.MAX_VALUE);
		_node = node;
		_side = side;
	}
	public Object getNode() {
		return _node;
	}

	public int getSide() {
		return _side;
	}
}
