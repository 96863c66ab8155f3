/*
 * Exposes one bean property of a GroupProperty (its name, privacy, type or value) as a
 * property-sheet entry. Reads and writes go through the bean getter and setter. The "value" entry
 * takes the type of the current value, so the sheet offers the editor of that type; the "class"
 * entry and read-only entries other than the type are hidden.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents a property of a group value, for a group value
 * contained in the selection of the property sheet.
 */
class GroupPropertyPropertyDescriptor
    implements IlvPropertyDescriptor {

    GroupPropertySheetPanel _panel;
    GroupProperty _property;
    PropertyDescriptor _descriptor;
    Class _editorClass;

    GroupPropertyPropertyDescriptor(GroupPropertySheetPanel panel,
                                    GroupProperty property,
                                    PropertyDescriptor descriptor) {
        _panel = panel;
        _property = property;
        _descriptor = descriptor;
        _editorClass = descriptor.getPropertyEditorClass();
    }

    public boolean isPublic() {
        String name = _descriptor.getName();
        return !name.equals("class") &&
               _descriptor.getReadMethod() != null &&
               (_descriptor.getWriteMethod() != null ||
                name.equals("propertyType"));
    }

    public String getName() {
        return _descriptor.getName();
    }

    public String getDisplayName() {
        return _descriptor.getDisplayName();
    }

    /**
     * For "value", the class of the current value (String when there is none
     * or it cannot be read); otherwise the declared type of the bean property.
     */
    public Class getPropertyType() {
        if (_descriptor.getName().equals("value")) {
            try {
                Object value = _property.getValue();
                if (value != null)
                    return value.getClass();
            } catch (Exception e) {
                // falls back to String
            }
            return String.class;
        }
        return _descriptor.getPropertyType();
    }

    public Class getPropertyEditorClass() {
        return _editorClass;
    }

    public void setPropertyEditorClass(Class newPropertyEditorClass) {
        _editorClass = newPropertyEditorClass;
    }

    /**
     * The obj argument is not used; the value comes from the group property.
     */
    public Object get(Object obj) throws Exception {
        Method method = _descriptor.getReadMethod();
        if (method == null)
            return null;
        try {
            return method.invoke(_property, new Object[0]);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    /**
     * Calls the bean setter, then tells the sheet tree of the change and
     * refreshes the type entry, which follows the value.
     */
    public void set(Object obj, Object newValue) throws Exception {
        Method method = _descriptor.getWriteMethod();
        if (method == null || newValue == null)
            return;
        try {
            method.invoke(_property, new Object[] { newValue });
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
        if (_property._sheet != null)
            _property._sheet.nodeChanged(_property);
        _panel.refreshCell("propertyType");
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable t = e.getTargetException();
        return (t instanceof Exception) ? (Exception) t : e;
    }

    public String getShortDescription() {
        return null;
    }

    public String getSetDocumentation() {
        return null;
    }

    public String getGetDocumentation() {
        return null;
    }
}
