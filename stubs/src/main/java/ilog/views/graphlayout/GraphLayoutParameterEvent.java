/* Stand-in for the graph layout library's parameter event: sent when a layout's parameters change
   (not up to date) or when a layout run makes them up to date again. */
package ilog.views.graphlayout;

import java.util.EventObject;

public class GraphLayoutParameterEvent extends EventObject {
	private boolean _upToDate;

	public GraphLayoutParameterEvent(IlvGraphLayout layout, boolean parametersUpToDate) {
		super(layout);
		_upToDate = parametersUpToDate;
	}

	public IlvGraphLayout getGraphLayout() {
		return (IlvGraphLayout) getSource();
	}

	public boolean isParametersUpToDate() {
		return _upToDate;
	}
}
