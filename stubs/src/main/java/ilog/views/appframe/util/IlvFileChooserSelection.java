/* Stand-in for the host framework's file chooser result: the chosen file and filter. */
package ilog.views.appframe.util;

import ilog.views.appframe.docview.IlvFileFilter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class IlvFileChooserSelection {
	private final File _file;
	private final IlvFileFilter _filter;

	public IlvFileChooserSelection(File file, IlvFileFilter filter) {
		_file = file;
		_filter = filter;
	}

	public URL getURL() {
		try {
			return _file.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public IlvFileFilter getFilter() {
		return _filter;
	}
}
