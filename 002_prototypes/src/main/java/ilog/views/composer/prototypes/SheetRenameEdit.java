/*
 * Undoable record of a rename made through the group property sheet, for either a group element or
 * a GroupProperty. The old name is read when the edit is constructed, so the edit must be built
 * before the rename takes effect. The new name is read later, when replaceEdit absorbs a sheet
 * edit. Undo and redo set the name directly, replay the wrapped _update edit, then rebuild the
 * sheet tree and refresh its name cell.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.psheet.UndoableSheetEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

// ------------------------------------------------------------
// a classes to manage rename undo redo
// ------------------------------------------------------------
class SheetRenameEdit
    extends AbstractUndoableEdit
{
    GroupPropertySheet _sheet;
    Object _obj;
    /**
     * Optional wrapped edit; when it is null, only the name itself changes on undo and redo.
     */
    UndoableEdit _update;
    String _newname;
    String _oldname;
    String _undoName;

    SheetRenameEdit(GroupPropertySheet sheet,
                    Object  obj,
                    UndoableEdit  edit)
    {
        _sheet = sheet;
        _obj = obj;
        _update = edit;
        if (_obj instanceof IlvGroupElement) {
            _oldname = ((IlvGroupElement)_obj).getName();
        } else if (_obj instanceof GroupProperty) {
            _oldname = ((GroupProperty)_obj).getName();
        }
    }

    public void undo()
        throws CannotUndoException
    {
        super.undo();
        if (_oldname != null) {
            if (_obj instanceof IlvGroupElement) {
                ((IlvGroupElement)_obj).setName(_oldname);
            } else if (_obj instanceof GroupProperty) {
                ((GroupProperty)_obj).setName(_oldname, false);
            }
        }
        // Undo restores the name before undoing _update, while redo replays _update before
        // renaming, so each runs its steps in the reverse order of the other.
        if (_update != null) _update.undo();
        _sheet.rebuildTree(_obj);
        _sheet._sheetPanel.refreshCell("name");
    }

    public void redo()
        throws CannotRedoException
    {
        super.redo();
        if (_update != null) _update.redo();
        // If replaceEdit never ran, _newname is null and redo only replays _update.
        if (_newname != null) {
            if (_obj instanceof IlvGroupElement) {
                ((IlvGroupElement)_obj).setName(_newname);
            } else if (_obj instanceof GroupProperty) {
                ((GroupProperty)_obj).setName(_newname, false);
            }
        }
        _sheet.rebuildTree(_obj);
        _sheet._sheetPanel.refreshCell("name");
    }

    /**
     * Takes the place of an UndoableSheetEdit by recording the object's current name as the redo
     * target and adopting that edit's presentation name. Any other kind of edit is refused.
     */
    public boolean replaceEdit(UndoableEdit edit)
    {
        if (edit instanceof UndoableSheetEdit) {
            if (_obj instanceof IlvGroupElement) {
                _newname = ((IlvGroupElement)_obj).getName();
            } else if (_obj instanceof GroupProperty) {
                _newname = ((GroupProperty)_obj).getName();
            }
            _undoName = edit.getPresentationName();
            return true;
        }
        return false;
    }

    public String getPresentationName()
    {
        if (_undoName != null) return _undoName;
        return super.getPresentationName();
    }
}
