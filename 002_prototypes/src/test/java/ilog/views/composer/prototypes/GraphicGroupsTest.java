/*
 * Checks that the "PrototypeConvertToGraphicGroup" command turns the selected prototype instance
 * of a grapher document into one selected graphic group in the manager. It also checks that
 * "PrototypeRevertFromGraphicGroup" puts that same instance back into the group bag, selected, and
 * that each step marks the document modified. A second test checks that the conversion is refused
 * with a modal dialog when the selection is the prototype being edited in a prototype buffer.
 * Fixtures come from InstancesTest's static helpers, and every UI step runs through Host so it
 * completes before the next assertion.
 */
package ilog.views.composer.prototypes;

import static ilog.views.composer.prototypes.InstancesTest.instances;
import static ilog.views.composer.prototypes.InstancesTest.onDialog;
import static ilog.views.composer.prototypes.InstancesTest.prototype;
import static ilog.views.composer.prototypes.InstancesTest.select;
import static ilog.views.composer.prototypes.InstancesTest.twoInstances;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.prototypes.IlvGraphicGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototypeInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** Converting selected groups to graphic groups and back. */
class GraphicGroupsTest {

	/**
	 * Walks every object of the manager and keeps the graphic groups, so callers can assert on
	 * both their count and their absence; the list is empty when there are none.
	 */
	private static List<IlvGraphicGroup> graphicGroups(IlvManager manager) {
		List<IlvGraphicGroup> r = new ArrayList<>();
		for (IlvGraphicEnumeration e = manager.getObjects(); e.hasMoreElements();) {
			IlvGraphic g = e.nextElement();
			if (g instanceof IlvGraphicGroup)
				r.add((IlvGraphicGroup) g);
		}
		return r;
	}

	@Test
	void selectedInstanceBecomesAGraphicGroupAndBack() {
		IlvGrapherDocument doc = twoInstances(prototype());
		IlvPrototypeInstance a = instances(doc).get(0), b = instances(doc).get(1);
		IlvGroupBag bag = ((GroupBuffer) doc).getGroupBag();
		IlvManager manager = doc.getManager();
		Host.onEdt(() -> {
			// The flag is cleared on the event thread before the command, so the later isModified
			// assertion proves that the conversion itself marked the document.
			doc.setModified(false);
			return null;
		});
		// The first instance sits at (100, 80) with a 40 by 20 box, so (110, 90) falls inside it
		// and only that instance gets selected.
		InstancesTest.click(InstancesTest.view(), 110, 90);
		Host.send("PrototypeConvertToGraphicGroup");
		// Only b stays in the bag; a has left it on conversion.
		assertEquals(List.of(b), Collections.list(bag.getGroups()));
		List<IlvGraphicGroup> converted = graphicGroups(manager);
		assertEquals(1, converted.size());
		IlvGraphicGroup graphicGroup = converted.get(0);
		// assertSame shows that the graphic group wraps the very instance that left the bag, not
		// another object.
		assertSame(a, graphicGroup.getGroup());
		assertTrue(manager.isSelected(graphicGroup));
		assertTrue(doc.isModified());

		Host.onEdt(() -> {
			doc.setModified(false);
			return null;
		});
		// The revert acts on the current selection, which is the graphic group left selected by
		// the conversion.
		Host.send("PrototypeRevertFromGraphicGroup");
		assertTrue(graphicGroups(manager).isEmpty());
		assertTrue(Collections.list(bag.getGroups()).contains(a));
		assertTrue(bag.isSelected(a));
		assertTrue(doc.isModified());
	}

	@Test
	void refusedInAPrototypeBuffer() {
		Host.newDocument();
		select(prototype());
		Host.send("EditPrototype");
		GroupBuffer buffer = (GroupBuffer) Host.onEdt(() -> Host.application().getActiveDocument(true));
		Host.onEdt(() -> {
			// Selecting the edited prototype itself gives the conversion command a target, so the
			// refusal is what is tested.
			buffer.getGroupBag().selectGroup(buffer.getEditedPrototype(), true);
			return null;
		});
		// The watcher starts before the command because send blocks until the command returns, and
		// the modal error dialog keeps it from returning until the watcher disposes of it.
		AtomicReference<JDialog> error = onDialog(JDialog::dispose);
		Host.send("PrototypeConvertToGraphicGroup");
		assertNotNull(error.get());
		assertTrue(graphicGroups(buffer.getManager()).isEmpty());
		// The bag still holds its groups, so nothing was moved out.
		assertFalse(buffer.getGroupBag().getGroupCount() == 0);
	}
}
