/*
 * Checks the host's Edit commands (group as set or as manager, ungroup, cut, copy, delete, undo
 * and redo) on a prototype buffer by printing the prototype's element tree as text after each
 * step. open builds a three-element prototype with a "speed" value and opens it in a buffer
 * through the extension's newPrototypeBuffer, called by reflection on the event thread. Selection
 * is set directly on the buffer's manager, and the commands act on whatever is selected. A last
 * test has a background thread press "Yes" on the dialog raised when layout is requested, then
 * checks that the groups were converted.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGraphicGroup;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Group editing in a prototype buffer, through the host's Edit commands. */
class GroupEditingTest {
	/**
	 * Set by open, which every test calls first; the helpers read them afterwards.
	 */
	private IlvPrototype prototype;
	private IlvGraphicElement box, dot, txt;
	private GroupBuffer buffer;

	/** A prototype of three elements, in a buffer opened as "NewPrototype" does. */
	private void open() throws Exception {
		// Elements are added in the order box, dot, txt, so the fresh prototype prints as
		// "gauge{box dot txt}".
		prototype = new IlvPrototype("gauge");
		box = element(new IlvRectangle(new IlvRect(10, 10, 40, 30)), "box");
		dot = element(new IlvEllipse(new IlvRect(60, 10, 30, 30)), "dot");
		txt = element(new IlvLabel(new IlvPoint(20, 80), "hi"), "txt");
		// "speed" is the source value for the subscriptions in the delete test.
		prototype.addBehavior(new IlvValueBehavior("speed", Integer.class));
		// getDeclaredMethod with setAccessible lets the test call the extension's own buffer
		// factory whatever its access level.
		Method m = PrototypesExtension.class.getDeclaredMethod("newPrototypeBuffer", IlvPrototype.class);
		m.setAccessible(true);
		// The buffer opened by the call is the active document as soon as the call returns.
		buffer = Host.onEdt(() -> {
			m.invoke(Host.extension(), prototype);
			return (GroupBuffer) Host.application().getActiveDocument(true);
		});
	}

	/**
	 * Wraps the graphic, names it and appends it to the prototype, so the order of calls sets the
	 * printed order.
	 */
	private IlvGraphicElement element(IlvGraphic g, String name) {
		IlvGraphicElement e = new IlvGraphicElement(g);
		e.setName(name);
		prototype.addElement(e);
		return e;
	}

	@Test
	void groupUngroupCutCopyDeleteAreUndoneAndRedone() throws Exception {
		open();
		Host.onEdt(() -> {
			selectBoxAndDot();
			Host.send("GroupAsSet");
			// The new group takes the place of box and dot after txt; "unnamed" is the name
			// content prints for it.
			assertEquals("gauge{txt unnamed{box dot}}", content(prototype));
			Host.send("Undo");
			// Undo brings the elements back as dot then box, and the assertions pin that order.
			assertEquals("gauge{txt dot box}", content(prototype));
			Host.send("Redo");
			assertEquals("gauge{txt unnamed{box dot}}", content(prototype));
			// the new group is selected: ungroup it
			Host.send("Ungroup");
			assertEquals("gauge{txt box dot}", content(prototype));
			Host.send("Undo");
			// Undoing the ungroup rebuilds the group with dot before box; the second undo then
			// removes the group itself.
			assertEquals("gauge{txt unnamed{dot box}}", content(prototype));
			Host.send("Undo");
			assertEquals("gauge{txt dot box}", content(prototype));
			selectBoxAndDot();
			Host.send("GroupAsManager");
			assertEquals("gauge{txt unnamed{box dot}}", content(prototype));
			Host.send("Undo");
			selectBoxAndDot();
			Host.send("Cut");
			// Cut takes the elements out of both the prototype and the manager, and canPaste shows
			// that something is now ready to paste.
			assertEquals("gauge{txt}", content(prototype));
			assertFalse(buffer.getManager().isManaged(box.getGraphic()));
			assertTrue(buffer.canPaste());
			Host.send("Undo");
			assertEquals("gauge{txt box dot}", content(prototype));
			assertTrue(buffer.getManager().isManaged(box.getGraphic()));
			selectBoxAndDot();
			// Copy leaves the prototype unchanged; Delete then removes the same selection.
			Host.send("Copy");
			assertEquals("gauge{txt box dot}", content(prototype));
			Host.send("Delete");
			assertEquals("gauge{txt}", content(prototype));
			Host.send("Undo");
			assertEquals("gauge{txt box dot}", content(prototype));
			Host.send("Redo");
			assertEquals("gauge{txt}", content(prototype));
			return null;
		});
	}

	@Test
	void undoAndRedoOfADeleteKeepANestedGroupDeselectedBefore() throws Exception {
		open();
		Host.onEdt(() -> {
			selectBoxAndDot();
			Host.send("GroupAsSet");
			IlvManager manager = buffer.getManager();
			// Everything is deselected so that only txt is deleted and the nested group stays
			// unselected through the delete, undo and redo.
			manager.deSelectAll(true);
			manager.setSelected(txt.getGraphic(), true, true);
			Host.send("Delete");
			Host.send("Undo");
			// After the undo, txt comes back after the group rather than in its old first place.
			assertEquals("gauge{unnamed{box dot} txt}", content(prototype));
			Host.send("Redo");
			assertEquals("gauge{unnamed{box dot}}", content(prototype));
			// The redo of the delete leaves the nested group's graphics in the manager.
			assertTrue(manager.isManaged(box.getGraphic()));
			return null;
		});
	}

	@Test
	void deleteDropsTheSubscriptionsOfTheDeletedElement() throws Exception {
		open();
		Host.onEdt(() -> {
			// Three subscriptions: dot on box, and the prototype's "speed" feeding box.x and
			// txt.x.
			dot.subscribe(box, "foreground", "background");
			prototype.subscribe(prototype, "speed", "box.x");
			prototype.subscribe(prototype, "speed", "txt.x");
			IlvManager manager = buffer.getManager();
			manager.deSelectAll(true);
			manager.setSelected(box.getGraphic(), true, true);
			Host.send("Delete");
			assertEquals("gauge{dot txt}", content(prototype));
			// Deleting box drops every subscription that names it, so only the pair speed to txt.x
			// is left on the prototype.
			assertEquals(0, dot.getSubscriptionValues(box).length);
			assertEquals("speed txt.x", String.join(" ", prototype.getSubscriptionValues(prototype)));
			return null;
		});
	}

	@Test
	void layoutOnABufferConvertsTheGroupsWhenTheUserAgrees() throws Exception {
		open();
		// The answering thread starts before the call, because isGraphLayoutAllowed blocks on the
		// event thread until the dialog is answered.
		Thread yes = answer("Yes");
		assertTrue(Host.onEdt(() -> buffer.isGraphLayoutAllowed()));
		// Joining waits until the thread has clicked or given up before the result is checked.
		yes.join();
		Host.onEdt(() -> {
			assertEquals(0, buffer.getGroupBag().getGroupCount());
			IlvGraphicEnumeration objects = buffer.getManager().getObjects();
			IlvGraphic only = objects.nextElement();
			assertFalse(objects.hasMoreElements());
			assertTrue(only instanceof IlvGraphicGroup);
			assertEquals(prototype, ((IlvGraphicGroup) only).getGroup());
			assertEquals("gauge{box dot txt}", content(prototype));
			// asked once per buffer
			assertTrue(buffer.isGraphLayoutAllowed());
			return null;
		});
	}

	// ---------------------------------------------------------------------------------------

	private void selectBoxAndDot() {
		// Clearing the selection first keeps any earlier selection, such as a group just made, out
		// of the command.
		IlvManager manager = buffer.getManager();
		manager.deSelectAll(true);
		manager.setSelected(box.getGraphic(), true, true);
		manager.setSelected(dot.getGraphic(), true, true);
	}

	/**
	 * Prints a group as its name followed by its elements in braces, separated by spaces,
	 * recursing into nested groups. For example, txt followed by a group of box and dot prints as
	 * "gauge{txt unnamed{box dot}}", and an empty group prints as "name{}".
	 */
	private static String content(IlvGroup group) {
		StringBuilder b = new StringBuilder(group.getName()).append('{');
		for (Enumeration<IlvGroupElement> e = group.getElements(); e.hasMoreElements();) {
			IlvGroupElement element = e.nextElement();
			b.append(element instanceof IlvGroup ? content((IlvGroup) element) : element.getName());
			if (e.hasMoreElements())
				b.append(' ');
		}
		return b.append('}').toString();
	}

	/** Presses the button of the next dialog that shows up. */
	private static Thread answer(String button) {
		// Polls every 50 ms, up to 100 times (about 5 s), for a showing dialog that holds a button
		// with exactly this text, and posts the click to the event thread. The thread ends
		// silently when no such dialog appears or when it is interrupted.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows()) {
					JButton b = w instanceof JDialog && w.isShowing() ? find((JDialog) w, button) : null;
					if (b != null) {
						SwingUtilities.invokeLater(b::doClick);
						return;
					}
				}
			}
		});
		t.start();
		return t;
	}

	/**
	 * Searches depth first and returns the first button whose text matches exactly, or null when
	 * none does.
	 */
	private static JButton find(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container) {
				JButton b = find((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
