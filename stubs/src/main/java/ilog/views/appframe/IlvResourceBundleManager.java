/* Stand-in for the host framework's message bundles: strings are looked up in every loaded bundle. */
package ilog.views.appframe;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IlvResourceBundleManager {
	private final List<ResourceBundle> _bundles = new ArrayList<>();
	private final List<String> _names = new ArrayList<>();

	/** Loads the properties bundle of this base name; a missing bundle is skipped. */
	public boolean addResourcePropertyFile(String baseName) {
		if (baseName == null || _names.contains(baseName))
			return false;
		try {
			_bundles.add(ResourceBundle.getBundle(baseName, java.util.Locale.getDefault(),
					IlvResourceBundleManager.class.getClassLoader()));
			_names.add(baseName);
			return true;
		} catch (MissingResourceException e) {
			return false;
		}
	}

	/** The string of the key in the first bundle that has it, or null. */
	public String getString(String key) {
		for (ResourceBundle bundle : _bundles)
			if (bundle.containsKey(key))
				return bundle.getString(key);
		return null;
	}
}
