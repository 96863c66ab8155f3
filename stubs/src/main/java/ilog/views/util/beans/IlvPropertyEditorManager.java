/*
 * Stand-in for the host library's property editor registry: the JavaBeans editors of the type (of
 * the primitive type for a wrapper class).
 */
package ilog.views.util.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

public class IlvPropertyEditorManager {
	public static PropertyEditor findEditor(Class<?> type) {
		if (type == null)
			return null;
		PropertyEditor editor = PropertyEditorManager.findEditor(type);
		if (editor == null) {
			Class<?> primitive = primitiveOf(type);
			if (primitive != null)
				editor = PropertyEditorManager.findEditor(primitive);
		}
		return editor;
	}

	private static Class<?> primitiveOf(Class<?> type) {
		if (type == Integer.class)
			return int.class;
		if (type == Float.class)
			return float.class;
		if (type == Double.class)
			return double.class;
		if (type == Long.class)
			return long.class;
		if (type == Short.class)
			return short.class;
		if (type == Byte.class)
			return byte.class;
		if (type == Boolean.class)
			return boolean.class;
		return null;
	}
}
