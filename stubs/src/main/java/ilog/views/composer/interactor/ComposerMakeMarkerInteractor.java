/*
 * Stand-in for the host editor's marker interactor: a mouse press in the view adds a marker at
 * that point to the view's manager (and selects it in selection mode).
 */
package ilog.views.composer.interactor;

import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.appframe.IlvApplication;
import ilog.views.graphic.IlvMarker;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ComposerMakeMarkerInteractor extends IlvManagerViewInteractor {
	private boolean _selectionMode = true;

	public ComposerMakeMarkerInteractor(IlvApplication application) {
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/** In selection mode the new marker becomes the selection. */
	public void setSelectionMode(boolean selectionMode) {
		_selectionMode = selectionMode;
	}

	protected IlvMarker createMarker(IlvPoint p) {
		return new IlvMarker(p);
	}

	protected void processMouseEvent(MouseEvent event) {
		if (event.getID() != MouseEvent.MOUSE_PRESSED || !SwingUtilities.isLeftMouseButton(event))
			return;
		IlvManager manager = getManager();
		if (manager == null)
			return;
		IlvPoint p = new IlvPoint(event.getX(), event.getY());
		IlvTransformer t = getTransformer();
		if (t != null)
			t.inverse(p);
		IlvMarker marker = createMarker(p);
		if (marker == null)
			return;
		manager.addObject(marker, true);
		if (_selectionMode) {
			manager.deSelectAll(true);
			manager.setSelected(marker, true, true);
		}
	}
}
