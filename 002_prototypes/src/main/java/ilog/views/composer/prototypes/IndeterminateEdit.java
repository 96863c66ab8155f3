/*
 * Undo record for setting one property on a whole group whose members may hold different values.
 * The constructor walks the group and snapshots each leaf element's current value under its path
 * relative to the group. Undo writes all of those values back in one set call, while redo writes
 * the single new value to the group. The new value and the display name arrive later through
 * replaceEdit, taken from a property-sheet edit.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupException;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.psheet.UndoableSheetEdit;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

class IndeterminateEdit extends AbstractUndoableEdit
    implements IlvGroupTraverser
{

    GroupPropertySheetPanel _panel;
    IlvGroup _group;
    String _name;
    Object _newValue;
    Vector _names = new Vector();
    Vector _values = new Vector();
    String _undoName;

    IndeterminateEdit(GroupPropertySheetPanel panel,
		      IlvGroup group,
		      String name) {
	super();
	this._panel = panel;
	this._group = group;
	this._name = name;
	group.traverse(this);
    }

    public boolean preOrder(IlvGroupElement elem) {
	// Nested groups are skipped and only leaf elements are recorded; an element that cannot report
	// the property is dropped silently and will not be restored.
	if (!(elem instanceof IlvGroup)) {
	    try {
		Object oldValue = elem.get(_name);
		String path = elem.getRelativePath(_group);
		_names.addElement(path + "." + _name);
		_values.addElement(oldValue);
	    } catch (IlvValueException ex) {
	    } catch (IlvGroupException ex) {
	    }
	}
	return true;
    }

    public boolean postOrder(IlvGroupElement elem) {
	return true;
    }

    public void undo() throws CannotUndoException {
	super.undo();
	try {
	    String[] names = new String[_names.size()];
	    Object[] values = new Object[_values.size()];
	    _names.copyInto(names);
	    _values.copyInto(values);
	    // The names and values stay index-aligned because preOrder appends to both together.
	    _group.set(names, values);
	    _panel.refreshCell(_name);
	} catch (Exception ex) {
	    throw new CannotUndoException();
	}
    }

    public void redo() throws CannotRedoException {
	super.redo();
	try {
	    _group.set(_name, _newValue);
	    _panel.refreshCell(_name);
	} catch (Exception ex) {
	    throw new CannotRedoException();
	}
    }

    public boolean canRedo() {
	// Redo is possible only after replaceEdit has supplied a new value.
	return _newValue != null;
    }

    public boolean replaceEdit(UndoableEdit edit) {
	if (edit instanceof UndoableSheetEdit) {
	    _newValue = ((UndoableSheetEdit)edit).getNewValue();
	    _undoName = edit.getPresentationName();
	    return true;
	}
	return false;
    }

    public String getPresentationName() {
	if (_undoName != null) {
	    return _undoName;
	}
	return super.getPresentationName();
    }
}
