/*
 * Tests the graph layout extension's top-level commands: choosing a layout, performing it,
 * reporting statistics, and toggling the toolbar. Each test sends a command through Host.send and
 * then reads state back: the current layout description, action check marks, the document's
 * modified flag, node boxes, or new text in the message console. Console checks first record the
 * console length and inspect only the text added after it. closeNextDialog is package visible and
 * shared with InspectorLayoutsTest to capture and dismiss modal error dialogs.
 */
package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanel;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Selecting a layout, performing it, its statistics, and showing or hiding the toolbar. */
class LayoutActionsTest {

	@Test
	void selectingALayoutMakesItCurrentChecksItShowsItsPanelsAndModifiesTheDocument() {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher grapher = Host.grapher(doc);
		// The modified flag is cleared first, so the assertion below shows that selecting the
		// layout sets it.
		doc.setModified(false);
		Host.send("GraphLayout.Select.Tree");
		assertEquals("Tree", Host.extension().getCurrentLayoutDescription(grapher).getCommand());
		assertTrue(Host.application().getAction("GraphLayout.Select.Tree").isChecked());
		assertFalse(Host.application().getAction("GraphLayout.Select.Random").isChecked());
		assertTrue(doc.isModified());
		// Every active panel of the Tree panel set must appear among the inspector's tab
		// components.
		List<Component> tabs = Host.onEdt(() -> inspectorTabs());
		for (IlvLayoutPanel panel : Host.extension().getLayoutInspector().getLayoutPanelSet("Tree").getActivePanels())
			assertTrue(tabs.contains(panel), panel.getTitle());
	}

	@Test
	void performingTheGridLayoutPlacesTheNodesInCellsAndReports() {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher grapher = Host.grapher(doc);
		IlvGraphic[] nodes = addNodes(grapher, new float[][] { { 300, 200, 30, 20 }, { 10, 400, 50, 20 },
				{ 90, 30, 30, 40 }, { 500, 500, 30, 20 } });
		Host.send("GraphLayout.Select.Grid");
		// The flag is cleared after the layout is chosen, so only the perform step can set it
		// again.
		doc.setModified(false);
		int from = console().length();
		perform();
		// cells are the largest node (50 x 40) plus the offsets (40), nodes centred in their cell
		assertEquals(new IlvRect(10, 10, 30, 20), nodes[0].boundingBox(null));
		assertEquals(new IlvRect(90, 10, 50, 20), nodes[1].boundingBox(null));
		assertEquals(new IlvRect(190, 0, 30, 40), nodes[2].boundingBox(null));
		assertEquals(new IlvRect(280, 10, 30, 20), nodes[3].boundingBox(null));
		assertTrue(doc.isModified());
		// the view is fitted to the content: it fills the view's width or height, less the margins
		IlvManagerView view = Host.extension().getCurrentViewExtension().getView().getView();
		IlvRect shown = grapher.computeBBox(view.getTransformer());
		Dimension size = view.getVisibleSize();
		// The 9 pixel bound leaves slack around the margins on every side of the view.
		assertTrue(shown.x >= 9 && shown.y >= 9 && shown.x + shown.width <= size.width - 9
				&& shown.y + shown.height <= size.height - 9, shown + " " + size);
		// At least one dimension must come within 40 pixels of the visible size, showing the
		// content was zoomed to fit.
		assertTrue(shown.width >= size.width - 40 || shown.height >= size.height - 40, shown + " " + size);
		String report = console().substring(from);
		assertTrue(report.contains("Layout of the top-level graph:"), report);
		assertTrue(report.contains("(layout done)"), report);
	}

	@Test
	void anEmptyGraphIsReportedAndLeavesTheDocumentUnmodified() {
		IlvGrapherDocument doc = Host.newDocument();
		doc.setModified(false);
		int from = console().length();
		perform();
		// With no nodes, perform reports an empty graph and must not mark the document modified.
		assertTrue(console().substring(from).contains("(empty graph)"), console().substring(from));
		assertFalse(doc.isModified());
	}

	@Test
	void inappropriateLinksAreReplacedSilentlyOrLeftWithoutCheck() {
		GraphLayoutExtension extension = Host.extension();
		// The mode is global to the extension, so the test saves it here and restores it in
		// finally to keep other tests unaffected.
		int mode = extension.getInappropriateLinksMode();
		try {
			for (int m : new int[] { GraphLayoutExtension.NO_CHECK, GraphLayoutExtension.CHECK_AND_SILENT_REPLACE }) {
				Host.onEdt(() -> {
					extension.setInappropriateLinksMode(m);
					return null;
				});
				IlvGrapher grapher = Host.grapher(Host.newDocument());
				IlvGraphic[] n = addNodes(grapher, new float[][] { { 0, 0, 20, 20 }, { 100, 100, 20, 20 } });
				Host.onEdt(() -> {
					// A plain straight link is added. The assertion shows it is swapped for a
					// polyline only under silent replace, and left as it is under no check.
					grapher.addLink(new IlvLinkImage(n[0], n[1], true), false);
					return null;
				});
				Host.send("GraphLayout.Select.Hierarchical");
				perform();
				IlvGraphic link = grapher.getLinks().nextElement();
				assertEquals(m == GraphLayoutExtension.CHECK_AND_SILENT_REPLACE, link instanceof IlvPolylineLinkImage);
			}
		} finally {
			Host.onEdt(() -> {
				extension.setInappropriateLinksMode(mode);
				return null;
			});
		}
	}

	@Test
	void aLayoutThatThrowsOpensTheErrorDialog() throws Exception {
		IlvGrapher grapher = Host.grapher(Host.newDocument());
		addNodes(grapher, new float[][] { { 0, 0, 20, 20 } });
		// A single node without a bus set is expected to make the bus layout fail with
		// IlvInappropriateGraphException.
		Host.send("GraphLayout.Select.Bus");
		AtomicReference<String> message = closeNextDialog();
		perform();
		// the modal dialog runs its own event loop, so the layout may return before it is closed
		for (int i = 0; i < 250 && message.get() == null; i++)
			Thread.sleep(20);
		assertTrue(message.get() != null && message.get().contains("IlvInappropriateGraphException"),
				String.valueOf(message.get()));
	}

	@Test
	void statisticsCountNodesLinksOverlapsCrossingsAndConnectivity() {
		IlvGrapher grapher = Host.grapher(Host.newDocument());
		// The first two nodes overlap (0 to 40 against 20 to 60), giving one node/node overlap.
		// The links 2-3 and 4-5 form an X between x 200 and 300, giving one crossing. The two
		// groups leave the graph unconnected.
		IlvGraphic[] n = addNodes(grapher, new float[][] { { 0, 0, 40, 40 }, { 20, 20, 40, 40 },
				{ 200, 0, 20, 20 }, { 300, 100, 20, 20 }, { 200, 100, 20, 20 }, { 300, 0, 20, 20 } });
		Host.onEdt(() -> {
			grapher.addLink(new IlvLinkImage(n[2], n[3], false), false);
			grapher.addLink(new IlvLinkImage(n[4], n[5], false), false);
			return null;
		});
		int from = console().length();
		Host.send("GraphLayout.ShowStatistics");
		String text = console().substring(from);
		assertTrue(text.contains("nodes: 6, links: 2, intergraph links: 0"), text);
		assertTrue(text.contains("overlaps node/node: 1, node/link: 0, link/link: 0"), text);
		assertTrue(text.contains("link crossings: 1,  link bends: 0"), text);
		assertTrue(text.contains("connected graph: no"), text);
	}

	@Test
	void theToolbarCommandHidesAndShowsTheGraphLayoutToolbar() {
		Host.newDocument();
		boolean visible = Host.application().getDockingBarArea().isBarVisible("GraphLayoutToolbar");
		Host.send("GraphLayout.ShowHideGraphLayoutBar");
		assertNotEquals(visible, Host.application().getDockingBarArea().isBarVisible("GraphLayoutToolbar"));
		// The action's check mark follows the bar's visibility. The second send then restores the
		// original state.
		assertEquals(!visible, Host.application().getAction("GraphLayout.ShowHideGraphLayoutBar").isChecked());
		Host.send("GraphLayout.ShowHideGraphLayoutBar");
		assertEquals(visible, Host.application().getDockingBarArea().isBarVisible("GraphLayoutToolbar"));
	}

	// ---- helpers

	private static IlvGraphic[] addNodes(IlvGrapher grapher, float[][] boxes) {
		return Host.onEdt(() -> {
			IlvGraphic[] nodes = new IlvGraphic[boxes.length];
			for (int i = 0; i < boxes.length; i++) {
				nodes[i] = new IlvRectangle(new IlvRect(boxes[i][0], boxes[i][1], boxes[i][2], boxes[i][3]));
				// Nodes are added without redraw. The array keeps them in the order given, which
				// the callers index into.
				grapher.addNode(nodes[i], false);
			}
			return nodes;
		});
	}

	/** The layout is deferred on the event queue (it re-queues itself twice): wait for it. */
	private static void perform() {
		Host.send("GraphLayout.PerformLayout");
		for (int i = 0; i < 4; i++)
			Host.onEdt(() -> null);
	}

	private static String console() {
		return Host.onEdt(() -> Host.application().getMessageConsole().getText());
	}

	private static List<Component> inspectorTabs() {
		// Only the first tabbed pane directly inside the inspector is read. An empty list comes
		// back if there is none.
		for (Component c : Host.extension().getLayoutInspector().getComponents())
			if (c instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) c;
				Component[] all = new Component[tabs.getTabCount()];
				for (int i = 0; i < all.length; i++)
					all[i] = tabs.getComponentAt(i);
				return Arrays.asList(all);
			}
		return List.of();
	}

	/** Closes the next modal dialog that shows, keeping its message. */
	static AtomicReference<String> closeNextDialog() {
		AtomicReference<String> message = new AtomicReference<>();
		// Polls every 50 ms for up to 200 rounds, about 10 seconds, and stops once a message is
		// kept. A dialog without an option pane still ends the loop, because it stores an empty
		// string. If no dialog appears, the reference stays null.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 200 && message.get() == null; i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						JOptionPane pane = findPane(w);
						message.set(pane == null ? "" : String.valueOf(pane.getMessage()));
						w.dispose();
					}
			}
		});
		// A daemon thread cannot keep the JVM alive after the tests end.
		closer.setDaemon(true);
		closer.start();
		return message;
	}

	/**
	 * Depth-first search that returns the first JOptionPane in component order, or null.
	 */
	private static JOptionPane findPane(Component c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof java.awt.Container)
			for (Component child : ((java.awt.Container) c).getComponents()) {
				JOptionPane p = findPane(child);
				if (p != null)
					return p;
			}
		return null;
	}
}
