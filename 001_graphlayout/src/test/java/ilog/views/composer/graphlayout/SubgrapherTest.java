/*
 * Checks picking nested graphers by double-click while individual sublayout layouts are allowed.
 * Picked subgraphers get an opaque frame in the selected subgraph colour, and a layout choice and
 * run apply only to them. Turning the option off drops the picks. Subgraphers are built inside a
 * root grapher, and a double-click is simulated by selecting one of their nodes and sending the
 * DoubleClick action. Picks are read back from the frame colour, and each test turns the option on
 * through setIndividual and off again in a finally.
 */
package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sub-graphers picked by double-click, laid out alone. */
class SubgrapherTest {

	@Test
	void onlyTheSubgraphersPickedByDoubleClickAreLaidOut() {
		GraphLayoutExtension x = Host.extension();
		IlvGrapher root = Host.grapher(Host.newDocument());
		IlvGrapher[] sub = Host.onEdt(() -> {
			// The root also gets a plain node and a link between s[0] and s[2], so it has content
			// of its own that must stay in place.
			IlvGrapher[] s = { subgrapher(root, 100, 0), subgrapher(root, 100, 200), subgrapher(root, 400, 100) };
			root.addNode(new IlvRectangle(new IlvRect(0, 0, 20, 20)), false);
			root.addLink(new IlvPolylineLinkImage(s[0], s[2], true, null), false);
			return s;
		});
		setIndividual(true);
		try {
			doubleClick(sub[0], 0);
			// Shift adds sub[1] to the picks instead of replacing sub[0].
			doubleClick(sub[1], ActionEvent.SHIFT_MASK);
			// The first two subgraphers must show the selected colour; the third, never picked,
			// must show no colour.
			for (int i = 0; i < 3; i++)
				assertEquals(i < 2 ? x.getSelectedSubgraphColor() : null, pickColor(sub[i]), "subgrapher " + i);

			// Node boxes are captured before the layout to prove that unpicked graphers keep them.
			List<IlvRect> others = boxes(root);
			List<IlvRect> third = boxes(sub[2]);
			Host.send("GraphLayout.Select.Grid");
			// Choosing Grid sets the current layout only on the picked subgraphers. The unpicked
			// one and the root keep their own layout.
			assertEquals("Grid", x.getCurrentLayoutDescription(sub[0]).getCommand());
			assertEquals("Grid", x.getCurrentLayoutDescription(sub[1]).getCommand());
			assertNotEquals("Grid", x.getCurrentLayoutDescription(sub[2]).getCommand());
			assertNotEquals("Grid", x.getCurrentLayoutDescription(root).getCommand());
			perform();
			for (int i = 0; i < 2; i++) {
				List<IlvRect> cells = boxes(sub[i]);
				// Before the layout, each subgrapher's nodes stand in a column at y, y+50 and
				// y+100. After Grid, a shared y shows they were placed in a row.
				assertTrue(cells.get(0).y == cells.get(1).y && cells.get(1).y == cells.get(2).y, cells.toString());
			}
			assertEquals(third, boxes(sub[2]));
			assertEquals(others, boxes(root));
		} finally {
			setIndividual(false);
		}
		// no more individual layouts: the picks are forgotten
		assertEquals(null, pickColor(sub[0]));
	}

	@Test
	void aPlainDoubleClickReplacesThePicksShiftTogglesOneAndAnEmptyOneClearsThem() {
		IlvGrapher root = Host.grapher(Host.newDocument());
		IlvGrapher[] sub = Host.onEdt(() -> new IlvGrapher[] { subgrapher(root, 0, 0), subgrapher(root, 200, 0) });
		setIndividual(true);
		try {
			doubleClick(sub[0], 0);
			doubleClick(sub[1], 0);
			// The plain double-click on sub[1] replaced the earlier pick of sub[0].
			assertEquals(List.of(false, true), picked(sub));
			doubleClick(sub[0], ActionEvent.SHIFT_MASK);
			assertEquals(List.of(true, true), picked(sub));
			doubleClick(sub[1], ActionEvent.SHIFT_MASK);
			assertEquals(List.of(true, false), picked(sub));
			Host.onEdt(() -> {
				// With nothing selected, the DoubleClick action clears every pick.
				root.deSelectAll(true);
				Host.application().sendActionEvent("DoubleClick", 0);
				return null;
			});
			assertEquals(List.of(false, false), picked(sub));
		} finally {
			setIndividual(false);
		}
	}

	// ---------------------------------------------------------------------------------------

	private static List<Boolean> picked(IlvGrapher[] sub) {
		List<Boolean> picked = new ArrayList<>();
		for (IlvGrapher s : sub)
			picked.add(pickColor(s) != null);
		return picked;
	}

	/** A nested grapher holding three linked nodes in a column. */
	private static IlvGrapher subgrapher(IlvGrapher root, float x, float y) {
		IlvGrapher s = new IlvGrapher();
		IlvGraphic[] n = new IlvGraphic[3];
		for (int i = 0; i < n.length; i++) {
			// Node i sits at (x + 10i, y + 50i). For example, at (100, 0) the nodes are at
			// (100,0), (110,50) and (120,100), linked in a chain from 0 to 1 to 2.
			n[i] = new IlvRectangle(new IlvRect(x + 10 * i, y + 50 * i, 20, 20));
			s.addNode(n[i], false);
		}
		s.addLink(new IlvPolylineLinkImage(n[0], n[1], true, null), false);
		s.addLink(new IlvPolylineLinkImage(n[1], n[2], true, null), false);
		// The nested grapher becomes a node of the root, so the root's layouts see it as one node.
		root.addNode(s, false);
		return s;
	}

	/** Selects a node of the subgrapher and double-clicks, as the view does. */
	private static void doubleClick(IlvGrapher sub, int modifiers) {
		Host.onEdt(() -> {
			// Selecting a node inside the subgrapher makes that subgrapher the target of
			// DoubleClick. modifiers carries either SHIFT_MASK or 0.
			IlvGraphic node = sub.getNodes().nextElement();
			sub.setSelected(node, true, true);
			Host.application().sendActionEvent("DoubleClick", modifiers);
			return null;
		});
	}

	/** The frame's colour when it is painted as picked, else null. */
	private static Object pickColor(IlvGrapher sub) {
		return Host.onEdt(() -> {
			IlvDefaultManagerFrame frame = (IlvDefaultManagerFrame) sub.getFrame();
			// The cast expects the default frame class. Only an opaque frame counts as painted for
			// a pick.
			return frame.isOpaque() ? frame.getBackground() : null;
		});
	}

	/** The boxes of the nodes that are not graphers. */
	private static List<IlvRect> boxes(IlvGrapher grapher) {
		return Host.onEdt(() -> {
			List<IlvRect> boxes = new ArrayList<>();
			for (IlvGraphicEnumeration e = grapher.getObjects(); e.hasMoreElements();) {
				IlvGraphic g = e.nextElement();
				// Nested graphers are skipped, so the root's list holds only its plain node. Lists
				// are compared in the order getObjects returns.
				if (grapher.isNode(g) && !(g instanceof IlvGrapher))
					boxes.add(g.boundingBox(null));
			}
			return boxes;
		});
	}

	private static void setIndividual(boolean on) {
		Host.onEdt(() -> {
			Host.extension().setIndividualSublayoutLayoutAllowed(on);
			return null;
		});
	}

	/** The layout is deferred on the event queue (it re-queues itself twice): wait for it. */
	private static void perform() {
		Host.send("GraphLayout.PerformLayout");
		// Four empty Host.onEdt rounds give the deferred layout and its two re-queues their turns
		// before boxes are read.
		for (int i = 0; i < 4; i++)
			Host.onEdt(() -> null);
	}
}
