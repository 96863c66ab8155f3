package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvGrapherDocument;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** The tests' host: the application with the extension installed as the start installs it. */
public final class Host {
	private static Composer.Application application;
	private static GraphLayoutExtension extension;

	private Host() {
	}

	public static synchronized Composer.Application application() {
		if (application == null)
			onEdt(() -> {
				application = new Composer.Application();
				Composer.CONTEXT = application;
				extension = new GraphLayoutExtension();
				application.install(extension, "/ilog/views/composer/graphlayout/graphlayout.xml");
				application.start(null);
				// the inspector is hidden at start: open it as the user does
				application.sendActionEvent("GraphLayout.InspectParameters");
				return null;
			});
		return application;
	}

	public static GraphLayoutExtension extension() {
		application();
		return extension;
	}

	/** A new grapher document, active in the main window. */
	public static IlvGrapherDocument newDocument() {
		return onEdt(() -> (IlvGrapherDocument) application().newDocument(
				application().getDocumentTemplate("Grapher"), true, null));
	}

	public static IlvGrapher grapher(IlvGrapherDocument document) {
		return (IlvGrapher) document.getManager();
	}

	/** Dispatches an action command as the menus do, and waits for it. */
	public static void send(String command) {
		onEdt(() -> {
			application().sendActionEvent(command);
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		Runnable run = () -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				run.run();
			else
				SwingUtilities.invokeAndWait(run);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (failure.get() != null)
			throw new IllegalStateException(failure.get());
		return result.get();
	}
}
