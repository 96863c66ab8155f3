/* Stand-in for the graph layout library's hierarchical constraint: in a level, the higher nodes come after the lower nodes. */
package ilog.views.graphlayout.hierarchical;

public class IlvRelativePositionConstraint extends IlvConstraint {
	private Object _lower;
	private Object _higher;
	public IlvRelativePositionConstraint(Object lower, Object higher, float priority) {
		super(priority);
		_lower = lower;
		_higher = higher;
	}
	public Object getLowerNodes() {
		return _lower;
	}

	public Object getHigherNodes() {
		return _higher;
	}
}
