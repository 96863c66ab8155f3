package ilog.views.composer.prototypes.choosers;

import java.util.EventObject;

/**
 * This class is the property event fired when a property is selected in a property chooser.
 */
public class PropertyEvent extends EventObject {
    String _oldProperty;
    String _newProperty;

    PropertyEvent(Object source, String oldProperty, String newProperty) {
        super(source);
        _oldProperty = oldProperty;
        _newProperty = newProperty;
    }

    /**
     * Returns the property that was selected before the property in this event.
     */
    public String getOldProperty() {
        return _oldProperty;
    }

    /**
     * Returns the property selected in this event.
     */
    public String getNewProperty() {
        return _newProperty;
    }
}
