/* Stand-in for the host framework's settings listener. */
package ilog.views.appframe.settings;

public interface SettingsListener {
	void settingsInitialized(IlvSettings settings);

	void saveChanges(IlvSettings settings);

	void settingsAdded(IlvSettings settings);

	void settingsModified(IlvSettings settings);

	void settingsRemoved(IlvSettings settings);
}
