/*
 * Places a new instance of a prototype into the active document. It refuses to do so when the
 * document is editing a prototype that the instance depends on. In grapher mode the instance is
 * flagged as a grapher node, and each creation is recorded in the document's undo manager. While
 * the interactor is attached, its cursor is shown on the prototype palette and in the composer
 * context; on detach both go back to the default cursor.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvManagerView;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.prototypes.IlvMakePrototypeInstanceInteractor;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

import java.awt.Cursor;

// --------------------------------------------------------------------------
// MakePrototypeInstanceInteractor
// --------------------------------------------------------------------------

class MakePrototypeInstanceInteractor
    extends IlvMakePrototypeInstanceInteractor
{
    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------

    public MakePrototypeInstanceInteractor(IlvPrototype prototype) {
	super(prototype);
    }

    // ----------------------------------------------------------------------
    // Overrides
    // ----------------------------------------------------------------------

    protected void createInstance(float width, float height,
				  float dx, float dy) {

	IlvDocument doc = Composer.CONTEXT.getActiveDocument(true);

	if (doc != null) {
	    IlvPrototype editedPrototype =
		((GroupBuffer)doc).getOriginalPrototype();
	    if (editedPrototype != null) {
		IlvPrototype inst = getPrototype();
		if (PrototypesExtension.Get().dependsOnProto(inst,
							 editedPrototype)) {
		    // Returning here skips the superclass, so no instance is created and no undo edit is
		    // recorded.
		    return;
		}
	    }
	}

	super.createInstance(width, height, dx, dy);

	// The instance field is filled by the superclass call just above and is checked for null
	// before it is used.
	if (instance != null && Composer.CONTEXT.isGrapherModeOn()) {
	    try {
		instance.set("grapherNode", true);
	    } catch (IlvValueException ex) {
	    }
	}

	// This assumes the document is an IlvManagerDocument; the recorded edit wraps the new
	// instance.
	if (doc != null) {
	    ((IlvManagerDocument)doc).getUndoManager().
		addEdit(new UndoableMakePrototypeInstanceEdit(instance));
	}
    }

    protected void attach(IlvManagerView view) {
	super.attach(view);
	Cursor cursor = getCursor();
	PrototypesExtension.Get().getPrototypePalette().setCursor(cursor);
	Composer.CONTEXT.setCursor(cursor);
    }

    protected void detach() {
	Cursor cursor = Cursor.getDefaultCursor();
	PrototypesExtension.Get().getPrototypePalette().setCursor(cursor);
	Composer.CONTEXT.setCursor(cursor);
	// The cursors are reset before the superclass detaches the interactor.
	super.detach();
    }
}
