/* Stand-in for the host library's undoable property sheet edit: one property set on a target. */
package ilog.views.util.psheet;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableSheetEdit extends AbstractUndoableEdit {
	private final IlvPropertySheet _sheet;
	private final Object _target;
	private final IlvPropertyDescriptor _descriptor;
	private final Object _oldValue;
	private final Object _newValue;

	public UndoableSheetEdit(IlvPropertySheet sheet, Object target,
			IlvPropertyDescriptor descriptor, Object oldValue, Object newValue) {
		_sheet = sheet;
		_target = target;
		_descriptor = descriptor;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public Object getNewValue() {
		return _newValue;
	}

	private void setValue(Object value, Object previous) {
		try {
			_descriptor.set(_target, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		_sheet.firePropertyChanged(_descriptor.getName(), previous, value, _target);
		_sheet.refreshValues();
	}

	public void undo() throws CannotUndoException {
		super.undo();
		setValue(_oldValue, _newValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		setValue(_newValue, _oldValue);
	}

	public String getPresentationName() {
		return "Set " + _descriptor.getDisplayName();
	}
}
