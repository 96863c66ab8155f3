/* Stand-in for the graph layout library's graphic filter: tells a grapher adapter which objects of
   the grapher take part in the layout. One filter may serve several adapters; getGrapherAdapter
   gives the adapter asking at the time of the call. */
package ilog.views.graphlayout;

import ilog.views.IlvGraphic;

public class IlvLayoutGraphicFilter {
	private IlvGrapherAdapter _adapter;

	public boolean accept(IlvGraphic graphic) {
		return true;
	}

	public IlvGrapherAdapter getGrapherAdapter() {
		return _adapter;
	}

	void setGrapherAdapter(IlvGrapherAdapter adapter) {
		_adapter = adapter;
	}
}
