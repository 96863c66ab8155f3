/* Stand-in for the graph layout library's hierarchical constraint: the levels of the group differ by at most the spread (0 puts them on one level). */
package ilog.views.graphlayout.hierarchical;

public class IlvGroupSpreadConstraint extends IlvConstraint {
	private IlvNodeGroup _group;
	private int _spread;
	public IlvGroupSpreadConstraint(IlvNodeGroup group, int spread) {
		super(Float.MAX_VALUE);
		_group = group;
		_spread = spread;
	}
	public IlvNodeGroup getGroup() {
		return _group;
	}

	public int getSpread() {
		return _spread;
	}
}
