/* Stand-in for the host graphics library's graphic object: the base of every object a manager holds. Keeps its
   bag, name, visibility, colours, properties and named properties; subclasses draw themselves, give their bounding
   box, apply transformers and write their fields (with a constructor (IlvInputStream) to be read back). */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IlvGraphic {
	private IlvGraphicBag bag;
	private String name;
	private boolean visible = true;
	private boolean selectable = true;
	private boolean movable = true;
	private boolean editable = true;
	private Color foreground = Color.black;
	private Color background = Color.white;
	private String toolTipText;
	private IlvObjectInteractor objectInteractor;
	private Map<String, Object> properties;
	private LinkedHashMap<String, IlvNamedProperty> namedProperties;

	protected IlvGraphic() {
	}

	protected IlvGraphic(IlvGraphic source) {
		visible = source.visible;
		selectable = source.selectable;
		movable = source.movable;
		editable = source.editable;
		foreground = source.foreground;
		background = source.background;
		toolTipText = source.toolTipText;
		objectInteractor = source.objectInteractor;
		if (source.namedProperties != null)
			for (IlvNamedProperty p : source.namedProperties.values())
				setNamedProperty(p.copy());
	}

	public IlvGraphic(IlvInputStream stream) throws IlvReadFileException {
		name = stream.readString("name");
		visible = stream.readBoolean("visible");
		foreground = stream.readColor("foreground");
		background = stream.readColor("background");
		toolTipText = stream.readString("toolTipText");
		if (!(this instanceof IlvManager))
			readNamedProperties(stream);
	}

	void readNamedProperties(IlvInputStream stream) throws IlvReadFileException {
		int n = stream.readInt("namedPropertyCount");
		for (int i = 0; i < n; i++) {
			Object p = stream.readValue("namedProperty");
			if (p instanceof IlvNamedProperty)
				setNamedProperty((IlvNamedProperty) p);
		}
	}

	void writeNamedProperties(IlvOutputStream stream) throws IOException {
		ArrayList<IlvNamedProperty> list = new ArrayList<>();
		if (namedProperties != null)
			for (IlvNamedProperty p : namedProperties.values())
				if (p.isPersistent())
					list.add(p);
		stream.write("namedPropertyCount", list.size());
		for (IlvNamedProperty p : list)
			stream.writeValue("namedProperty", p);
	}

	public abstract IlvGraphic copy();

	public abstract void draw(Graphics dst, IlvTransformer t);

	public abstract IlvRect boundingBox(IlvTransformer t);

	public abstract void applyTransform(IlvTransformer t);

	public IlvRect boundingBox() {
		return boundingBox(null);
	}

	/** p is the point in view coordinates before the transformation, tp the same point transformed. */
	public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		return tp.x >= r.x && tp.x <= r.x + r.width && tp.y >= r.y && tp.y <= r.y + r.height;
	}

	public void write(IlvOutputStream stream) throws IOException {
		stream.write("name", name);
		stream.write("visible", visible);
		stream.write("foreground", foreground);
		stream.write("background", background);
		stream.write("toolTipText", toolTipText);
		if (!(this instanceof IlvManager))
			writeNamedProperties(stream);
	}

	// geometry

	public void translate(float dx, float dy) {
		applyTransform(new IlvTransformer(1, 0, 0, 1, dx, dy));
	}

	public void move(float x, float y) {
		IlvRect r = boundingBox(null);
		translate(x - r.x, y - r.y);
	}

	public void move(IlvPoint p) {
		move(p.x, p.y);
	}

	public void moveResize(IlvRect size) {
		IlvRect r = boundingBox(null);
		double sx = r.width != 0 ? size.width / r.width : 1;
		double sy = r.height != 0 ? size.height / r.height : 1;
		applyTransform(new IlvTransformer(sx, 0, 0, sy, size.x - sx * r.x, size.y - sy * r.y));
	}

	public void resize(float w, float h) {
		IlvRect r = boundingBox(null);
		moveResize(new IlvRect(r.x, r.y, w, h));
	}

	public void scale(double sx, double sy) {
		IlvRect r = boundingBox(null);
		applyTransform(new IlvTransformer(sx, 0, 0, sy, r.x - sx * r.x, r.y - sy * r.y));
	}

	public IlvPoint getCenter(IlvTransformer t) {
		IlvRect r = boundingBox(t);
		return new IlvPoint(r.x + r.width / 2, r.y + r.height / 2);
	}

	// bag

	public IlvGraphicBag getGraphicBag() {
		return bag;
	}

	public void setGraphicBag(IlvGraphicBag bag) {
		this.bag = bag;
	}

	public void reDraw() {
		if (bag != null)
			bag.reDrawObj(this);
	}

	// names

	public String getName() {
		return name;
	}

	public boolean setName(String name) {
		if (bag instanceof IlvManager)
			return ((IlvManager) bag).setObjectName(this, name);
		this.name = name;
		return true;
	}

	void setNameField(String name) {
		this.name = name;
	}

	// state

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean v) {
		selectable = v;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean v) {
		movable = v;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean v) {
		editable = v;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String text) {
		toolTipText = text;
	}

	public IlvObjectInteractor getObjectInteractor() {
		return objectInteractor;
	}

	public void setObjectInteractor(IlvObjectInteractor interactor) {
		objectInteractor = interactor;
	}

	// properties (not saved)

	public Object getProperty(String key) {
		return properties == null ? null : properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null) {
			removeProperty(key);
			return;
		}
		if (properties == null)
			properties = new HashMap<>();
		properties.put(key, value);
	}

	public boolean removeProperty(String key) {
		return properties != null && properties.remove(key) != null;
	}

	// named properties (saved with the object)

	public IlvNamedProperty getNamedProperty(String name) {
		return namedProperties == null ? null : namedProperties.get(name);
	}

	public IlvNamedProperty setNamedProperty(IlvNamedProperty property) {
		if (namedProperties == null)
			namedProperties = new LinkedHashMap<>();
		IlvNamedProperty old = namedProperties.put(property.getName(), property);
		if (old != null && old != property)
			old.propertyRemoved(this);
		property.propertyAdded(this);
		return old;
	}

	public IlvNamedProperty removeNamedProperty(String name) {
		if (namedProperties == null)
			return null;
		IlvNamedProperty old = namedProperties.remove(name);
		if (old != null)
			old.propertyRemoved(this);
		return old;
	}

	public IlvNamedProperty[] getNamedProperties() {
		return namedProperties == null ? new IlvNamedProperty[0]
				: namedProperties.values().toArray(new IlvNamedProperty[0]);
	}

	public String toString() {
		return getClass().getName() + (name != null ? "[" + name + "]" : "");
	}
}
