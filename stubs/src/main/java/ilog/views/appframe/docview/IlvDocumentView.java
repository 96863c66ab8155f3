/* Stand-in for the host framework's document view: a view showing a document (or a static view). */
package ilog.views.appframe.docview;

import ilog.views.appframe.event.MessageEvent;

public interface IlvDocumentView {
	IlvDocument getDocument();

	/** Called when the view is attached to a document (null when detached). */
	void initializeView(IlvDocument document);

	void viewClosing();

	void viewClosed();

	void receiveMessage(MessageEvent event);

	Object getProperty(String key);

	void setProperty(String key, Object value);
}
