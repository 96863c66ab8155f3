/* Stand-in for the host graphics library's context given to an object interactor: where the event happened. */
package ilog.views;

import java.awt.Cursor;

public interface IlvObjectInteractorContext {
	IlvTransformer getTransformer();

	IlvManagerView getManagerView();

	void setCursor(Cursor cursor);
}
