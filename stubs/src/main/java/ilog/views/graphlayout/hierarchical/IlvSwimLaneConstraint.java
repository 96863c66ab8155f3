/* Stand-in for the graph layout library's hierarchical constraint: the group forms a lane across the levels; lanes are ordered by relative position and kept a minimal margin apart (negative values are unspecified). */
package ilog.views.graphlayout.hierarchical;

public class IlvSwimLaneConstraint extends IlvConstraint {
	private IlvNodeGroup _group;
	private float _relativeSize;
	private int _relativePosition;
	private float _minimalMargin;
	public IlvSwimLaneConstraint(IlvNodeGroup group, float relativeSize, int relativePosition, float minimalMargin) {
		super(Float.MAX_VALUE);
		_group = group;
		_relativeSize = relativeSize;
		_relativePosition = relativePosition;
		_minimalMargin = minimalMargin;
	}
	public IlvNodeGroup getGroup() {
		return _group;
	}

	public float getRelativeSize() {
		return _relativeSize;
	}

	public int getRelativePosition() {
		return _relativePosition;
	}

	public float getMinimalMargin() {
		return _minimalMargin;
	}
}
