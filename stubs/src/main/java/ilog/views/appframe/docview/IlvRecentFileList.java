/* Stand-in for the host framework's list of recently used files. */
package ilog.views.appframe.docview;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IlvRecentFileList {
	private final List<URL> _urls = new ArrayList<>();
	private final int _max;
	private Runnable _listener;

	public IlvRecentFileList(int max) {
		_max = max;
	}

	public void addRecentFileURL(URL url) {
		removeRecentFileURL(url);
		_urls.add(0, url);
		while (_urls.size() > _max)
			_urls.remove(_urls.size() - 1);
		changed();
	}

	public void removeRecentFileURL(URL url) {
		String s = url.toString();
		if (_urls.removeIf(u -> u.toString().equals(s)))
			changed();
	}

	public URL[] getRecentFileURLs() {
		return _urls.toArray(new URL[0]);
	}

	/** The listener runs after each change (the host rebuilds its menu). */
	public void setChangeListener(Runnable listener) {
		_listener = listener;
	}

	private void changed() {
		if (_listener != null)
			_listener.run();
	}
}
