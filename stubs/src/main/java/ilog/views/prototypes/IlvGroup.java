/* Stand-in for the prototype library's group: a named tree of group elements (graphic elements, nested groups,
   value sources) with behaviours and named values. The values of a group are its own attributes (position, size,
   visibility...), the values defined by its behaviours (kept here, set through the behaviours in order and sent to
   the subscribers when a behaviour marks them as output), and, for any other name, the values its elements share.
   "element.value" paths reach the values of the elements. Groups are written to and read from .ivl files. */
package ilog.views.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IlvGroup implements IlvGroupElement {
	/** The value of a group attribute whose elements hold different values. */
	public static final String indeterminate = "<indeterminate>";

	private static final List<String> ATTRIBUTES = Arrays.asList("name", "x", "y", "width", "height", "centerX",
			"centerY", "scaleX", "scaleY", "visible", "layer", "grapherNode");
	private static PrintWriter messageWriter = new PrintWriter(System.err, true);
	private static final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);

	private String name;
	private IlvGroup parent;
	private final Vector<IlvGroupElement> elements = new Vector<>();
	private final Vector<IlvBehavior> behaviors = new Vector<>();
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
	private final LinkedHashSet<String> privates = new LinkedHashSet<>();
	final Subscriptions subscriptions = new Subscriptions();
	private IlvGroupBag bag;
	private IlvGroupFrame frame;
	private double scaleX = 1, scaleY = 1;
	private boolean grapherNode;

	public IlvGroup(String name) {
		this.name = name;
	}

	public IlvGroup(IlvInputStream stream) throws IlvReadFileException {
		readContents(stream);
	}

	// messages

	/** Where the groups report the errors of their behaviours. */
	public static void setMessageWriter(PrintWriter writer) {
		messageWriter = writer;
	}

	/** Writes text to the message writer. */
	public static void message(String text) {
		if (messageWriter != null)
			messageWriter.println(text);
	}

	// tree

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IlvGroup getParent() {
		return parent;
	}

	void setParent(IlvGroup parent) {
		this.parent = parent;
	}

	public IlvGroup getTopGroup() {
		IlvGroup g = this;
		while (g.parent != null)
			g = g.parent;
		return g;
	}

	/** The bag holding this group (top groups only). */
	public IlvGroupBag getGroupBag() {
		return bag;
	}

	void setGroupBag(IlvGroupBag bag) {
		this.bag = bag;
	}

	/** The bag holding the top group of this group, or null. */
	IlvGroupBag getLiveBag() {
		return getTopGroup().bag;
	}

	public IlvGroupFrame getGroupFrame() {
		return frame;
	}

	void setGroupFrame(IlvGroupFrame frame) {
		this.frame = frame;
	}

	public void addElement(IlvGroupElement element) {
		if (element == null || elements.contains(element))
			return;
		IlvGroup old = element.getParent();
		if (old != null && old != this)
			old.removeElement(element);
		elements.addElement(element);
		setParentOf(element, this);
		IlvGroupBag live = getLiveBag();
		if (live != null)
			live.elementAdded(element);
	}

	public void removeElement(IlvGroupElement element) {
		if (!elements.contains(element))
			return;
		IlvGroupBag live = getLiveBag();
		if (live != null)
			live.elementRemoved(element);
		elements.removeElement(element);
		setParentOf(element, null);
	}

	private static void setParentOf(IlvGroupElement element, IlvGroup parent) {
		if (element instanceof IlvGroup)
			((IlvGroup) element).parent = parent;
		else if (element instanceof IlvGraphicElement)
			((IlvGraphicElement) element).setParent(parent);
		else if (element instanceof IlvValueSource)
			((IlvValueSource) element).setParent(parent);
	}

	public Enumeration<IlvGroupElement> getElements() {
		return new Vector<>(elements).elements();
	}

	List<IlvGroupElement> elementList() {
		return elements;
	}

	/** The element at the dotted path (names of nested elements) from this group. */
	public IlvGroupElement findElement(String path) throws IlvGroupException {
		if (path == null)
			throw new IlvGroupException("No element path");
		if (path.equals("this") || path.isEmpty())
			return this;
		IlvGroup g = this;
		String[] names = path.split("\\.");
		IlvGroupElement found = null;
		for (int i = 0; i < names.length; i++) {
			found = null;
			for (IlvGroupElement e : g.elements)
				if (names[i].equals(e.getName())) {
					found = e;
					break;
				}
			if (found == null)
				throw new IlvGroupException("No element " + path + " in group " + name);
			if (i < names.length - 1) {
				if (!(found instanceof IlvGroup))
					throw new IlvGroupException("Element " + names[i] + " of " + path + " is not a group");
				g = (IlvGroup) found;
			}
		}
		return found;
	}

	public String getRelativePath(IlvGroup group) throws IlvGroupException {
		return pathOf(this, group);
	}

	static String pathOf(IlvGroupElement element, IlvGroup group) throws IlvGroupException {
		if (element == group)
			return "this";
		StringBuilder b = new StringBuilder(String.valueOf(element.getName()));
		IlvGroup p = element.getParent();
		while (p != null && p != group) {
			b.insert(0, p.getName() + ".");
			p = p.getParent();
		}
		if (p == null)
			throw new IlvGroupException(element.getName() + " is not an element of " + (group == null ? null : group.getName()));
		return b.toString();
	}

	public boolean traverse(IlvGroupTraverser traverser) {
		if (!traverser.preOrder(this))
			return false;
		for (IlvGroupElement e : new ArrayList<>(elements))
			if (!e.traverse(traverser))
				return false;
		return traverser.postOrder(this);
	}

	/** Removes the elements, behaviours, values, flags and subscriptions of this group. */
	public void clear() {
		for (IlvGroupElement e : new ArrayList<>(elements))
			removeElement(e);
		for (IlvBehavior b : new ArrayList<>(behaviors))
			removeBehavior(b);
		values.clear();
		privates.clear();
		subscriptions.entries.clear();
	}

	// behaviours

	public void addBehavior(IlvBehavior behavior) {
		if (behavior == null || behaviors.contains(behavior))
			return;
		behaviors.addElement(behavior);
		behavior.added(this);
		if (getLiveBag() != null)
			behavior.attach(this);
	}

	public void removeBehavior(IlvBehavior behavior) {
		if (behaviors.removeElement(behavior))
			behavior.detach(this);
	}

	public Enumeration<IlvBehavior> getBehaviors() {
		return new Vector<>(behaviors).elements();
	}

	/** Exchanges the places of two behaviours (their order is the order in which they handle a value). */
	public void swapBehaviors(IlvBehavior a, IlvBehavior b) {
		int i = behaviors.indexOf(a), j = behaviors.indexOf(b);
		if (i >= 0 && j >= 0)
			Collections.swap(behaviors, i, j);
	}

	/** True if a behaviour of this group defines the value name (with inherited true, also in nested groups). */
	public boolean isABehaviorValue(String name, boolean inherited) {
		for (IlvBehavior b : behaviors)
			if (b.defines(this, name))
				return true;
		if (inherited)
			for (IlvGroupElement e : elements)
				if (e instanceof IlvGroup && ((IlvGroup) e).isABehaviorValue(name, true))
					return true;
		return false;
	}

	/** Attaches the behaviours of this group and its nested groups to the manager the group now lives in. */
	void attachAll() {
		for (IlvBehavior b : new ArrayList<>(behaviors))
			b.attach(this);
		for (IlvGroupElement e : elements)
			if (e instanceof IlvGroup)
				((IlvGroup) e).attachAll();
	}

	void detachAll() {
		for (IlvBehavior b : new ArrayList<>(behaviors))
			b.detach(this);
		for (IlvGroupElement e : elements)
			if (e instanceof IlvGroup)
				((IlvGroup) e).detachAll();
	}

	// values

	Object storedValue(String name) {
		return values.get(name);
	}

	void storeValue(String name, Object value) {
		values.put(name, value);
	}

	boolean hasStoredValue(String name) {
		return values.containsKey(name);
	}

	public Object get(String name) throws IlvValueException {
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			return element(name.substring(0, dot)).get(name.substring(dot + 1));
		boolean defined = false;
		for (IlvBehavior b : behaviors)
			if (b.defines(this, name)) {
				defined = true;
				if (b.reads(this, name))
					return b.get(this, name);
			}
		if (defined || values.containsKey(name))
			return values.get(name);
		if (name.equals("boundingBox"))
			return boundingBox(null);
		if (ATTRIBUTES.contains(name))
			return getAttribute(name);
		return getShared(name);
	}

	private IlvGroupElement element(String path) throws IlvValueException {
		try {
			return findElement(path);
		} catch (IlvGroupException e) {
			throw new IlvValueException(e.getMessage(), e);
		}
	}

	public String getString(String name) throws IlvValueException {
		return IlvValueConverter.convertToString(get(name));
	}

	public void set(String name, Object value) throws IlvValueException {
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			element(name.substring(0, dot)).set(name.substring(dot + 1), value);
			if (subscriptions.entries.size() > 0)
				deliver(name, value);
			return;
		}
		int[] d = depth.get();
		if (d[0] > 64)
			throw new IlvValueException("Value " + name + " of " + this.name + " is set in a loop");
		d[0]++;
		try {
			setValue(name, value);
		} finally {
			d[0]--;
		}
	}

	private void setValue(String name, Object value) throws IlvValueException {
		List<IlvBehavior> handling = new ArrayList<>();
		for (IlvBehavior b : behaviors)
			if (b.defines(this, name))
				handling.add(b);
		if (handling.isEmpty()) {
			if (ATTRIBUTES.contains(name))
				setAttribute(name, value);
			else if (values.containsKey(name))
				values.put(name, value);
			else
				setShared(name, value);
			if (isOutput(name))
				deliver(name, value);
			return;
		}
		// value behaviours first: they give the value its type
		Object v = value;
		for (IlvBehavior b : handling)
			if (b instanceof IlvValueBehavior)
				v = b.set(this, name, v);
		values.put(name, v);
		IlvValueException failure = null;
		for (IlvBehavior b : handling)
			if (!(b instanceof IlvValueBehavior) && b.isWritable()) {
				try {
					b.set(this, name, v);
				} catch (IlvValueException e) {
					if (failure == null)
						failure = new IlvValueException("Cannot set " + name + " of " + this.name + ": " + e.getMessage());
					failure.addTargetException(e);
				} catch (RuntimeException e) {
					if (failure == null)
						failure = new IlvValueException("Cannot set " + name + " of " + this.name + ": " + e);
					failure.addTargetException(e);
				}
			}
		if (isOutput(name)) {
			try {
				deliver(name, v);
			} catch (IlvValueException e) {
				if (failure == null)
					failure = e;
				else
					failure.addTargetException(e);
			}
		}
		if (failure != null) {
			message(failure.getMessage());
			throw failure;
		}
	}

	private void deliver(String name, Object value) throws IlvValueException {
		subscriptions.deliver(name, value);
	}

	/** Sets several values; the first failure is thrown once all were tried. */
	public void set(String[] names, Object[] values) throws IlvValueException {
		IlvValueException failure = null;
		for (int i = 0; i < names.length; i++) {
			try {
				set(names[i], values[i]);
			} catch (IlvValueException e) {
				if (failure == null)
					failure = e;
			}
		}
		if (failure != null)
			throw failure;
	}

	public String[] getValueNames(boolean sorted) throws IlvValueException {
		LinkedHashSet<String> names = new LinkedHashSet<>(ATTRIBUTES);
		for (IlvBehavior b : behaviors)
			names.addAll(Arrays.asList(b.valueNames(this)));
		names.addAll(values.keySet());
		String[] r = names.toArray(new String[0]);
		if (sorted)
			Arrays.sort(r);
		return r;
	}

	/** True if a behaviour sends the changes of the value name to the subscribers. */
	public boolean isOutput(String name) {
		for (IlvBehavior b : behaviors)
			if (b.outputs(this, name))
				return true;
		return false;
	}

	/** True if the value name is hidden from the users of the group. */
	public boolean isPrivate(String name) {
		return privates.contains(name);
	}

	public void setPrivate(String name, boolean hidden) {
		if (hidden)
			privates.add(name);
		else
			privates.remove(name);
	}

	/** Renames a value: its stored value, its flags and the behaviours defining it. */
	public void renameValue(String oldName, String newName) {
		if (values.containsKey(oldName))
			values.put(newName, values.remove(oldName));
		if (privates.remove(oldName))
			privates.add(newName);
		for (IlvBehavior b : behaviors)
			if (b instanceof IlvSingleBehavior && oldName.equals(((IlvSingleBehavior) b).getName()))
				((IlvSingleBehavior) b).setName(newName);
	}

	/** Removes a value that no behaviour defines any more: its stored value and its flags. */
	public void removeValue(String name) {
		values.remove(name);
		privates.remove(name);
	}

	// attributes

	private Object getAttribute(String name) throws IlvValueException {
		IlvRect r = boundingBox(null);
		switch (name) {
		case "name": return this.name;
		case "x": return Float.valueOf(r.x);
		case "y": return Float.valueOf(r.y);
		case "width": return Float.valueOf(r.width);
		case "height": return Float.valueOf(r.height);
		case "centerX": return Float.valueOf(r.x + r.width / 2);
		case "centerY": return Float.valueOf(r.y + r.height / 2);
		case "scaleX": return Double.valueOf(scaleX);
		case "scaleY": return Double.valueOf(scaleY);
		case "grapherNode": return Boolean.valueOf(grapherNode);
		default: return getShared(name);
		}
	}

	private void setAttribute(String name, Object value) throws IlvValueException {
		IlvRect r = boundingBox(null);
		switch (name) {
		case "name":
			setName(IlvValueConverter.convertToString(value));
			return;
		case "x":
			applyTransform(new IlvTransformer(1, 0, 0, 1, IlvValueConverter.convertToFloat(value) - r.x, 0));
			return;
		case "y":
			applyTransform(new IlvTransformer(1, 0, 0, 1, 0, IlvValueConverter.convertToFloat(value) - r.y));
			return;
		case "centerX":
			applyTransform(new IlvTransformer(1, 0, 0, 1, IlvValueConverter.convertToFloat(value) - r.x - r.width / 2, 0));
			return;
		case "centerY":
			applyTransform(new IlvTransformer(1, 0, 0, 1, 0, IlvValueConverter.convertToFloat(value) - r.y - r.height / 2));
			return;
		case "width":
			if (r.width > 0)
				scale(IlvValueConverter.convertToDouble(value) / r.width, 1, r.x, r.y);
			return;
		case "height":
			if (r.height > 0)
				scale(1, IlvValueConverter.convertToDouble(value) / r.height, r.x, r.y);
			return;
		case "scaleX": {
			double s = IlvValueConverter.convertToDouble(value);
			if (scaleX != 0 && s != 0)
				scale(s / scaleX, 1, r.x + r.width / 2, r.y + r.height / 2);
			scaleX = s;
			return;
		}
		case "scaleY": {
			double s = IlvValueConverter.convertToDouble(value);
			if (scaleY != 0 && s != 0)
				scale(1, s / scaleY, r.x + r.width / 2, r.y + r.height / 2);
			scaleY = s;
			return;
		}
		case "grapherNode":
			grapherNode = IlvValueConverter.convertToBoolean(value);
			return;
		default:
			setShared(name, value);
		}
	}

	private void scale(double sx, double sy, double cx, double cy) {
		applyTransform(new IlvTransformer(sx, 0, 0, sy, cx - sx * cx, cy - sy * cy));
	}

	/** The value that the elements having it share, indeterminate if they differ. */
	private Object getShared(String name) throws IlvValueException {
		Object result = null;
		boolean found = false;
		for (IlvGroupElement e : elements) {
			if (e instanceof IlvValueSource)
				continue;
			Object v;
			try {
				v = e.get(name);
			} catch (IlvValueException ex) {
				continue;
			}
			if (!found) {
				result = v;
				found = true;
			} else if (result == null ? v != null : !result.equals(v))
				return indeterminate;
		}
		if (!found)
			throw new IlvValueException("No value " + name + " in group " + this.name);
		return result;
	}

	private void setShared(String name, Object value) throws IlvValueException {
		boolean done = false;
		IlvValueException failure = null;
		for (IlvGroupElement e : new ArrayList<>(elements)) {
			if (e instanceof IlvValueSource)
				continue;
			try {
				e.set(name, value);
				done = true;
			} catch (IlvValueException ex) {
				failure = ex;
			}
		}
		if (!done)
			throw failure != null && !elements.isEmpty() ? failure
					: new IlvValueException("No value " + name + " in group " + this.name);
	}

	// geometry

	public IlvRect boundingBox(IlvTransformer t) {
		return boundingBox(t, false);
	}

	/** The box of the graphics of this group, joined with its frame when withFrame is true. */
	public IlvRect boundingBox(IlvTransformer t, boolean withFrame) {
		IlvRect r = null;
		for (IlvGroupElement e : elements) {
			if (e instanceof IlvValueSource)
				continue;
			IlvRect b = e.boundingBox(t);
			if (b == null)
				continue;
			if (r == null)
				r = new IlvRect(b);
			else
				r.add(b);
		}
		if (withFrame && frame != null) {
			IlvRect b = frame.boundingBox(t);
			if (r == null)
				r = new IlvRect(b);
			else
				r.add(b);
		}
		return r == null ? new IlvRect() : r;
	}

	public void move(float x, float y) {
		IlvRect r = boundingBox(null);
		applyTransform(new IlvTransformer(1, 0, 0, 1, x - r.x, y - r.y));
	}

	/** Transforms the graphics of this group. */
	public void applyTransform(IlvTransformer t) {
		for (IlvGroupElement e : new ArrayList<>(elements)) {
			if (e instanceof IlvGraphicElement)
				((IlvGraphicElement) e).transform(t);
			else if (e instanceof IlvGroup)
				((IlvGroup) e).applyTransform(t);
		}
	}

	/** Applies action to each graphic of this group and its nested groups. */
	void forEachGraphic(java.util.function.Consumer<IlvGraphicElement> action) {
		for (IlvGroupElement e : new ArrayList<>(elements)) {
			if (e instanceof IlvGraphicElement)
				action.accept((IlvGraphicElement) e);
			else if (e instanceof IlvGroup)
				((IlvGroup) e).forEachGraphic(action);
		}
	}

	// copies

	/** A copy of this group: copies of its elements and behaviours, its values, flags and inner subscriptions. */
	public IlvGroup copy() throws IlvValueException {
		IlvGroup g = newEmptyCopy();
		g.copy(this);
		return g;
	}

	IlvGroup newEmptyCopy() {
		return new IlvGroup(name);
	}

	/** Makes this group a copy of source (it should be empty: see clear). */
	public void copy(IlvGroup source) throws IlvValueException {
		name = source.name;
		scaleX = source.scaleX;
		scaleY = source.scaleY;
		grapherNode = source.grapherNode;
		Map<IlvGroupElement, IlvGroupElement> map = new java.util.IdentityHashMap<>();
		map.put(source, this);
		copyElements(source, this, map);
		values.putAll(source.values);
		for (IlvBehavior b : source.behaviors)
			addBehavior(b.copyBehavior());
		privates.addAll(source.privates);
		copySubscriptions(source, map);
	}

	private static void copyElements(IlvGroup from, IlvGroup to, Map<IlvGroupElement, IlvGroupElement> map)
			throws IlvValueException {
		for (IlvGroupElement e : from.elements) {
			IlvGroupElement c = e.copy();
			map.put(e, c);
			to.addElement(c);
			if (e instanceof IlvGroup)
				mapInner((IlvGroup) e, (IlvGroup) c, map);
		}
	}

	private static void mapInner(IlvGroup from, IlvGroup to, Map<IlvGroupElement, IlvGroupElement> map) {
		for (int i = 0; i < from.elements.size() && i < to.elements.size(); i++) {
			IlvGroupElement a = from.elements.get(i), b = to.elements.get(i);
			map.put(a, b);
			if (a instanceof IlvGroup && b instanceof IlvGroup)
				mapInner((IlvGroup) a, (IlvGroup) b, map);
		}
	}

	/** Subscriptions between elements of source become subscriptions between their copies. */
	private static void copySubscriptions(IlvGroup source, Map<IlvGroupElement, IlvGroupElement> map) {
		for (Map.Entry<IlvGroupElement, IlvGroupElement> m : map.entrySet()) {
			Subscriptions from = subscriptionsOf(m.getKey()), to = subscriptionsOf(m.getValue());
			if (from == null || to == null)
				continue;
			for (Subscriptions.Entry s : from.entries) {
				IlvGroupElement target = map.get(s.target);
				if (target != null)
					to.add(target, s.sourceValue, s.targetValue);
			}
		}
	}

	static Subscriptions subscriptionsOf(IlvGroupElement e) {
		if (e instanceof IlvGroup)
			return ((IlvGroup) e).subscriptions;
		if (e instanceof IlvGraphicElement)
			return ((IlvGraphicElement) e).subscriptions;
		if (e instanceof IlvValueSource)
			return ((IlvValueSource) e).subscriptions;
		return null;
	}

	// subscriptions

	public void subscribe(IlvGroupElement target, String sourceValue, String targetValue) {
		subscriptions.add(target, sourceValue, targetValue);
	}

	public void unsubscribe(IlvGroupElement target, String sourceValue, String targetValue) {
		subscriptions.remove(target, sourceValue, targetValue);
	}

	public String[] getSubscriptionValues(IlvGroupElement target) {
		return subscriptions.values(target);
	}

	public IlvGroupElement[] getSubscribers() {
		return subscriptions.subscribers();
	}

	// files

	public void write(IlvOutputStream stream) throws IOException {
		stream.write("name", name);
		stream.write("scaleX", scaleX);
		stream.write("scaleY", scaleY);
		stream.write("grapherNode", grapherNode);
		stream.write("private", privates.toArray(new String[0]));
		stream.write("elementCount", elements.size());
		for (IlvGroupElement e : elements)
			stream.writeValue("element", e);
		stream.write("behaviorCount", behaviors.size());
		for (IlvBehavior b : behaviors)
			stream.writeValue("behavior", b);
		stream.write("valueCount", values.size());
		for (Map.Entry<String, Object> v : values.entrySet()) {
			stream.write("valueName", v.getKey());
			stream.writeValue("value", v.getValue());
		}
		// subscriptions inside this group are written by path; the others by the bag holding the group
		List<String> inner = new ArrayList<>();
		traverse(new IlvGroupTraverser() {
			public boolean preOrder(IlvGroupElement e) {
				Subscriptions s = subscriptionsOf(e);
				if (s != null)
					for (Subscriptions.Entry x : s.entries) {
						if (isInner(x.target)) {
							try {
								String from = pathOf(e, IlvGroup.this), to = pathOf(x.target, IlvGroup.this);
								inner.addAll(Arrays.asList(from, to, x.sourceValue, x.targetValue));
							} catch (IlvGroupException ex) {
								message(ex.getMessage());
							}
						}
					}
				return true;
			}

			public boolean postOrder(IlvGroupElement e) {
				return true;
			}
		});
		stream.write("subscriptions", inner.toArray(new String[0]));
	}

	/** True if the subscription of source to target is written with this group. */
	boolean isInner(IlvGroupElement element) {
		for (IlvGroupElement e = element; e != null; e = e.getParent())
			if (e == this)
				return true;
		return false;
	}

	void readContents(IlvInputStream stream) throws IlvReadFileException {
		name = stream.readString("name");
		scaleX = stream.readDouble("scaleX");
		scaleY = stream.readDouble("scaleY");
		grapherNode = stream.readBoolean("grapherNode");
		String[] p = stream.readStringArray("private");
		if (p != null)
			privates.addAll(Arrays.asList(p));
		int n = stream.readInt("elementCount");
		for (int i = 0; i < n; i++) {
			Object e = stream.readValue("element");
			if (e instanceof IlvGroupElement)
				addElement((IlvGroupElement) e);
		}
		// the values first: a behaviour added takes the value the group holds
		n = stream.readInt("valueCount");
		for (int i = 0; i < n; i++) {
			String k = stream.readString("valueName");
			values.put(k, stream.readValue("value"));
		}
		n = stream.readInt("behaviorCount");
		for (int i = 0; i < n; i++) {
			Object b = stream.readValue("behavior");
			if (b instanceof IlvBehavior)
				addBehavior((IlvBehavior) b);
		}
		String[] s = stream.readStringArray("subscriptions");
		for (int i = 0; s != null && i + 3 < s.length; i += 4) {
			try {
				IlvGroupElement source = findElement(s[i]), target = findElement(s[i + 1]);
				source.subscribe(target, s[i + 2], s[i + 3]);
			} catch (IlvGroupException e) {
				message(e.getMessage());
			}
		}
	}

	public String toString() {
		return name;
	}
}
