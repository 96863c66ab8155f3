/* Stand-in for the prototype library's group bag: the groups, prototype libraries and value sources that live in
   one manager. The graphics of its groups are objects of the manager; a group is selected through a frame (an
   IlvGroupFrame) selected in the manager. While group selection is enabled, a graphic of a group selected in the
   manager gives way to the frame of its top group; a plain frame deselected leaves the manager. The bag keeps its
   contents in a named property of the manager, so that they are written to and read back from the manager's .ivl
   file. */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGrapher;
import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public class IlvGroupBag {
	private static final Map<IlvManager, WeakReference<IlvGroupBag>> bags = new WeakHashMap<>();

	private IlvManager manager;
	private final Vector<IlvGroup> groups = new Vector<>();
	private final Vector<IlvPrototypeLibrary> libraries = new Vector<>();
	private final Vector<IlvValueSource> valueSources = new Vector<>();
	boolean groupSelectionEnabled = true;
	private final Contents contents = new Contents(this);
	private final ManagerSelectionListener selectionListener = this::selectionChanged;

	public IlvGroupBag(IlvManager manager) {
		setManager(manager);
	}

	/** The bag of manager (created if the manager has none). */
	public static IlvGroupBag getGroupBag(IlvManager manager) {
		IlvGroupBag bag;
		synchronized (bags) {
			WeakReference<IlvGroupBag> r = bags.get(manager);
			bag = r == null ? null : r.get();
		}
		return bag != null ? bag : new IlvGroupBag(manager);
	}

	public IlvManager getManager() {
		return manager;
	}

	/** Moves the bag to another manager (null: the bag leaves its manager, whose objects stay as they are). */
	public void setManager(IlvManager manager) {
		if (this.manager == manager)
			return;
		IlvManager old = this.manager;
		if (old != null) {
			synchronized (bags) {
				WeakReference<IlvGroupBag> r = bags.get(old);
				if (r != null && r.get() == this)
					bags.remove(old);
			}
			if (old.getNamedProperty(Contents.NAME) == contents)
				old.removeNamedProperty(Contents.NAME);
			old.removeManagerSelectionListener(selectionListener);
			for (IlvGroup g : groups)
				g.detachAll();
		}
		this.manager = manager;
		if (manager != null) {
			IlvGroupBag previous;
			synchronized (bags) {
				WeakReference<IlvGroupBag> r = bags.put(manager, new WeakReference<>(this));
				previous = r == null ? null : r.get();
			}
			if (previous != null && previous != this)
				previous.manager = null;
			manager.setNamedProperty(contents);
			manager.addManagerSelectionListener(selectionListener);
			for (IlvGroup g : groups) {
				showGraphics(g);
				g.attachAll();
			}
			manager.reDraw();
		}
	}

	// groups

	public void addGroup(IlvGroup group) {
		if (group == null || groups.contains(group))
			return;
		if (group.getGroupBag() != null && group.getGroupBag() != this)
			group.getGroupBag().removeGroup(group);
		if (group.getParent() != null)
			group.getParent().removeElement(group);
		groups.addElement(group);
		group.setGroupBag(this);
		if (manager != null) {
			showGraphics(group);
			group.attachAll();
			manager.reDraw();
		}
	}

	public void removeGroup(IlvGroup group) {
		if (!groups.contains(group))
			return;
		deSelectGroup(group, false);
		if (manager != null) {
			hideGraphics(group);
			group.detachAll();
			manager.reDraw();
		}
		groups.removeElement(group);
		group.setGroupBag(null);
	}

	/** Puts newGroup in the place of oldGroup. */
	public void replaceGroup(IlvPrototype oldGroup, IlvPrototype newGroup) {
		int i = groups.indexOf(oldGroup);
		removeGroup(oldGroup);
		addGroup(newGroup);
		if (i >= 0 && groups.remove(newGroup))
			groups.add(Math.min(i, groups.size()), newGroup);
	}

	public void removeAllGroups() {
		for (IlvGroup g : new ArrayList<>(groups))
			removeGroup(g);
	}

	public Enumeration<IlvGroup> getGroups() {
		return new Vector<>(groups).elements();
	}

	public int getGroupCount() {
		return groups.size();
	}

	private void showGraphics(IlvGroup group) {
		group.forEachGraphic(this::showGraphic);
	}

	private void showGraphic(IlvGraphicElement e) {
		IlvGraphic g = e.getGraphic();
		if (manager == null || manager.isManaged(g))
			return;
		manager.addObject(g, e.requestedLayer(), false);
	}

	private void hideGraphics(IlvGroup group) {
		group.forEachGraphic(this::hideGraphic);
	}

	private void hideGraphic(IlvGraphicElement e) {
		IlvGraphic g = e.getGraphic();
		if (manager != null && manager.isManaged(g)) {
			e.setLayerField(manager.getLayer(g));
			manager.removeObject(g, false);
		}
	}

	/** Called by a group of this bag when element was added to it. */
	void elementAdded(IlvGroupElement element) {
		if (manager == null)
			return;
		if (element instanceof IlvGraphicElement)
			showGraphic((IlvGraphicElement) element);
		else if (element instanceof IlvGroup) {
			showGraphics((IlvGroup) element);
			((IlvGroup) element).attachAll();
		}
		manager.reDraw();
	}

	/** Called by a group of this bag when element is about to be removed from it. Its graphics stay in the
	    manager (the caller removes them, or moves the element to another group); nested groups are deselected and
	    their behaviours detached. */
	void elementRemoved(IlvGroupElement element) {
		if (manager != null && element instanceof IlvGroup) {
			deSelectGroup((IlvGroup) element, false);
			((IlvGroup) element).detachAll();
		}
	}

	// libraries

	/** Adds a library: its prototypes become groups of this bag. */
	public void addLibrary(IlvPrototypeLibrary library) {
		if (libraries.contains(library))
			return;
		libraries.addElement(library);
		for (Enumeration<IlvPrototype> e = library.getPrototypes(); e.hasMoreElements();)
			addGroup(e.nextElement());
	}

	public void removeLibrary(IlvPrototypeLibrary library) {
		if (!libraries.removeElement(library))
			return;
		for (Enumeration<IlvPrototype> e = library.getPrototypes(); e.hasMoreElements();)
			removeGroup(e.nextElement());
	}

	public Enumeration<IlvPrototypeLibrary> getLibraries() {
		return new Vector<>(libraries).elements();
	}

	// value sources

	public void addValueSource(IlvValueSource source) {
		if (valueSources.contains(source))
			return;
		source.moveTo(10, 10 + 30 * valueSources.size());
		valueSources.addElement(source);
	}

	public void removeValueSource(IlvValueSource source) {
		valueSources.removeElement(source);
	}

	public void removeAllValueSources() {
		valueSources.removeAllElements();
	}

	public Enumeration<IlvValueSource> getValueSources() {
		return new Vector<>(valueSources).elements();
	}

	/** The value source of that name, or null. */
	public IlvValueSource getValueSource(String name) {
		for (IlvValueSource s : valueSources)
			if (name != null && name.equals(s.getName()))
				return s;
		return null;
	}

	// selection

	/** Whether selecting a graphic of a group selects its whole top group instead. */
	public void setGroupSelectionEnabled(boolean enabled) {
		groupSelectionEnabled = enabled;
	}

	public void selectGroup(IlvGroup group, boolean redraw) {
		selectGroup(group, null, redraw);
	}

	/** Selects group through frame (its own frame if null; a plain frame is made if it has none). */
	public void selectGroup(IlvGroup group, IlvGroupFrame frame, boolean redraw) {
		if (manager == null || group == null)
			return;
		IlvGroupFrame f = frame != null ? frame : group.getGroupFrame();
		if (f == null)
			f = new IlvGroupFrame(group);
		else if (group.getGroupFrame() != f)
			group.setGroupFrame(f);
		if (!manager.isManaged(f))
			manager.addObject(f, manager.getLayersCount() - 1, false);
		manager.setSelected(f, true, redraw);
	}

	/** Deselects group; a plain frame is taken out of the manager, other frames (and grapher nodes) stay. */
	public void deSelectGroup(IlvGroup group, boolean redraw) {
		IlvGroupFrame f = group == null ? null : group.getGroupFrame();
		if (manager == null || f == null || !manager.isManaged(f))
			return;
		manager.setSelected(f, false, redraw);
		if (isPlain(f)) {
			manager.removeObject(f, redraw);
			group.setGroupFrame(null);
		}
	}

	/** A frame of the frame class itself that is no grapher node (a node frame stays for its links). */
	private boolean isPlain(IlvGroupFrame f) {
		return f.getClass() == IlvGroupFrame.class && !(manager instanceof IlvGrapher && ((IlvGrapher) manager).isNode(f));
	}

	private void selectionChanged(ManagerSelectionChangedEvent e) {
		IlvGraphic g = e.getGraphic();
		if (g == null || manager == null)
			return;
		if (!manager.isSelected(g)) {
			if (g instanceof IlvGroupFrame && isPlain((IlvGroupFrame) g) && ((IlvGroupFrame) g).getGroup() != null
					&& groups.contains(((IlvGroupFrame) g).getGroup().getTopGroup()))
				manager.removeObject(g, true);
			return;
		}
		IlvGraphicElement element = groupSelectionEnabled ? IlvGraphicElement.getElement(g) : null;
		IlvGroup top = element == null || element.getParent() == null ? null : element.getParent().getTopGroup();
		if (top != null && groups.contains(top)) {
			manager.setSelected(g, false, false);
			selectGroup(top, true);
		}
	}

	public void deSelectAllGroups(boolean redraw) {
		for (Enumeration<IlvGroup> e = getSelectedGroups(); e.hasMoreElements();)
			deSelectGroup(e.nextElement(), redraw);
	}

	public boolean isSelected(IlvGroup group) {
		IlvGroupFrame f = group == null ? null : group.getGroupFrame();
		return manager != null && f != null && manager.isManaged(f) && manager.isSelected(f);
	}

	/** The selected groups of this bag (top groups and nested ones). */
	public Enumeration<IlvGroup> getSelectedGroups() {
		Vector<IlvGroup> r = new Vector<>();
		if (manager != null)
			for (IlvGraphicEnumeration e = manager.getSelectedObjects(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				if (g instanceof IlvGroupFrame) {
					IlvGroup group = ((IlvGroupFrame) g).getGroup();
					if (group != null && groups.contains(group.getTopGroup()) && !r.contains(group))
						r.addElement(group);
				}
			}
		return r.elements();
	}

	// files

	/** The named property of the manager that writes the contents of the bag with the manager, and gives the
	    contents read back to the bag of the manager read. */
	static final class Contents extends IlvNamedProperty {
		static final String NAME = "IlvGroupBag";
		private final IlvGroupBag bag;
		private final List<Object> libraries = new ArrayList<>(), groups = new ArrayList<>(), sources = new ArrayList<>();
		private final List<Object> subscriptions = new ArrayList<>();
		private boolean read;

		Contents(IlvGroupBag bag) {
			super(NAME);
			this.bag = bag;
		}

		/** Contents holding only library: what a library file is made of. */
		static Contents of(IlvPrototypeLibrary library) {
			Contents c = new Contents((IlvGroupBag) null);
			c.libraries.add(library);
			return c;
		}

		Contents(IlvInputStream stream) throws IlvReadFileException {
			super(stream);
			bag = null;
			read = true;
			libraries.addAll(list(stream.readValue("libraries")));
			groups.addAll(list(stream.readValue("groups")));
			sources.addAll(list(stream.readValue("valueSources")));
			subscriptions.addAll(list(stream.readValue("subscriptions")));
		}

		private static List<Object> list(Object v) {
			return v instanceof Object[] ? Arrays.asList((Object[]) v) : new ArrayList<>();
		}

		public IlvNamedProperty copy() {
			return new Contents((IlvGroupBag) null);
		}

		public void write(IlvOutputStream stream) throws IOException {
			super.write(stream);
			List<Object> libs = bag != null ? new ArrayList<>(bag.libraries) : libraries;
			List<Object> tops = new ArrayList<>();
			List<IlvGroupElement> all = new ArrayList<>();
			for (Object l : libs)
				for (Enumeration<IlvPrototype> e = ((IlvPrototypeLibrary) l).getPrototypes(); e.hasMoreElements();)
					all.add(e.nextElement());
			if (bag != null)
				for (IlvGroup g : bag.groups)
					if (!all.contains(g)) {
						tops.add(g);
						all.add(g);
					}
			List<Object> srcs = bag != null ? new ArrayList<>(bag.valueSources) : sources;
			for (Object s : srcs)
				all.add((IlvGroupElement) s);
			stream.writeValue("libraries", libs.toArray());
			stream.writeValue("groups", tops.toArray());
			stream.writeValue("valueSources", srcs.toArray());
			stream.writeValue("subscriptions", outerSubscriptions(all).toArray());
		}

		/** The subscriptions between elements of different top groups (or value sources) of tops. */
		private static List<Object> outerSubscriptions(List<IlvGroupElement> tops) {
			List<Object> r = new ArrayList<>();
			for (IlvGroupElement top : tops) {
				top.traverse(new IlvGroupTraverser() {
					public boolean preOrder(IlvGroupElement e) {
						Subscriptions s = IlvGroup.subscriptionsOf(e);
						if (s != null)
							for (Subscriptions.Entry x : s.entries) {
								boolean inner = top instanceof IlvGroup && ((IlvGroup) top).isInner(x.target);
								if (!inner && isIn(x.target, tops))
									r.add(new Object[] { e, x.target, x.sourceValue, x.targetValue });
							}
						return true;
					}

					public boolean postOrder(IlvGroupElement e) {
						return true;
					}
				});
			}
			return r;
		}

		private static boolean isIn(IlvGroupElement e, List<IlvGroupElement> tops) {
			for (IlvGroupElement x = e; x != null; x = x.getParent())
				if (tops.contains(x))
					return true;
			return false;
		}

		public void propertyAdded(IlvGraphic graphic) {
			if (!read || !(graphic instanceof IlvManager)
					|| libraries.isEmpty() && groups.isEmpty() && sources.isEmpty())
				return;
			IlvManager m = (IlvManager) graphic;
			IlvGroupBag b = getGroupBag(m);
			for (Object l : libraries)
				b.addLibrary((IlvPrototypeLibrary) l);
			for (Object g : groups)
				b.addGroup((IlvGroup) g);
			for (Object s : sources)
				if (!b.valueSources.contains(s))
					b.valueSources.addElement((IlvValueSource) s);
			for (Object o : subscriptions) {
				Object[] x = (Object[]) o;
				((IlvGroupElement) x[0]).subscribe((IlvGroupElement) x[1], (String) x[2], (String) x[3]);
			}
			// the bag keeps its own contents property
			m.setNamedProperty(b.contents);
		}
	}
}
