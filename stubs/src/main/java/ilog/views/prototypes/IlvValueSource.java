/* Stand-in for the prototype library's value source: a group element that only holds named values and sends each
   change to its subscribers and its property change listeners. Its state (running, stopped, suspended) is kept;
   sources that produce values (clock, random) do so while running. In the connection mode it is shown as a small
   box at its position. */
package ilog.views.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class IlvValueSource implements IlvGroupElement {
	public static final int STOPPED = 1;
	public static final int RUNNING = 2;
	public static final int SUSPENDED = 3;
	static final float WIDTH = 90, HEIGHT = 24;

	private String name;
	private IlvGroup parent;
	private int state = STOPPED;
	private float x = 10, y = 10;
	final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
	final Subscriptions subscriptions = new Subscriptions();
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public IlvValueSource(String name) {
		this.name = name;
	}

	public IlvValueSource(IlvInputStream stream) throws IlvReadFileException {
		name = stream.readString("name");
		x = stream.readFloat("x");
		y = stream.readFloat("y");
		int n = stream.readInt("valueCount");
		for (int i = 0; i < n; i++) {
			String k = stream.readString("valueName");
			values.put(k, stream.readValue("value"));
		}
		state = stream.readInt("state");
	}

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		int old = this.state;
		this.state = state;
		if (old != state)
			stateChanged();
	}

	/** Called when the state changed: sources that produce values start or stop here. */
	void stateChanged() {
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	public Object get(String name) throws IlvValueException {
		switch (name) {
		case "name": return this.name;
		case "state": return Integer.valueOf(state);
		case "x": return Float.valueOf(x);
		case "y": return Float.valueOf(y);
		default:
			if (!values.containsKey(name))
				throw new IlvValueException("No value " + name + " in value source " + this.name);
			return values.get(name);
		}
	}

	public void set(String name, Object value) throws IlvValueException {
		switch (name) {
		case "name":
			setName(IlvValueConverter.convertToString(value));
			return;
		case "state":
			setState(IlvValueConverter.convertToInt(value));
			return;
		case "x":
			x = IlvValueConverter.convertToFloat(value);
			return;
		case "y":
			y = IlvValueConverter.convertToFloat(value);
			return;
		default:
			Object old = values.put(name, value);
			changes.firePropertyChange(name, old, value);
			subscriptions.deliver(name, value);
		}
	}

	public String[] getValueNames(boolean sorted) {
		LinkedHashSet<String> names = new LinkedHashSet<>(Arrays.asList("name", "state"));
		names.addAll(values.keySet());
		String[] r = names.toArray(new String[0]);
		if (sorted)
			Arrays.sort(r);
		return r;
	}

	public boolean isOutput(String name) {
		return true;
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = new IlvRect(x, y, WIDTH, HEIGHT);
		if (t != null)
			t.apply(r);
		return r;
	}

	public void move(float x, float y) {
		moveTo(x, y);
	}

	void moveTo(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public IlvValueSource copy() {
		IlvValueSource s = newInstance();
		copyInto(s);
		return s;
	}

	IlvValueSource newInstance() {
		return new IlvValueSource(name);
	}

	void copyInto(IlvValueSource s) {
		s.name = name;
		s.x = x;
		s.y = y;
		s.values.putAll(values);
		s.setState(state);
	}

	public String getRelativePath(IlvGroup group) throws IlvGroupException {
		return IlvGroup.pathOf(this, group);
	}

	public boolean traverse(IlvGroupTraverser traverser) {
		return traverser.preOrder(this) && traverser.postOrder(this);
	}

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

	public void write(IlvOutputStream stream) throws IOException {
		stream.write("name", name);
		stream.write("x", x);
		stream.write("y", y);
		stream.write("valueCount", values.size());
		for (Map.Entry<String, Object> v : values.entrySet()) {
			stream.write("valueName", v.getKey());
			stream.writeValue("value", v.getValue());
		}
		stream.write("state", state);
	}

	public String toString() {
		return name;
	}
}
