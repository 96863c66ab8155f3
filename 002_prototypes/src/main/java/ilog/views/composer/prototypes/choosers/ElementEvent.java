/*
 * Carries a change of selected element within a prototype group from a chooser to its listeners:
 * the group, the previous and new element, and an optional array of elements.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;

import java.util.EventObject;

public class ElementEvent extends EventObject {

    IlvGroup _group;
    IlvGroupElement _oldElement;
    IlvGroupElement _newElement;
    IlvGroupElement[] _elements;

    /**
     * Leaves the element array null.
     */
    ElementEvent(Object source,
                 IlvGroup group,
                 IlvGroupElement oldE,
                 IlvGroupElement newE)
    {
        super(source);
        _group = group;
        _oldElement = oldE;
        _newElement = newE;
    }

    ElementEvent(Object source,
                 IlvGroup group,
                 IlvGroupElement oldE,
                 IlvGroupElement newE,
                 IlvGroupElement[] elements)
    {
        super(source);
        _group = group;
        _oldElement = oldE;
        _newElement = newE;
        _elements = elements;
    }

    public IlvGroup getGroup() {
        return _group;
    }

    public IlvGroupElement getOldElement() {
        return _oldElement;
    }

    public IlvGroupElement getNewElement() {
        return _newElement;
    }

    /**
     * May be null; ElementChooser always sends null here.
     */
    public IlvGroupElement[] getElements() {
        return _elements;
    }
}
