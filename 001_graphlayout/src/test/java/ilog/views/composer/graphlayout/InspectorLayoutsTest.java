/*
 * Drives the layout inspector's option panels for several layout kinds through their Swing
 * controls. It then checks two things: the parameters stored on the layout object, and the node
 * positions after the layout runs. Each test builds a new document, adds nodes and links through
 * Host.onEdt, and selects a layout by sending its command. Only after that does it look up the
 * panel tabs by message key. Graph objects are selected before any panel button that acts on the
 * selection is clicked. After perform(), the bounding boxes show whether the chosen parameters
 * took effect.
 */
package ilog.views.composer.graphlayout;

import static ilog.views.composer.graphlayout.InspectorGenericTest.*;
import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanel;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.linkconnector.IlvFreeLinkConnector;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.circular.IlvClusterNumber;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.awt.Container;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Each layout's panels in the layout inspector. */
class InspectorLayoutsTest {

	@Test
	void gridAlignmentPerNode() throws Exception {
		// One 60 by 60 node and two 20 by 20 nodes, so the small nodes have room to shift inside a
		// grid cell sized by the big one.
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic big = node(g, 0, 0, 60, 60);
		IlvGraphic[] small = { node(g, 100, 0, 20, 20), node(g, 200, 0, 20, 20) };
		Host.send("GraphLayout.Select.Grid");
		IlvGridLayout layout = (IlvGridLayout) layout(g);
		IlvLayoutPanel nodes = tab("glplugin.gridoptions.selnodes.title");
		// Switching the global alignment to MIXED lets each node keep its own alignment; the
		// per-node choices below depend on it.
		click(nodes, "glplugin.generic.mixed");
		assertEquals(IlvGridLayout.MIXED, layout.getGlobalHorizontalAlignment());
		select(g, small[0]);
		choose(nodes, 1);
		select(g, small[1]);
		choose(nodes, 2);
		assertEquals(1, layout.getHorizontalAlignment(small[0]));
		assertEquals(2, layout.getHorizontalAlignment(small[1]));

		perform();
		float x0 = big.boundingBox(null).x;
		// The cells are 100 apart: the 60 wide node plus 40. The second small node lands at 200 +
		// 40, which is 60 - 20 further right than the left edge of its 60 wide slot.
		assertEquals(x0 + 100, small[0].boundingBox(null).x, 0.01);
		assertEquals(x0 + 200 + 40, small[1].boundingBox(null).x, 0.01);
		// A second click on the same control turns MIXED off, and the global alignment then reads
		// 0.
		click(nodes, "glplugin.generic.mixed");
		assertEquals(0, layout.getGlobalHorizontalAlignment());
	}

	@Test
	void busNodeAndVerticalAlignment() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		// A three point polygon is added as a node so that it can serve as the bus.
		IlvGraphic bus = Host.onEdt(() -> {
			IlvPolygon p = new IlvPolygon(new IlvPoint[] { new IlvPoint(0, 300), new IlvPoint(50, 350), new IlvPoint(0, 400) });
			g.addNode(p, true);
			return p;
		});
		IlvGraphic tall = node(g, 0, 0, 40, 40);
		node(g, 100, 0, 40, 40);
		IlvGraphic low = node(g, 200, 0, 40, 20);
		Host.send("GraphLayout.Select.Bus");
		IlvBusLayout layout = (IlvBusLayout) layout(g);
		select(g, bus);
		IlvLayoutPanel busPanel = tab("glplugin.busoptions.busnode.title");
		// The bus polygon is the only selected object here, so the set button makes it the
		// layout's bus.
		click(busPanel, "glplugin.busoptions.busnode.set.button");
		assertSame(bus, layout.getBus());
		IlvLayoutPanel nodes = tab("glplugin.busoptions.selnodes.title");
		click(nodes, "glplugin.generic.mixed");
		select(g, low);
		// Here combo index 2 stores vertical alignment 4, so index and value differ in this panel.
		choose(nodes, 2);
		assertEquals(4, layout.getVerticalAlignment(low));

		perform();
		// The low node is 20 high and the tall one 40, so an offset of 40 - 20 = 20 puts their
		// bottoms on one line.
		assertEquals(tall.boundingBox(null).y + 20, low.boundingBox(null).y, 0.01);
		IlvPoint[] points = Host.onEdt(() -> ((IlvPolygon) bus).getPoints(null));
		// After the layout every bus point has the first point's y, so the polygon has become a
		// horizontal line.
		for (IlvPoint p : points)
			assertEquals(points[0].y, p.y, 0.01);
		// Clearing the selection first means the show button's effect can be seen as the bus
		// becoming selected again.
		select(g);
		click(tab("glplugin.busoptions.busnode.title"), "glplugin.busoptions.busnode.show.button");
		assertTrue(g.isSelected(bus));
	}

	@Test
	void uniformLengthOfTheSelectedLink() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic a = node(g, 0, 0, 20, 20), b = node(g, 30, 0, 20, 20);
		IlvLinkImage link = link(g, a, b);
		Host.send("GraphLayout.Select.ULE");
		IlvUniformLengthEdgesLayout layout = (IlvUniformLengthEdgesLayout) layout(g);
		select(g, link);
		IlvLayoutPanel links = tab("glplugin.ule.sellinks.title");
		// postActionEvent commits the text the way pressing Enter would; setting the text alone
		// does not reach the layout.
		Host.onEdt(() -> {
			JTextField field = find(links, JTextField.class, f -> f.isShowing());
			field.setText("300");
			field.postActionEvent();
			return null;
		});
		assertEquals(300, layout.getPreferredLength(link), 0.01);

		perform();
		IlvRect ra = a.boundingBox(null), rb = b.boundingBox(null);
		double d = Math.hypot(ra.getCenterX() - rb.getCenterX(), ra.getCenterY() - rb.getCenterY());
		// The distance is measured between node centres, so it is checked against a band around
		// the preferred 300 rather than exactly.
		assertTrue(d > 290 && d < 330, "distance " + d);
	}

	@Test
	void meshStartingNodeAndExteriorCycles() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic[] n = new IlvGraphic[4];
		// Four nodes joined in a ring, plus the chord from node 0 to node 2, give two triangles,
		// so more than one exterior cycle is possible.
		for (int i = 0; i < 4; i++)
			n[i] = node(g, i * 40, 0, 20, 20);
		for (int i = 0; i < 4; i++)
			link(g, n[i], n[(i + 1) % 4]);
		link(g, n[0], n[2]);
		Host.send("GraphLayout.Select.Mesh");
		IlvTopologicalMeshLayout layout = (IlvTopologicalMeshLayout) layout(g);
		select(g, n[1]);
		IlvLayoutPanel start = tab("glplugin.tmloptions.startnode.title");
		click(start, "glplugin.tmloptions.startnode.set.button");
		assertSame(n[1], layout.getStartingNode());
		// The selection is cleared so that the show button visibly reselects the starting node.
		select(g);
		click(start, "glplugin.tmloptions.startnode.show.button");
		assertTrue(g.isSelected(n[1]));

		perform();
		assertEquals(0, layout.getExteriorCycleId());
		assertTrue(layout.getNumberOfPossibleExteriorCycles() > 1);
		IlvLayoutPanel cycle = tab("glplugin.tmloptions.cycle.title");
		// Node 3's box is kept so the test can prove that changing the exterior cycle lays the
		// graph out again.
		IlvRect before = n[3].boundingBox(null);
		// This button is found by its tooltip; the last button jumps to cycle id count - 1.
		clickTip(cycle, "glplugin.tmloptions.cycle.last.tooltip");
		assertEquals(layout.getNumberOfPossibleExteriorCycles() - 1, layout.getExteriorCycleId());
		assertNotEquals(before, n[3].boundingBox(null));
		clickTip(cycle, "glplugin.tmloptions.cycle.first.tooltip");
		assertEquals(0, layout.getExteriorCycleId());
		// The select button selects every node on the current exterior cycle, and the loop checks
		// each one.
		click(cycle, "glplugin.tmloptions.cycle.select.button");
		java.util.Enumeration<?> ext = layout.getExteriorNodes();
		while (ext.hasMoreElements())
			assertTrue(g.isSelected((IlvGraphic) ext.nextElement()));
	}

	@Test
	void treeRootsAndLinkCategories() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic a = node(g, 0, 0, 20, 20), b = node(g, 40, 0, 20, 20), c = node(g, 80, 0, 20, 20);
		IlvLinkImage ab = link(g, a, b), bc = link(g, b, c);
		Host.send("GraphLayout.Select.Tree");
		IlvTreeLayout layout = (IlvTreeLayout) layout(g);
		select(g, b);
		click(tab("glplugin.tree.root.title"), "glplugin.tree.root.add.button");
		assertSame(b, layout.getSpecRoots().nextElement());
		click(tab("glplugin.tree.sellinks.title"), "glplugin.tree.categorize.checkbox");
		assertTrue(layout.isCategorizingLinks());

		perform();
		assertTrue(b.boundingBox(null).y < a.boundingBox(null).y);
		assertTrue(b.boundingBox(null).y < c.boundingBox(null).y);
		click(tab("glplugin.tree.root.title"), "glplugin.tree.root.showcalc.button");
		assertTrue(g.isSelected(b));
		assertFalse(g.isSelected(a));
		// With b as root, link bc runs away from the root and ab runs toward it. The forward
		// button selects bc, and the backward button selects ab.
		click(tab("glplugin.tree.sellinks.title"), "glplugin.tree.categorize.forward.button");
		assertTrue(g.isSelected(bc));
		assertFalse(g.isSelected(ab));
		click(tab("glplugin.tree.sellinks.title"), "glplugin.tree.categorize.backward.button");
		assertTrue(g.isSelected(ab));
		// b must be selected again, because the show buttons replaced the selection before the
		// clear button is used.
		select(g, b);
		click(tab("glplugin.tree.root.title"), "glplugin.tree.root.clear.button");
		assertFalse(layout.getSpecRoots().hasMoreElements());
	}

	@Test
	void circularClustersAndStarCenter() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic star = node(g, 0, 0, 20, 20), a = node(g, 40, 0, 20, 20), b = node(g, 80, 0, 20, 20);
		IlvGraphic other = node(g, 120, 0, 20, 20);
		Host.send("GraphLayout.Select.Circular");
		IlvCircularLayout layout = (IlvCircularLayout) layout(g);
		IlvLayoutPanel clusters = tab("glplugin.circularoptions.clustering.title");
		select(g, a, b);
		// Cluster number 3 goes into the panel's field. The set click then assigns it to the
		// selected nodes a and b.
		type(clusters, "3", "");
		click(clusters, "glplugin.circularoptions.clusteredit.set.button");
		select(g, star);
		click(clusters, "glplugin.circularoptions.clusterinfo.star.checkbox");
		// The second set click acts on the star node alone, with the star checkbox on. The
		// assertions below show it became a star centre.
		click(clusters, "glplugin.circularoptions.clusteredit.set.button");
		assertEquals(new IlvClusterNumber(3), layout.getClusterIds(a).nextElement());
		assertTrue(layout.isStarCenter(star));
		// The node that was never selected has no cluster ids.
		assertFalse(layout.getClusterIds(other).hasMoreElements());

		perform();
		IlvRect rs = star.boundingBox(null), ra = a.boundingBox(null), rb = b.boundingBox(null);
		// A star centre is placed midway between the cluster members, within half a unit.
		assertEquals((ra.getCenterX() + rb.getCenterX()) / 2, rs.getCenterX(), 0.5);
		assertEquals((ra.getCenterY() + rb.getCenterY()) / 2, rs.getCenterY(), 0.5);
		select(g, a);
		click(tab("glplugin.circularoptions.clustering.title"), "glplugin.circularoptions.clusteredit.removeall.button");
		assertFalse(layout.getClusterIds(a).hasMoreElements());
	}

	@Test
	void circularRemoveWithTextInTheNumberFieldShowsTheError() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic a = node(g, 0, 0, 20, 20);
		Host.send("GraphLayout.Select.Circular");
		IlvLayoutPanel clusters = tab("glplugin.circularoptions.clustering.title");
		select(g, a);
		// Letters in the cluster number field cannot be parsed, so remove should report a
		// NumberFormatException in a dialog.
		type(clusters, "A B");
		// The dialog closer starts before the click, because the modal dialog keeps the click from
		// returning until something closes it.
		AtomicReference<String> message = LayoutActionsTest.closeNextDialog();
		click(clusters, "glplugin.circularoptions.clusteredit.remove.button");
		assertTrue(message.get() != null && message.get().contains("NumberFormatException"), String.valueOf(message.get()));
	}

	@Test
	void hierarchicalRelativeLevelConstraint() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic a = node(g, 0, 0, 20, 20), b = node(g, 40, 0, 20, 20);
		Host.send("GraphLayout.Select.Hierarchical");
		IlvHierarchicalLayout layout = (IlvHierarchicalLayout) layout(g);
		IlvLayoutPanel constraints = tab("glplugin.hierarchical.cstr.title");
		// The constraints tab holds an inner tabbed pane. The relative-level tab must be made
		// current so that its controls are showing when the lookup filters on isShowing.
		IlvLayoutPanel relative = Host.onEdt(() -> {
			JTabbedPane inner = find(constraints, JTabbedPane.class, p -> p.isShowing());
			int index = inner.indexOfTab(Host.extension().getMessage("glplugin.hierarchical.cstr.rellevel.title"));
			inner.setSelectedIndex(index);
			return (IlvLayoutPanel) inner.getComponentAt(index);
		});
		select(g, b);
		click(relative, "glplugin.hierarchical.cstr.lowerlevel.button");
		select(g, a);
		click(relative, "glplugin.hierarchical.cstr.higherlevel.button");
		click(relative, "glplugin.hierarchical.cstr.add.button");
		assertEquals(1, layout.getNumberOfConstraints());
		// The expected label is the message text followed by the count, here 1.
		String count = Host.extension().getMessage("glplugin.hierarchical.cstr.number.label") + 1;
		assertNotNull(Host.onEdt(() -> find(constraints, JLabel.class, l -> count.equals(l.getText()))));

		perform();
		// The constraint puts b on a level above a, so b gets the smaller y.
		assertTrue(b.boundingBox(null).y < a.boundingBox(null).y);
		click(constraints, "glplugin.hierarchical.cstr.removelast.button");
		assertEquals(0, layout.getNumberOfConstraints());
		perform();
		// With the constraint removed, the two unlinked nodes share one level and therefore the
		// same y.
		assertEquals(a.boundingBox(null).y, b.boundingBox(null).y, 0.01);
	}

	@Test
	void linkNodeSideFilterOnAllNodes() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic a = node(g, 0, 0, 40, 40), b = node(g, 200, 0, 40, 40);
		// Free link connectors on both nodes let the link layout place each link end anywhere on a
		// node's border.
		IlvLinkImage link = Host.onEdt(() -> {
			new IlvFreeLinkConnector(a);
			new IlvFreeLinkConnector(b);
			IlvLinkImage l = new IlvPolylineLinkImage(a, b, true, null);
			g.addLink(l, true);
			return l;
		});
		Host.send("GraphLayout.Select.Link");
		IlvLayoutPanel sides = tab("glplugin.link.sidefilter.title");
		click(sides, "glplugin.link.enable.checkbox");
		Host.onEdt(() -> {
			// Only the bottom checkbox stays on, so links may leave and enter nodes through the
			// bottom side only.
			for (String side : new String[] { "left", "right", "top", "bottom" }) {
				String text = Host.extension().getMessage("glplugin.link.sidefilter." + side + ".checkbox");
				find(sides, AbstractButton.class, c -> text.equals(c.getText())).setSelected(side.equals("bottom"));
			}
			return null;
		});
		click(sides, "glplugin.link.setall.button");

		perform();
		IlvPoint[] points = link.getLinkPoints(null);
		// Both nodes are 40 high with top at 0, so an end at y 40 lies on the bottom edge. Since
		// both ends point down, the link needs bends, giving more than two points.
		assertEquals(40, points[0].y, 0.01);
		assertEquals(40, points[points.length - 1].y, 0.01);
		assertTrue(points.length > 2);
	}

	// ---- helpers

	private static IlvGraphic node(IlvGrapher g, float x, float y, float w, float h) {
		// The rectangle is created and added as a node on the event thread, with redraw requested.
		return Host.onEdt(() -> {
			IlvGraphic r = new IlvRectangle(new IlvRect(x, y, w, h));
			g.addNode(r, true);
			return r;
		});
	}

	/** Chooses the item of the first combo box of the panel, as a click in its list does. */
	private static void choose(Container panel, int index) {
		Host.onEdt(() -> {
			JComboBox<?> box = find(panel, JComboBox.class, c -> c.isShowing());
			assertTrue(box.isEnabled(), "combo box disabled");
			box.setSelectedIndex(index);
			return null;
		});
	}

	/**
	 * Some buttons are found by tooltip rather than text. The assertNotNull gives a clear failure
	 * instead of a NullPointerException when no button matches.
	 */
	private static void clickTip(Container panel, String tooltipKey) {
		Host.onEdt(() -> {
			String tip = Host.extension().getMessage(tooltipKey);
			AbstractButton b = find(panel, AbstractButton.class, x -> tip.equals(x.getToolTipText()) && x.isShowing());
			assertNotNull(b, "no control " + tip);
			b.doClick();
			return null;
		});
	}
}
