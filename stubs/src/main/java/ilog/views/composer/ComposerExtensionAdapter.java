/*
 * Stand-in for the host editor's extension base class: the host installs an extension, asks it
 * for its preference panels, its property sheet (when it brings one) and its title suffix.
 */
package ilog.views.composer;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.plugin.IlvPlugin;

import javax.swing.JPanel;

public abstract class ComposerExtensionAdapter {
	public void install(IlvApplication application, IlvPlugin plugin) {
	}

	/** The panels this extension adds to the preferences dialog. */
	public JPanel[] getResourcesPanels(IlvApplication application) {
		return null;
	}

	/** The property sheet this extension replaces the host's with, or null. */
	public ComposerPropertySheet getPropertySheet() {
		return null;
	}

	/** Text added to the main window title, or null. */
	public String getTitle() {
		return null;
	}

	public boolean isInitialized() {
		return true;
	}
}
