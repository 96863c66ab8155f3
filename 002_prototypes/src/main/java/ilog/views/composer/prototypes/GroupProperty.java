/*
 * Wraps one named value of an IlvGroup as a bean with name, privacy, type and value properties, so
 * the property sheet can edit the value itself rather than the group. Renaming carries over to
 * behavior parameters, and setting the value also records it as a prototype initial value. When a
 * sheet is present, it is told of name changes.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

/**
 * This class represents a group value, for editing in the property sheet.
 */
public class GroupProperty {
    
    IlvGroup _group;
    /**
     * Free-form type label that starts empty and is held only through getType and setType.
     */
    String _type;
    String _name;
    GroupPropertySheet _sheet;

    public GroupProperty(GroupPropertySheet sheet, 
                         IlvGroup group,
                         String name) {
        _sheet = sheet;
        _group = group;
        _type = "";
        _name = name;
    }
    
    String getType() {
        return _type;
    }
    
    void setType(String type) {
        _type = type;
    }
    
    /** Gets the name of the group value.
     */
    public String getName() {
        return _name;
    }
 
    /** Sets the name of the group value.
     */
    public void setName(String newName) {
        setName(newName, true);
    }
 
    /**
     * The placeholder name "<inherited>" is never renamed. Behavior parameters are updated between
     * the start and end calls, then the group renames the value and the sheet refreshes the node;
     * passing false skips the behavior update.
     */
    void setName(String newName, boolean updateBehaviors) {
        if (_name.equals("<inherited>"))
            return;

        if (updateBehaviors) {
            // change the name of the value in all behaviors.
            GroupUtils.startUpdateBehaviorParameters(false);
            
            GroupUtils.updateBehaviorParameters(_group, _name, newName);
            
            GroupUtils.endUpdateBehaviorParameters();
        }

        // rename the value.
        _group.renameValue(_name, newName);

        _name = newName;
        if (_sheet != null)
            _sheet.nodeChanged(this);
    }
    
    /** Returns whether the value is private or not.
     */
    public boolean isPrivate() {
        return _group.isPrivate(_name);
    }
    
    /** Sets whether the value is private or not.
     */
    public void setPrivate(boolean isPrivate) {
        _group.setPrivate(_name, isPrivate);
    }

    /** Gets the type of the value.
     */
    public String getPropertyType() {
        // Returns the simple class name of the current value, so a java.awt.Color gives "Color";
        // null when the value is null or cannot be read. The idx > 0 test leaves names with no
        // package intact.
        Object value;
        try {
            value = _group.get(_name);
            if (value == null)
                return null;
            // Trim the package name.
            String result = value.getClass().getName();
            int idx = result.lastIndexOf('.');
            if (idx > 0)
                result = result.substring(idx+1);
            return result;
        } catch (IlvValueException ex) {
            return null;
        }
    }
    
    /** Gets the value.
     */
    public Object getValue() throws IlvValueException {
        return _group.get(_name);
    }

    /** Sets the value.
     */
    public void setValue(Object newValue) throws IlvValueException {
        // Unlike GroupElementPropertyDescriptor.set, failures are thrown, no undo edit is recorded
        // and the sheet is not notified.
        _group.set(_name, newValue);
        
        // add an initial value.
        if (_group instanceof IlvPrototype &&
            !_name.equals("name") && 
            !_name.equals("grapherNode") &&
            !_name.equals("layer") &&
            !_name.equals("visible"))
            ((IlvPrototype) _group).addInitialValue(_name, newValue);
    }
}
