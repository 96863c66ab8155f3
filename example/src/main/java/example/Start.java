/*
 * The start: does the host editor's part for the two extensions. It creates the host application
 * (the context the extensions use), installs each extension from its settings resource, and shows
 * the main window with a new grapher document (or the .ivl file named on the command line).
 */
package example;

import ilog.views.composer.Composer;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.PrototypesExtension;

import javax.swing.SwingUtilities;

public class Start {
	public static void main(final String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Composer.Application application = new Composer.Application();
			Composer.CONTEXT = application;
			// the prototype editor buffers are the documents of the "Grapher" template
			application.getDocumentTemplate("Grapher").setDocumentClass(GroupBuffer.class);
			application.install(new GraphLayoutExtension(), "/ilog/views/composer/graphlayout/graphlayout.xml");
			application.install(new PrototypesExtension(), "/ilog/views/composer/prototypes/prototypes.xml");
			application.start(args.length > 0 ? args[0] : null);
		});
	}
}
