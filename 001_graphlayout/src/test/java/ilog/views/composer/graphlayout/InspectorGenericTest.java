/*
 * Drives the generic tabs of the layout inspector through their real Swing controls and checks the
 * effect on the current graph layout and on the next run. Each test builds a grapher document
 * through Host and picks a layout by action command. It then brings a tab forward, sets controls
 * with select, type, click or edit, and inspects the layout object or the geometry after perform.
 * All Swing work goes through Host.onEdt, so an assertion failing inside it reaches the test
 * wrapped in an IllegalStateException.
 */
package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanel;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPropertySheetPanel;
import ilog.views.graphlayout.random.IlvRandomLayout;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvRectangle;
import ilog.views.linkconnector.IlvFreeLinkConnector;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The generic panels of the layout inspector, for every layout. */
class InspectorGenericTest {

	@Test
	void fixedNodesAndFilterReachTheNextRun() throws Exception {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher g = Host.grapher(doc);
		IlvGraphic[] n = nodes(g, 4);
		Host.send("GraphLayout.Select.Random");
		IlvGraphLayout layout = layout(g);

		// n[0] is fixed and n[1] is later cleared from a filter first filled with all four nodes,
		// so of these three only n[2] may move on the next run.
		select(g, n[0]);
		IlvLayoutPanel fixed = tab("glplugin.generic.fixednodes.title");
		click(fixed, "glplugin.generic.enable.checkbox");
		click(fixed, "glplugin.generic.setfixed.button");
		assertTrue(layout.isPreserveFixedNodes());
		assertTrue(layout.isFixed(n[0]));

		IlvLayoutPanel filter = tab("glplugin.generic.filter.title");
		click(filter, "glplugin.generic.enable.checkbox");
		select(g, n);
		click(filter, "glplugin.generic.includefilter.button");
		select(g, n[1]);
		click(filter, "glplugin.generic.clearfilter.button");
		assertTrue(layout.getGraphModel().isNode(n[2]));
		assertFalse(layout.getGraphModel().isNode(n[1]));

		// The boxes are read before the run so that the run can be judged by position alone.
		IlvRect before0 = n[0].boundingBox(null), before1 = n[1].boundingBox(null), before2 = n[2].boundingBox(null);
		perform();
		assertEquals(before0, n[0].boundingBox(null));
		assertEquals(before1, n[1].boundingBox(null));
		assertNotEquals(before2, n[2].boundingBox(null));
	}

	@Test
	void parameterSheetSetsTheLayoutAndAutoLayoutReachesTheSubgraphs() {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher g = Host.grapher(doc);
		nodes(g, 2);
		IlvGrapher sub = Host.onEdt(() -> {
			IlvGrapher s = new IlvGrapher();
			s.addNode(new IlvRectangle(new IlvRect(0, 0, 20, 20)), false);
			g.addNode(s, true);
			return s;
		});
		Host.send("GraphLayout.Select.Random");
		IlvLayoutPropertySheetPanel sheet = (IlvLayoutPropertySheetPanel) tab("glplugin.generic.psheet.title");
		edit(sheet, "seedValueForRandomGenerator", 7L);
		edit(sheet, "autoLayout", Boolean.TRUE);
		IlvRandomLayout layout = (IlvRandomLayout) layout(g);
		assertEquals(7L, layout.getSeedValueForRandomGenerator());
		assertTrue(layout.isAutoLayout());
		assertTrue(layout(sub).isAutoLayout());
	}

	@Test
	void regionConnectionBoxAndClippingShapeTheNextRun() throws Exception {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher g = Host.grapher(doc);
		IlvGraphic[] free = nodes(g, 2);
		IlvGraphic e = Host.onEdt(() -> {
			IlvGraphic x = new IlvEllipse(new IlvRect(0, 0, 100, 100));
			g.addNode(x, true);
			return x;
		});
		IlvGraphic t = Host.onEdt(() -> {
			IlvGraphic x = new IlvRectangle(new IlvRect(300, 300, 20, 20));
			g.addNode(x, true);
			return x;
		});
		IlvLinkImage link = link(g, e, t);
		Host.onEdt(() -> {
			new IlvFreeLinkConnector(e);
			new IlvFreeLinkConnector(t);
			return null;
		});
		Host.send("GraphLayout.Select.Random");
		IlvGraphLayout layout = layout(g);
		// e and t are fixed, so only the two free nodes move, and they must land inside the region
		// typed here as x, y, width, height.
		select(g, e, t);
		IlvLayoutPanel fixed = tab("glplugin.generic.fixednodes.title");
		click(fixed, "glplugin.generic.enable.checkbox");
		click(fixed, "glplugin.generic.setfixed.button");

		IlvLayoutPanel region = tab("glplugin.generic.region.title");
		type(region, "1000", "1000", "200", "200");
		click(region, "glplugin.generic.region.apply.button");
		assertEquals(new IlvRect(1000, 1000, 200, 200), layout.getSpecLayoutRegion());

		IlvLayoutPanel clip = tab("glplugin.generic.clip.title");
		click(clip, "glplugin.generic.enable.checkbox");
		click(clip, "glplugin.generic.clipall.checkbox");
		// Clipping is allowed only on e, so only e's link end follows its outline.
		select(g, e);
		click(clip, "glplugin.generic.allowclip.button");

		IlvLayoutPanel box = tab("glplugin.generic.connbox.title");
		click(box, "glplugin.generic.enable.checkbox");
		select(g, t);
		// With 10 in the first four fields, the link end is expected at (290, 290), 10 outside t's
		// top-left corner at (300, 300).
		type(box, "10", "10", "10", "10", "0", "0", "0", "0");
		click(box, "glplugin.generic.setoffsets.button");

		perform();
		for (IlvGraphic n : free)
			assertTrue(new IlvRect(1000, 1000, 200, 200).contains(n.boundingBox(null)), "outside the region");
		IlvPoint[] points = link.getLinkPoints(null);
		// The expected start is where the 45-degree diagonal from the ellipse center (50, 50)
		// crosses its circle of radius 50: 50 + 50/√2 ≈ 85.36 on both axes.
		float onEllipse = (float) (50 + 50 / Math.sqrt(2));
		assertEquals(onEllipse, points[0].x, 0.5);
		assertEquals(onEllipse, points[0].y, 0.5);
		assertEquals(290, points[points.length - 1].x, 0.01);
		assertEquals(290, points[points.length - 1].y, 0.01);

		// With nothing selected first, showclip alone decides the selection: only e, where
		// clipping was allowed.
		select(g);
		click(tab("glplugin.generic.clip.title"), "glplugin.generic.showclip.button");
		assertTrue(g.isSelected(e));
		assertFalse(g.isSelected(t));
	}

	@Test
	void clippingOnAClockwiseArcMeetsItsDrawnPart() throws Exception {
		IlvGrapher g = Host.grapher(Host.newDocument());
		IlvGraphic a = Host.onEdt(() -> {
			// The arc starts at angle 0 and sweeps -90 degrees inside the 100 by 100 box. The link
			// start is expected at the same diagonal point as for the full ellipse, 50 + 50/√2 ≈
			// 85.36 on both axes.
			IlvGraphic x = new IlvArc(new IlvRect(0, 0, 100, 100), 0, -90);
			g.addNode(x, true);
			return x;
		});
		IlvGraphic t = Host.onEdt(() -> {
			IlvGraphic x = new IlvRectangle(new IlvRect(300, 300, 20, 20));
			g.addNode(x, true);
			return x;
		});
		IlvLinkImage link = link(g, a, t);
		Host.onEdt(() -> new IlvFreeLinkConnector(a));
		Host.send("GraphLayout.Select.Random");
		select(g, a, t);
		IlvLayoutPanel fixed = tab("glplugin.generic.fixednodes.title");
		click(fixed, "glplugin.generic.enable.checkbox");
		click(fixed, "glplugin.generic.setfixed.button");
		click(tab("glplugin.generic.clip.title"), "glplugin.generic.enable.checkbox");

		perform();
		IlvPoint start = link.getLinkPoints(null)[0];
		float onArc = (float) (50 + 50 / Math.sqrt(2));
		assertEquals(onArc, start.x, 0.5);
		assertEquals(onArc, start.y, 0.5);
	}

	// ---- helpers

	/** Types the values into the panel's text fields, in order. */
	static void type(Container panel, String... values) {
		// Fields are filled in depth-first order, and only showing fields count, so the panel's
		// tab must already be forward. Fewer fields than values ends in an
		// IndexOutOfBoundsException.
		Host.onEdt(() -> {
			java.util.List<JTextField> fields = new java.util.ArrayList<>();
			collect(panel, fields);
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			return null;
		});
	}

	private static void collect(Container root, java.util.List<JTextField> fields) {
		for (Component c : root.getComponents()) {
			// A JTextField is also a Container, so testing it first keeps the search from
			// descending into it.
			if (c instanceof JTextField && c.isShowing())
				fields.add((JTextField) c);
			else if (c instanceof Container)
				collect((Container) c, fields);
		}
	}

	/** Types a value into the parameter sheet's row of the given parameter. */
	static void edit(IlvLayoutPropertySheetPanel panel, String name, Object value) {
		Host.onEdt(() -> {
			IlvPropertySheet sheet = panel.getPropertySheet();
			IlvPropertyDescriptor[] rows = sheet.getPropertyDescriptors();
			for (int i = 0; i < rows.length; i++)
				if (rows[i].getName().equals(name)) {
					// Writes the cell in column 1 of the row at the descriptor's index, which
					// relies on the table listing rows in descriptor order.
					sheet.getTable().setValueAt(value, i, 1);
					return null;
				}
			fail("no row " + name);
			return null;
		});
	}

	static IlvGraphic[] nodes(IlvGrapher g, int count) {
		IlvGraphic[] n = new IlvGraphic[count];
		Host.onEdt(() -> {
			for (int i = 0; i < count; i++) {
				// Rectangles 30 wide placed 40 apart leave a gap of 10: for four nodes, x runs 10,
				// 50, 90, 130, all at y 10.
				n[i] = new IlvRectangle(new IlvRect(10 + i * 40, 10, 30, 20));
				g.addNode(n[i], true);
			}
			return null;
		});
		return n;
	}

	static IlvLinkImage link(IlvGrapher g, IlvGraphic from, IlvGraphic to) {
		return Host.onEdt(() -> {
			IlvLinkImage l = new IlvLinkImage(from, to, true);
			g.addLink(l, true);
			return l;
		});
	}

	static IlvGraphLayout layout(IlvGrapher g) {
		return Host.onEdt(() -> Host.extension().getCurrentLayoutDescription(g).getGraphLayout());
	}

	static void select(IlvGrapher g, IlvGraphic... objects) {
		Host.onEdt(() -> {
			// Clearing comes first, so a call with no objects leaves nothing selected.
			g.deSelectAll(true, true);
			for (IlvGraphic o : objects)
				g.setSelected(o, true, true);
			return null;
		});
	}

	/** Brings the inspector's tab of the given title forward and returns its panel. */
	static IlvLayoutPanel tab(String titleKey) {
		return Host.onEdt(() -> {
			String title = Host.extension().getMessage(titleKey);
			JTabbedPane pane = find(Host.extension().getLayoutInspector(), JTabbedPane.class, p -> true);
			assertNotNull(pane, "no inspector tabs");
			int index = pane.indexOfTab(title);
			assertTrue(index >= 0, "no tab " + title);
			pane.setSelectedIndex(index);
			// The tab component is cast to IlvLayoutPanel, so a tab holding any other component
			// fails here.
			return (IlvLayoutPanel) pane.getComponentAt(index);
		});
	}

	static void click(Container panel, String textKey) {
		Host.onEdt(() -> {
			String text = Host.extension().getMessage(textKey);
			AbstractButton b = find(panel, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
			assertNotNull(b, "no control " + text);
			// doClick does nothing on a disabled button, so this check makes the test fail instead
			// of passing silently.
			assertTrue(b.isEnabled(), "disabled: " + text);
			b.doClick();
			return null;
		});
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// The search is depth-first and tests each component before its children. The first match
		// wins, and it returns null when nothing matches.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void perform() throws Exception {
		Host.send("GraphLayout.PerformLayout");
		// Each empty invokeAndWait returns only after every event queued before it has run, so
		// five rounds let queued layout work finish. This must run off the event thread, because
		// invokeAndWait throws there.
		for (int i = 0; i < 5; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}
}
