/*
 * Stand-in for the host editor's application event for document reading and writing: carries the
 * file and the file filter chosen for it.
 */
package ilog.views.composer.event;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.event.ApplicationEvent;

import java.net.URL;

public class ComposerApplicationEvent extends ApplicationEvent {
	public static final int BEFORE_DOCUMENT_LOADED = 2679;
	public static final int AFTER_DOCUMENT_LOADED = 2680;
	public static final int BEFORE_DOCUMENT_SAVED = 2681;
	public static final int AFTER_DOCUMENT_SAVED = 2682;

	private final URL _url;
	private final IlvFileFilter _filter;

	public ComposerApplicationEvent(Object source, int id, IlvDocument document, URL url,
			IlvFileFilter filter) {
		super(source, id, document, document == null || document.getViewCount() == 0 ? null
				: document.getView(0));
		_url = url;
		_filter = filter;
	}

	public URL getFileURL() {
		return _url;
	}

	public IlvFileFilter getSelectedFileFilter() {
		return _filter;
	}
}
