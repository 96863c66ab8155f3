/* Stand-in for the host framework's settings query: a path of element names from the root. */
package ilog.views.appframe.settings;

import java.util.ArrayList;
import java.util.List;

public class IlvSettingsQuery {
	private final List<String> _path = new ArrayList<>();

	public IlvSettingsQuery() {
	}

	public IlvSettingsQuery(String name) {
		selectChildren(name);
	}

	/** Adds one step: the children with this element name. */
	public IlvSettingsQuery selectChildren(String name) {
		_path.add(name);
		return this;
	}

	public List<String> getPath() {
		return _path;
	}
}
