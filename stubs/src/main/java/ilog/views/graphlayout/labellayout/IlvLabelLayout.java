/* Stand-in for the graph layout library's base label layout: attached to a labeling model, it
   places the labels in placeLabels() and reports its run to its listeners. */
package ilog.views.graphlayout.labellayout;

import java.util.Vector;

public abstract class IlvLabelLayout {
	private IlvLabelingModel _model;
	private Vector _listeners = new Vector();
	private IlvLabelLayoutReport _report;

	public void attach(IlvLabelingModel model) {
		_model = model;
	}

	public void detach() {
		_model = null;
	}

	public IlvLabelingModel getLabelingModel() {
		return _model;
	}

	public void addLabelLayoutEventListener(LabelLayoutEventListener listener) {
		if (!_listeners.contains(listener))
			_listeners.addElement(listener);
	}

	public void removeLabelLayoutEventListener(LabelLayoutEventListener listener) {
		_listeners.removeElement(listener);
	}

	public IlvLabelLayoutReport getLayoutReport() {
		return _report;
	}

	private void fire(boolean finished) {
		Object[] l = _listeners.toArray();
		LabelLayoutEvent event = new LabelLayoutEvent(this, _report, finished);
		for (int i = 0; i < l.length; i++)
			((LabelLayoutEventListener) l[i]).layoutStepPerformed(event);
	}

	/**
	 * force is ignored here: this stub always lays out when there are labels and never reports
	 * NOT_NEEDED, unlike the library, which skips an unneeded layout unless forced.
	 */
	public IlvLabelLayoutReport performLayout(boolean force, boolean redraw) {
		_report = new IlvLabelLayoutReport();
		long start = System.currentTimeMillis();
		if (_model == null || _model.getLabelsCount() == 0) {
			_report.setCode(IlvLabelLayoutReport.NO_LABELS);
		} else {
			fire(false);
			placeLabels(redraw);
			_report.setCode(IlvLabelLayoutReport.LAYOUT_DONE);
		}
		_report.setLayoutTime(System.currentTimeMillis() - start);
		fire(true);
		return _report;
	}

	protected abstract void placeLabels(boolean redraw);
}
