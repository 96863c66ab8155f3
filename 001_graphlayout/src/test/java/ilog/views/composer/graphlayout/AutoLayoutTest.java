package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphlayout.GraphLayoutEvent;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Auto-layout. */
class AutoLayoutTest {

	@Test
	void movingOrAddingANodeLaysTheGraphOutAgain() {
		IlvGrapherDocument doc = Host.newDocument();
		IlvGraphic[] n = chain(Host.grapher(doc));
		IlvGrapher grapher = Host.grapher(doc);
		Host.send("GraphLayout.Select.Tree");
		perform();
		float level = box(n[1]).y - box(n[0]).y;
		float sibling = box(n[2]).x - box(n[1]).x;
		autoLayout(grapher, true);
		try {
			// the move is undone by the layout at once: the child is back one level under its parent
			float[] after = Host.onEdt(() -> {
				grapher.moveObject(n[1], 400, 300, true);
				return new float[] { box(n[1]).y - box(n[0]).y, box(n[2]).x - box(n[1]).x };
			});
			assertArrayEquals(new float[] { level, sibling }, after);
			// a new node linked to the root becomes a child beside the others
			IlvGraphic added = Host.onEdt(() -> {
				IlvGraphic node = new IlvRectangle(new IlvRect(600, 600, 20, 20));
				grapher.addNode(node, true);
				grapher.addLink(new IlvPolylineLinkImage(n[0], node, true, null), true);
				return node;
			});
			assertEquals(box(n[0]).y + level, box(added).y);
		} finally {
			autoLayout(grapher, false);
		}
	}

	@Test
	void sloppyAutoLayoutBatchesTheRunsOnTheEventQueue() {
		GraphLayoutExtension x = Host.extension();
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher grapher = Host.grapher(doc);
		IlvGraphic[] n = chain(grapher);
		Host.send("GraphLayout.Select.Tree");
		perform();
		float level = box(n[1]).y - box(n[0]).y;
		IlvGraphLayout tree = x.getCurrentLayoutDescription(grapher).getGraphLayout();
		AtomicInteger runs = new AtomicInteger();
		boolean sloppy = x.isSloppyAutoLayout();
		Host.onEdt(() -> {
			x.setSloppyAutoLayout(true);
			tree.addGraphLayoutEventListener((GraphLayoutEvent e) -> {
				if (e.isLayoutFinished())
					runs.incrementAndGet();
			});
			return null;
		});
		autoLayout(grapher, true);
		try {
			// both moves stay until the queued run lays the graph out once
			int before = Host.onEdt(() -> {
				grapher.moveObject(n[1], 400, 300, true);
				grapher.moveObject(n[2], 500, 300, true);
				assertEquals(new IlvRect(400, 300, 20, 20), box(n[1]));
				return runs.get();
			});
			assertEquals(0, before);
			Host.onEdt(() -> null);
			assertEquals(1, runs.get());
			assertEquals(box(n[0]).y + level, box(n[1]).y);
		} finally {
			autoLayout(grapher, false);
			Host.onEdt(() -> {
				x.setSloppyAutoLayout(sloppy);
				return null;
			});
		}
	}

	// ---------------------------------------------------------------------------------------

	/** A root with two children, placed anyhow. */
	private static IlvGraphic[] chain(IlvGrapher grapher) {
		return Host.onEdt(() -> {
			IlvGraphic[] n = new IlvGraphic[3];
			for (int i = 0; i < n.length; i++) {
				n[i] = new IlvRectangle(new IlvRect(70 * i, 90 * (i % 2), 20, 20));
				grapher.addNode(n[i], false);
			}
			grapher.addLink(new IlvPolylineLinkImage(n[0], n[1], true, null), false);
			grapher.addLink(new IlvPolylineLinkImage(n[0], n[2], true, null), false);
			return n;
		});
	}

	/** What the "autoLayout" row of the parameter sheet sets on the current layout. */
	private static void autoLayout(IlvGrapher grapher, boolean on) {
		Host.onEdt(() -> {
			Host.extension().getCurrentLayoutDescription(grapher).getGraphLayout().setAutoLayout(on);
			return null;
		});
	}

	private static IlvRect box(IlvGraphic g) {
		return Host.onEdt(() -> g.boundingBox(null));
	}

	/** The layout is deferred on the event queue (it re-queues itself twice): wait for it. */
	private static void perform() {
		Host.send("GraphLayout.PerformLayout");
		for (int i = 0; i < 4; i++)
			Host.onEdt(() -> null);
	}
}
