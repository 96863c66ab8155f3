/*
 * Tests the layout utilities dialog: its placement and tabs, the sample graph builders, and each
 * link utility button. The dialog is opened by command and reused across tests, then hidden once
 * after all of them. Controls are found by searching the component tree for a type, button text or
 * action command. Clicks run through doClick on the event thread. Link utility tests start from a
 * fresh three-node graph built by handMadeGraph, select objects, click, and check connectors,
 * points, colours, link classes or the document's modified flag. Refusal messages are captured by
 * the file's own closeNextDialog.
 */
package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.graphlayout.dialog.LayoutSamplesBuilderPanel;
import ilog.views.composer.graphlayout.dialog.LinkUtilitiesPanel;
import ilog.views.composer.graphlayout.graphic.BorderPolylineLinkImage;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvSplineLinkImage;
import ilog.views.linkconnector.IlvCenterLinkConnector;
import ilog.views.linkconnector.IlvClippingLinkConnector;
import ilog.views.linkconnector.IlvFreeLinkConnector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The layout utilities dialog, sample graphs and the link utilities. */
class LayoutUtilitiesTest {

	@AfterAll
	static void closeDialog() {
		// The dialog is shared by all tests in this class and hidden once at the end, so it does
		// not stay open over later test classes.
		Host.onEdt(() -> {
			if (Host.extension().getLayoutUtilities() != null)
				Host.extension().getLayoutUtilities().setVisible(false);
			return null;
		});
	}

	@Test
	void theDialogOpensNonModalCentredWithItsTabs() {
		LayoutUtilitiesView dialog = open();
		assertTrue(dialog.isShowing());
		assertFalse(dialog.isModal());
		Rectangle main = Host.application().getMainFrame().getBounds();
		Rectangle box = dialog.getBounds();
		// "Centred" means the two centres lie within 50 pixels of each other on each axis.
		assertTrue(Math.abs(main.getCenterX() - box.getCenterX()) < 50
				&& Math.abs(main.getCenterY() - box.getCenterY()) < 50, main + " " + box);
		JTabbedPane tabs = find(dialog, JTabbedPane.class).get(0);
		assertEquals("Sample Graphs", tabs.getTitleAt(0));
		assertEquals("Link Utilities", tabs.getTitleAt(1));
	}

	@Test
	void theTreeBuilderFillsANewDocumentWithATreeLaidOutAsATree() {
		Container tab = samplesTab(0);
		// Fields are filled in component order; the first is the node count, as the 30 asserted
		// below shows.
		setFields(tab, "30", "2", "2");
		int from = console().length();
		click(button(tab, "Build"));
		IlvGrapher grapher = activeGrapher();
		assertEquals("Tree", Host.extension().getCurrentLayoutDescription(grapher).getCommand());
		assertEquals(30, grapher.getNodesCount());
		assertEquals(29, grapher.getLinksCount());
		int roots = 0;
		for (IlvGraphicEnumeration e = grapher.getObjects(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (grapher.isNode(g)) {
				int in = count(grapher.getLinksTo(g));
				assertTrue(in <= 1);
				roots += in == 0 ? 1 : 0;
			}
		}
		assertEquals(1, roots);
		String text = console().substring(from);
		assertTrue(text.contains("Node 29 created.") && text.contains("Sample graph built."), text);
	}

	@Test
	void aFieldRefusesNonDigitsAndAnEmptyFieldIsReported() {
		Container tab = samplesTab(0);
		JTextField nodes = find(tab, JTextField.class).get(0);
		Host.onEdt(() -> {
			// A minus sign is not a digit, so the field refuses "-5" and stays empty. The build
			// then fails with a reported message.
			nodes.setText("-5");
			return null;
		});
		assertEquals("", nodes.getText());
		int from = console().length();
		click(button(tab, "Build"));
		String text = console().substring(from);
		assertTrue(text.contains("The sample graph could not be built:"), text);
		assertFalse(text.contains("Sample graph built."), text);
		Host.onEdt(() -> {
			// The value is restored because later tests reuse this field in the same open dialog.
			nodes.setText("100");
			return null;
		});
	}

	@Test
	void theRingStarBuilderBuildsTheAskedRingsAndStars() {
		Container tab = samplesTab(1);
		// Four fields this time; the existing comment below gives how the counts add up.
		setFields(tab, "2", "1", "3", "3");
		int from = console().length();
		click(button(tab, "Build"));
		IlvGrapher grapher = activeGrapher();
		assertEquals("Circular", Host.extension().getCurrentLayoutDescription(grapher).getCommand());
		// three clusters of 3 nodes: 3 + 3 ring links, 2 star links, 2 links joining the clusters
		assertEquals(9, grapher.getNodesCount());
		assertEquals(10, grapher.getLinksCount());
		String text = console().substring(from);
		assertTrue(text.contains("Ring 1 created with 3 nodes.") && text.contains("Star 2 created with 3 nodes."),
				text);
	}

	@Test
	void connectorButtonsAttachTheirConnectorsToTheSelectedNodes() {
		IlvGrapher grapher = handMadeGraph();
		IlvGraphic[] n = nodes(grapher);
		select(grapher, n[0], n[1]);
		LinkUtilitiesPanel panel = linkPanel();
		// Only the two selected nodes get connectors; the third stays without one.
		click(command(panel, "installCenterLinkConnectors"));
		assertTrue(IlvLinkConnector.GetAttached(n[0]) instanceof IlvCenterLinkConnector);
		assertTrue(IlvLinkConnector.GetAttached(n[1]) instanceof IlvCenterLinkConnector);
		assertNull(IlvLinkConnector.GetAttached(n[2]));
		// A new connector type replaces the one already attached to the node.
		click(command(panel, "installFreeLinkConnectors"));
		assertTrue(IlvLinkConnector.GetAttached(n[0]) instanceof IlvFreeLinkConnector);
		click(command(panel, "installClipLinkConnectors"));
		assertTrue(IlvLinkConnector.GetAttached(n[1]) instanceof IlvClippingLinkConnector);
		click(command(panel, "removeLinkConnectors"));
		assertNull(IlvLinkConnector.GetAttached(n[0]));
		assertNull(IlvLinkConnector.GetAttached(n[1]));
	}

	@Test
	void linkButtonsStraightenAndColourTheSelectedLinks() {
		IlvGrapher grapher = handMadeGraph();
		IlvLinkImage[] l = links(grapher);
		select(grapher, l[0], l[1]);
		LinkUtilitiesPanel panel = linkPanel();
		// The first link had one bend, so removing intermediate points leaves only its two end
		// points.
		click(command(panel, "removeIntermediatePoints"));
		assertEquals(2, l[0].getPointsCardinal());
		click(command(panel, "randomLinkColors"));
		// the first colours of the palette, one per link
		assertEquals(java.util.Set.of(Color.black, Color.blue), java.util.Set.of(l[0].getForeground(), l[1].getForeground()));
	}

	@Test
	void selfLinksAreSelectedThenRemoved() {
		IlvGrapher grapher = handMadeGraph();
		IlvLinkImage[] l = links(grapher);
		select(grapher, nodes(grapher)[0]);
		LinkUtilitiesPanel panel = linkPanel();
		// The self link on the third node is selected and everything else is deselected, including
		// the node that was selected before.
		click(command(panel, "selectSelfLinks"));
		assertTrue(grapher.isSelected(l[2]));
		assertFalse(grapher.isSelected(l[0]) || grapher.isSelected(nodes(grapher)[0]));
		click(command(panel, "removeSelfLinks"));
		assertEquals(2, grapher.getLinksCount());
		// A removed link no longer belongs to any graphic bag.
		assertNull(l[2].getGraphicBag());
	}

	@Test
	void replaceGivesTheSelectedLinksTheChosenClassWithTheSameEndsAndAttributes() {
		IlvGrapher grapher = handMadeGraph();
		LinkUtilitiesPanel panel = linkPanel();
		// Each pair holds the text of the choice button and the class the replacement must have.
		// Each round replaces the red, 3 wide first link and checks that its ends, colour, width
		// and the link count survive.
		Object[][] kinds = { { "Spline", IlvSplineLinkImage.class }, { "Polyline with border", BorderPolylineLinkImage.class },
				{ "Straight line", IlvLinkImage.class }, { "Polyline", IlvPolylineLinkImage.class } };
		for (Object[] kind : kinds) {
			// The first link is found again each round, because the previous round replaced it
			// with a new object.
			IlvLinkImage old = links(grapher)[0];
			select(grapher, old);
			click(button(panel, (String) kind[0]));
			click(button(panel, "Replace Links"));
			IlvLinkImage now = links(grapher)[0];
			assertNotSame(old, now);
			assertSame(kind[1], now.getClass());
			if (kind[1] == IlvSplineLinkImage.class)
				assertEquals(3, now.getPointsCardinal()); // the bend is kept
			assertSame(old.getFrom(), now.getFrom());
			assertSame(old.getTo(), now.getTo());
			assertEquals(Color.red, now.getForeground());
			assertEquals(3f, now.getLineWidth());
			assertEquals(3, grapher.getLinksCount());
		}
	}

	@Test
	void eachLinkUtilityLeavesTheDocumentToBeSaved() {
		IlvGrapher grapher = handMadeGraph();
		IlvDocument doc = Host.application().getActiveDocument(true);
		LinkUtilitiesPanel panel = linkPanel();
		// Each button is tried with node 1 and link 0 selected, so node utilities and link
		// utilities both have something to act on.
		for (AbstractButton b : new AbstractButton[] { command(panel, "installFreeLinkConnectors"), command(panel, "removeIntermediatePoints"),
				command(panel, "randomLinkColors"), button(panel, "Replace Links"), command(panel, "removeSelfLinks") }) {
			select(grapher, nodes(grapher)[1], links(grapher)[0]);
			doc.setModified(false);
			click(b);
			assertTrue(doc.isModified(), b.getText());
		}
	}

	@Test
	void withoutSelectionAButtonOnlyTellsWhatToSelect() {
		IlvGrapher grapher = handMadeGraph();
		LinkUtilitiesPanel panel = linkPanel();
		// Nothing is selected in the new graph, so the button should only show a prompt dialog,
		// which the closer captures.
		AtomicReference<String> message = closeNextDialog();
		click(command(panel, "installCenterLinkConnectors"));
		assertEquals("Select at least one node first.", message.get());
		for (IlvGraphic n : nodes(grapher))
			assertNull(IlvLinkConnector.GetAttached(n));
		message = closeNextDialog();
		click(command(panel, "randomLinkColors"));
		assertEquals("Select at least one link first.", message.get());
		// The first link keeps its red colour, showing the refused command changed nothing.
		assertEquals(Color.red, links(grapher)[0].getForeground());
	}

	// ---- helpers

	private static LayoutUtilitiesView open() {
		Host.send("GraphLayout.ShowLayoutUtilities");
		return Host.extension().getLayoutUtilities();
	}

	private static Container samplesTab(int index) {
		LayoutSamplesBuilderPanel samples = find(open(), LayoutSamplesBuilderPanel.class).get(0);
		// The samples panel holds its own tabbed pane: index 0 is the tree builder and index 1 the
		// ring and star builder.
		return (Container) find(samples, JTabbedPane.class).get(0).getComponentAt(index);
	}

	private static LinkUtilitiesPanel linkPanel() {
		return find(open(), LinkUtilitiesPanel.class).get(0);
	}

	/** Three nodes; a red, 3 wide polyline link with a bend from the first to the second, a link from
	    the second to the third, a self link on the third. */
	private static IlvGrapher handMadeGraph() {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher grapher = Host.grapher(doc);
		Host.onEdt(() -> {
			IlvGraphic[] n = new IlvGraphic[3];
			for (int i = 0; i < 3; i++) {
				// Nodes are placed 100 apart in x and 50 in y, each 30 by 20.
				n[i] = new IlvRectangle(new IlvRect(100 * i, 50 * i, 30, 20));
				grapher.addNode(n[i], false);
			}
			// The bend at (15, 80) gives this link three points, which the spline replacement
			// keeps.
			IlvLinkImage bent = new IlvPolylineLinkImage(n[0], n[1], true, new IlvPoint[] { new IlvPoint(15, 80) });
			bent.setForeground(Color.red);
			bent.setLineWidth(3);
			grapher.addLink(bent, false);
			grapher.addLink(new IlvPolylineLinkImage(n[1], n[2], true, null), false);
			grapher.addLink(new IlvPolylineLinkImage(n[2], n[2], true, null), false);
			return null;
		});
		return grapher;
	}

	private static IlvGraphic[] nodes(IlvGrapher grapher) {
		List<IlvGraphic> list = new ArrayList<>();
		for (IlvGraphicEnumeration e = grapher.getObjects(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (grapher.isNode(g))
				list.add(g);
		}
		return list.toArray(new IlvGraphic[0]);
	}

	/** The links in their order: first to second, second to third, the self link. */
	private static IlvLinkImage[] links(IlvGrapher grapher) {
		// Uses the node order from nodes(grapher) as first, second, third. A link from the first
		// node goes to slot 0, the second-to-third link to slot 1, and anything else, the self
		// link, to slot 2.
		IlvGraphic[] n = nodes(grapher);
		IlvLinkImage[] links = new IlvLinkImage[3];
		for (IlvGraphicEnumeration e = grapher.getLinks(); e.hasMoreElements();) {
			IlvLinkImage l = (IlvLinkImage) e.nextElement();
			links[l.getFrom() == n[0] ? 0 : l.getTo() == n[2] && l.getFrom() == n[1] ? 1 : 2] = l;
		}
		return links;
	}

	private static void select(IlvGrapher grapher, IlvGraphic... objects) {
		Host.onEdt(() -> {
			// The selection is replaced rather than extended, without redraw.
			grapher.deSelectAll(true, false);
			for (IlvGraphic g : objects)
				grapher.setSelected(g, true, false);
			return null;
		});
	}

	private static IlvGrapher activeGrapher() {
		return Host.onEdt(() -> Host.extension().getCurrentGrapher());
	}

	private static void setFields(Container tab, String... values) {
		List<JTextField> fields = find(tab, JTextField.class);
		Host.onEdt(() -> {
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			return null;
		});
	}

	/**
	 * Matches the exact button text and fails the test through an AssertionError when nothing
	 * matches.
	 */
	private static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("No button " + text);
	}

	/**
	 * Matches the action command, for buttons whose text is not used for lookup.
	 */
	private static AbstractButton command(Container root, String command) {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (command.equals(b.getActionCommand()))
				return b;
		throw new AssertionError("No button " + command);
	}

	private static void click(AbstractButton button) {
		Host.onEdt(() -> {
			// A press time of 0 makes doClick return without its visual pause.
			button.doClick(0);
			return null;
		});
	}

	private static int count(IlvGraphicEnumeration e) {
		int n = 0;
		// Counting consumes the enumeration.
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	private static String console() {
		return Host.onEdt(() -> Host.application().getMessageConsole().getText());
	}

	/**
	 * Depth-first search that includes the root, so get(0) is the first match in component order.
	 */
	private static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(find(c, type));
		return found;
	}

	/** Closes the next modal dialog that shows, keeping its message. */
	private static AtomicReference<String> closeNextDialog() {
		AtomicReference<String> message = new AtomicReference<>();
		// Polls every 20 ms for up to 200 rounds, about 4 seconds. It keeps the first option
		// pane's message, or an empty string when the dialog has none. If no dialog appears, the
		// reference stays null.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 200 && message.get() == null; i++) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						List<JOptionPane> panes = find(w, JOptionPane.class);
						message.set(panes.isEmpty() ? "" : String.valueOf(panes.get(0).getMessage()));
						w.dispose();
					}
			}
		});
		closer.setDaemon(true);
		closer.start();
		return message;
	}
}
