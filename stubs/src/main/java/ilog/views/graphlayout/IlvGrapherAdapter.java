/* Stand-in for the graph layout library's grapher adapter: the graph model of a grapher (its nodes
   and the links between them, as accepted by the graphic filter), one adapter per nested grapher
   reached from the root adapter (always the same object), the grapher's content events turned into
   model changes, and layout parameters kept as named properties of the grapher and its objects so
   that they are saved with the document. */
package ilog.views.graphlayout;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectRemovedEvent;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;
import ilog.views.graphlayout.recursive.IlvRecursiveMultipleLayout;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.linkconnector.IlvFreeLinkConnector;

import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class IlvGrapherAdapter extends IlvGraphModel {
	/** Start of the names of the named properties holding layout parameters. */
	static final String PROPERTY_PREFIX = "__GraphLayout$";
	private static final String PREFERRED = PROPERTY_PREFIX + "preferred";
	private static final String RECURSIVE_FIRST = "R$1";
	private static final String RECURSIVE_SECOND = "R$2";

	private IlvGrapher _grapher;
	private IlvGrapherAdapter _parent;
	private IdentityHashMap _subAdapters;
	private IlvLayoutGraphicFilter _filter;
	private IlvManagerView _referenceView;
	private int _animationRedrawMode;
	private ManagerContentChangedListener _listener = new ManagerContentChangedListener() {
		public void contentsChanged(ManagerContentChangedEvent event) {
			grapherChanged(event);
		}
	};

	public IlvGrapherAdapter(IlvGrapher grapher) {
		this(grapher, null);
	}

	private IlvGrapherAdapter(IlvGrapher grapher, IlvGrapherAdapter parent) {
		_grapher = grapher;
		_parent = parent;
		if (parent == null)
			_subAdapters = new IdentityHashMap();
		if (grapher != null)
			grapher.addManagerContentChangedListener(_listener);
	}

	public IlvGrapher getGrapher() {
		return _grapher;
	}

	/** Stops listening to the grapher and forgets it, with the adapters of nested graphers. */
	public void dispose() {
		if (_subAdapters != null) {
			Object[] subs = _subAdapters.values().toArray();
			_subAdapters.clear();
			for (int i = 0; i < subs.length; i++)
				((IlvGrapherAdapter) subs[i]).dispose();
		}
		if (_grapher != null)
			_grapher.removeManagerContentChangedListener(_listener);
		_grapher = null;
		_referenceView = null;
	}

	private void grapherChanged(ManagerContentChangedEvent event) {
		if (event.getType() == ManagerContentChangedEvent.ADJUSTMENT_END) {
			adjustmentEnd();
			return;
		}
		int type = event.getType();
		if (type != ManagerContentChangedEvent.OBJECT_ADDED && type != ManagerContentChangedEvent.OBJECT_REMOVED
				&& type != ManagerContentChangedEvent.OBJECT_BBOX_CHANGED)
			return;
		Object object = null;
		if (event instanceof ObjectInsertedEvent)
			object = ((ObjectInsertedEvent) event).getGraphicObject();
		else if (event instanceof ObjectRemovedEvent)
			object = ((ObjectRemovedEvent) event).getGraphicObject();
		if (event.isAdjusting())
			setAdjusting(true);
		contentsChanged(object);
	}

	// ---- filter, views, modes

	public IlvLayoutGraphicFilter getFilter() {
		return _filter;
	}

	public void setFilter(IlvLayoutGraphicFilter filter) {
		if (_filter != filter) {
			_filter = filter;
			if (filter != null)
				filter.setGrapherAdapter(this);
			contentsChanged(null);
		}
	}

	private boolean accept(IlvGraphic g) {
		IlvLayoutGraphicFilter f = _filter;
		if (f == null)
			return true;
		f.setGrapherAdapter(this);
		return f.accept(g);
	}

	public IlvManagerView getReferenceView() {
		return _referenceView;
	}

	public void setReferenceView(IlvManagerView view) {
		_referenceView = view;
	}

	public IlvTransformer getReferenceTransformer() {
		return _referenceView == null ? null : _referenceView.getTransformer();
	}

	/** Coordinates used by layouts: 1, the coordinates of the manager. */
	public int getCoordinatesMode() {
		// This stub always reports manager coordinates and offers no setter, whereas the library's
		// graph model lets the coordinates mode be changed with setCoordinatesMode.
		return 1;
	}

	public int getAnimationRedrawMode() {
		return _animationRedrawMode;
	}

	public void setAnimationRedrawMode(int mode) {
		_animationRedrawMode = mode;
	}

	// ---- structure

	public Enumeration getNodes() {
		Vector v = new Vector();
		if (_grapher != null)
			for (IlvGraphicEnumeration e = _grapher.getNodes(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				if (accept(g))
					v.addElement(g);
			}
		return v.elements();
	}

	public Enumeration getLinks() {
		Vector v = new Vector();
		if (_grapher != null)
			for (IlvGraphicEnumeration e = _grapher.getLinks(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				if (isLink(g))
					v.addElement(g);
			}
		return v.elements();
	}

	public Enumeration getLinks(Object node) {
		Vector v = new Vector();
		if (_grapher != null && node instanceof IlvGraphic)
			for (IlvGraphicEnumeration e = _grapher.getLinks((IlvGraphic) node); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				if (isLink(g))
					v.addElement(g);
			}
		return v.elements();
	}

	public Enumeration getInterGraphLinks() {
		Vector v = new Vector();
		if (_grapher != null)
			for (IlvGraphicEnumeration e = _grapher.getInterGraphLinks(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				if (accept(g))
					v.addElement(g);
			}
		return v.elements();
	}

	public boolean isNode(Object object) {
		if (_grapher == null || !(object instanceof IlvGraphic))
			return false;
		IlvGraphic g = (IlvGraphic) object;
		return g.getGraphicBag() == _grapher && _grapher.isNode(g) && accept(g);
	}

	public boolean isLink(Object object) {
		if (_grapher == null || !(object instanceof IlvLinkImage))
			return false;
		IlvLinkImage l = (IlvLinkImage) object;
		return l.getGraphicBag() == _grapher && _grapher.isLink(l) && !_grapher.isInterGraphLink(l) && accept(l)
				&& isNode(l.getFrom()) && isNode(l.getTo());
	}

	public Object getFrom(Object link) {
		return ((IlvLinkImage) link).getFrom();
	}

	public Object getTo(Object link) {
		return ((IlvLinkImage) link).getTo();
	}

	public Enumeration getSubgraphs() {
		Vector v = new Vector();
		if (_grapher != null)
			for (IlvGraphicEnumeration e = _grapher.getManagers(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				if (g instanceof IlvGrapher && isNode(g))
					v.addElement(g);
			}
		return v.elements();
	}

	/** The adapter of a grapher nested (at any depth) in the root grapher; the same object at each
	    call. */
	public IlvGraphModel getGraphModel(Object subgraph) {
		if (subgraph == _grapher)
			return this;
		if (_parent != null)
			return getRoot().getGraphModel(subgraph);
		if (!(subgraph instanceof IlvGrapher) || _grapher == null)
			return null;
		IlvGrapherAdapter a = (IlvGrapherAdapter) _subAdapters.get(subgraph);
		if (a != null)
			return a;
		IlvManager parentManager = ((IlvGrapher) subgraph).getParent();
		if (!(parentManager instanceof IlvGrapher))
			return null;
		IlvGrapherAdapter parentAdapter = (IlvGrapherAdapter) getGraphModel(parentManager);
		if (parentAdapter == null)
			return null;
		a = new IlvGrapherAdapter((IlvGrapher) subgraph, parentAdapter);
		_subAdapters.put(subgraph, a);
		return a;
	}

	public IlvGraphModel getParent() {
		return _parent;
	}

	// ---- geometry

	public IlvRect boundingBox(Object nodeOrLink) {
		return new IlvRect(((IlvGraphic) nodeOrLink).boundingBox(null));
	}

	public IlvPoint[] getLinkPoints(Object link) {
		return ((IlvLinkImage) link).getLinkPoints(null);
	}

	public void moveNode(Object node, float x, float y, boolean redraw) {
		IlvGraphic g = (IlvGraphic) node;
		IlvRect r = g.boundingBox(null);
		if (r.x == x && r.y == y)
			return;
		// The redraw argument is ignored here, so the node is always moved without redrawing,
		// whereas the library's adapter redraws when redraw is true.
		_grapher.moveObject(g, x, y, false);
	}

	/**
	 * The redraw argument is ignored here, so the link is always reshaped without redrawing,
	 * whereas the library's adapter redraws when redraw is true.
	 */
	public void reshapeLink(Object link, final IlvPoint fromPoint, final IlvPoint[] bends, final IlvPoint toPoint,
			boolean redraw) {
		final IlvLinkImage l = (IlvLinkImage) link;
		_grapher.applyToObject(l, new IlvApplyObject() {
			public void apply(IlvGraphic obj, Object arg) {
				IlvLinkConnector c;
				if (fromPoint != null && (c = IlvLinkConnector.GetAttached(l.getFrom())) instanceof IlvFreeLinkConnector)
					c.connect(l, fromPoint, true, null);
				if (toPoint != null && (c = IlvLinkConnector.GetAttached(l.getTo())) instanceof IlvFreeLinkConnector)
					c.connect(l, toPoint, false, null);
				IlvPoint[] pts = bends == null ? new IlvPoint[0] : bends;
				l.setIntermediateLinkPoints(pts, 0, pts.length);
			}
		}, null, false);
	}

	public boolean isLinkReshapeable(Object link) {
		return link instanceof IlvPolylineLinkImage;
	}

	public boolean acceptsConnectionPoints(Object node) {
		IlvLinkConnector c = IlvLinkConnector.GetAttached((IlvGraphic) node);
		return c == null || c instanceof IlvFreeLinkConnector;
	}

	public boolean hasFreeConnectionPoints(Object node) {
		return IlvLinkConnector.GetAttached((IlvGraphic) node) instanceof IlvFreeLinkConnector;
	}

	public void afterLayout(boolean redraw) {
		if (redraw && _grapher != null)
			_grapher.reDraw();
	}

	/** Replaces a link by a polyline link between the same nodes. */
	void makeLinkReshapeable(Object link) {
		IlvLinkImage old = (IlvLinkImage) link;
		if (old instanceof IlvPolylineLinkImage || old.getGraphicBag() != _grapher)
			return;
		IlvPolylineLinkImage l = new IlvPolylineLinkImage(old.getFrom(), old.getTo(), old.isOriented(), null);
		l.setForeground(old.getForeground());
		l.setLineWidth(old.getLineWidth());
		_grapher.replaceObject(old, l, false);
	}

	/** Gives a node a link connector that takes free connection points. */
	void makeNodeAcceptConnectionPoints(Object node) {
		if (hasFreeConnectionPoints(node))
			return;
		IlvLinkConnector old = IlvLinkConnector.GetAttached((IlvGraphic) node);
		if (old != null)
			old.detach(false);
		new IlvFreeLinkConnector((IlvGraphic) node);
	}

	// ---- layout parameters in named properties

	private IlvSingleValueNamedProperty getGrapherProperty(String name) {
		IlvNamedProperty p = _grapher == null ? null : _grapher.getNamedProperty(name);
		return p instanceof IlvSingleValueNamedProperty ? (IlvSingleValueNamedProperty) p : null;
	}

	/** Saves the parameters of a layout (for a recursive layout, those of the layouts of every
	    grapher) under a new prefix, which is returned. */
	public String saveParametersToNamedProperties(IlvGraphLayout layout, boolean withDefaults) {
		if (layout instanceof IlvRecursiveMultipleLayout) {
			saveRecursive((IlvRecursiveMultipleLayout) layout, _grapher, withDefaults);
			return RECURSIVE_FIRST;
		}
		int k = 1;
		while (getGrapherProperty(PROPERTY_PREFIX + "A$" + k) != null)
			k++;
		String prefix = "A$" + k;
		saveParametersToNamedProperties(layout, prefix, withDefaults);
		return prefix;
	}

	/** Saves the global parameters of the layout as a named property of the grapher and its per-node
	    and per-link parameters as named properties of the nodes and links. */
	public void saveParametersToNamedProperties(IlvGraphLayout layout, String prefix, boolean withDefaults) {
		if (_grapher == null || layout == null)
			return;
		String name = PROPERTY_PREFIX + prefix;
		Map params = LayoutParameterCodec.globalParameters(layout, withDefaults);
		params.put("#class", layout.getClass().getName());
		_grapher.setNamedProperty(new IlvSingleValueNamedProperty(name, LayoutParameterCodec.encodeMap(params)));
		for (Iterator it = layout.getObjectParameterTable().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (!(e.getKey() instanceof IlvGraphic))
				continue;
			IlvGraphic g = (IlvGraphic) e.getKey();
			if (g.getGraphicBag() != _grapher)
				continue;
			Map values = new java.util.LinkedHashMap();
			for (Iterator vt = ((Map) e.getValue()).entrySet().iterator(); vt.hasNext();) {
				Map.Entry v = (Map.Entry) vt.next();
				String text = LayoutParameterCodec.encodeValue(v.getValue());
				if (text != null)
					values.put(v.getKey(), text);
			}
			if (!values.isEmpty())
				g.setNamedProperty(new IlvSingleValueNamedProperty(name, LayoutParameterCodec.encodeMap(values)));
		}
	}

	private void saveRecursive(IlvRecursiveMultipleLayout layout, IlvGrapher grapher, boolean withDefaults) {
		IlvGrapherAdapter a = (IlvGrapherAdapter) getGraphModel(grapher);
		IlvGraphLayout l = layout.getLayout(grapher);
		if (a != null && l != null) {
			if (l instanceof IlvMultipleLayout) {
				IlvMultipleLayout ml = (IlvMultipleLayout) l;
				a.saveParametersToNamedProperties(ml.getFirstGraphLayout(), RECURSIVE_FIRST, withDefaults);
				a.saveParametersToNamedProperties(ml.getSecondGraphLayout(), RECURSIVE_SECOND, withDefaults);
			} else
				a.saveParametersToNamedProperties(l, RECURSIVE_FIRST, withDefaults);
		}
		for (IlvGraphicEnumeration e = grapher.getManagers(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (g instanceof IlvGrapher)
				saveRecursive(layout, (IlvGrapher) g, withDefaults);
		}
	}

	/** The prefix under which parameters of a layout of the same class were saved, or null. */
	public String getLayoutPropertyPrefix(IlvGraphLayout layout) {
		if (_grapher == null || layout == null)
			return null;
		IlvNamedProperty[] props = _grapher.getNamedProperties();
		for (int i = 0; i < props.length; i++) {
			String name = props[i].getName();
			if (!name.startsWith(PROPERTY_PREFIX + "A$") || !(props[i] instanceof IlvSingleValueNamedProperty))
				continue;
			Map params = LayoutParameterCodec.decodeMap(
					String.valueOf(((IlvSingleValueNamedProperty) props[i]).getValue()));
			if (layout.getClass().getName().equals(params.get("#class")))
				return name.substring(PROPERTY_PREFIX.length());
		}
		return null;
	}

	public void setPreferredLayoutPropertyPrefix(String prefix) {
		if (_grapher == null)
			return;
		if (prefix == null)
			_grapher.removeNamedProperty(PREFERRED);
		else
			_grapher.setNamedProperty(new IlvSingleValueNamedProperty(PREFERRED, prefix));
	}

	public String getPreferredLayoutPropertyPrefix() {
		IlvSingleValueNamedProperty p = getGrapherProperty(PREFERRED);
		return p == null || p.getValue() == null ? null : String.valueOf(p.getValue());
	}

	/** Loads saved parameters into a layout (for a recursive layout, creates the saved layouts of
	    every grapher); returns whether anything was found. */
	public boolean loadParametersFromNamedProperties(IlvGraphLayout layout) {
		if (layout instanceof IlvRecursiveMultipleLayout)
			return loadRecursive((IlvRecursiveMultipleLayout) layout, _grapher);
		String prefix = getLayoutPropertyPrefix(layout);
		return prefix != null && loadParametersFromNamedProperties(layout, prefix);
	}

	public boolean loadParametersFromNamedProperties(IlvGraphLayout layout, String prefix) {
		if (layout == null || _grapher == null)
			return false;
		String name = PROPERTY_PREFIX + prefix;
		IlvSingleValueNamedProperty p = getGrapherProperty(name);
		if (p == null)
			return false;
		LayoutParameterCodec.applyGlobalParameters(layout, LayoutParameterCodec.decodeMap(String.valueOf(p.getValue())));
		for (IlvGraphicEnumeration e = _grapher.getObjects(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			IlvNamedProperty op = g.getNamedProperty(name);
			if (!(op instanceof IlvSingleValueNamedProperty))
				continue;
			Map values = LayoutParameterCodec.decodeMap(String.valueOf(((IlvSingleValueNamedProperty) op).getValue()));
			for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
				Map.Entry v = (Map.Entry) it.next();
				Object value = LayoutParameterCodec.decodeValue((String) v.getValue());
				if (value != null)
					layout.setObjectParameter(g, (String) v.getKey(), value);
			}
		}
		return true;
	}

	private IlvGraphLayout createSavedLayout(String prefix) {
		IlvSingleValueNamedProperty p = getGrapherProperty(PROPERTY_PREFIX + prefix);
		if (p == null)
			return null;
		String className = (String) LayoutParameterCodec.decodeMap(String.valueOf(p.getValue())).get("#class");
		try {
			IlvGraphLayout layout = (IlvGraphLayout) Class.forName(className).getDeclaredConstructor().newInstance();
			loadParametersFromNamedProperties(layout, prefix);
			return layout;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	private boolean loadRecursive(IlvRecursiveMultipleLayout layout, IlvGrapher grapher) {
		boolean found = false;
		IlvGrapherAdapter a = (IlvGrapherAdapter) getGraphModel(grapher);
		if (a != null) {
			IlvGraphLayout first = a.createSavedLayout(RECURSIVE_FIRST);
			IlvGraphLayout second = a.createSavedLayout(RECURSIVE_SECOND);
			if (first != null || second != null) {
				layout.setLayout(grapher, new IlvMultipleLayout(first, second, null), false, false);
				found = true;
			}
		}
		for (IlvGraphicEnumeration e = grapher.getManagers(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (g instanceof IlvGrapher && loadRecursive(layout, (IlvGrapher) g))
				found = true;
		}
		return found;
	}

	/** Removes the named properties holding layout parameters from the grapher and its objects. */
	public void removeParametersFromNamedProperties() {
		if (_grapher == null)
			return;
		removeLayoutProperties(_grapher);
		for (IlvGraphicEnumeration e = _grapher.getObjects(); e.hasMoreElements();)
			removeLayoutProperties(e.nextElement());
	}

	private static void removeLayoutProperties(IlvGraphic g) {
		IlvNamedProperty[] props = g.getNamedProperties();
		for (int i = 0; i < props.length; i++)
			if (props[i].getName().startsWith(PROPERTY_PREFIX))
				g.removeNamedProperty(props[i].getName());
	}
}
