/*
 * Stand-in for the host framework's document template: a named kind of document, the class of its
 * documents and the file filters they are read and written with.
 */
package ilog.views.appframe.docview;

import java.util.ArrayList;
import java.util.List;

public class IlvFileDocumentTemplate {
	private final String _name;
	private Class<?> _documentClass;
	private final List<IlvFileFilter> _filters = new ArrayList<>();
	private IlvFileFilter _defaultFilter;

	public IlvFileDocumentTemplate(String name, Class<?> documentClass) {
		_name = name;
		_documentClass = documentClass;
	}

	public String getName() {
		return _name;
	}

	/** The class must extend IlvDocument and have a public no-argument constructor. */
	public void setDocumentClass(Class<?> documentClass) {
		if (!IlvDocument.class.isAssignableFrom(documentClass))
			throw new IllegalArgumentException(documentClass + " is not a document class");
		_documentClass = documentClass;
	}

	public IlvDocument createDocument() {
		try {
			return (IlvDocument) _documentClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create a document of " + _documentClass, e);
		}
	}

	public int getFilterCount() {
		return _filters.size();
	}

	public IlvFileFilter getFilter(int index) {
		return _filters.get(index);
	}

	public void addFilter(IlvFileFilter filter) {
		if (!_filters.contains(filter))
			_filters.add(filter);
		if (_defaultFilter == null)
			_defaultFilter = filter;
	}

	public IlvFileFilter getDefaultFilter() {
		return _defaultFilter;
	}

	public void setDefaultFilter(IlvFileFilter filter) {
		addFilter(filter);
		_defaultFilter = filter;
	}

	public String toString() {
		return _name;
	}
}
