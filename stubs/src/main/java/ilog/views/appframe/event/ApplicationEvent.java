/* Stand-in for the host framework's application event: a document view event with its id. */
package ilog.views.appframe.event;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;

import java.util.EventObject;

/**
 * Holds an event id and the document and view it concerns, all set in the constructor and returned
 * unchanged by the getters.
 */
public class ApplicationEvent extends EventObject {
	public static final int DOCUMENT_VIEW_CREATED = 108;
	public static final int DOCUMENT_VIEW_INITIALIZED = 109;
	public static final int DOCUMENT_VIEW_CLOSING = 110;
	public static final int DOCUMENT_VIEW_CLOSED = 111;
	public static final int DOCUMENT_VIEW_ACTIVATED = 112;
	public static final int DOCUMENT_VIEW_DEACTIVATED = 113;

	private final int _id;
	private final IlvDocument _document;
	private final IlvDocumentView _view;

	public ApplicationEvent(Object source, int id, IlvDocument document, IlvDocumentView view) {
		super(source);
		_id = id;
		_document = document;
		_view = view;
	}

	public int getID() {
		return _id;
	}

	public IlvDocument getDocument() {
		return _document;
	}

	public IlvDocumentView getView() {
		return _view;
	}
}
