/*
 * Checks several things: that clicking with the MakeProtoInstance interactor makes undoable
 * instances, that an instance of the prototype being edited is refused, that dragging between
 * instances links them and a shift-drag unlinks them, and that in run mode clicks reach an
 * instance. The static helpers are shared with GraphicGroupsTest: a fresh prototype for each call,
 * palette selection, synthetic mouse events, a modal-dialog answerer, component search and a
 * two-instance document. Each UI step goes through Host.onEdt, so it has run before the next
 * assertion.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Making instances, connecting them, and run mode. */
class InstancesTest {
	/**
	 * Static, so every call in the run gets a distinct name: the first call gives "gauge1" in
	 * library "instancesLib1".
	 */
	private static int count;

	/** A prototype "box" with a value "value" (output) that a press on its rectangle sets to 42. */
	static IlvPrototype prototype() {
		IlvPrototype p = new IlvPrototype("gauge" + ++count);
		p.addElement(new IlvGraphicElement(new IlvRectangle(new IlvRect(0, 0, 40, 20)), "box"));
		p.addBehavior(new IlvValueBehavior("value", Integer.class));
		p.addBehavior(new IlvOutputBehavior("value"));
		// On a mouse press over "box", this behavior sets "value" to "42".
		p.addBehavior(new IlvEventBehavior("value", "box", MouseEvent.MOUSE_PRESSED, null, "42"));
		new IlvPrototypeLibrary("instancesLib" + count).addPrototype(p);
		return p;
	}

	/** Selects the prototype in the palette, as a click on it does. */
	static void select(IlvPrototype p) {
		Host.onEdt(() -> {
			Host.extension().getPrototypePalette().selectPrototype(p);
			return null;
		});
		// An empty round trip through the event queue lets anything queued before it, for example
		// by the palette selection, run first.
		Host.onEdt(() -> null);
	}

	static IlvManagerView view() {
		return Host.onEdt(() -> ((IlvJDocumentManagerView) Host.application().getActiveView(true)).getManagerView());
	}

	static void mouse(IlvManagerView v, int id, int x, int y, int modifiers) {
		Host.onEdt(() -> {
			// The coordinates are in view space; the event has a click count of 1, is not a popup
			// trigger, and uses button 1.
			v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
					MouseEvent.BUTTON1));
			return null;
		});
	}

	static void drag(IlvManagerView v, int x1, int y1, int x2, int y2, int modifiers) {
		// A press, then one drag at the midpoint, then the release. From (120, 90) to (320, 90)
		// the drag event lands at (220, 90). The button mask is held until the release.
		mouse(v, MouseEvent.MOUSE_PRESSED, x1, y1, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_RELEASED, x2, y2, modifiers);
	}

	/** Answers, on the event thread, the next modal dialog that shows up (within 5 s); the dialog answered is
	    left in the reference returned. */
	static AtomicReference<JDialog> onDialog(Consumer<JDialog> answer) {
		// Polls up to 250 times every 20 ms (about 5 s) for a showing modal dialog. It records the
		// dialog before posting the answer to the event thread. The reference comes back at once
		// and stays null until a dialog is found. The daemon flag keeps the thread from holding
		// the JVM open.
		AtomicReference<JDialog> seen = new AtomicReference<>();
		Thread t = new Thread(() -> {
			for (int i = 0; i < 250; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						seen.set((JDialog) w);
						SwingUtilities.invokeLater(() -> answer.accept((JDialog) w));
						return;
					}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return seen;
	}

	@SuppressWarnings("unchecked")
	static <T extends java.awt.Component> List<T> find(java.awt.Container c, Class<T> type) {
		List<T> r = new ArrayList<>();
		for (java.awt.Component x : c.getComponents()) {
			if (type.isInstance(x))
				r.add((T) x);
			if (x instanceof java.awt.Container)
				r.addAll(find((java.awt.Container) x, type));
		}
		return r;
	}

	/**
	 * Clicks the first button with this exact text; without one, the dialog is disposed so that a
	 * modal dialog cannot block the test.
	 */
	static void press(JDialog d, String label) {
		for (JButton b : find(d.getContentPane(), JButton.class))
			if (label.equals(b.getText())) {
				b.doClick();
				return;
			}
		d.dispose();
	}

	/**
	 * Keeps only the prototype instances, in the bag's order; other groups are skipped.
	 */
	static List<IlvPrototypeInstance> instances(IlvGrapherDocument doc) {
		List<IlvPrototypeInstance> r = new ArrayList<>();
		for (IlvGroup g : Collections.list(((GroupBuffer) doc).getGroupBag().getGroups()))
			if (g instanceof IlvPrototypeInstance)
				r.add((IlvPrototypeInstance) g);
		return r;
	}

	/** A document with two instances of p, at (100, 80) and (300, 80). */
	static IlvGrapherDocument twoInstances(IlvPrototype p) {
		// Each press and release places an instance with its corner at the click, so a is the
		// first instance in the bag, at (100, 80), and b is at (300, 80).
		IlvGrapherDocument doc = Host.newDocument();
		Host.send("MakeProtoInstance");
		select(p);
		IlvManagerView v = view();
		mouse(v, MouseEvent.MOUSE_PRESSED, 100, 80, InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_RELEASED, 100, 80, 0);
		mouse(v, MouseEvent.MOUSE_PRESSED, 300, 80, InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_RELEASED, 300, 80, 0);
		return doc;
	}

	@Test
	void clickMakesAnUndoableInstanceNode() throws Exception {
		IlvPrototype p = prototype();
		IlvGrapherDocument doc = Host.newDocument();
		Host.send("MakeProtoInstance");
		IlvManagerView v = view();
		assertInstanceOf(MakePrototypeInstanceInteractor.class, v.getInteractor());
		select(p);
		mouse(v, MouseEvent.MOUSE_PRESSED, 100, 80, InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_RELEASED, 100, 80, 0);

		List<IlvPrototypeInstance> made = instances(doc);
		assertEquals(1, made.size());
		IlvPrototypeInstance instance = made.get(0);
		assertSame(p, instance.getPrototype());
		IlvRect box = instance.boundingBox(null);
		assertEquals(100, box.x, 0.5);
		assertEquals(80, box.y, 0.5);
		// The new instance is flagged as a grapher node through its "grapherNode" value.
		assertEquals(Boolean.TRUE, instance.get("grapherNode"));
		IlvRectangle shown = (IlvRectangle) ((IlvGraphicElement) instance.findElement("box")).getGraphic();
		assertTrue(Host.grapher(doc).isManaged(shown));

		// The round trip lets queued updates run before the Undo action's state is read.
		Host.onEdt(() -> null);
		assertTrue(Host.application().getAction("Undo").isEnabled());
		Host.send("Undo");
		assertTrue(instances(doc).isEmpty());
		assertFalse(Host.grapher(doc).isManaged(shown));
		Host.send("Redo");
		assertEquals(List.of(instance), instances(doc));
		assertTrue(Host.grapher(doc).isManaged(shown));
	}

	@Test
	void instanceOfTheEditedPrototypeIsRefused() {
		IlvPrototype p = prototype();
		Host.newDocument();
		select(p);
		Host.send("EditPrototype");
		IlvManagerView v = view();
		GroupBuffer buffer = (GroupBuffer) Host.onEdt(() -> Host.application().getActiveDocument(true));
		assertSame(p, buffer.getOriginalPrototype());
		// The count before the attempt; it must not change.
		int groups = buffer.getGroupBag().getGroupCount();
		Host.send("MakeProtoInstance");
		// The watcher starts before the press because dispatching the press blocks on the modal
		// refusal until the dialog is disposed.
		AtomicReference<JDialog> error = onDialog(JDialog::dispose);
		mouse(v, MouseEvent.MOUSE_PRESSED, 200, 150, InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_RELEASED, 200, 150, 0);
		assertTrue(error.get() != null, "the refusal is shown");
		assertEquals(groups, buffer.getGroupBag().getGroupCount());
		// The undo manager recorded nothing, so the refusal left no trace.
		assertFalse(buffer.getUndoManager().canUndo());
	}

	/** Answers the connection dialog: the input value picked in the second list, then OK. */
	static AtomicReference<JDialog> answerConnection(String input) {
		// Picks input in the second combo box when input is non-null, then presses OK by its
		// localized label.
		return onDialog(d -> {
			List<JComboBox> combos = find(d.getContentPane(), JComboBox.class);
			if (input != null)
				combos.get(1).setSelectedItem(input);
			press(d, I18N.Get("PrototypesExtension_515_OK"));
		});
	}

	@Test
	void dragConnectsInstancesAndShiftDragRemovesTheLink() throws Exception {
		IlvGrapherDocument doc = twoInstances(prototype());
		List<IlvPrototypeInstance> made = instances(doc);
		IlvPrototypeInstance a = made.get(0), b = made.get(1);
		Host.onEdt(() -> {
			doc.setModified(false);
			return null;
		});
		Host.send("ConnectProto");
		IlvManagerView v = view();
		assertInstanceOf(ConnectionInteractor.class, v.getInteractor());

		AtomicReference<JDialog> asked = answerConnection("value");
		// The drag runs from inside a's box at (120, 90) to inside b's at (320, 90).
		drag(v, 120, 90, 320, 90, 0);
		assertTrue(asked.get() != null);
		// The subscription is read as the pair of source and target value names.
		assertEquals(List.of("value", "value"), List.of(a.getSubscriptionValues(b)));
		assertTrue(doc.isModified());
		// (220, 90) lies between the two instances, on the link, so the tooltip shows it as source
		// value, arrow, target value.
		mouse(v, MouseEvent.MOUSE_MOVED, 220, 90, 0);
		String tip = Host.onEdt(() -> ((javax.swing.JComponent) v.getParent()).getToolTipText());
		assertEquals("value" + I18N.Get("PrototypesExtension_p_195_->") + "value", tip);

		asked = answerConnection(null);
		// The shift-drag also asks through the dialog, answered here without picking an input, and
		// removes the link.
		drag(v, 120, 90, 320, 90, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(asked.get() != null);
		assertEquals(0, a.getSubscriptionValues(b).length);
	}

	/** Clicks at (x, y) in the select mode, as the user does. */
	static void click(IlvManagerView v, int x, int y) {
		// Select mode is set first, so the press selects rather than, say, making a new instance.
		Host.send("Select");
		mouse(v, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
		mouse(v, MouseEvent.MOUSE_RELEASED, x, y, 0);
	}

	@Test
	void clickedInstanceIsEditedMadeANodeAndRunModeSendsClicksToIt() throws Exception {
		IlvGrapherDocument doc = twoInstances(prototype());
		List<IlvPrototypeInstance> made = instances(doc);
		IlvPrototypeInstance a = made.get(0), b = made.get(1);
		// a feeds b's value, so the run-mode press on a also reaches b.
		a.subscribe(b, "value", "value");
		IlvGroupBag bag = ((GroupBuffer) doc).getGroupBag();
		IlvManagerView v = view();
		click(v, 110, 90);
		assertEquals(List.of(a), Collections.list(bag.getSelectedGroups()));
		assertEquals(0, a.get("value"));
		JTable table = ((GroupPropertySheet) Host.extension().getPropertySheet()).getPanel().getTable();
		Host.onEdt(() -> {
			// "7" typed into the "value" row is stored on the selected instance a as Integer 7.
			table.setValueAt("7", InspectorTest.row(table, "value"), 1);
			return null;
		});
		assertEquals(7, a.get("value"));
		Host.send("ConvertNodes");
		assertTrue(Host.grapher(doc).isNode(a.getGroupFrame()));
		Host.send("ActivateProto");
		// Run mode puts the event interactor in place and clears both the bag's selection and the
		// grapher's selection.
		assertInstanceOf(ManagerEventInteractor.class, v.getInteractor());
		assertFalse(bag.getSelectedGroups().hasMoreElements());
		assertFalse(Host.grapher(doc).getSelectedObjects().hasMoreElements());

		// The press at (110, 90) hits a's box, so its event behavior sets a's value to 42 and the
		// link passes it to b; nothing becomes selected.
		mouse(v, MouseEvent.MOUSE_PRESSED, 110, 90, InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(42, a.get("value"));
		assertEquals(42, b.get("value"));
		assertFalse(bag.getSelectedGroups().hasMoreElements());
	}
}
