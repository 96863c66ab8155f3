/*
 * The start: does the host editor's part for the two extensions. It creates the host application
 * (the context the extensions use), loads each extension's resource, installs the extension,
 * hands its preference panels to the host, and shows the main window with a new grapher document
 * (or the .ivl file named on the command line).
 */
package example;

import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerExtensionAdapter;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.prototypes.PrototypesExtension;

import javax.swing.SwingUtilities;

public class Start {
	public static void main(final String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Composer.Application application = new Composer.Application();
			Composer.CONTEXT = application;
			// the prototype editor buffers are the documents of the "Grapher" template
			application.getDocumentTemplate("Grapher").setDocumentClass(
					ilog.views.composer.prototypes.GroupBuffer.class);
			ComposerExtensionAdapter[] extensions = { new GraphLayoutExtension(),
					new PrototypesExtension() };
			String[] resources = { "/ilog/views/composer/graphlayout/graphlayout.xml",
					"/ilog/views/composer/prototypes/prototypes.xml" };
			for (int i = 0; i < extensions.length; i++) {
				IlvPlugin plugin = new IlvPlugin(resources[i]);
				try {
					application.loadPlugin(plugin);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
				extensions[i].install(application, plugin);
				application.addExtension(extensions[i], extensions[i].getResourcesPanels(application));
			}
			application.start(args.length > 0 ? args[0] : null);
		});
	}
}
