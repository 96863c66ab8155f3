package ilog.views.composer.prototypes.choosers;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.util.EventObject;

/**
 * This class is the prototype event fired by a prototype chooser when a prototype is selected.
 */
public class PrototypeEvent extends EventObject {
    IlvPrototype _oldPrototype;
    IlvPrototype _newPrototype;
    IlvPrototypeLibrary _oldLibrary;
    IlvPrototypeLibrary _newLibrary;

    PrototypeEvent(
        Object source,
        IlvPrototype oldPrototype, IlvPrototype newPrototype,
        IlvPrototypeLibrary oldLibrary, IlvPrototypeLibrary newLibrary) {
        super(source);
        _oldPrototype = oldPrototype;
        _newPrototype = newPrototype;
        _oldLibrary = oldLibrary;
        _newLibrary = newLibrary;
    }

    /**
     * Returns the prototype that was selected before the prototype in this event.
     */
    public IlvPrototype getOldPrototype() {
        return _oldPrototype;
    }

    /**
     * Returns the prototype selected in this event.
     */
    public IlvPrototype getNewPrototype() {
        return _newPrototype;
    }

    /**
     * Returns the prototype library that was selected before the library in this event.
     */
    public IlvPrototypeLibrary getOldLibrary() {
        return _oldLibrary;
    }

    /**
     * Returns the prototype library selected in this event.
     */
    public IlvPrototypeLibrary getNewLibrary() {
        return _newLibrary;
    }
}
