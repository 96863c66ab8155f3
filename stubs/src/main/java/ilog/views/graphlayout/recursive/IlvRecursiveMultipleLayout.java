/* Stand-in for the graph layout library's recursive layout: one layout (usually a multiple layout)
   per grapher of a nesting, run from the innermost graphers up to the root. The slot of the root
   grapher is reached with null or with the root grapher itself. */
package ilog.views.graphlayout.recursive;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvPoint;
import ilog.views.graphlayout.GraphLayoutEventListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvInappropriateLinkException;
import ilog.views.graphlayout.labellayout.LabelLayoutEventListener;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps one layout per grapher in an identity map, where null and the root grapher share one
 * private key. performLayout walks the graphers depth-first, so nested graphers come before the
 * grapher that holds them, and it visits only those that have a layout. Each layout runs on the
 * model returned for its grapher. For a nested grapher with a correction set, the barycenter
 * measured before the run is passed to the correction after a LAYOUT_DONE. The model's
 * layoutStarted and layoutFinished bracket all the runs. Report codes are merged as in the
 * multiple layout, and sub-listeners are attached only during each run.
 */
public class IlvRecursiveMultipleLayout extends IlvGraphLayout {
	private static final Object ROOT = new Object();

	private Map _layouts = new IdentityHashMap();
	private IlvSubgraphCorrectionInterface _correction;
	private Vector _subListeners = new Vector();
	private Vector _subLabelListeners = new Vector();

	private Object key(Object subgraph) {
		if (subgraph == null)
			return ROOT;
		IlvGraphModel model = getGraphModel();
		if (model != null && subgraph == model.getGrapher())
			return ROOT;
		return subgraph;
	}

	private IlvGraphModel modelOf(Object key) {
		IlvGraphModel model = getGraphModel();
		if (model == null)
			return null;
		return key == ROOT ? model : model.getGraphModel(key);
	}

	public void attach(IlvGraphModel model) {
		super.attach(model);
		for (Iterator it = _layouts.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			IlvGraphModel m = modelOf(e.getKey());
			if (m != null)
				((IlvGraphLayout) e.getValue()).attach(m);
		}
	}

	public void detach() {
		for (Iterator it = _layouts.values().iterator(); it.hasNext();)
			((IlvGraphLayout) it.next()).detach();
		super.detach();
	}

	/** Sets the layout of a grapher (null for the root). With traverse, the nested graphers get
	    copies of it; with detachPrevious, the layouts replaced are detached. */
	public void setLayout(Object subgraph, IlvGraphLayout layout, boolean traverse, boolean detachPrevious) {
		Object key = key(subgraph);
		IlvGraphLayout previous = (IlvGraphLayout) (layout == null ? _layouts.remove(key) : _layouts.put(key, layout));
		if (detachPrevious && previous != null && previous != layout)
			previous.detach();
		if (layout != null) {
			IlvGraphModel m = modelOf(key);
			if (m != null && layout.getGraphModel() != m)
				layout.attach(m);
		}
		if (traverse) {
			IlvGrapher grapher = key == ROOT ? getGrapher() : (IlvGrapher) subgraph;
			if (grapher != null)
				for (IlvGraphicEnumeration e = grapher.getManagers(); e.hasMoreElements();) {
					IlvGraphic g = e.nextElement();
					if (g instanceof IlvGrapher)
						setLayout(g, layout == null ? null : layout.copy(), true, detachPrevious);
				}
		}
	}

	public IlvGraphLayout getLayout(Object subgraph) {
		return (IlvGraphLayout) _layouts.get(key(subgraph));
	}

	public IlvGraphLayout getFirstGraphLayout(Object subgraph) {
		IlvGraphLayout l = getLayout(subgraph);
		return l instanceof IlvMultipleLayout ? ((IlvMultipleLayout) l).getFirstGraphLayout() : l;
	}

	public IlvGraphLayout getSecondGraphLayout(Object subgraph) {
		IlvGraphLayout l = getLayout(subgraph);
		return l instanceof IlvMultipleLayout ? ((IlvMultipleLayout) l).getSecondGraphLayout() : null;
	}

	private Vector multipleLayouts() {
		Vector v = new Vector();
		for (Iterator it = _layouts.values().iterator(); it.hasNext();) {
			Object l = it.next();
			if (l instanceof IlvMultipleLayout)
				v.addElement(l);
		}
		return v;
	}

	public void setFirstGraphLayoutActive(boolean active) {
		Vector v = multipleLayouts();
		for (int i = 0; i < v.size(); i++)
			((IlvMultipleLayout) v.elementAt(i)).setFirstGraphLayoutActive(active);
	}

	public void setSecondGraphLayoutActive(boolean active) {
		Vector v = multipleLayouts();
		for (int i = 0; i < v.size(); i++)
			((IlvMultipleLayout) v.elementAt(i)).setSecondGraphLayoutActive(active);
	}

	public void setLabelLayoutActive(boolean active) {
		Vector v = multipleLayouts();
		for (int i = 0; i < v.size(); i++)
			((IlvMultipleLayout) v.elementAt(i)).setLabelLayoutActive(active);
	}

	public IlvSubgraphCorrectionInterface getSubgraphCorrectionInterface() {
		return _correction;
	}

	public void setSubgraphCorrectionInterface(IlvSubgraphCorrectionInterface correction) {
		_correction = correction;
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

	/** The graphers having a layout, innermost first. */
	private Vector order() {
		Vector v = new Vector();
		IlvGrapher root = getGrapher();
		if (root != null)
			collect(root, v);
		return v;
	}

	private void collect(IlvGrapher grapher, Vector v) {
		for (IlvGraphicEnumeration e = grapher.getManagers(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (g instanceof IlvGrapher)
				collect((IlvGrapher) g, v);
		}
		if (getLayout(grapher) != null)
			v.addElement(grapher);
	}

	public void checkAppropriateLinks() throws IlvInappropriateLinkException {
		IlvInappropriateLinkException first = null;
		Vector graphers = order();
		for (int i = 0; i < graphers.size(); i++) {
			try {
				getLayout(graphers.elementAt(i)).checkAppropriateLinks();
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

	private void addSubListeners(IlvGraphLayout l, boolean add) {
		if (l instanceof IlvMultipleLayout) {
			IlvMultipleLayout ml = (IlvMultipleLayout) l;
			for (int i = 0; i < _subListeners.size(); i++) {
				GraphLayoutEventListener x = (GraphLayoutEventListener) _subListeners.elementAt(i);
				if (add)
					ml.addSubLayoutEventListener(x);
				else
					ml.removeSubLayoutEventListener(x);
			}
			for (int i = 0; i < _subLabelListeners.size(); i++) {
				LabelLayoutEventListener x = (LabelLayoutEventListener) _subLabelListeners.elementAt(i);
				if (add)
					ml.addSubLabelLayoutEventListener(x);
				else
					ml.removeSubLabelLayoutEventListener(x);
			}
		} else {
			for (int i = 0; i < _subListeners.size(); i++) {
				GraphLayoutEventListener x = (GraphLayoutEventListener) _subListeners.elementAt(i);
				if (add)
					l.addGraphLayoutEventListener(x);
				else
					l.removeGraphLayoutEventListener(x);
			}
		}
	}

	/** Lays out every grapher having a layout, innermost first; nested graphers are then put back
	    in place by the subgraph correction. */
	public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) throws IlvGraphLayoutException {
		IlvGraphModel model = getGraphModel();
		if (model == null)
			throw new IlvGraphLayoutException("The recursive layout is not attached to a graph");
		IlvGraphLayoutReport report = createLayoutReport();
		setReport(report);
		long start = System.currentTimeMillis();
		report.setCode(IlvGraphLayoutReport.LAYOUT_STARTED);
		fireGraphLayoutEvent(false);
		Vector graphers = order();
		boolean laidOut = false, allEmpty = !graphers.isEmpty();
		model.layoutStarted();
		try {
			for (int i = 0; i < graphers.size(); i++) {
				IlvGrapher g = (IlvGrapher) graphers.elementAt(i);
				IlvGraphLayout l = getLayout(g);
				IlvGraphModel m = modelOf(key(g));
				if (m == null)
					continue;
				if (l.getGraphModel() != m)
					l.attach(m);
				boolean nested = key(g) != ROOT;
				IlvPoint before = nested && _correction != null ? IlvSubgraphCorrectionBarycenterFixed.Barycenter(m)
						: null;
				addSubListeners(l, true);
				int code;
				try {
					code = l.performLayout(force, redraw).getCode();
				} finally {
					addSubListeners(l, false);
				}
				if (code == IlvGraphLayoutReport.LAYOUT_DONE) {
					laidOut = true;
					if (before != null)
						_correction.correct(m, l instanceof IlvMultipleLayout
								? ((IlvMultipleLayout) l).getFirstGraphLayout() : l, before, redraw);
				}
				if (code != IlvGraphLayoutReport.EMPTY_GRAPH)
					allEmpty = false;
				layoutStepPerformed(100 * (i + 1) / graphers.size());
			}
		} catch (RuntimeException e) {
			report.setCode(IlvGraphLayoutReport.EXCEPTION);
			throw e;
		} finally {
			model.layoutFinished();
			report.setLayoutTime(System.currentTimeMillis() - start);
		}
		report.setCode(laidOut ? IlvGraphLayoutReport.LAYOUT_DONE
				: allEmpty ? IlvGraphLayoutReport.EMPTY_GRAPH : IlvGraphLayoutReport.NOT_NEEDED);
		report.setPercentageComplete(100);
		if (redraw && getGrapher() != null)
			getGrapher().reDraw();
		fireGraphLayoutEvent(true);
		return report;
	}

	protected void layout(boolean redraw) {
		performLayout(true, redraw);
	}
}
