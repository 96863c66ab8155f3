/*
 * Stand-in for the host library's property editor registry: editors registered here first, then
 * the JavaBeans editors of the type (of the primitive type for a wrapper class).
 */
package ilog.views.util.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.HashMap;
import java.util.Map;

public class IlvPropertyEditorManager {
	private static final Map<Class<?>, Class<?>> EDITORS = new HashMap<>();

	public static void registerEditor(Class<?> type, Class<?> editorClass) {
		if (editorClass == null)
			EDITORS.remove(type);
		else
			EDITORS.put(type, editorClass);
	}

	public static PropertyEditor findEditor(Class<?> type) {
		if (type == null)
			return null;
		Class<?> editorClass = EDITORS.get(type);
		if (editorClass != null) {
			try {
				return (PropertyEditor) editorClass.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// falls back on the JavaBeans editors
			}
		}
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
