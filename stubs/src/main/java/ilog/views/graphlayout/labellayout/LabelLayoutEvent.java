/* Stand-in for the graph layout library's label layout event, carrying the report. */
package ilog.views.graphlayout.labellayout;

import java.util.EventObject;

public class LabelLayoutEvent extends EventObject {
	private IlvLabelLayoutReport _report;
	private boolean _finished;

	public LabelLayoutEvent(IlvLabelLayout layout, IlvLabelLayoutReport report, boolean finished) {
		super(layout);
		_report = report;
		_finished = finished;
	}

	public IlvLabelLayoutReport getLayoutReport() {
		return _report;
	}

	public boolean isLayoutFinished() {
		return _finished;
	}
}
