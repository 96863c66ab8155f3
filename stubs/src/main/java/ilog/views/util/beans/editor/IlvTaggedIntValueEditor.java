/*
 * Stand-in for the host library's tagged int editor: an int property edited through named tags.
 * Subclasses give parallel arrays of tags, Java initialization strings and int values.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

public abstract class IlvTaggedIntValueEditor extends PropertyEditorSupport {
	private String[] _tags;
	private String[] _strings;
	private int[] _values;

	protected abstract String[] createTags();

	protected abstract String[] createStringValues();

	protected abstract int[] createIntValues();

	private void ensureArrays() {
		if (_tags == null) {
			_tags = createTags();
			_strings = createStringValues();
			_values = createIntValues();
		}
	}

	private int indexOfValue() {
		ensureArrays();
		Object value = getValue();
		if (!(value instanceof Number))
			return -1;
		int v = ((Number) value).intValue();
		for (int i = 0; i < _values.length; i++)
			if (_values[i] == v)
				return i;
		return -1;
	}

	public String[] getTags() {
		ensureArrays();
		return _tags.clone();
	}

	public String getAsText() {
		int i = indexOfValue();
		return i < 0 ? String.valueOf(getValue()) : _tags[i];
	}

	public void setAsText(String text) throws IllegalArgumentException {
		ensureArrays();
		for (int i = 0; i < _tags.length; i++)
			if (_tags[i].equals(text)) {
				setValue(Integer.valueOf(_values[i]));
				return;
			}
		try {
			setValue(Integer.valueOf(text.trim()));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Unknown value: " + text);
		}
	}

	public String getJavaInitializationString() {
		int i = indexOfValue();
		return i < 0 ? String.valueOf(getValue()) : _strings[i];
	}
}
