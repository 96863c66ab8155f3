/* Stand-in for the graph layout library's base layout: attachment to a graph model, generic
   parameters (auto-layout, fixed nodes and links, layout region, connected components, link
   connection boxes and clipping), per-node and per-link parameters, events and the layout run
   with its report. Subclasses place nodes or route links by a plain rule in layout(). */
package ilog.views.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public abstract class IlvGraphLayout {
	private IlvGraphModel _model;
	private boolean _autoLayout;
	private IlvAutoLayoutHandler _autoLayoutHandler;
	private boolean _preserveFixedNodes;
	private boolean _preserveFixedLinks;
	private boolean _fitToView;
	private IlvRect _regionRect;
	private IlvManagerView _regionView;
	private boolean _ccEnabled;
	private IlvGraphLayout _ccLayout;
	private IlvGraphLayoutReport _ccReport;
	private IlvLinkConnectionBoxInterface _connectionBoxInterface;
	private IlvLinkClipInterface _clipInterface;
	private boolean _parametersUpToDate;
	private int _lastChangeCount = -1;
	private Vector _layoutListeners = new Vector();
	private Vector _parameterListeners = new Vector();
	private Hashtable _properties = new Hashtable();
	private IlvGraphLayoutReport _report;
	private Map _objectParameters = new WeakHashMap();

	// ---- attachment

	public void attach(IlvGraphModel model) {
		if (_model == model)
			return;
		detach();
		_model = model;
		if (model != null)
			model.addLayout(this);
		_lastChangeCount = -1;
	}

	public void detach() {
		if (_model != null)
			_model.removeLayout(this);
		_model = null;
	}

	public IlvGraphModel getGraphModel() {
		return _model;
	}

	public IlvGrapher getGrapher() {
		return _model == null ? null : _model.getGrapher();
	}

	// ---- copies

	/** A new layout of the same class with the same parameters. */
	public IlvGraphLayout copy() {
		try {
			IlvGraphLayout layout = (IlvGraphLayout) getClass().getDeclaredConstructor().newInstance();
			layout.copyParameters(this);
			return layout;
		} catch (ReflectiveOperationException e) {
			throw new IlvGraphLayoutException("Cannot copy " + getClass().getName() + ": " + e);
		}
	}

	/** Copies the global parameters of a layout of the same class. */
	public void copyParameters(IlvGraphLayout source) {
		if (source == null || source == this || source.getClass() != getClass())
			return;
		LayoutParameterCodec.applyGlobalParameters(this, LayoutParameterCodec.globalParameters(source, true));
		_regionView = source._regionView;
		_regionRect = source._regionRect == null ? null : new IlvRect(source._regionRect);
		_connectionBoxInterface = source._connectionBoxInterface;
		_clipInterface = source._clipInterface;
		parameterChanged();
	}

	// ---- generic parameters

	public boolean isAutoLayout() {
		return _autoLayout;
	}

	public void setAutoLayout(boolean autoLayout) {
		if (_autoLayout != autoLayout) {
			_autoLayout = autoLayout;
			parameterChanged();
		}
	}

	public IlvAutoLayoutHandler getAutoLayoutHandler() {
		return _autoLayoutHandler;
	}

	public void setAutoLayoutHandler(IlvAutoLayoutHandler handler) {
		_autoLayoutHandler = handler;
	}

	public boolean supportsPreserveFixedNodes() {
		return false;
	}

	public boolean isPreserveFixedNodes() {
		return _preserveFixedNodes;
	}

	public void setPreserveFixedNodes(boolean preserve) {
		if (_preserveFixedNodes != preserve) {
			_preserveFixedNodes = preserve;
			parameterChanged();
		}
	}

	public boolean supportsPreserveFixedLinks() {
		return false;
	}

	public boolean isPreserveFixedLinks() {
		return _preserveFixedLinks;
	}

	public void setPreserveFixedLinks(boolean preserve) {
		if (_preserveFixedLinks != preserve) {
			_preserveFixedLinks = preserve;
			parameterChanged();
		}
	}

	public void setFixed(Object nodeOrLink, boolean fixed) {
		setObjectParameter(nodeOrLink, "fixed", fixed ? Boolean.TRUE : null);
	}

	public boolean isFixed(Object nodeOrLink) {
		return getObjectParameter(nodeOrLink, "fixed") != null;
	}

	public boolean supportsLayoutRegion() {
		return false;
	}

	public boolean isFitToView() {
		return _fitToView;
	}

	public void setFitToView(boolean fit) {
		if (_fitToView != fit) {
			_fitToView = fit;
			parameterChanged();
		}
	}

	public void setLayoutRegion(IlvRect rect) {
		_regionRect = rect == null ? null : new IlvRect(rect.x, rect.y, rect.width, rect.height);
		_regionView = null;
		parameterChanged();
	}

	public void setLayoutRegion(IlvManagerView view) {
		if (_regionView == view && _regionRect == null)
			return;
		_regionView = view;
		_regionRect = null;
		parameterChanged();
	}

	/** The region given with setLayoutRegion(IlvRect), or null. */
	public IlvRect getSpecLayoutRegion() {
		return _regionRect == null ? null : new IlvRect(_regionRect.x, _regionRect.y, _regionRect.width,
				_regionRect.height);
	}

	/** The view given with setLayoutRegion(IlvManagerView), or null. */
	public IlvManagerView getSpecLayoutRegionView() {
		return _regionView;
	}

	/** The region the layout uses: the given rectangle, else the visible area of the given view or
	    of the reference view of the grapher, else 0,0,1000,1000. */
	public IlvRect getCalcLayoutRegion() {
		if (_regionRect != null)
			return getSpecLayoutRegion();
		IlvManagerView view = _regionView;
		if (view == null && _model instanceof IlvGrapherAdapter)
			view = ((IlvGrapherAdapter) _model).getReferenceView();
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			IlvTransformer t = view.getTransformer();
			IlvPoint p1 = new IlvPoint(0, 0);
			IlvPoint p2 = new IlvPoint(view.getWidth(), view.getHeight());
			if (t != null) {
				t.inverse(p1);
				t.inverse(p2);
			}
			return new IlvRect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x),
					Math.abs(p2.y - p1.y));
		}
		return new IlvRect(0, 0, 1000, 1000);
	}

	public boolean supportsLayoutOfConnectedComponents() {
		return false;
	}

	public boolean isLayoutOfConnectedComponentsEnabled() {
		return _ccEnabled;
	}

	public void setLayoutOfConnectedComponentsEnabled(boolean enabled) {
		if (_ccEnabled != enabled) {
			_ccEnabled = enabled;
			parameterChanged();
		}
	}

	/** The layout that places the connected components side by side (a grid layout). */
	public IlvGraphLayout getLayoutOfConnectedComponents() {
		if (_ccLayout == null && supportsLayoutOfConnectedComponents())
			_ccLayout = new ilog.views.graphlayout.grid.IlvGridLayout();
		return _ccLayout;
	}

	public IlvGraphLayoutReport getLayoutOfConnectedComponentsReport() {
		return _ccReport;
	}

	public boolean supportsLinkConnectionBox() {
		return false;
	}

	public IlvLinkConnectionBoxInterface getLinkConnectionBoxInterface() {
		return _connectionBoxInterface;
	}

	public void setLinkConnectionBoxInterface(IlvLinkConnectionBoxInterface connectionBoxInterface) {
		if (_connectionBoxInterface != connectionBoxInterface) {
			_connectionBoxInterface = connectionBoxInterface;
			parameterChanged();
		}
	}

	public boolean supportsLinkClipping() {
		return false;
	}

	public IlvLinkClipInterface getLinkClipInterface() {
		return _clipInterface;
	}

	public void setLinkClipInterface(IlvLinkClipInterface clipInterface) {
		if (_clipInterface != clipInterface) {
			_clipInterface = clipInterface;
			parameterChanged();
		}
	}

	// ---- free properties

	public Object getProperty(String key) {
		return _properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null)
			_properties.remove(key);
		else
			_properties.put(key, value);
	}

	// ---- per-node and per-link parameters

	protected void setObjectParameter(Object object, String key, Object value) {
		if (object == null)
			return;
		Map params = (Map) _objectParameters.get(object);
		Object old = params == null ? null : params.get(key);
		if (old == value || (old != null && old.equals(value)))
			return;
		if (value == null) {
			params.remove(key);
			if (params.isEmpty())
				_objectParameters.remove(object);
		} else {
			if (params == null) {
				params = new HashMap();
				_objectParameters.put(object, params);
			}
			params.put(key, value);
		}
		parameterChanged();
	}

	protected int intParam(Object o, String key, int def) {
		Integer v = (Integer) getObjectParameter(o, key);
		return v == null ? def : v.intValue();
	}

	protected void setIntParam(Object o, String key, int value, int def) {
		setObjectParameter(o, key, value == def ? null : Integer.valueOf(value));
	}

	protected Object getObjectParameter(Object object, String key) {
		if (object == null)
			return null;
		Map params = (Map) _objectParameters.get(object);
		return params == null ? null : params.get(key);
	}

	/** The nodes or links of the graph model having a value for the parameter. */
	protected Vector getObjectsWithParameter(String key) {
		Vector v = new Vector();
		for (Iterator it = _objectParameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object o = e.getKey();
			if (((Map) e.getValue()).containsKey(key)
					&& (_model == null || _model.isNode(o) || _model.isLink(o)))
				v.addElement(o);
		}
		return v;
	}

	Map getObjectParameterTable() {
		return _objectParameters;
	}

	// ---- events

	public void addGraphLayoutEventListener(GraphLayoutEventListener listener) {
		if (!_layoutListeners.contains(listener))
			_layoutListeners.addElement(listener);
	}

	public void removeGraphLayoutEventListener(GraphLayoutEventListener listener) {
		_layoutListeners.removeElement(listener);
	}

	public void addGraphLayoutParameterEventListener(GraphLayoutParameterEventListener listener) {
		if (!_parameterListeners.contains(listener))
			_parameterListeners.addElement(listener);
	}

	public void removeGraphLayoutParameterEventListener(GraphLayoutParameterEventListener listener) {
		_parameterListeners.removeElement(listener);
	}

	/** Marks the parameters as changed (false) or as used by the last run (true), and tells the
	    parameter listeners. */
	public void setParametersUpToDate(boolean upToDate) {
		_parametersUpToDate = upToDate;
		Object[] listeners = _parameterListeners.toArray();
		GraphLayoutParameterEvent event = new GraphLayoutParameterEvent(this, upToDate);
		for (int i = 0; i < listeners.length; i++)
			((GraphLayoutParameterEventListener) listeners[i]).parametersUpToDate(event);
	}

	protected void parameterChanged() {
		setParametersUpToDate(false);
	}

	protected void fireGraphLayoutEvent(boolean finished) {
		Object[] listeners = _layoutListeners.toArray();
		GraphLayoutEvent event = new GraphLayoutEvent(this, _report, finished);
		for (int i = 0; i < listeners.length; i++)
			((GraphLayoutEventListener) listeners[i]).layoutStepPerformed(event);
	}

	/** Reports progress during a run. */
	protected void layoutStepPerformed(int percentage) {
		if (_report != null)
			_report.setPercentageComplete(percentage);
		fireGraphLayoutEvent(false);
	}

	// ---- auto-layout

	void autoLayoutRequested(Vector changes) {
		if (_autoLayoutHandler != null) {
			_autoLayoutHandler.performAutoLayout(this, changes);
			return;
		}
		try {
			performLayout(false, true);
		} catch (RuntimeException e) {
			System.err.println("Auto-layout of " + getClass().getName() + " failed: " + e);
		}
	}

	// ---- the run

	public IlvGraphLayoutReport getLayoutReport() {
		return _report;
	}

	protected void setReport(IlvGraphLayoutReport report) {
		_report = report;
	}

	protected IlvGraphLayoutReport createLayoutReport() {
		return new IlvGraphLayoutReport();
	}

	public IlvGraphLayoutReport performLayout() throws IlvGraphLayoutException {
		return performLayout(false, true);
	}

	/** Runs the layout; without force nothing is done when neither the graph nor the parameters
	    changed since the last run. */
	public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) throws IlvGraphLayoutException {
		IlvGraphModel model = _model;
		if (model == null)
			throw new IlvGraphLayoutException("The layout " + getClass().getName() + " is not attached to a graph");
		IlvGraphLayoutReport report = createLayoutReport();
		_report = report;
		_ccReport = null;
		long start = System.currentTimeMillis();
		if (!force && _parametersUpToDate && _lastChangeCount == model.getChangeCount()) {
			report.setCode(IlvGraphLayoutReport.NOT_NEEDED);
			report.setPercentageComplete(100);
			fireGraphLayoutEvent(true);
			return report;
		}
		if (isEmptyGraph()) {
			report.setCode(IlvGraphLayoutReport.EMPTY_GRAPH);
			report.setPercentageComplete(100);
			_lastChangeCount = model.getChangeCount();
			fireGraphLayoutEvent(true);
			return report;
		}
		checkAppropriateLinks();
		model.layoutStarted();
		model.beforeLayout(redraw);
		try {
			report.setCode(IlvGraphLayoutReport.LAYOUT_STARTED);
			fireGraphLayoutEvent(false);
			layout(redraw);
			if (supportsLayoutOfConnectedComponents() && isLayoutOfConnectedComponentsEnabled())
				placeConnectedComponents(redraw);
			report.setCode(IlvGraphLayoutReport.LAYOUT_DONE);
		} catch (RuntimeException e) {
			report.setCode(IlvGraphLayoutReport.EXCEPTION);
			throw e;
		} finally {
			model.afterLayout(redraw);
			model.layoutFinished();
			report.setLayoutTime(System.currentTimeMillis() - start);
		}
		report.setPercentageComplete(100);
		_lastChangeCount = model.getChangeCount();
		setParametersUpToDate(true);
		fireGraphLayoutEvent(true);
		return report;
	}

	/** Places the nodes or routes the links of the attached graph model. */
	protected abstract void layout(boolean redraw) throws IlvGraphLayoutException;

	protected boolean isEmptyGraph() {
		return _model.getNodesCount() == 0;
	}

	// ---- link checks

	/** Whether the layout gives links intermediate points. */
	protected boolean needsReshapeableLinks() {
		return false;
	}

	/** Whether the layout chooses where links connect to nodes. */
	protected boolean needsConnectionPoints() {
		return false;
	}

	/** Whether the layout must place link ends freely on this node (it needs a free connector). */
	protected boolean requiresFreeConnectionPoints(Object node) {
		return false;
	}

	/** The links the layout shapes, checked by checkAppropriateLinks. */
	protected Vector getLinksToCheck() {
		return links();
	}

	/** Throws the chain of the problems found on the links this layout shapes and on their end
	    nodes, when the model checks them. */
	public void checkAppropriateLinks() throws IlvInappropriateLinkException {
		IlvGraphModel model = _model;
		if (model == null)
			return;
		boolean checkLinks = model.isLinkCheckEnabled() && needsReshapeableLinks();
		boolean checkEnds = model.isConnectionPointCheckEnabled() && needsConnectionPoints();
		if (!checkLinks && !checkEnds)
			return;
		Vector problems = new Vector();
		Vector links = getLinksToCheck();
		java.util.LinkedHashSet ends = new java.util.LinkedHashSet();
		for (int i = 0; i < links.size(); i++) {
			Object link = links.elementAt(i);
			if (!isLinkMovable(link))
				continue;
			ends.add(model.getFrom(link));
			ends.add(model.getTo(link));
			if (checkLinks && !model.isLinkReshapeable(link))
				problems.addElement(new IlvInappropriateLinkException("The link " + link
						+ " cannot hold intermediate points", model, link,
						IlvInappropriateLinkException.LINK_WITHOUT_BENDS));
		}
		if (checkEnds)
			for (Iterator it = ends.iterator(); it.hasNext();) {
				Object node = it.next();
				if (node == null || (model.acceptsConnectionPoints(node)
						&& (!requiresFreeConnectionPoints(node) || model.hasFreeConnectionPoints(node))))
					continue;
				problems.addElement(new IlvInappropriateLinkException("The link connector of " + node
						+ " does not take free connection points", model, node,
						IlvInappropriateLinkException.CONNECTOR));
			}
		if (problems.isEmpty())
			return;
		for (int i = 0; i < problems.size() - 1; i++)
			((IlvGraphLayoutException) problems.elementAt(i))
					.setNext((IlvGraphLayoutException) problems.elementAt(i + 1));
		throw (IlvInappropriateLinkException) problems.firstElement();
	}

	// ---- helpers for subclasses

	protected boolean isNodeMovable(Object node) {
		return !(_preserveFixedNodes && isFixed(node));
	}

	protected boolean isLinkMovable(Object link) {
		return !(_preserveFixedLinks && isFixed(link));
	}

	/** Moves the top-left corner of a node unless it is a preserved fixed node. */
	protected void moveNode(Object node, float x, float y, boolean redraw) {
		if (isNodeMovable(node))
			_model.moveNode(node, x, y, redraw);
	}

	protected void moveNodeCenter(Object node, float cx, float cy, boolean redraw) {
		IlvRect r = _model.boundingBox(node);
		moveNode(node, cx - r.width / 2, cy - r.height / 2, redraw);
	}

	protected static IlvPoint center(IlvRect r) {
		return new IlvPoint(r.x + r.width / 2, r.y + r.height / 2);
	}

	/** The box on which links of a node connect. */
	protected IlvRect getConnectionBox(Object node) {
		if (_connectionBoxInterface != null && supportsLinkConnectionBox()) {
			IlvRect r = _connectionBoxInterface.getBox(_model, node);
			if (r != null)
				return r;
		}
		return _model.boundingBox(node);
	}

	/** The point where the ray from the center of the node's connection box toward a point leaves
	    the box, shifted by the tangential offset of that side and clipped by the clip interface. */
	protected IlvPoint getConnectionPoint(Object node, Object link, IlvPoint toward, boolean origin) {
		IlvRect box = getConnectionBox(node);
		IlvPoint c = center(box);
		float dx = toward.x - c.x, dy = toward.y - c.y;
		IlvPoint p;
		int side;
		if (dx == 0 && dy == 0) {
			p = new IlvPoint(c.x, c.y);
			side = 0;
		} else {
			float tx = dx == 0 ? Float.MAX_VALUE : Math.abs(box.width / 2 / dx);
			float ty = dy == 0 ? Float.MAX_VALUE : Math.abs(box.height / 2 / dy);
			float t = Math.min(tx, ty);
			p = new IlvPoint(c.x + dx * t, c.y + dy * t);
			if (tx <= ty)
				side = dx < 0 ? 1 : 2;
			else
				side = dy < 0 ? 4 : 8;
		}
		return finishConnectionPoint(node, link, box, p, side, toward, origin);
	}

	/** Applies the tangential offset of a side (1 left, 2 right, 4 top, 8 bottom) and clipping to a
	    point on the connection box. */
	protected IlvPoint finishConnectionPoint(Object node, Object link, IlvRect box, IlvPoint p, int side,
			IlvPoint toward, boolean origin) {
		if (side != 0 && _connectionBoxInterface != null && supportsLinkConnectionBox()) {
			float offset = _connectionBoxInterface.getTangentialOffset(_model, node, side);
			if (side == 1 || side == 2)
				p.y = Math.max(box.y, Math.min(box.y + box.height, p.y + offset));
			else
				p.x = Math.max(box.x, Math.min(box.x + box.width, p.x + offset));
		}
		if (_clipInterface != null && supportsLinkClipping()) {
			IlvPoint clipped = _clipInterface.getConnectionPoint(_model, node, box, link, p, toward, origin);
			if (clipped != null)
				p = clipped;
		}
		return p;
	}

	/** Gives a link intermediate points, with end points computed from the connection boxes
	    toward the first and last bends. */
	protected void setLinkShape(Object link, IlvPoint[] bends, boolean redraw) {
		if (!isLinkMovable(link))
			return;
		Object from = _model.getFrom(link);
		Object to = _model.getTo(link);
		IlvPoint towardFrom = bends.length > 0 ? bends[0] : center(getConnectionBox(to));
		IlvPoint towardTo = bends.length > 0 ? bends[bends.length - 1] : center(getConnectionBox(from));
		IlvPoint p1 = getConnectionPoint(from, link, towardFrom, true);
		IlvPoint p2 = getConnectionPoint(to, link, towardTo, false);
		_model.reshapeLink(link, p1, bends, p2, redraw);
	}

	/** Removes the intermediate points of the movable links; end points are computed only when a
	    connection box or clip interface is in use. */
	protected void straightenLinks(boolean redraw) {
		boolean ends = (_connectionBoxInterface != null && supportsLinkConnectionBox())
				|| (_clipInterface != null && supportsLinkClipping());
		for (Enumeration e = _model.getLinks(); e.hasMoreElements();) {
			Object link = e.nextElement();
			if (!isLinkMovable(link))
				continue;
			if (ends)
				setLinkShape(link, new IlvPoint[0], redraw);
			else
				_model.reshapeLink(link, null, new IlvPoint[0], null, redraw);
		}
	}

	/** The nodes of the model in a vector. */
	protected Vector nodes() {
		Vector v = new Vector();
		for (Enumeration e = _model.getNodes(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return v;
	}

	protected Vector links() {
		Vector v = new Vector();
		for (Enumeration e = _model.getLinks(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return v;
	}

	/** The connected components of the model, each a vector of nodes. */
	protected Vector connectedComponents() {
		Vector result = new Vector();
		Vector all = nodes();
		java.util.HashSet seen = new java.util.HashSet();
		for (int i = 0; i < all.size(); i++) {
			Object start = all.elementAt(i);
			if (seen.contains(start))
				continue;
			Vector comp = new Vector();
			Vector stack = new Vector();
			stack.addElement(start);
			seen.add(start);
			while (!stack.isEmpty()) {
				Object n = stack.remove(stack.size() - 1);
				comp.addElement(n);
				for (Enumeration e = _model.getLinks(n); e.hasMoreElements();) {
					Object other = _model.getOpposite(e.nextElement(), n);
					if (other != null && _model.isNode(other) && seen.add(other))
						stack.addElement(other);
				}
			}
			result.addElement(comp);
		}
		return result;
	}

	/** Places the connected components in rows, left to right, within the region of the layout of
	    connected components; components holding a preserved fixed node stay in place. */
	private void placeConnectedComponents(boolean redraw) {
		Vector comps = connectedComponents();
		if (comps.size() <= 1)
			return;
		long start = System.currentTimeMillis();
		IlvGraphLayout cc = getLayoutOfConnectedComponents();
		IlvRect region = cc.getSpecLayoutRegion() != null ? cc.getSpecLayoutRegion() : getCalcLayoutRegion();
		float gap = 20;
		float x = region.x, y = region.y, rowHeight = 0;
		for (int i = 0; i < comps.size(); i++) {
			Vector comp = (Vector) comps.elementAt(i);
			boolean fixed = false;
			IlvRect box = null;
			for (int j = 0; j < comp.size(); j++) {
				Object n = comp.elementAt(j);
				if (!isNodeMovable(n))
					fixed = true;
				IlvRect r = _model.boundingBox(n);
				if (box == null)
					box = r;
				else
					box.add(r);
			}
			if (fixed || box == null)
				continue;
			if (x > region.x && x + box.width > region.x + region.width) {
				x = region.x;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			translateNodes(comp, x - box.x, y - box.y, redraw);
			x += box.width + gap;
			rowHeight = Math.max(rowHeight, box.height);
		}
		_ccReport = new IlvGraphLayoutReport();
		_ccReport.setCode(IlvGraphLayoutReport.LAYOUT_DONE);
		_ccReport.setPercentageComplete(100);
		_ccReport.setLayoutTime(System.currentTimeMillis() - start);
	}

	/** Moves nodes and the intermediate points of the links between them. */
	protected void translateNodes(Vector nodes, float dx, float dy, boolean redraw) {
		if (dx == 0 && dy == 0)
			return;
		java.util.HashSet set = new java.util.HashSet(nodes);
		java.util.HashSet done = new java.util.HashSet();
		for (int i = 0; i < nodes.size(); i++) {
			Object n = nodes.elementAt(i);
			for (Enumeration e = _model.getLinks(n); e.hasMoreElements();) {
				Object link = e.nextElement();
				if (!done.add(link) || !set.contains(_model.getOpposite(link, n)))
					continue;
				IlvPoint[] pts = _model.getLinkPoints(link);
				if (pts == null || pts.length <= 2)
					continue;
				IlvPoint[] bends = new IlvPoint[pts.length - 2];
				for (int k = 0; k < bends.length; k++)
					bends[k] = new IlvPoint(pts[k + 1].x + dx, pts[k + 1].y + dy);
				IlvPoint p1 = new IlvPoint(pts[0].x + dx, pts[0].y + dy);
				IlvPoint p2 = new IlvPoint(pts[pts.length - 1].x + dx, pts[pts.length - 1].y + dy);
				_model.reshapeLink(link, p1, bends, p2, redraw);
			}
		}
		for (int i = 0; i < nodes.size(); i++) {
			Object n = nodes.elementAt(i);
			IlvRect r = _model.boundingBox(n);
			_model.moveNode(n, r.x + dx, r.y + dy, redraw);
		}
	}
}
