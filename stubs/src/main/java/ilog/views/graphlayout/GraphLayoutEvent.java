/* Stand-in for the graph layout library's layout event: sent by a layout when it starts, at each
   step and when it ends, carrying its report. */
package ilog.views.graphlayout;

import java.util.EventObject;

public class GraphLayoutEvent extends EventObject {
	private IlvGraphLayoutReport _report;
	private boolean _finished;

	public GraphLayoutEvent(IlvGraphLayout layout, IlvGraphLayoutReport report, boolean finished) {
		super(layout);
		_report = report;
		_finished = finished;
	}

	public IlvGraphLayout getGraphLayout() {
		return (IlvGraphLayout) getSource();
	}

	public IlvGraphLayoutReport getLayoutReport() {
		return _report;
	}

	public boolean isLayoutFinished() {
		return _finished;
	}
}
