/* Stand-in for the graph layout library's long link layout, the part of the link layout used in
   long links mode: the bends of the routes are put on a grid of the given offsets. */
package ilog.views.graphlayout.link;

import ilog.views.graphlayout.IlvGraphLayout;

public class IlvLongLinkLayout extends IlvGraphLayout {
	private float _horizontalGridOffset = 10;
	private float _verticalGridOffset = 10;

	public boolean supportsPreserveFixedLinks() {
		return true;
	}

	public float getHorizontalGridOffset() {
		return _horizontalGridOffset;
	}

	public void setHorizontalGridOffset(float offset) {
		if (_horizontalGridOffset != offset) {
			_horizontalGridOffset = offset;
			parameterChanged();
		}
	}

	public float getVerticalGridOffset() {
		return _verticalGridOffset;
	}

	public void setVerticalGridOffset(float offset) {
		if (_verticalGridOffset != offset) {
			_verticalGridOffset = offset;
			parameterChanged();
		}
	}

	protected boolean isEmptyGraph() {
		return getGraphModel().getLinksCount() == 0;
	}

	/** Routes the links of its graph as a link layout in long links mode would. */
	protected void layout(boolean redraw) {
		IlvLinkLayout router = new IlvLinkLayout();
		router.setLayoutMode(1);
		router.getLongLinkLayout().copyParameters(this);
		router.attach(getGraphModel());
		try {
			router.route(redraw);
		} finally {
			router.detach();
		}
	}
}
