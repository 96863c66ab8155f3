/* Stand-in for the host graphics library's grapher: a manager whose objects are nodes, links between nodes, or
   plain objects. Nested graphers are nodes; a link between nodes of different graphers (inter-graph link) is kept
   by a grapher holding both ends (directly or nested). */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class IlvGrapher extends IlvManager {
	// no initializers: the manager's constructors add objects before this class's initializers would run
	private LinkedHashSet<IlvGraphic> nodes;
	private LinkedHashSet<IlvLinkImage> links;

	private LinkedHashSet<IlvGraphic> nodes() {
		if (nodes == null)
			nodes = new LinkedHashSet<>();
		return nodes;
	}

	private LinkedHashSet<IlvLinkImage> links() {
		if (links == null)
			links = new LinkedHashSet<>();
		return links;
	}

	public IlvGrapher() {
	}

	public IlvGrapher(int layers) {
		super(layers);
	}

	public IlvGrapher(IlvGrapher source) {
		super(source);
	}

	public IlvGrapher(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
	}

	public IlvGraphic copy() {
		return new IlvGrapher(this);
	}

	/** Copies nodes and plain objects, then the links between the copies. */
	protected void copyContents(IlvManager source) {
		if (!(source instanceof IlvGrapher)) {
			super.copyContents(source);
			return;
		}
		IlvGrapher src = (IlvGrapher) source;
		IdentityHashMap<IlvGraphic, IlvGraphic> map = new IdentityHashMap<>();
		for (IlvGraphic g : src.allObjects()) {
			if (src.isLink(g))
				continue;
			IlvGraphic c = g.copy();
			map.put(g, c);
			if (src.isNode(g))
				addNode(c, src.getLayer(g), false);
			else
				addObject(c, src.getLayer(g), false);
			if (g instanceof IlvManager)
				mapNested((IlvManager) g, (IlvManager) c, map);
		}
		for (IlvGraphic g : src.allObjects()) {
			if (!src.isLink(g))
				continue;
			IlvLinkImage l = (IlvLinkImage) g.copy();
			IlvGraphic f = map.get(l.getFrom()), t = map.get(l.getTo());
			if (f != null)
				l.setFrom(f);
			if (t != null)
				l.setTo(t);
			addLink(l, src.getLayer(g), false);
		}
	}

	private static void mapNested(IlvManager orig, IlvManager copy, IdentityHashMap<IlvGraphic, IlvGraphic> map) {
		List<IlvGraphic> a = orig.allObjects(), b = copy.allObjects();
		for (int i = 0; i < a.size() && i < b.size(); i++) {
			map.put(a.get(i), b.get(i));
			if (a.get(i) instanceof IlvManager && b.get(i) instanceof IlvManager)
				mapNested((IlvManager) a.get(i), (IlvManager) b.get(i), map);
		}
	}

	// nodes and links

	public void addNode(IlvGraphic node, boolean redraw) {
		addNode(node, getInsertionLayer(), redraw);
	}

	public void addNode(IlvGraphic node, int layer, boolean redraw) {
		if (node == null)
			return;
		if (isManaged(node)) {
			nodes().add(node);
			return;
		}
		nodes().add(node);
		addObject(node, layer, redraw);
	}

	public void addLink(IlvLinkImage link, boolean redraw) {
		addLink(link, getInsertionLayer(), redraw);
	}

	public void addLink(IlvLinkImage link, int layer, boolean redraw) {
		if (link == null || isManaged(link))
			return;
		links().add(link);
		addObject(link, layer, redraw);
	}

	/** The lowest grapher holding both a and b (directly or nested), or null. */
	public static IlvGrapher getLowestCommonGrapher(IlvGraphic a, IlvGraphic b) {
		ArrayList<IlvGraphicBag> chain = new ArrayList<>();
		for (IlvGraphicBag x = a == null ? null : a.getGraphicBag(); x != null; x = x.getGraphicBag())
			chain.add(x);
		for (IlvGraphicBag y = b == null ? null : b.getGraphicBag(); y != null; y = y.getGraphicBag())
			if (y instanceof IlvGrapher && chain.contains(y))
				return (IlvGrapher) y;
		return null;
	}

	void objectAdded(IlvGraphic obj) {
		if (obj instanceof IlvLinkImage && !nodes().contains(obj))
			links().add((IlvLinkImage) obj);
		else if (!links().contains(obj) && obj instanceof IlvManager)
			nodes().add(obj);
	}

	/** Removing a node removes the links from and to it (wherever they are kept). */
	void objectRemoving(IlvGraphic obj, boolean redraw) {
		if (nodes().contains(obj)) {
			for (IlvLinkImage l : allLinksOf(obj, true, true))
				if (l.getGraphicBag() != null)
					l.getGraphicBag().removeObject(l, false);
		}
		nodes().remove(obj);
		links().remove(obj);
	}

	public void removeLink(IlvLinkImage link, boolean redraw) {
		removeObject(link, redraw);
	}

	public void replaceObject(IlvGraphic oldObj, IlvGraphic newObj, boolean redraw) {
		int layer = getLayer(oldObj);
		if (layer < 0)
			return;
		boolean sel = isSelected(oldObj);
		if (isNode(oldObj)) {
			List<IlvLinkImage> ls = allLinksOf(oldObj, true, true);
			for (IlvLinkImage l : ls) {
				if (l.getFrom() == oldObj)
					l.setFrom(newObj);
				if (l.getTo() == oldObj)
					l.setTo(newObj);
			}
			nodes().remove(oldObj);
			removeObject(oldObj, false);
			addNode(newObj, layer, false);
		} else if (isLink(oldObj) && newObj instanceof IlvLinkImage) {
			removeObject(oldObj, false);
			addLink((IlvLinkImage) newObj, layer, false);
		} else {
			removeObject(oldObj, false);
			addObject(newObj, layer, false);
		}
		if (sel)
			setSelected(newObj, true, false);
		if (redraw)
			reDraw();
	}

	public boolean isNode(IlvGraphic obj) {
		return nodes().contains(obj);
	}

	public boolean isLink(IlvGraphic obj) {
		return obj instanceof IlvLinkImage && links().contains(obj);
	}

	public boolean isNodeOrLink(IlvGraphic obj) {
		return isNode(obj) || isLink(obj);
	}

	public IlvGraphicEnumeration getNodes() {
		return Enumerations.of(ordered(nodes()));
	}

	public int getNodesCount() {
		return nodes().size();
	}

	public IlvGraphicEnumeration getLinks() {
		return Enumerations.of(ordered(links()));
	}

	public int getLinksCount() {
		return links().size();
	}

	private List<IlvGraphic> ordered(java.util.Collection<? extends IlvGraphic> set) {
		ArrayList<IlvGraphic> l = new ArrayList<>();
		for (IlvGraphic g : allObjects())
			if (set.contains(g))
				l.add(g);
		return l;
	}

	/** Links of this grapher and of the graphers holding it that start and/or end at node. */
	private List<IlvLinkImage> allLinksOf(IlvGraphic node, boolean from, boolean to) {
		ArrayList<IlvLinkImage> result = new ArrayList<>();
		for (IlvGraphicBag b = this; b != null; b = b.getGraphicBag()) {
			if (!(b instanceof IlvGrapher))
				continue;
			for (IlvGraphic g : ((IlvGrapher) b).ordered(((IlvGrapher) b).links())) {
				IlvLinkImage l = (IlvLinkImage) g;
				if ((from && l.getFrom() == node) || (to && l.getTo() == node))
					if (!result.contains(l))
						result.add(l);
			}
		}
		return result;
	}

	public IlvGraphicEnumeration getLinks(IlvGraphic node) {
		return Enumerations.of(allLinksOf(node, true, true));
	}

	public IlvGraphicEnumeration getLinksFrom(IlvGraphic node) {
		return Enumerations.of(allLinksOf(node, true, false));
	}

	public IlvGraphicEnumeration getLinksTo(IlvGraphic node) {
		return Enumerations.of(allLinksOf(node, false, true));
	}

	public int getLinksCount(IlvGraphic node) {
		return allLinksOf(node, true, true).size();
	}

	// inter-graph links

	/** True if the ends of link are not both nodes of this grapher. */
	public boolean isInterGraphLink(IlvGraphic link) {
		if (!(link instanceof IlvLinkImage))
			return false;
		IlvLinkImage l = (IlvLinkImage) link;
		return l.getFrom() == null || l.getTo() == null || l.getFrom().getGraphicBag() != l.getTo().getGraphicBag();
	}

	/** The inter-graph links kept by this grapher. */
	public IlvGraphicEnumeration getInterGraphLinks() {
		ArrayList<IlvGraphic> l = new ArrayList<>();
		for (IlvGraphic g : ordered(links()))
			if (isInterGraphLink(g))
				l.add(g);
		return Enumerations.of(l);
	}

	public int getInterGraphLinksCount() {
		int n = 0;
		for (IlvLinkImage g : links())
			if (isInterGraphLink(g))
				n++;
		return n;
	}

	/** The inter-graph links kept by other graphers that start or end at a node of this grapher. */
	public IlvGraphicEnumeration getExternalInterGraphLinks() {
		return Enumerations.of(externalLinks());
	}

	public int getExternalInterGraphLinksCount() {
		return externalLinks().size();
	}

	private List<IlvLinkImage> externalLinks() {
		ArrayList<IlvLinkImage> result = new ArrayList<>();
		IlvManager top = this;
		while (top.getParent() != null)
			top = top.getParent();
		for (IlvGraphicEnumeration e = top.getObjects(true); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (!(g instanceof IlvLinkImage) || g.getGraphicBag() == this)
				continue;
			IlvLinkImage l = (IlvLinkImage) g;
			if ((l.getFrom() != null && l.getFrom().getGraphicBag() == this)
					|| (l.getTo() != null && l.getTo().getGraphicBag() == this))
				result.add(l);
		}
		return result;
	}

	// files

	List<IlvGraphic> orderForWrite() {
		ArrayList<IlvGraphic> l = new ArrayList<>();
		for (IlvGraphic g : allObjects())
			if (!isLink(g))
				l.add(g);
		for (IlvGraphic g : allObjects())
			if (isLink(g))
				l.add(g);
		return l;
	}

	int kindOf(IlvGraphic g) {
		return isNode(g) ? 1 : isLink(g) ? 2 : 0;
	}

	void addRead(IlvGraphic g, int kind, int layer) {
		if (kind == 1)
			addNode(g, layer, false);
		else if (kind == 2 && g instanceof IlvLinkImage)
			addLink((IlvLinkImage) g, layer, false);
		else
			addObject(g, layer, false);
	}
}
