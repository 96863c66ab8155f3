/*
 * Undo record for turning a group into a prototype instance. Undo removes the instance from the
 * group bag it belonged to when the edit was created, and redo adds it back to that same bag.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototypeInstance;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class UndoableMakePrototypeInstanceEdit
    extends AbstractUndoableEdit
{
    IlvPrototypeInstance _instance;
    IlvGroupBag         _groupBag;

    UndoableMakePrototypeInstanceEdit(IlvPrototypeInstance inst)
    {
        _instance = inst;
        _groupBag = inst.getGroupBag();
    }

    public void undo()
        throws CannotUndoException
    {
        super.undo();
        try {
            _groupBag.removeGroup(_instance);
        } catch (Exception ex) {
            throw new CannotUndoException();
        }
    }

    public void redo()
        throws CannotRedoException
    {
        super.redo();
        try {
            _groupBag.addGroup(_instance);
        } catch (Exception ex) {
            throw new CannotRedoException();
        }
    }
    
    public String getPresentationName()
    {
        return I18N.Get("PrototypesExtension_602_Make_Prototype_Instance");
    }
}
