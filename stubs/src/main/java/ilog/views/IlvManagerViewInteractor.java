/* Stand-in for the host graphics library's view interactor: while it is the current interactor of a manager view,
   it receives the view's mouse and key events (processEvent) and may draw a ghost over the view (drawGhost). */
package ilog.views;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class IlvManagerViewInteractor {
	private IlvManagerView view;
	private Cursor cursor;
	private Cursor previousCursor;

	public IlvManagerViewInteractor() {
	}

	protected void attach(IlvManagerView view) {
		this.view = view;
		if (cursor != null) {
			previousCursor = view.getCursor();
			view.setCursor(cursor);
		}
	}

	protected void detach() {
		if (view != null && cursor != null)
			view.setCursor(previousCursor);
		view = null;
	}

	public IlvManagerView getManagerView() {
		return view;
	}

	public IlvManager getManager() {
		return view == null ? null : view.getManager();
	}

	public IlvTransformer getTransformer() {
		return view == null ? null : view.getTransformer();
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		if (view != null && cursor != null)
			view.setCursor(cursor);
	}

	/** Dispatches to processMouseEvent, processMouseMotionEvent or processKeyEvent. */
	protected void processEvent(AWTEvent event) {
		if (event instanceof MouseEvent) {
			int id = event.getID();
			if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED)
				processMouseMotionEvent((MouseEvent) event);
			else
				processMouseEvent((MouseEvent) event);
		} else if (event instanceof KeyEvent)
			processKeyEvent((KeyEvent) event);
	}

	protected void processMouseEvent(MouseEvent event) {
	}

	protected void processMouseMotionEvent(MouseEvent event) {
	}

	protected void processKeyEvent(KeyEvent event) {
	}

	/** Called when the view paints, after the manager: draws what the interactor shows while it works. */
	protected void drawGhost(Graphics g) {
	}

	/** Repaints the view (and with it the ghost). */
	protected void reDrawGhost() {
		if (view != null)
			view.repaint();
	}
}
