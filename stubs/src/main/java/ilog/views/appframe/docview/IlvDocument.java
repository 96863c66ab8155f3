/*
 * Stand-in for the host framework's document: its template, title, file, modified flag, named
 * properties and views. Subclasses read and write the content.
 */
package ilog.views.appframe.docview;

import ilog.views.appframe.IlvApplication;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IlvDocument {
	private IlvApplication _application;
	private IlvFileDocumentTemplate _template;
	private String _title;
	private URL _pathName;
	private boolean _modified;
	private final Map<String, Object> _properties = new HashMap<>();
	private final List<IlvDocumentView> _views = new ArrayList<>();

	public IlvDocument() {
	}

	/** Called once by the application right after the document is created. */
	public void initializeDocument(IlvApplication application, IlvFileDocumentTemplate template,
			Object resource) {
		_application = application;
		_template = template;
		initialize(resource);
	}

	/** Sets up the content, from the given resource when there is one. */
	protected void initialize(Object resource) {
	}

	public IlvApplication getApplication() {
		return _application;
	}

	public IlvFileDocumentTemplate getDocumentTemplate() {
		return _template;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
		if (_application != null)
			_application.documentChanged(this);
	}

	public URL getPathName() {
		return _pathName;
	}

	public void setPathName(URL pathName) {
		_pathName = pathName;
	}

	public boolean isModified() {
		return _modified;
	}

	public void setModified(boolean modified) {
		if (_modified == modified)
			return;
		_modified = modified;
		if (_application != null)
			_application.documentChanged(this);
	}

	public Object getProperty(String key) {
		return _properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null)
			_properties.remove(key);
		else
			_properties.put(key, value);
	}

	public int getViewCount() {
		return _views.size();
	}

	public IlvDocumentView getView(int index) {
		return index < _views.size() ? _views.get(index) : null;
	}

	public IlvDocumentView[] getViews() {
		return _views.toArray(new IlvDocumentView[0]);
	}

	public void addView(IlvDocumentView view) {
		if (!_views.contains(view))
			_views.add(view);
	}

	public void removeView(IlvDocumentView view) {
		_views.remove(view);
	}

	/** Reads the content from the file; false means the document should not stay open. */
	public boolean readDocument(URL url, IlvFileFilter filter) throws Exception {
		return true;
	}

	/** Writes the content to the file; false when it was not written. */
	public boolean writeDocument(URL url, IlvFileFilter filter) {
		return false;
	}

	/** Reads a file into this document without changing its own file name. */
	public void loadDocument(URL url, IlvFileFilter filter) throws Exception {
		readDocument(url, filter);
	}

	/** Called before the document's views are closed. */
	public void documentClosing() {
	}

	/** Called once the document is closed, to release what it holds. */
	public void clean() {
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + _title + "]";
	}
}
