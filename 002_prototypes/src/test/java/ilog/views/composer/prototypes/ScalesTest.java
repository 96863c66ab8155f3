/*
 * Drives the scale commands in a buffer that edits a prototype: each test opens that buffer, sends
 * a command, drags on the view with the helpers from InstancesTest, then inspects the edited
 * prototype's elements. One test checks that a drag adds exactly one rectangular scale spanning
 * the dragged height, marks the buffer modified and is taken back by undo, and that the circular
 * command then adds one circular scale. The other checks that a drag of zero size raises a message
 * dialog and leaves the element count unchanged.
 */
package ilog.views.composer.prototypes;

import static ilog.views.composer.prototypes.InstancesTest.drag;
import static ilog.views.composer.prototypes.InstancesTest.find;
import static ilog.views.composer.prototypes.InstancesTest.onDialog;
import static ilog.views.composer.prototypes.InstancesTest.prototype;
import static ilog.views.composer.prototypes.InstancesTest.select;
import static ilog.views.composer.prototypes.InstancesTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvCircularScale;
import ilog.views.graphic.IlvRectangularScale;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Scales drawn in a prototype buffer. */
class ScalesTest {

	/** A buffer editing a new prototype, active. */
	private static GroupBuffer prototypeBuffer() {
		// Each call starts from a new document, so the prototype selected and edited here is a
		// fresh one; the cast relies on EditPrototype having made a GroupBuffer the active
		// document.
		Host.newDocument();
		select(prototype());
		Host.send("EditPrototype");
		return (GroupBuffer) Host.onEdt(() -> Host.application().getActiveDocument(true));
	}

	/**
	 * Keeps only graphic elements whose graphic is an instance of type, so other elements and
	 * scales of the other kind are skipped; an empty result means no scale of that kind exists.
	 */
	private static List<IlvGraphic> scales(IlvPrototype p, Class<?> type) {
		List<IlvGraphic> r = new ArrayList<>();
		for (IlvGroupElement e : Collections.list(p.getElements()))
			if (e instanceof IlvGraphicElement && type.isInstance(((IlvGraphicElement) e).getGraphic()))
				r.add(((IlvGraphicElement) e).getGraphic());
		return r;
	}

	@Test
	void draggedRectangleAddsAnUndoableScaleOfEachKind() {
		GroupBuffer buffer = prototypeBuffer();
		IlvPrototype edited = buffer.getEditedPrototype();
		IlvManagerView v = view();
		Host.send("MakeRectangularScale");
		// Drags from (60,40) to (110,240), a rectangle 50 wide and 200 high; the height assertion
		// below checks that the new scale covers y from 40 to 240.
		drag(v, 60, 40, 110, 240, 0);
		List<IlvGraphic> made = scales(edited, IlvRectangularScale.class);
		assertEquals(1, made.size());
		IlvGraphic scale = made.get(0);
		assertTrue(buffer.getManager().isManaged(scale));
		// The box is taken through the view's transformer so it is in the same coordinates as the
		// drag points.
		IlvRect box = scale.boundingBox(v.getTransformer());
		assertTrue(box.y <= 40 && box.y + box.height >= 240, "the scale spans the dragged height");
		assertTrue(buffer.isModified());

		// Undo runs through Host.onEdt; afterwards the same graphic object must no longer be
		// managed and the prototype must hold no rectangular scale.
		Host.onEdt(() -> {
			buffer.getUndoManager().undo();
			return null;
		});
		assertFalse(buffer.getManager().isManaged(scale));
		assertTrue(scales(edited, IlvRectangularScale.class).isEmpty());

		// The circular command is sent after the undo, so the count of one shows this drag alone
		// added it.
		Host.send("MakeCircularScale");
		drag(v, 200, 60, 300, 160, 0);
		assertEquals(1, scales(edited, IlvCircularScale.class).size());
	}

	@Test
	void zeroSizeRectangleShowsTheMessageAndAddsNothing() {
		GroupBuffer buffer = prototypeBuffer();
		int before = Collections.list(buffer.getEditedPrototype().getElements()).size();
		Host.send("MakeCircularScale");
		AtomicReference<String> shown = new AtomicReference<>();
		// The handler records the message of the dialog's first option pane and disposes the
		// dialog; dialog stays null if no dialog appeared.
		AtomicReference<JDialog> dialog = onDialog(d -> {
			shown.set(String.valueOf(find(d.getContentPane(), JOptionPane.class).get(0).getMessage()));
			d.dispose();
		});
		// Start and end are the same point, so the dragged rectangle has zero width and height.
		drag(view(), 150, 150, 150, 150, 0);
		assertNotNull(dialog.get());
		assertEquals(Composer.CONTEXT.getString("inter.message"), shown.get());
		// The element count taken before the command must be unchanged, showing nothing was added
		// after the message.
		assertEquals(before, Collections.list(buffer.getEditedPrototype().getElements()).size());
	}
}
