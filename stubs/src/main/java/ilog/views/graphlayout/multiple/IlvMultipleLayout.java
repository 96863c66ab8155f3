/* Stand-in for the graph layout library's multiple layout: runs a graph layout, then a second
   layout (usually a link layout), then a label layout on the same graph; each part can be made
   inactive. Listeners given with addSubLayoutEventListener receive the events of the parts. */
package ilog.views.graphlayout.multiple;

import ilog.views.graphlayout.GraphLayoutEventListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvInappropriateLinkException;
import ilog.views.graphlayout.labellayout.IlvLabelLayout;
import ilog.views.graphlayout.labellayout.LabelLayoutEventListener;

import java.util.Vector;

/**
 * Runs up to three parts on one graph in a fixed order: the first graph layout, the second graph
 * layout, then the label layout, skipping any part that is null or inactive. attach and the two
 * graph-part setters attach those parts to the multiple layout's model, while the label layout is
 * never attached here. Sub-listeners are added to a part only for the length of its performLayout
 * call and are removed in a finally block. The report is LAYOUT_DONE if any part laid out,
 * EMPTY_GRAPH if every part that ran found an empty graph, and NOT_NEEDED otherwise, including
 * when no part ran. Link check failures of the active graph parts are chained through setNext, and
 * the first one is thrown.
 */
public class IlvMultipleLayout extends IlvGraphLayout {
	private IlvGraphLayout _first;
	private IlvGraphLayout _second;
	private IlvLabelLayout _label;
	private boolean _firstActive = true;
	private boolean _secondActive = true;
	private boolean _labelActive = true;
	private Vector _subListeners = new Vector();
	private Vector _subLabelListeners = new Vector();

	public IlvMultipleLayout() {
	}

	public IlvMultipleLayout(IlvGraphLayout first, IlvGraphLayout second, IlvLabelLayout label) {
		_first = first;
		_second = second;
		_label = label;
	}

	public void attach(IlvGraphModel model) {
		super.attach(model);
		attachParts();
	}

	/** Parts stay attached when the multiple layout is detached (they may serve elsewhere). */
	private void attachParts() {
		IlvGraphModel model = getGraphModel();
		if (model == null)
			return;
		if (_first != null && _first.getGraphModel() != model)
			_first.attach(model);
		if (_second != null && _second.getGraphModel() != model)
			_second.attach(model);
	}

	public IlvGraphLayout getFirstGraphLayout() {
		return _first;
	}

	public void setFirstGraphLayout(IlvGraphLayout layout) {
		_first = layout;
		attachParts();
		parameterChanged();
	}

	public IlvGraphLayout getSecondGraphLayout() {
		return _second;
	}

	public void setSecondGraphLayout(IlvGraphLayout layout) {
		_second = layout;
		attachParts();
		parameterChanged();
	}

	public IlvLabelLayout getLabelLayout() {
		return _label;
	}

	public void setLabelLayout(IlvLabelLayout layout) {
		_label = layout;
		parameterChanged();
	}

	public boolean isFirstGraphLayoutActive() {
		return _firstActive;
	}

	public void setFirstGraphLayoutActive(boolean active) {
		_firstActive = active;
	}

	public boolean isSecondGraphLayoutActive() {
		return _secondActive;
	}

	public void setSecondGraphLayoutActive(boolean active) {
		_secondActive = active;
	}

	public boolean isLabelLayoutActive() {
		return _labelActive;
	}

	public void setLabelLayoutActive(boolean active) {
		_labelActive = active;
	}

	/** A multiple layout made of copies of the graph layout parts (the label layout is shared). */
	public IlvGraphLayout copy() {
		IlvMultipleLayout m = new IlvMultipleLayout(_first == null ? null : _first.copy(),
				_second == null ? null : _second.copy(), _label);
		m._firstActive = _firstActive;
		m._secondActive = _secondActive;
		m._labelActive = _labelActive;
		return m;
	}

	/** Copies the parameters of the parts of another multiple layout into parts of the same class. */
	public void copyParameters(IlvMultipleLayout source) {
		if (source == null || source == this)
			return;
		if (_first != null && source._first != null && _first != source._first)
			_first.copyParameters(source._first);
		if (_second != null && source._second != null && _second != source._second)
			_second.copyParameters(source._second);
	}

	public void addSubLayoutEventListener(GraphLayoutEventListener listener) {
		if (!_subListeners.contains(listener))
			_subListeners.addElement(listener);
	}

	public void removeSubLayoutEventListener(GraphLayoutEventListener listener) {
		_subListeners.removeElement(listener);
	}

	public void addSubLabelLayoutEventListener(LabelLayoutEventListener listener) {
		if (!_subLabelListeners.contains(listener))
			_subLabelListeners.addElement(listener);
	}

	public void removeSubLabelLayoutEventListener(LabelLayoutEventListener listener) {
		_subLabelListeners.removeElement(listener);
	}

	public void checkAppropriateLinks() throws IlvInappropriateLinkException {
		IlvInappropriateLinkException first = null;
		attachParts();
		IlvGraphLayout[] parts = { _firstActive ? _first : null, _secondActive ? _second : null };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null)
				continue;
			try {
				parts[i].checkAppropriateLinks();
			} catch (IlvInappropriateLinkException e) {
				if (first == null)
					first = e;
				else {
					IlvGraphLayoutException last = first;
					while (last.getNext() != null)
						last = last.getNext();
					last.setNext(e);
				}
			}
		}
		if (first != null)
			throw first;
	}

	private int runPart(IlvGraphLayout part, boolean force, boolean redraw) {
		Object[] listeners = _subListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			part.addGraphLayoutEventListener((GraphLayoutEventListener) listeners[i]);
		try {
			return part.performLayout(force, redraw).getCode();
		} finally {
			for (int i = 0; i < listeners.length; i++)
				part.removeGraphLayoutEventListener((GraphLayoutEventListener) listeners[i]);
		}
	}

	private int runLabelPart(boolean force, boolean redraw) {
		Object[] listeners = _subLabelListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			_label.addLabelLayoutEventListener((LabelLayoutEventListener) listeners[i]);
		try {
			return _label.performLayout(force, redraw).getCode();
		} finally {
			for (int i = 0; i < listeners.length; i++)
				_label.removeLabelLayoutEventListener((LabelLayoutEventListener) listeners[i]);
		}
	}

	/** Runs the active parts in turn; the code is LAYOUT_DONE when a part did a layout. */
	public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) throws IlvGraphLayoutException {
		if (getGraphModel() == null)
			throw new IlvGraphLayoutException("The multiple layout is not attached to a graph");
		attachParts();
		IlvGraphLayoutReport report = createLayoutReport();
		setReport(report);
		long start = System.currentTimeMillis();
		report.setCode(IlvGraphLayoutReport.LAYOUT_STARTED);
		fireGraphLayoutEvent(false);
		int total = (_first != null && _firstActive ? 1 : 0) + (_second != null && _secondActive ? 1 : 0)
				+ (_label != null && _labelActive ? 1 : 0);
		int done = 0;
		boolean laidOut = false, allEmpty = true;
		try {
			int[] codes = new int[3];
			int n = 0;
			if (_first != null && _firstActive) {
				codes[n++] = runPart(_first, force, redraw);
				layoutStepPerformed(100 * ++done / Math.max(1, total));
			}
			if (_second != null && _secondActive) {
				codes[n++] = runPart(_second, force, redraw);
				layoutStepPerformed(100 * ++done / Math.max(1, total));
			}
			if (_label != null && _labelActive) {
				codes[n++] = runLabelPart(force, redraw);
				layoutStepPerformed(100 * ++done / Math.max(1, total));
			}
			for (int i = 0; i < n; i++) {
				if (codes[i] == IlvGraphLayoutReport.LAYOUT_DONE)
					laidOut = true;
				if (codes[i] != IlvGraphLayoutReport.EMPTY_GRAPH)
					allEmpty = false;
			}
			if (n == 0)
				allEmpty = false;
		} catch (RuntimeException e) {
			report.setCode(IlvGraphLayoutReport.EXCEPTION);
			throw e;
		} finally {
			report.setLayoutTime(System.currentTimeMillis() - start);
		}
		report.setCode(laidOut ? IlvGraphLayoutReport.LAYOUT_DONE
				: allEmpty ? IlvGraphLayoutReport.EMPTY_GRAPH : IlvGraphLayoutReport.NOT_NEEDED);
		report.setPercentageComplete(100);
		fireGraphLayoutEvent(true);
		return report;
	}

	protected void layout(boolean redraw) {
		performLayout(true, redraw);
	}
}
