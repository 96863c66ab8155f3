/* Stand-in for the host graphics library's manager: holds graphic objects in layers, their names, the selection,
   nested managers (a manager is itself a graphic), the views showing it, and tells its listeners about content
   and selection changes. Writes itself to and reads itself from .ivl text files (see ilog.views.io). */
package ilog.views;

import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectRemovedEvent;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IlvManager extends IlvGraphic implements IlvGraphicBag {
	private final ArrayList<ArrayList<IlvGraphic>> layers = new ArrayList<>();
	private final HashMap<IlvGraphic, Integer> layerOf = new HashMap<>();
	private final HashMap<String, IlvGraphic> names = new HashMap<>();
	private final LinkedHashSet<IlvGraphic> selection = new LinkedHashSet<>();
	private final ArrayList<Boolean> layerVisible = new ArrayList<>();
	private final List<ManagerSelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
	private final List<ManagerSelectionListener> treeSelectionListeners = new CopyOnWriteArrayList<>();
	private final List<ManagerContentChangedListener> contentListeners = new CopyOnWriteArrayList<>();
	private final List<ManagerContentChangedListener> treeContentListeners = new CopyOnWriteArrayList<>();
	private final List<IlvManagerView> views = new CopyOnWriteArrayList<>();
	private int insertionLayer;
	private boolean contentsAdjusting;
	private boolean selectionAdjusting;
	private boolean collapsed;
	private boolean modified;
	private int reDrawsLevel;
	private IlvManagerFrame frame;
	private Object selectionEventSource;
	private IlvGraphic grabbed;

	public IlvManager() {
		this(1);
	}

	public IlvManager(int layers) {
		setLayersCount(Math.max(1, layers));
		setFrame(new IlvDefaultManagerFrame());
	}

	public IlvManager(IlvManager source) {
		super(source);
		setLayersCount(source.getLayersCount());
		collapsed = source.collapsed;
		if (source.frame != null)
			setFrame(source.frame.copy());
		copyContents(source);
	}

	public IlvManager(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		setLayersCount(1);
		readContents(stream);
	}

	/** Copies the objects of source into this manager (links are re-attached to the copied nodes). */
	protected void copyContents(IlvManager source) {
		for (IlvGraphic g : source.allObjects())
			addObject(g.copy(), source.getLayer(g), false);
	}

	public IlvGraphic copy() {
		return new IlvManager(this);
	}

	// layers

	public int getLayersCount() {
		return layers.size();
	}

	public void setLayersCount(int n) {
		while (layers.size() < n) {
			layers.add(new ArrayList<>());
			layerVisible.add(Boolean.TRUE);
		}
	}

	public int getLayer(IlvGraphic obj) {
		Integer l = layerOf.get(obj);
		return l == null ? -1 : l;
	}

	public void setLayer(IlvGraphic obj, int layer, boolean redraw) {
		Integer old = layerOf.get(obj);
		if (old == null || old == layer)
			return;
		setLayersCount(layer + 1);
		layers.get(old).remove(obj);
		layers.get(layer).add(obj);
		layerOf.put(obj, layer);
		fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.OBJECT_LAYER_CHANGED));
		if (redraw)
			reDraw();
	}

	public boolean isVisible(int layer) {
		return layer < layerVisible.size() && layerVisible.get(layer);
	}

	public void setVisible(int layer, boolean visible, boolean redraw) {
		setLayersCount(layer + 1);
		layerVisible.set(layer, visible);
		if (redraw)
			reDraw();
	}

	public int getInsertionLayer() {
		return insertionLayer;
	}

	public IlvGraphicEnumeration getObjects(int layer) {
		return Enumerations.of(layer < layers.size() ? new ArrayList<>(layers.get(layer)) : new ArrayList<>());
	}

	// contents

	List<IlvGraphic> allObjects() {
		ArrayList<IlvGraphic> all = new ArrayList<>();
		for (ArrayList<IlvGraphic> l : layers)
			all.addAll(l);
		return all;
	}

	public void addObject(IlvGraphic obj, boolean redraw) {
		addObject(obj, insertionLayer, redraw);
	}

	public void addObject(IlvGraphic obj, int layer, boolean redraw) {
		if (obj == null || layerOf.containsKey(obj))
			return;
		if (layer < 0)
			layer = insertionLayer;
		setLayersCount(layer + 1);
		IlvGraphicBag old = obj.getGraphicBag();
		if (old != null && old != this)
			old.removeObject(obj, false);
		layers.get(layer).add(obj);
		layerOf.put(obj, layer);
		obj.setGraphicBag(this);
		String n = obj.getName();
		if (n != null) {
			if (names.containsKey(n))
				obj.setNameField(null);
			else
				names.put(n, obj);
		}
		objectAdded(obj);
		modified = true;
		fireContentsChanged(new ObjectInsertedEvent(this, obj));
		if (redraw)
			reDrawObj(obj);
	}

	/** Hook for subclasses, called when obj was added. */
	void objectAdded(IlvGraphic obj) {
	}

	/** Hook for subclasses, called before obj is removed. */
	void objectRemoving(IlvGraphic obj, boolean redraw) {
	}

	public void removeObject(IlvGraphic obj, boolean redraw) {
		Integer l = layerOf.get(obj);
		if (l == null)
			return;
		objectRemoving(obj, redraw);
		if (selection.contains(obj))
			setSelected(obj, false, false);
		l = layerOf.remove(obj);
		if (l == null)
			return;
		layers.get(l).remove(obj);
		if (obj.getName() != null && names.get(obj.getName()) == obj)
			names.remove(obj.getName());
		obj.setGraphicBag(null);
		modified = true;
		fireContentsChanged(new ObjectRemovedEvent(this, obj));
		if (redraw)
			reDraw();
	}

	public void deleteAll(boolean redraw) {
		boolean adj = contentsAdjusting;
		setContentsAdjusting(true);
		try {
			List<IlvGraphic> all = allObjects();
			for (int i = all.size() - 1; i >= 0; i--)
				removeObject(all.get(i), false);
		} finally {
			setContentsAdjusting(adj);
		}
		if (redraw)
			reDraw();
	}

	public void deleteAll(boolean traverse, boolean redraw) {
		deleteAll(redraw);
	}

	/** Replaces oldObj by newObj in the same layer (newObj takes the place of oldObj). */
	public void replaceObject(IlvGraphic oldObj, IlvGraphic newObj, boolean redraw) {
		int layer = getLayer(oldObj);
		if (layer < 0)
			return;
		boolean sel = isSelected(oldObj);
		removeObject(oldObj, false);
		addObject(newObj, layer, false);
		if (sel)
			setSelected(newObj, true, false);
		if (redraw)
			reDraw();
	}

	public boolean isManaged(IlvGraphic obj) {
		return layerOf.containsKey(obj);
	}

	public IlvGraphicEnumeration getObjects() {
		return Enumerations.of(allObjects());
	}

	/** With traverse, also the objects of the nested managers (each manager before its contents). */
	public IlvGraphicEnumeration getObjects(boolean traverse) {
		if (!traverse)
			return getObjects();
		ArrayList<IlvGraphic> l = new ArrayList<>();
		collectObjects(l);
		return Enumerations.of(l);
	}

	private void collectObjects(Collection<IlvGraphic> l) {
		for (IlvGraphic g : allObjects()) {
			l.add(g);
			if (g instanceof IlvManager)
				((IlvManager) g).collectObjects(l);
		}
	}

	public int getCardinal() {
		return layerOf.size();
	}

	public IlvGraphicEnumeration getManagers() {
		ArrayList<IlvGraphic> l = new ArrayList<>();
		for (IlvGraphic g : allObjects())
			if (g instanceof IlvManager)
				l.add(g);
		return Enumerations.of(l);
	}

	public int getManagersCount() {
		int n = 0;
		for (IlvGraphic g : layerOf.keySet())
			if (g instanceof IlvManager)
				n++;
		return n;
	}

	/** An object shared by a whole tree of nested managers: its topmost manager. */
	public Object getTreeLock() {
		IlvManager top = this;
		while (top.getParent() != null)
			top = top.getParent();
		return top;
	}

	public IlvManager getParent() {
		IlvGraphicBag b = getGraphicBag();
		return b instanceof IlvManager ? (IlvManager) b : null;
	}

	public IlvGraphic getObject(String name) {
		return name == null ? null : names.get(name);
	}

	public boolean setObjectName(IlvGraphic obj, String name) {
		if (name != null && names.containsKey(name) && names.get(name) != obj)
			return false;
		String old = obj.getName();
		if (old != null && names.get(old) == obj)
			names.remove(old);
		obj.setNameField(name);
		if (name != null && isManaged(obj))
			names.put(name, obj);
		return true;
	}

	/** The topmost visible object at point p (view coordinates) for the view's transformer, or null. */
	public IlvGraphic getObject(IlvPoint p, IlvManagerView view) {
		IlvTransformer t = view != null ? view.getTransformer() : null;
		return getObject(p, t, false);
	}

	public IlvGraphic getObject(IlvPoint p, IlvTransformer t, boolean traverse) {
		return find(p, t, traverse, false);
	}

	/** The topmost visible object at p; with interactive, the topmost one that has an object interactor. */
	private IlvGraphic find(IlvPoint p, IlvTransformer t, boolean traverse, boolean interactive) {
		IlvPoint ip = new IlvPoint(p);
		if (t != null)
			t.inverse(ip);
		List<IlvGraphic> all = allObjects();
		for (int i = all.size() - 1; i >= 0; i--) {
			IlvGraphic g = all.get(i);
			if (!g.isVisible() || !isVisible(getLayer(g)))
				continue;
			if (traverse && g instanceof IlvManager && !((IlvManager) g).isCollapsed()) {
				IlvGraphic inner = ((IlvManager) g).find(p, t, true, interactive);
				if (inner != null)
					return inner;
			}
			if ((!interactive || g.getObjectInteractor() != null) && g.contains(ip, p, t))
				return g;
		}
		return null;
	}

	/** Gives a mouse event to the object interactor of the topmost object under it that has one (nested managers
	    included); true if that interactor used it. After a press it used, the drags and the release go to the same
	    object. */
	public boolean processEvent(java.awt.AWTEvent event, IlvManagerView view) {
		if (!(event instanceof java.awt.event.MouseEvent))
			return false;
		java.awt.event.MouseEvent me = (java.awt.event.MouseEvent) event;
		IlvPoint p = new IlvPoint(me.getX(), me.getY());
		int id = me.getID();
		IlvGraphic obj = grabbed != null && (id == java.awt.event.MouseEvent.MOUSE_DRAGGED || id == java.awt.event.MouseEvent.MOUSE_RELEASED)
				? grabbed : find(p, view != null ? view.getTransformer() : null, true, true);
		if (id == java.awt.event.MouseEvent.MOUSE_PRESSED || id == java.awt.event.MouseEvent.MOUSE_RELEASED)
			grabbed = null;
		IlvObjectInteractor oi = obj == null ? null : obj.getObjectInteractor();
		boolean used = oi != null && oi.processEvent(obj, event, view);
		if (used && id == java.awt.event.MouseEvent.MOUSE_PRESSED)
			grabbed = obj;
		return used;
	}

	// changes through the bag

	public void applyToObject(IlvGraphic obj, IlvApplyObject f, Object arg, boolean redraw) {
		f.apply(obj, arg);
		objectChanged(obj);
		if (redraw)
			reDraw();
	}

	public void reshapeObject(IlvGraphic obj, IlvRect newrect, boolean redraw) {
		obj.moveResize(newrect);
		objectChanged(obj);
		if (redraw)
			reDraw();
	}

	public void moveObject(IlvGraphic obj, float x, float y, boolean redraw) {
		obj.move(x, y);
		objectChanged(obj);
		if (redraw)
			reDraw();
	}

	public void setVisible(IlvGraphic obj, boolean visible, boolean redraw) {
		obj.setVisible(visible);
		fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.OBJECT_VISIBILITY_CHANGED));
		if (redraw)
			reDraw();
	}

	void objectChanged(IlvGraphic obj) {
		modified = true;
		fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.OBJECT_BBOX_CHANGED));
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	// selection

	/** Objects of nested managers are asked to their own manager. */
	public boolean isSelected(IlvGraphic obj) {
		if (obj != null && !isManaged(obj) && obj.getGraphicBag() instanceof IlvManager)
			return ((IlvManager) obj.getGraphicBag()).isSelected(obj);
		return selection.contains(obj);
	}

	/** Objects of nested managers are (de)selected by their own manager. */
	public void setSelected(IlvGraphic obj, boolean select, boolean redraw) {
		if (obj == null)
			return;
		if (!isManaged(obj) && obj.getGraphicBag() instanceof IlvManager && obj.getGraphicBag() != this) {
			((IlvManager) obj.getGraphicBag()).setSelected(obj, select, redraw);
			return;
		}
		if (select && !isManaged(obj))
			return;
		boolean changed = select ? selection.add(obj) : selection.remove(obj);
		if (!changed)
			return;
		fireSelectionChanged(new ManagerSelectionChangedEvent(this, obj,
				select ? ManagerSelectionChangedEvent.SELECTED : ManagerSelectionChangedEvent.DESELECTED,
				selectionAdjusting));
		if (redraw)
			reDraw();
	}

	public IlvGraphicEnumeration getSelectedObjects() {
		return Enumerations.of(new ArrayList<>(selection));
	}

	public IlvGraphicEnumeration getSelectedObjects(boolean traverse) {
		if (!traverse)
			return getSelectedObjects();
		ArrayList<IlvGraphic> l = new ArrayList<>();
		collectSelected(l);
		return Enumerations.of(l);
	}

	private void collectSelected(Collection<IlvGraphic> l) {
		for (IlvGraphic g : allObjects()) {
			if (selection.contains(g))
				l.add(g);
			if (g instanceof IlvManager)
				((IlvManager) g).collectSelected(l);
		}
	}

	public int getSelectedObjectsCount() {
		return selection.size();
	}

	public int getSelectedObjectsCount(boolean traverse) {
		if (!traverse)
			return selection.size();
		ArrayList<IlvGraphic> l = new ArrayList<>();
		collectSelected(l);
		return l.size();
	}

	public void selectAll(boolean redraw) {
		boolean adj = selectionAdjusting;
		setSelectionAdjusting(true);
		try {
			for (IlvGraphic g : allObjects())
				if (g.isVisible() && g.isSelectable())
					setSelected(g, true, false);
		} finally {
			setSelectionAdjusting(adj);
		}
		if (redraw)
			reDraw();
	}

	public void selectAll(boolean traverse, boolean redraw) {
		selectAll(false);
		if (traverse)
			for (IlvGraphic g : allObjects())
				if (g instanceof IlvManager)
					((IlvManager) g).selectAll(true, false);
		if (redraw)
			reDraw();
	}

	public void deSelectAll(boolean redraw) {
		if (selection.isEmpty())
			return;
		boolean adj = selectionAdjusting;
		setSelectionAdjusting(true);
		try {
			for (IlvGraphic g : new ArrayList<>(selection))
				setSelected(g, false, false);
		} finally {
			setSelectionAdjusting(adj);
		}
		if (redraw)
			reDraw();
	}

	public void deSelectAll(boolean traverse, boolean redraw) {
		deSelectAll(false);
		if (traverse)
			for (IlvGraphic g : allObjects())
				if (g instanceof IlvManager)
					((IlvManager) g).deSelectAll(true, false);
		if (redraw)
			reDraw();
	}

	public boolean isSelectionAdjusting() {
		return selectionAdjusting;
	}

	/** Ending an adjustment sends an event of type ADJUSTMENT_END. */
	public void setSelectionAdjusting(boolean adjusting) {
		if (selectionAdjusting == adjusting)
			return;
		selectionAdjusting = adjusting;
		if (!adjusting)
			fireSelectionChanged(new ManagerSelectionChangedEvent(this, null,
					ManagerSelectionChangedEvent.ADJUSTMENT_END, false));
	}

	public void setSelectionEventSource(Object source) {
		selectionEventSource = source;
	}

	// listeners

	public void addManagerSelectionListener(ManagerSelectionListener l) {
		if (!selectionListeners.contains(l))
			selectionListeners.add(l);
	}

	public void removeManagerSelectionListener(ManagerSelectionListener l) {
		selectionListeners.remove(l);
	}

	/** The listener hears the selection changes of this manager and of all its nested managers. */
	public void addManagerTreeSelectionListener(ManagerSelectionListener l) {
		if (!treeSelectionListeners.contains(l))
			treeSelectionListeners.add(l);
	}

	public void removeManagerTreeSelectionListener(ManagerSelectionListener l) {
		treeSelectionListeners.remove(l);
	}

	public void addManagerContentChangedListener(ManagerContentChangedListener l) {
		if (!contentListeners.contains(l))
			contentListeners.add(l);
	}

	public void removeManagerContentChangedListener(ManagerContentChangedListener l) {
		contentListeners.remove(l);
	}

	/** The listener hears the content changes of this manager and of all its nested managers. */
	public void addManagerTreeContentChangedListener(ManagerContentChangedListener l) {
		if (!treeContentListeners.contains(l))
			treeContentListeners.add(l);
	}

	public void removeManagerTreeContentChangedListener(ManagerContentChangedListener l) {
		treeContentListeners.remove(l);
	}

	protected void fireSelectionChanged(ManagerSelectionChangedEvent e) {
		for (ManagerSelectionListener l : selectionListeners)
			l.selectionChanged(e);
		for (IlvManager m = this; m != null; m = m.getParent())
			for (ManagerSelectionListener l : m.treeSelectionListeners)
				l.selectionChanged(e);
	}

	protected void fireContentsChanged(ManagerContentChangedEvent e) {
		for (ManagerContentChangedListener l : contentListeners)
			l.contentsChanged(e);
		for (IlvManager m = this; m != null; m = m.getParent())
			for (ManagerContentChangedListener l : m.treeContentListeners)
				l.contentsChanged(e);
	}

	public boolean isContentsAdjusting() {
		return contentsAdjusting;
	}

	/** Ending an adjustment sends an event of type ADJUSTMENT_END. */
	public void setContentsAdjusting(boolean adjusting) {
		if (contentsAdjusting == adjusting)
			return;
		contentsAdjusting = adjusting;
		if (!adjusting)
			fireContentsChanged(new ManagerContentChangedEvent(this, ManagerContentChangedEvent.ADJUSTMENT_END));
	}

	// views and drawing

	public void addView(IlvManagerView view) {
		if (!views.contains(view))
			views.add(view);
	}

	public void removeView(IlvManagerView view) {
		views.remove(view);
	}

	public java.util.Enumeration<IlvManagerView> getViews() {
		return java.util.Collections.enumeration(new ArrayList<>(views));
	}

	public void reDraw() {
		IlvManager top = this;
		while (top.getParent() != null)
			top = top.getParent();
		if (top.reDrawsLevel > 0)
			return;
		for (IlvManagerView v : top.views)
			v.contentChanged();
	}

	public void reDrawObj(IlvGraphic obj) {
		// In this stub, obj is ignored and every view of the topmost manager is repainted in full,
		// unlike the library, which repaints only the area of obj's bounding box.
		reDraw();
	}

	public void initReDraws() {
		reDrawsLevel++;
	}

	public void reDrawViews() {
		if (reDrawsLevel > 0)
			reDrawsLevel--;
		reDraw();
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		reDraw();
	}

	public IlvManagerFrame getFrame() {
		return frame;
	}

	public void setFrame(IlvManagerFrame frame) {
		this.frame = frame;
		if (frame != null)
			frame.setManager(this);
	}

	/** Union of the bounding boxes of the visible objects, for transformer t. */
	public IlvRect computeBBox(IlvTransformer t) {
		IlvRect r = null;
		for (IlvGraphic g : allObjects()) {
			if (!g.isVisible())
				continue;
			IlvRect b = g.boundingBox(t);
			if (r == null)
				r = new IlvRect(b);
			else
				r.add(b);
		}
		return r == null ? new IlvRect() : r;
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = computeBBox(t);
		if (frame != null)
			frame.expand(r, t);
		return r;
	}

	public void draw(Graphics g, IlvTransformer t) {
		if (collapsed) {
			IlvRect r = boundingBox(t);
			g.setColor(getBackground() != null ? getBackground() : Color.white);
			g.fillRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
			g.setColor(getForeground() != null ? getForeground() : Color.black);
			g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
			return;
		}
		if (frame != null)
			frame.draw(g, t);
		drawContents(g, t);
	}

	/** Draws the visible objects of the visible layers in order. */
	public void drawContents(Graphics g, IlvTransformer t) {
		for (int i = 0; i < layers.size(); i++) {
			if (!isVisible(i))
				continue;
			for (IlvGraphic o : new ArrayList<>(layers.get(i)))
				if (o.isVisible())
					o.draw(g, t);
		}
	}

	public void applyTransform(IlvTransformer t) {
		for (IlvGraphic g : allObjects())
			g.applyTransform(t);
	}

	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		if (collapsed || frame != null)
			return super.contains(p, tp, t);
		for (IlvGraphic g : allObjects())
			if (g.isVisible() && g.contains(p, tp, t))
				return true;
		return false;
	}

	// files

	public void write(String fileName) throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName))) {
			write(out);
		}
	}

	public void write(OutputStream out) throws IOException {
		IlvOutputStream s = new IlvOutputStream(out);
		s.writeManager(this);
		s.flush();
	}

	public void read(String fileName) throws IOException, IlvReadFileException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(fileName))) {
			read(in);
		}
	}

	public void read(URL url) throws IOException, IlvReadFileException {
		try (InputStream in = new BufferedInputStream(url.openStream())) {
			read(in);
		}
	}

	/** Adds the objects (and named properties) of the stream to this manager. */
	public void read(InputStream in) throws IOException, IlvReadFileException {
		new IlvInputStream(in).readManager(this);
		reDraw();
	}

	/** The manager as an object: graphic fields, then contents, then named properties. */
	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		writeContents(stream);
	}

	protected void writeContents(IlvOutputStream stream) throws IOException {
		stream.write("layers", getLayersCount());
		stream.write("collapsed", collapsed);
		stream.writeValue("frame", frame);
		List<IlvGraphic> list = orderForWrite();
		stream.write("count", list.size());
		for (IlvGraphic g : list) {
			stream.write("kind", kindOf(g));
			stream.write("layer", getLayer(g));
			stream.write("selected", isSelected(g));
			stream.writeValue("object", g);
		}
		writeNamedProperties(stream);
	}

	/** Reads what writeContents wrote; the graphic fields of the stream's current object are read by the caller. */
	public void readContents(IlvInputStream stream) throws IlvReadFileException {
		setLayersCount(stream.readInt("layers"));
		collapsed = stream.readBoolean("collapsed");
		Object f = stream.readValue("frame");
		if (f instanceof IlvManagerFrame)
			setFrame((IlvManagerFrame) f);
		int n = stream.readInt("count");
		for (int i = 0; i < n; i++) {
			int kind = stream.readInt("kind");
			int layer = stream.readInt("layer");
			boolean sel = stream.readBoolean("selected");
			Object o = stream.readValue("object");
			if (o instanceof IlvGraphic) {
				addRead((IlvGraphic) o, kind, layer);
				if (sel)
					setSelected((IlvGraphic) o, true, false);
			}
		}
		readNamedProperties(stream);
	}

	/** Objects in the order they are written: ends of links before the links. */
	List<IlvGraphic> orderForWrite() {
		return allObjects();
	}

	int kindOf(IlvGraphic g) {
		return 0;
	}

	void addRead(IlvGraphic g, int kind, int layer) {
		addObject(g, layer, false);
	}
}
