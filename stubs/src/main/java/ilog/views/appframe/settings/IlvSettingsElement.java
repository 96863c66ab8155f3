/*
 * Stand-in for the host framework's settings element: a plain XML element (name, attributes,
 * children, text) that the settings read from and write to XML files.
 */
package ilog.views.appframe.settings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvSettingsElement {
	private final String _name;
	private final Map<String, String> _attributes = new LinkedHashMap<>();
	private final List<IlvSettingsElement> _children = new ArrayList<>();
	private String _text;
	private IlvSettingsElement _parent;

	public IlvSettingsElement(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public Map<String, String> getAttributes() {
		return _attributes;
	}

	public String getString(String attribute) {
		return _attributes.get(attribute);
	}

	public String getString(String attribute, String defaultValue) {
		String value = _attributes.get(attribute);
		return value == null ? defaultValue : value;
	}

	/** A null value removes the attribute. */
	public void setString(String attribute, String value) {
		if (value == null)
			_attributes.remove(attribute);
		else
			_attributes.put(attribute, value);
	}

	public int getInt(String attribute, int defaultValue) {
		String value = _attributes.get(attribute);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setInt(String attribute, int value) {
		setString(attribute, Integer.toString(value));
	}

	public boolean getBoolean(String attribute) {
		return getBoolean(attribute, false);
	}

	public boolean getBoolean(String attribute, boolean defaultValue) {
		String value = _attributes.get(attribute);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void setBoolean(String attribute, boolean value) {
		setString(attribute, Boolean.toString(value));
	}

	/** Colors are kept as "#rrggbb" (or "#aarrggbb" when not opaque). */
	public Color getColor(String attribute, Color defaultValue) {
		String value = _attributes.get(attribute);
		if (value == null)
			return defaultValue;
		try {
			String v = value.trim();
			if (v.startsWith("#"))
				v = v.substring(1);
			long rgb = Long.parseLong(v, 16);
			return v.length() > 6 ? new Color((int) rgb, true) : new Color((int) rgb);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setColor(String attribute, Color color) {
		if (color == null) {
			setString(attribute, null);
			return;
		}
		if (color.getAlpha() == 255)
			setString(attribute, String.format("#%06x", color.getRGB() & 0xFFFFFF));
		else
			setString(attribute, String.format("#%08x", color.getRGB()));
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
	}

	public IlvSettingsElement[] getChildren() {
		return _children.toArray(new IlvSettingsElement[0]);
	}

	/** The children with this element name, in document order (an empty array when none). */
	public IlvSettingsElement[] getChildren(String name) {
		List<IlvSettingsElement> result = new ArrayList<>();
		for (IlvSettingsElement child : _children)
			if (child._name.equals(name))
				result.add(child);
		return result.toArray(new IlvSettingsElement[0]);
	}

	/**
	 * The first child with this element name whose attribute has this value; with a null
	 * attribute, the first child with this name.
	 */
	public IlvSettingsElement getChild(String name, String attribute, String value) {
		for (IlvSettingsElement child : _children) {
			if (!child._name.equals(name))
				continue;
			if (attribute == null)
				return child;
			String v = child.getString(attribute);
			if (v == null ? value == null : v.equals(value))
				return child;
		}
		return null;
	}

	public IlvSettingsElement ensureChildElement(String name) {
		return ensureChildElement(name, null, null);
	}

	public IlvSettingsElement ensureChildElement(String name, String attribute, String value) {
		IlvSettingsElement child = getChild(name, attribute, value);
		if (child == null) {
			child = new IlvSettingsElement(name);
			if (attribute != null)
				child.setString(attribute, value);
			add(child);
		}
		return child;
	}

	public void add(IlvSettingsElement child) {
		if (child._parent != null)
			child._parent.remove(child);
		child._parent = this;
		_children.add(child);
	}

	public void remove(IlvSettingsElement child) {
		if (_children.remove(child))
			child._parent = null;
	}

	public IlvSettingsElement copy() {
		IlvSettingsElement copy = new IlvSettingsElement(_name);
		copy._attributes.putAll(_attributes);
		copy._text = _text;
		for (IlvSettingsElement child : _children)
			copy.add(child.copy());
		return copy;
	}

	public String toString() {
		return "<" + _name + " " + _attributes + ">";
	}
}
