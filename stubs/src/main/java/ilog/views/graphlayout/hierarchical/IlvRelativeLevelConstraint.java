/* Stand-in for the graph layout library's hierarchical constraint: the higher nodes go to levels after the levels of the lower nodes. */
package ilog.views.graphlayout.hierarchical;

public class IlvRelativeLevelConstraint extends IlvConstraint {
	private Object _lower;
	private Object _higher;
	public IlvRelativeLevelConstraint(Object lower, Object higher, float priority) {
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
