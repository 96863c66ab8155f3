/*
 * Checks that a grapher document saved with layout data comes back with the same chosen layout,
 * the same parameters and the same node positions, and that saving with the plain file type drops
 * that data. Each test builds a graph through Host, lays it out with perform, and answers the Save
 * As file chooser from a background thread that polls the open windows. It then closes and reopens
 * the file through reopen. Graph and extension calls go through Host.onEdt. The dialog watchers
 * must be started before the action that opens their dialog, because they poll for only about five
 * seconds.
 */
package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvRect;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving a document with its layout parameters, and opening it again. */
class SaveLoadTest {

	@Test
	void eachSaveModeBringsBackTheChosenLayoutAndItsParameters(@TempDir Path dir) {
		// The extension is shared by all tests, so its save mode is kept here and put back in the
		// outer finally, whatever happens in the loop.
		GraphLayoutExtension x = Host.extension();
		int mode = x.getSaveMode();
		try {
			// Each save mode gets a fresh document and its own file name, such as mode0.ivl, so
			// one mode's file cannot satisfy another mode's checks.
			for (int m : GraphLayoutExtension.FILE_MODE_VALUES) {
				Host.onEdt(() -> {
					x.setSaveMode(m);
					return null;
				});
				IlvGrapherDocument doc = Host.newDocument();
				IlvGrapher grapher = tree(doc);
				// Tree is made the current layout before its parameters are set. Grid gets a
				// parameter too, although it is not the chosen layout.
				Host.send("GraphLayout.Select.Tree");
				Host.onEdt(() -> {
					IlvTreeLayout tree = (IlvTreeLayout) layout(grapher, "Tree");
					tree.setParentChildOffset(90);
					tree.setSiblingOffset(33);
					((IlvGridLayout) layout(grapher, "Grid")).setHorizontalGridOffset(77);
					return null;
				});
				perform();
				// Node positions relative to n0 after the layout are kept, to compare with the
				// reopened graph once it is laid out again.
				Map<String, String> laidOut = shape(grapher);

				File file = dir.resolve("mode" + m + ".ivl").toFile();
				// The watcher has to be running before SaveAsDocument opens the chooser. true
				// makes it pick a layout file filter.
				answerFileChooser(file, true);
				Host.send("SaveAsDocument");
				assertTrue(file.isFile());
				assertFalse(doc.isModified());
				IlvGrapher loaded = reopen(doc, file);

				String mode_ = "save mode " + m;
				assertEquals("Tree", x.getCurrentLayoutDescription(loaded).getCommand(), mode_);
				IlvTreeLayout tree = (IlvTreeLayout) layout(loaded, "Tree");
				assertEquals(90f, tree.getParentChildOffset(), mode_);
				assertEquals(33f, tree.getSiblingOffset(), mode_);
				// only "all layouts" keeps the parameters of a layout that is not the chosen one
				float grid = ((IlvGridLayout) layout(loaded, "Grid")).getHorizontalGridOffset();
				// Compares two booleans: with SAVE_ALL_LAYOUTS the Grid offset must be 77, and
				// with any other mode it must differ from 77. For example, mode SAVE_ALL_LAYOUTS
				// with an offset of 77 gives true == true.
				assertEquals(m == GraphLayoutExtension.SAVE_ALL_LAYOUTS, grid == 77f, mode_ + ": " + grid);

				Host.onEdt(() -> {
					// Force layout makes the reopened graph be laid out even if the extension
					// thinks it is not needed, so positions come from the loaded parameters. The
					// finally turns it off again even if the layout throws.
					x.setForceLayout(true);
					return null;
				});
				try {
					perform();
				} finally {
					Host.onEdt(() -> {
						x.setForceLayout(false);
						return null;
					});
				}
				// Equal relative positions show that the loaded parameters produce the same
				// drawing as the saved ones.
				assertEquals(laidOut, shape(loaded), mode_);
			}
		} finally {
			Host.onEdt(() -> {
				x.setSaveMode(mode);
				return null;
			});
		}
	}

	@Test
	void savingWithAnotherFileTypeTellsTheLayoutDataIsLost(@TempDir Path dir) {
		IlvGrapherDocument doc = Host.newDocument();
		tree(doc);
		Host.send("GraphLayout.Select.Tree");
		perform();
		File file = dir.resolve("plain.ivl").toFile();
		// false picks a filter that is not a layout filter, so the file is written without the
		// layout data.
		answerFileChooser(file, false);
		// Started before the save so that it catches the message dialog raised during saving and
		// keeps its text.
		AtomicReference<Object> note = closeNextNote();
		Host.send("SaveAsDocument");
		assertTrue(file.isFile());
		assertEquals(Host.extension().getMessage("glplugin.haveLayoutData.message"), note.get());
		IlvGrapher loaded = reopen(doc, file);
		// After reopening the plain file, the current layout is expected to be Random rather than
		// the Tree chosen before saving.
		assertEquals("Random", Host.extension().getCurrentLayoutDescription(loaded).getCommand());
	}

	// ---------------------------------------------------------------------------------------

	/** Six named nodes linked as a tree, placed anyhow. */
	private static IlvGrapher tree(IlvGrapherDocument doc) {
		IlvGrapher grapher = Host.grapher(doc);
		return Host.onEdt(() -> {
			IlvGraphic[] n = new IlvGraphic[6];
			for (int i = 0; i < n.length; i++) {
				// The modulo steps scatter the nodes. For example, n0 sits at (0, 0) and n3 at
				// (111 mod 101, 159 mod 89) = (10, 70).
				n[i] = new IlvRectangle(new IlvRect(37 * i % 101, 53 * i % 89, 20, 20));
				grapher.addNode(n[i], false);
				// Names let shape key positions by node and find n0.
				n[i].setName("n" + i);
			}
			// The links form a tree rooted at n0: n0 has children n1 and n2, n1 has n3 and n4, and
			// n2 has n5.
			int[][] links = { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 1, 4 }, { 2, 5 } };
			for (int[] l : links)
				grapher.addLink(new IlvPolylineLinkImage(n[l[0]], n[l[1]], true, null), false);
			return grapher;
		});
	}

	private static ilog.views.graphlayout.IlvGraphLayout layout(IlvGrapher grapher, String command) {
		// Returns the layout object that the extension keeps for this grapher under a command such
		// as Tree or Grid. The tests set and read parameters on it.
		return Host.extension().getLayoutDescriptionSet(grapher).getLayoutDescription(command).getGraphLayout();
	}

	/** Where each node is, relative to node n0. */
	private static Map<String, String> shape(IlvGrapher grapher) {
		return Host.onEdt(() -> {
			// Offsets from n0 keep the comparison independent of where the whole graph ends up.
			// For example, a node at 130.4,60.6 with n0 at 40,20 gives "90,41".
			IlvRect origin = grapher.getObject("n0").boundingBox(null);
			Map<String, String> m = new TreeMap<>();
			for (IlvGraphicEnumeration e = grapher.getObjects(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				// Only nodes are recorded; links are skipped.
				if (grapher.isNode(g)) {
					IlvRect r = g.boundingBox(null);
					m.put(g.getName(), Math.round(r.x - origin.x) + "," + Math.round(r.y - origin.y));
				}
			}
			return m;
		});
	}

	/** Closes the document and opens its file again; returns the grapher read. */
	private static IlvGrapher reopen(IlvGrapherDocument doc, File file) {
		return Host.onEdt(() -> {
			// The test fails if the application refuses to close the document.
			assertTrue(Host.application().closeDocument(doc));
			return Host.grapher((IlvGrapherDocument) Host.application().openDocument(file.toURI().toURL(), null));
		});
	}

	/** Answers the next file chooser with this file and the layout (or the plain) file type. */
	private static void answerFileChooser(File file, boolean layoutType) {
		// The watcher polls every 50 ms, up to 100 times (about five seconds). It acts on the
		// first showing dialog that contains a JFileChooser and gives up silently if none appears.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				sleep();
				for (Window w : Window.getWindows()) {
					JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find(w, JFileChooser.class) : null;
					if (chooser == null)
						continue;
					// The chooser is changed on the event thread through invokeLater, as Swing
					// components require.
					SwingUtilities.invokeLater(() -> {
						// Every filter whose layout test matches layoutType is set in turn, so the
						// last match is the one left selected.
						for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters())
							if (Host.extension().isLayoutFileFilter((IlvFileFilter) f) == layoutType)
								chooser.setFileFilter(f);
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
		});
		// Daemon, so a watcher still waiting does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** Closes the next message dialog of the extension, keeping its message. */
	private static AtomicReference<Object> closeNextNote() {
		// Hands the dialog message from the watcher thread to the test. It stays null if no dialog
		// shows up in time.
		AtomicReference<Object> message = new AtomicReference<>();
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				sleep();
				for (Window w : Window.getWindows()) {
					// Takes the first showing dialog that holds any JOptionPane, then disposes it
					// without pressing a button.
					JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
					if (pane != null) {
						message.set(pane.getMessage());
						w.dispose();
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return message;
	}

	/**
	 * Depth-first search: returns c itself if it matches, else the first match among its
	 * descendants, else null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag. Later sleeps then throw at once, so the polling loop
			// runs out quickly.
			Thread.currentThread().interrupt();
		}
	}

	/** The layout is deferred on the event queue (it re-queues itself twice): wait for it. */
	private static void perform() {
		Host.send("GraphLayout.PerformLayout");
		// Each empty Host.onEdt call gives the queued layout steps a turn before the caller reads
		// any results. Four rounds cover the run and its two re-queues with one to spare.
		for (int i = 0; i < 4; i++)
			Host.onEdt(() -> null);
	}
}
