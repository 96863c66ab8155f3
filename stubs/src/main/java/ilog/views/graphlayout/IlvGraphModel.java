/* Stand-in for the graph layout library's graph model: the nodes and links a layout works on,
   their geometry, the nested graph models, and the change notifications that drive auto-layout
   (layouts attached to the model are told of changes made while no layout runs). */
package ilog.views.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.util.Enumeration;
import java.util.Vector;

public abstract class IlvGraphModel {
	private Vector _layouts = new Vector();
	private int _changeCount;
	private boolean _adjusting;
	private Vector _pendingChanges = new Vector();
	private int _layoutRunning;
	private boolean _linkCheckEnabled = true;
	private boolean _connectionPointCheckEnabled = true;

	// ---- structure

	public abstract Enumeration getNodes();

	public abstract Enumeration getLinks();

	public abstract boolean isNode(Object object);

	public abstract boolean isLink(Object object);

	public abstract Object getFrom(Object link);

	public abstract Object getTo(Object link);

	public int getNodesCount() {
		return count(getNodes());
	}

	public int getLinksCount() {
		return count(getLinks());
	}

	public Enumeration getInterGraphLinks() {
		return new Vector().elements();
	}

	public int getInterGraphLinksCount() {
		return count(getInterGraphLinks());
	}

	/** The links of this model having node as an end. */
	public Enumeration getLinks(Object node) {
		Vector v = new Vector();
		for (Enumeration e = getLinks(); e.hasMoreElements();) {
			Object link = e.nextElement();
			if (getFrom(link) == node || getTo(link) == node)
				v.addElement(link);
		}
		return v.elements();
	}

	public Object getOpposite(Object link, Object node) {
		Object from = getFrom(link);
		return from == node ? getTo(link) : from;
	}

	/** The nested graphs (sub-graphers) that are nodes of this model. */
	public Enumeration getSubgraphs() {
		return new Vector().elements();
	}

	public IlvGraphModel getGraphModel(Object subgraph) {
		return null;
	}

	public IlvGraphModel getParent() {
		return null;
	}

	public IlvGraphModel getRoot() {
		IlvGraphModel m = this;
		while (m.getParent() != null)
			m = m.getParent();
		return m;
	}

	public IlvGrapher getGrapher() {
		return null;
	}

	// ---- geometry

	/** A new rectangle holding the bounding box of a node or link. */
	public abstract IlvRect boundingBox(Object nodeOrLink);

	/** All the points of a link, ends included. */
	public abstract IlvPoint[] getLinkPoints(Object link);

	/** Moves the top-left corner of a node. */
	public abstract void moveNode(Object node, float x, float y, boolean redraw);

	/** Gives a link new intermediate points; an end point that is not null is used where the end
	    node takes free connection points. */
	public abstract void reshapeLink(Object link, IlvPoint fromPoint, IlvPoint[] bends, IlvPoint toPoint,
			boolean redraw);

	/** Whether the link can hold intermediate points. */
	public boolean isLinkReshapeable(Object link) {
		return true;
	}

	/** Whether links may connect to the node at any point a layout chooses. */
	public boolean acceptsConnectionPoints(Object node) {
		return true;
	}

	/** Whether the node has a link connector that takes free connection points. */
	public boolean hasFreeConnectionPoints(Object node) {
		return true;
	}

	/** Called around a layout run. */
	public void beforeLayout(boolean redraw) {
	}

	public void afterLayout(boolean redraw) {
	}

	// ---- checks

	public boolean isLinkCheckEnabled() {
		return _linkCheckEnabled;
	}

	public void setLinkCheckEnabled(boolean enabled) {
		_linkCheckEnabled = enabled;
	}

	public boolean isConnectionPointCheckEnabled() {
		return _connectionPointCheckEnabled;
	}

	public void setConnectionPointCheckEnabled(boolean enabled) {
		_connectionPointCheckEnabled = enabled;
	}

	// ---- changes and auto-layout

	/** Notifies a change of an object; while adjusting, changes are collected until adjustmentEnd. */
	public void fireGraphModelEvent(Object object, int type, boolean adjusting) {
		if (adjusting)
			_adjusting = true;
		contentsChanged(object);
	}

	public void adjustmentEnd() {
		_adjusting = false;
		if (!_pendingChanges.isEmpty()) {
			Vector changes = _pendingChanges;
			_pendingChanges = new Vector();
			if (!isLayoutRunning())
				notifyLayouts(changes);
		}
	}

	protected void setAdjusting(boolean adjusting) {
		if (adjusting)
			_adjusting = true;
		else
			adjustmentEnd();
	}

	/** Counts a change of the graph; attached layouts in auto-layout mode are told unless a layout
	    of the graph is running. */
	protected void contentsChanged(Object object) {
		_changeCount++;
		if (isLayoutRunning())
			return;
		if (_adjusting) {
			if (object != null && !_pendingChanges.contains(object))
				_pendingChanges.addElement(object);
			return;
		}
		Vector changes = new Vector();
		if (object != null)
			changes.addElement(object);
		notifyLayouts(changes);
	}

	private void notifyLayouts(Vector changes) {
		Object[] layouts = _layouts.toArray();
		for (int i = 0; i < layouts.length; i++) {
			IlvGraphLayout layout = (IlvGraphLayout) layouts[i];
			if (layout.isAutoLayout() && layout.getGraphModel() == this)
				layout.autoLayoutRequested(changes);
		}
	}

	int getChangeCount() {
		return _changeCount;
	}

	void addLayout(IlvGraphLayout layout) {
		if (!_layouts.contains(layout))
			_layouts.addElement(layout);
	}

	void removeLayout(IlvGraphLayout layout) {
		_layouts.removeElement(layout);
	}

	/** A layout run anywhere in the nesting blocks auto-layout in the whole nesting. */
	public void layoutStarted() {
		getRoot()._layoutRunning++;
	}

	public void layoutFinished() {
		IlvGraphModel root = getRoot();
		if (root._layoutRunning > 0)
			root._layoutRunning--;
	}

	public boolean isLayoutRunning() {
		return getRoot()._layoutRunning > 0;
	}

	private static int count(Enumeration e) {
		int n = 0;
		while (e.hasMoreElements()) {
			e.nextElement();
			n++;
		}
		return n;
	}
}
