/*
 * Stand-in for the host framework's plug-in: names the extension's resource (its actions, static
 * views, settings defaults and message bundle), which the application loads from the class path.
 */
package ilog.views.appframe.plugin;

import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;

import java.io.IOException;
import java.io.InputStream;

public class IlvPlugin {
	private final String _resource;
	private IlvSettingsElement _description;

	public IlvPlugin(String resource) {
		_resource = resource;
	}

	public String getResource() {
		return _resource;
	}

	/** The folder of the resource, with its trailing slash (for example "/ilog/views/x/"). */
	public String getResourceFolder() {
		int i = _resource.lastIndexOf('/');
		return i < 0 ? "/" : _resource.substring(0, i + 1);
	}

	/** The parsed resource: the <extension> element and its children. */
	public IlvSettingsElement getDescription() throws IOException {
		if (_description == null) {
			InputStream in = IlvPlugin.class.getResourceAsStream(_resource);
			if (in == null)
				throw new IOException("Plug-in resource not found: " + _resource);
			try (InputStream s = in) {
				_description = IlvSettings.Parse(s);
			}
		}
		return _description;
	}

	public String toString() {
		return _resource;
	}
}
