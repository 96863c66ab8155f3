/*
 * Property sheet panel for group editing that passes each target through the sheet's tree and
 * builds its own descriptors for behaviors, group properties and group elements. Group elements
 * and frames get one GroupElementPropertyDescriptor per value name, plus one for "boundingBox" on
 * groups. GroupElementPropertyDescriptor.set fills the _indeterminateEdit and _renameEdit fields,
 * and they are pushed to the active group buffer's undo manager when the target property changes.
 */
package ilog.views.composer.prototypes;

import ilog.views.appframe.IlvApplication;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.util.IlvPropertySheetPanel;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import javax.swing.undo.UndoableEdit;

/**
 * This class displays the property sheet of a group.
 */
class GroupPropertySheetPanel
    extends IlvPropertySheetPanel {
    
    GroupPropertySheet _propertySheet;
    /**
     * Holds a target set while the superclass constructor runs, before _propertySheet is assigned.
     */
    Object _initialTarget;
    UndoableEdit _indeterminateEdit;
    UndoableEdit _renameEdit;
    
    public GroupPropertySheetPanel(GroupPropertySheet propertySheet,
                                   IlvApplication application) {
        super(propertySheet, application);
        _propertySheet = propertySheet;

        // Replays that early target now that the sheet is known.
        setTarget(_initialTarget);
        
        addTargetPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    // Edits are registered only when the active document is a GroupBuffer; in
                    // other documents they are ignored.
                    IlvManagerDocument doc = (IlvManagerDocument)
                        Composer.CONTEXT.getActiveDocument(true);
                    if (!(doc instanceof GroupBuffer))
                        return;
                    if (_indeterminateEdit != null)
                        doc.getUndoManager().addEdit(_indeterminateEdit);
                    if (_renameEdit != null)
                        doc.getUndoManager().addEdit(_renameEdit);
                    // pushed once: a later edit of a property or behavior sets neither
                    _indeterminateEdit = null;
                    _renameEdit = null;
                }
            });
    }
    
    GroupPropertySheet getSheet() {
        return _propertySheet;
    }

    /**
     * Default bean properties are kept only for targets that are neither group frames nor group
     * properties.
     */
    protected boolean keepProperties(Class beanClass,
                                     Object objectTarget) {
        return super.keepProperties(beanClass, objectTarget) &&
               ((!(objectTarget instanceof IlvGroupFrame)) &&
                (!(objectTarget instanceof GroupProperty)));
    }
    
    /**
     * While _propertySheet is still null, the target is only remembered; afterwards updateTree may
     * substitute the object actually shown.
     */
    public synchronized void setTarget(Object obj) {
        if (_propertySheet == null)
            _initialTarget = obj;
        else 
            super.setTarget(getSheet().updateTree(obj));
    }
    
    protected IlvPropertyDescriptor[] getPropertyDescriptors(Object objectTarget) {
        // Behavior properties keep their default descriptors, but every one of them is edited with
        // BehaviorPropertyEditor.
        if (objectTarget instanceof IlvBehavior) {
            IlvPropertyDescriptor[] properties =
                super.getPropertyDescriptors(objectTarget);
            for (int i = 0; i < properties.length; i++) {
                // replace the property editor by BehaviorPropertyEditor
                properties[i].setPropertyEditorClass(
                     (behaviorPropertyEditorClass == null) ?
                 (behaviorPropertyEditorClass =
                  classForName("ilog.views.composer.prototypes.BehaviorPropertyEditor")) :
                  behaviorPropertyEditorClass);
            }
            
            return properties;
        } else if (objectTarget instanceof GroupProperty) {
            // Each bean property of the GroupProperty becomes a GroupPropertyPropertyDescriptor;
            // an introspection failure yields null.
            try {
                PropertyDescriptor[] desc = 
                    Introspector.getBeanInfo(objectTarget.getClass())
                    .getPropertyDescriptors();
                IlvPropertyDescriptor[] properties = 
                    new IlvPropertyDescriptor[desc.length];
                for (int i = 0; i < desc.length; i++) {
                    properties[i] =
                        new GroupPropertyPropertyDescriptor(this,
                                                            (GroupProperty) objectTarget,
                                                            desc[i]);
                }
                return properties;
            } catch (Exception ex) {
                return null;
            }
        } else if (objectTarget instanceof IlvGroupFrame ||
                   objectTarget instanceof IlvGroupElement) {
            IlvGroupElement elem;
            
            // A frame is shown through the values of its group.
            if (objectTarget instanceof IlvGroupElement)
                elem = (IlvGroupElement) objectTarget;
            else
                elem = ((IlvGroupFrame) objectTarget).getGroup();
            try {
                String[] names = elem.getValueNames(true);
                int length = names.length;
                // Groups get one extra slot for "boundingBox"; a group with 3 value names gets 4
                // descriptors, with boundingBox at index 3.
                if (elem instanceof IlvGroup)
                    length++;
                IlvPropertyDescriptor[] array = 
                    new IlvPropertyDescriptor[length];
                for (int i = 0; i < names.length; i++)
                    array[i] = new GroupElementPropertyDescriptor(getSheet(),
                                                                  elem, names[i]);
                if (elem instanceof IlvGroup) {
                    array[length-1] = new GroupElementPropertyDescriptor(getSheet(),
                                                                         elem, "boundingBox");
                }
                return array;
            } catch (IlvValueException ex) {
                return null;
            }
        }
        // Any other target uses the inherited descriptors.
        return super.getPropertyDescriptors(objectTarget);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not handle the checked
     * exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Loaded on first use for behavior targets and then reused.
     */
    static Class behaviorPropertyEditorClass;
        
}
