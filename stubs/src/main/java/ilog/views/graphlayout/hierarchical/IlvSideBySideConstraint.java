/* Stand-in for the graph layout library's hierarchical constraint: the nodes of the group that share a level are placed next to each other. */
package ilog.views.graphlayout.hierarchical;

public class IlvSideBySideConstraint extends IlvConstraint {
	private IlvNodeGroup _group;
	public IlvSideBySideConstraint(IlvNodeGroup group, float priority) {
		super(priority);
		_group = group;
	}
	public IlvNodeGroup getGroup() {
		return _group;
	}
}
