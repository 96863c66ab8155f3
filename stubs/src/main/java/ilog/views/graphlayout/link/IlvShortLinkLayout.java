/* Stand-in for the graph layout library's short link layout, the part of the link layout used in
   short links mode: it keeps how several links on one node side are spread (connector style
   0 automatic, 3 evenly spaced, 4 fixed offset, or per node with 99) and the offset between them. */
package ilog.views.graphlayout.link;

import ilog.views.graphlayout.IlvGraphLayout;

public class IlvShortLinkLayout extends IlvGraphLayout {
	public static final int MIXED = 99;

	private int _globalConnectorStyle;
	private float _linkOffset = 10;

	public boolean supportsPreserveFixedLinks() {
		return true;
	}

	public int getGlobalConnectorStyle() {
		return _globalConnectorStyle;
	}

	public void setGlobalConnectorStyle(int style) {
		if (_globalConnectorStyle != style) {
			_globalConnectorStyle = style;
			parameterChanged();
		}
	}

	public int getConnectorStyle(Object node) {
		return intParam(node, "connectorStyle", 0);
	}

	public void setConnectorStyle(Object node, int style) {
		setIntParam(node, "connectorStyle", style, 0);
	}

	/** Distance between neighbour connection points and length of the first and last segments. */
	public float getLinkOffset() {
		return _linkOffset;
	}

	public void setLinkOffset(float offset) {
		if (_linkOffset != offset) {
			_linkOffset = offset;
			parameterChanged();
		}
	}

	int connectorStyleOf(Object node) {
		return _globalConnectorStyle == MIXED ? getConnectorStyle(node) : _globalConnectorStyle;
	}

	protected boolean isEmptyGraph() {
		return getGraphModel().getLinksCount() == 0;
	}

	/** Routes the links of its graph as a link layout in short links mode would. */
	protected void layout(boolean redraw) {
		IlvLinkLayout router = new IlvLinkLayout();
		router.getShortLinkLayout().copyParameters(this);
		router.attach(getGraphModel());
		try {
			router.route(redraw);
		} finally {
			router.detach();
		}
	}
}
