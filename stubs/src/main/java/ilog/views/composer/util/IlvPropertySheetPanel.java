/*
 * Stand-in for the host editor's property sheet panel: the property sheet inside the host's
 * property sheet view; its edits go to the undo manager of the active document.
 */
package ilog.views.composer.util;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.util.psheet.IlvPropertySheet;

import javax.swing.undo.UndoableEdit;

public class IlvPropertySheetPanel extends IlvPropertySheet {
	private final ComposerPropertySheet _sheet;
	private final IlvApplication _application;

	public IlvPropertySheetPanel(ComposerPropertySheet sheet, IlvApplication application) {
		super(null);
		_sheet = sheet;
		_application = application;
	}

	protected void postEdit(UndoableEdit edit) {
		IlvDocument document = _application == null ? null : _application.getActiveDocument(true);
		if (document instanceof IlvManagerDocument) {
			((IlvManagerDocument) document).getUndoManager().addEdit(edit);
			document.setModified(true);
		}
	}
}
