/* Stand-in for the graph layout library's hierarchical constraint: two nodes share a level. */
package ilog.views.graphlayout.hierarchical;

public class IlvSameLevelConstraint extends IlvConstraint {
	private Object _node1;
	private Object _node2;
	public IlvSameLevelConstraint(Object node1, Object node2) {
		super(Float.MAX_VALUE);
		_node1 = node1;
		_node2 = node2;
	}
	public Object getFirstNode() {
		return _node1;
	}

	public Object getSecondNode() {
		return _node2;
	}
}
