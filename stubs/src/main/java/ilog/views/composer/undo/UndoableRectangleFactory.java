/*
 * Stand-in for the host editor's undoable object factory: wraps a rectangular object factory and
 * records each created object in the active document's undo manager, so that undo takes the
 * object out of its manager again and redo puts it back.
 */
package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.interactor.IlvRectangularObjectFactory;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableRectangleFactory implements IlvRectangularObjectFactory {
	private final IlvRectangularObjectFactory _factory;
	private final IlvApplication _application;

	public UndoableRectangleFactory(IlvRectangularObjectFactory factory,
			IlvApplication application) {
		_factory = factory;
		_application = application;
	}

	public IlvGraphic createObject(IlvRect rect) {
		IlvGraphic graphic = _factory.createObject(rect);
		IlvDocument document = _application == null ? null : _application.getActiveDocument(true);
		if (graphic != null && document instanceof IlvManagerDocument) {
			((IlvManagerDocument) document).getUndoManager().addEdit(new CreationEdit(graphic));
			document.setModified(true);
		}
		return graphic;
	}

	private static class CreationEdit extends AbstractUndoableEdit {
		private final IlvGraphic _graphic;
		private IlvManager _manager;

		CreationEdit(IlvGraphic graphic) {
			_graphic = graphic;
		}

		public void undo() throws CannotUndoException {
			super.undo();
			_manager = (IlvManager) _graphic.getGraphicBag();
			if (_manager != null)
				_manager.removeObject(_graphic, true);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			if (_manager != null)
				_manager.addObject(_graphic, true);
		}

		public String getPresentationName() {
			return "Create";
		}
	}
}
