/* Stand-in for the prototype library's graphic element: the group element that wraps one graphic. Its values are
   its name, position and size, centre, visibility, colours, layer, interactor name and the bean properties of the
   graphic; changes go through the graphic's bag so that views redraw. */
package ilog.views.prototypes;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class IlvGraphicElement implements IlvGroupElement {
	private static final String ELEMENT_KEY = "__IlvGraphicElement";
	private static final List<String> ATTRIBUTES = Arrays.asList("name", "x", "y", "width", "height", "centerX",
			"centerY", "visible", "foreground", "background", "layer", "interactor");
	private static final List<String> HIDDEN = Arrays.asList("class", "graphicBag", "objectInteractor", "name");

	private final IlvGraphic graphic;
	private String name;
	private IlvGroup parent;
	private int layer = -1;
	private String interactor;
	final Subscriptions subscriptions = new Subscriptions();

	public IlvGraphicElement(IlvGraphic graphic) {
		this(graphic, defaultName(graphic));
	}

	public IlvGraphicElement(IlvGraphic graphic, String name) {
		this.graphic = graphic;
		this.name = name;
		graphic.setProperty(ELEMENT_KEY, this);
	}

	public IlvGraphicElement(IlvInputStream stream) throws IlvReadFileException {
		graphic = stream.readObject("graphic");
		if (graphic == null)
			throw new IlvReadFileException("Graphic element without graphic");
		name = stream.readString("name");
		layer = stream.readInt("layer");
		graphic.setProperty(ELEMENT_KEY, this);
		String i = stream.readString("interactor");
		if (i != null)
			setInteractor(i);
	}

	private static String defaultName(IlvGraphic g) {
		if (g.getName() != null)
			return g.getName();
		String s = g.getClass().getSimpleName();
		return s.startsWith("Ilv") ? s.substring(3) : s;
	}

	/** The graphic element wrapping graphic, or null. */
	public static IlvGraphicElement getElement(IlvGraphic graphic) {
		Object e = graphic == null ? null : graphic.getProperty(ELEMENT_KEY);
		return e instanceof IlvGraphicElement ? (IlvGraphicElement) e : null;
	}

	public IlvGraphic getGraphic() {
		return graphic;
	}

	/** Unlinks the graphic from this element (the graphic stays where it is). */
	public void dispose() {
		if (graphic.getProperty(ELEMENT_KEY) == this)
			graphic.removeProperty(ELEMENT_KEY);
		if (parent != null)
			parent.removeElement(this);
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

	/** The layer of the graphic in its manager (or the layer it will get there). */
	public int getLayer() {
		if (graphic.getGraphicBag() instanceof IlvManager) {
			int l = ((IlvManager) graphic.getGraphicBag()).getLayer(graphic);
			if (l >= 0)
				return l;
		}
		return Math.max(layer, 0);
	}

	public void setLayer(int layer) {
		this.layer = layer;
		if (graphic.getGraphicBag() instanceof IlvManager)
			((IlvManager) graphic.getGraphicBag()).setLayer(graphic, Math.max(layer, 0), true);
	}

	void setLayerField(int layer) {
		this.layer = layer;
	}

	int requestedLayer() {
		return layer;
	}

	/** The class name of the object interactor of the graphic, or null. */
	public String getInteractor() {
		return interactor;
	}

	public void setInteractor(String interactor) {
		this.interactor = interactor;
		IlvObjectInteractor i = interactor == null || interactor.isEmpty() ? null : IlvObjectInteractor.Get(interactor);
		graphic.setObjectInteractor(i);
	}

	// values

	public Object get(String name) throws IlvValueException {
		IlvRect r = graphic.boundingBox(null);
		switch (name) {
		case "name": return this.name;
		case "x": return Float.valueOf(r.x);
		case "y": return Float.valueOf(r.y);
		case "width": return Float.valueOf(r.width);
		case "height": return Float.valueOf(r.height);
		case "centerX": return Float.valueOf(r.x + r.width / 2);
		case "centerY": return Float.valueOf(r.y + r.height / 2);
		case "visible": return Boolean.valueOf(graphic.isVisible());
		case "foreground": return graphic.getForeground();
		case "background": return graphic.getBackground();
		case "layer": return Integer.valueOf(getLayer());
		case "interactor": return interactor;
		default:
			PropertyDescriptor d = property(name);
			if (d == null || d.getReadMethod() == null)
				throw new IlvValueException("No value " + name + " in element " + this.name);
			try {
				return d.getReadMethod().invoke(graphic);
			} catch (ReflectiveOperationException e) {
				throw new IlvValueException("Cannot read " + name + " of " + this.name, e);
			}
		}
	}

	public void set(String name, Object value) throws IlvValueException {
		switch (name) {
		case "name":
			setName(IlvValueConverter.convertToString(value));
			break;
		case "x": {
			float v = IlvValueConverter.convertToFloat(value);
			transform(new IlvTransformer(1, 0, 0, 1, v - graphic.boundingBox(null).x, 0));
			break;
		}
		case "y": {
			float v = IlvValueConverter.convertToFloat(value);
			transform(new IlvTransformer(1, 0, 0, 1, 0, v - graphic.boundingBox(null).y));
			break;
		}
		case "centerX": {
			IlvRect r = graphic.boundingBox(null);
			transform(new IlvTransformer(1, 0, 0, 1, IlvValueConverter.convertToFloat(value) - r.x - r.width / 2, 0));
			break;
		}
		case "centerY": {
			IlvRect r = graphic.boundingBox(null);
			transform(new IlvTransformer(1, 0, 0, 1, 0, IlvValueConverter.convertToFloat(value) - r.y - r.height / 2));
			break;
		}
		case "width": {
			IlvRect r = graphic.boundingBox(null);
			reshape(new IlvRect(r.x, r.y, IlvValueConverter.convertToFloat(value), r.height));
			break;
		}
		case "height": {
			IlvRect r = graphic.boundingBox(null);
			reshape(new IlvRect(r.x, r.y, r.width, IlvValueConverter.convertToFloat(value)));
			break;
		}
		case "visible": {
			boolean v = IlvValueConverter.convertToBoolean(value);
			if (graphic.getGraphicBag() instanceof IlvManager)
				((IlvManager) graphic.getGraphicBag()).setVisible(graphic, v, true);
			else
				graphic.setVisible(v);
			break;
		}
		case "foreground": {
			Color c = IlvValueConverter.convert(value, Color.class);
			apply((g, a) -> g.setForeground(c));
			break;
		}
		case "background": {
			Color c = IlvValueConverter.convert(value, Color.class);
			apply((g, a) -> g.setBackground(c));
			break;
		}
		case "layer":
			setLayer(IlvValueConverter.convertToInt(value));
			break;
		case "interactor":
			setInteractor(IlvValueConverter.convertToString(value));
			break;
		default: {
			PropertyDescriptor d = property(name);
			if (d == null || d.getWriteMethod() == null)
				throw new IlvValueException("No value " + name + " in element " + this.name);
			Object v = IlvValueConverter.convert(value, d.getPropertyType());
			IlvValueException[] failure = new IlvValueException[1];
			apply((g, a) -> {
				try {
					d.getWriteMethod().invoke(g, v);
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					failure[0] = new IlvValueException("Cannot set " + name + " of " + this.name, e);
				}
			});
			if (failure[0] != null)
				throw failure[0];
		}
		}
		if (subscriptions.entries.size() > 0)
			subscriptions.deliver(name, value);
	}

	private PropertyDescriptor property(String name) {
		if (HIDDEN.contains(name))
			return null;
		try {
			for (PropertyDescriptor d : Introspector.getBeanInfo(graphic.getClass()).getPropertyDescriptors())
				if (d.getName().equals(name))
					return d;
		} catch (IntrospectionException e) {
			return null;
		}
		return null;
	}

	public String[] getValueNames(boolean sorted) throws IlvValueException {
		LinkedHashSet<String> names = new LinkedHashSet<>(ATTRIBUTES);
		try {
			for (PropertyDescriptor d : Introspector.getBeanInfo(graphic.getClass()).getPropertyDescriptors())
				if (d.getReadMethod() != null && d.getWriteMethod() != null && !HIDDEN.contains(d.getName()))
					names.add(d.getName());
		} catch (IntrospectionException e) {
			throw new IlvValueException(e.getMessage(), e);
		}
		String[] r = names.toArray(new String[0]);
		if (sorted)
			Arrays.sort(r);
		return r;
	}

	/** Every value of a graphic element can be subscribed to. */
	public boolean isOutput(String name) {
		return true;
	}

	// geometry

	public IlvRect boundingBox(IlvTransformer t) {
		return graphic.boundingBox(t);
	}

	public void move(float x, float y) {
		IlvRect r = graphic.boundingBox(null);
		transform(new IlvTransformer(1, 0, 0, 1, x - r.x, y - r.y));
	}

	private void apply(IlvApplyObject f) {
		IlvGraphicBag bag = graphic.getGraphicBag();
		if (bag != null)
			bag.applyToObject(graphic, f, null, true);
		else
			f.apply(graphic, null);
	}

	void transform(IlvTransformer t) {
		apply((g, a) -> g.applyTransform(t));
	}

	private void reshape(IlvRect r) {
		IlvGraphicBag bag = graphic.getGraphicBag();
		if (bag != null)
			bag.reshapeObject(graphic, r, true);
		else
			graphic.moveResize(r);
	}

	// tree

	public IlvGraphicElement copy() throws IlvValueException {
		IlvGraphicElement e = new IlvGraphicElement(graphic.copy(), name);
		e.layer = layer < 0 ? getLayer() : layer;
		e.interactor = interactor;
		if (interactor != null)
			e.setInteractor(interactor);
		return e;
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
		stream.writeValue("graphic", graphic);
		stream.write("name", name);
		stream.write("layer", layer < 0 && graphic.getGraphicBag() instanceof IlvManager ? getLayer() : layer);
		stream.write("interactor", interactor);
	}

	public String toString() {
		return name;
	}
}
