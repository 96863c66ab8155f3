/*
 * Drives the prototype wizard from its AddInteraction page to Finish, as a user would. It checks
 * the behaviors and parameters written into the edited prototype, or how the expression field
 * reacts to edits. Each test builds a buffer with effectBuffer, opens the wizard, steps through it
 * with next and the WizardTest page helpers, then finishes or cancels and asserts the wizard is
 * hidden. Widget work goes through Host.onEdt. Actions that open a modal box are posted with
 * SwingUtilities.invokeLater, so the test thread stays free to poll for the box and answer it.
 */
package ilog.views.composer.prototypes;

import static ilog.views.composer.prototypes.WizardTest.*;
import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.composer.prototypes.choosers.ExpressionChooser;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.wizard.PrototypeWizard;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;

import java.awt.Color;
import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The interactions of the wizard, from "AddInteraction" to Finish. */
@Timeout(60)
class InteractionsTest {

	@Test
	void customEventSetsANewPropertyOnTheEventAndFiresItWhenBound() {
		GroupBuffer buffer = effectBuffer("Button");
		PrototypeWizard wizard = open("AddInteraction");
		assertEquals("AddInteraction", page().getName());
		click("AddInteraction_895_Custom");
		next();
		// Next stays disabled until this page has its element, event and filter.
		assertFalse(nextEnabled());
		Host.onEdt(() -> {
			// Picks the element rect and the MOUSE_PRESSED event, whose AWT id is 501, the value
			// the eventID check below expects.
			selectInTree(0, "rect");
			((JComboBox<?>) combo(0)).setSelectedItem("MOUSE_PRESSED");
			return null;
		});
		type(0, "button1Down");
		next();
		// Choosing the "New property" entry opens a modal box, so answerNewProperty posts the
		// selection and answers the box with the name "pressed" and the type Integer.
		answerNewProperty(() -> list(0).setSelectedValue(I18N.Get("PropertyChooser_782_New_property___"), false), "pressed", "Integer");
		click("AddEvent_813_Increment");
		next();
		checkBox(0);
		finish(wizard);
		// The new value behavior "pressed" comes after the properties the buffer already had,
		// followed by its event and output behaviors.
		assertEquals(List.of("IlvValueBehavior speed", "IlvValueBehavior on", "IlvValueBehavior tint", "IlvValueBehavior mode",
			"IlvValueBehavior pressed", "IlvEventBehavior pressed", "IlvOutputBehavior pressed"), behaviors(buffer.getEditedPrototype()));
		// The Increment choice gives the data expression "pressed + 1" on the new property.
		assertEquals(List.of("pressed", "rect", "501", "button1Down", "pressed + 1"),
			parameters(behavior(buffer, "IlvEventBehavior"), "name", "elementName", "eventID", "filterExpression", "dataExpression"));
	}

	@Test
	void typingAfterAnElementPathCompletesTheChildAndKeepsThePath() {
		GroupBuffer buffer = effectBuffer("Panel");
		Host.onEdt(() -> {
			IlvGroup panel = new IlvGroup("panel");
			IlvRectangle knob = new IlvRectangle(new IlvRect(0, 50, 10, 10));
			knob.setName("knob");
			panel.addElement(new IlvGraphicElement(knob));
			buffer.getEditedPrototype().addElement(panel);
			return null;
		});
		PrototypeWizard wizard = open("AddInteraction");
		next();
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		next();
		Host.onEdt(() -> { list(0).setSelectedValue("speed", false); return null; });
		String text = Host.onEdt(() -> {
			JTextComponent field = find(page(), JTextComponent.class, JTextComponent::isEditable).get(0);
			// "panel." is 6 characters long, so inserting "k" at offset 6 completes to the child
			// "knob" of group "panel" and keeps the prefix, giving "panel.knob.".
			field.setText("panel.");
			field.getDocument().insertString(6, "k", null);
			return field.getText();
		});
		assertEquals("panel.knob.", text);
		pressWizardButton("WizardPanel_613_Cancel");
		assertFalse(wizard.isShowing());
	}

	@Test
	void rotateInteractionMakesADraggableRotationAndFiresItsProperty() throws Exception {
		GroupBuffer buffer = effectBuffer("Knob");
		PrototypeWizard wizard = open("AddInteraction");
		click("AddInteraction_894_Rotate");
		next();
		assertFalse(nextEnabled());
		Host.onEdt(() -> { list(0).setSelectedValue("speed", false); return null; });
		next();
		Host.onEdt(() -> { selectInTree(0, "needle"); return null; });
		next();
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		click("CenterChooser_644_Center");
		next();
		type(0, "0");
		type(1, "360");
		type(2, "0");
		type(3, "100");
		next();
		next();
		finish(wizard);
		// The center chooser turned the picked element into rect.centerX and rect.centerY. The
		// four typed numbers fill angleMin, angleRange, valueMin and valueRange, in that order.
		assertEquals(List.of("speed", "needle", "rect.centerX", "rect.centerY", "0", "360", "0", "100", "true"),
			parameters(behavior(buffer, "IlvRotationBehavior"), "name", "elementName", "centerX", "centerY",
				"angleMin", "angleRange", "valueMin", "valueRange", "dragAllowed"));
		assertEquals("speed", parameters(behavior(buffer, "IlvOutputBehavior"), "name").get(0));
		// in run mode, a drag of the needle's edge, turned 28.07 degrees around the center (50, 20), sets speed to 7.80
		Host.send("ActivateProto");
		IlvManagerView v = InstancesTest.view();
		// These points are in manager coordinates; the view's transformer maps them to the view
		// pixels the drag is sent in.
		IlvPoint from = new IlvPoint(125, 20), to = new IlvPoint(125, 100);
		v.getTransformer().apply(from);
		v.getTransformer().apply(to);
		InstancesTest.drag(v, (int) from.x, (int) from.y, (int) to.x, (int) to.y, 0);
		// The value follows the angle over its range: 28.07 / 360 × 100 + 0 ≈ 7.80, checked to
		// within 0.01.
		assertEquals(7.80, (Double) buffer.getEditedPrototype().get("speed"), 0.01);
	}

	@Test
	void redoAfterANewEditInTheExpressionChooserKeepsTheNewEdit() {
		effectBuffer("Redo");
		PrototypeWizard wizard = open("AddInteraction");
		next();
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		next();
		Host.onEdt(() -> { list(0).setSelectedValue("speed", false); return null; });
		type(0, "speed + 1");
		// The button opens the expression chooser as a modal dialog, which would block a direct
		// click, so the click is posted and the dialog polled for.
		SwingUtilities.invokeLater(() -> find(page(), JButton.class, b -> I18N.Get("ExpressionField_p_314____").equals(b.getText())).get(0).doClick());
		JDialog dialog = null;
		// Up to 200 tries, 20 ms apart, so about 4 seconds.
		for (int i = 0; i < 200 && dialog == null; i++) {
			dialog = Host.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !find(w, ExpressionChooser.class, x -> true).isEmpty())
						return (JDialog) w;
				return null;
			});
			sleep(20);
		}
		JDialog chooserDialog = dialog;
		assertNotNull(chooserDialog, "the expression chooser did not open");
		String text = Host.onEdt(() -> {
			ExpressionChooser chooser = find(chooserDialog, ExpressionChooser.class, x -> true).get(0);
			JTextComponent field = find(chooser, JTextComponent.class, JTextComponent::isEditable).get(0);
			// Only the undo and redo buttons carry icons; index 0 is undo and index 1 is redo.
			List<JButton> undoRedo = find(chooser, JButton.class, b -> b.getIcon() != null);
			field.setText("speed");
			// "+" gives "speed+", undo goes back to "speed", and "*" makes "speed*". That new edit
			// drops the redo history, so redo leaves "speed*".
			find(chooser, JButton.class, b -> "+".equals(b.getText())).get(0).doClick();
			undoRedo.get(0).doClick();
			find(chooser, JButton.class, b -> "*".equals(b.getText())).get(0).doClick();
			undoRedo.get(1).doClick();
			String result = field.getText();
			chooserDialog.dispose();
			return result;
		});
		assertEquals("speed*", text);
		pressWizardButton("WizardPanel_613_Cancel");
		assertFalse(wizard.isShowing());
	}

	@Test
	void aBadExpressionShowsItsMessageInTheFieldAndIsNotThrown() {
		effectBuffer("Faulty");
		PrototypeWizard wizard = open("AddInteraction");
		next();
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		next();
		Host.onEdt(() -> { list(0).setSelectedValue("speed", false); return null; });
		type(0, "speed + * 2");
		JTextComponent field = Host.onEdt(() -> find(page(), JTextComponent.class, JTextComponent::isEditable).get(0));
		// A parse error turns the field red and puts the message, which quotes the bad "*", in its
		// tooltip.
		assertEquals(Color.red, Host.onEdt(() -> field.getForeground()));
		assertTrue(String.valueOf(Host.onEdt(() -> field.getToolTipText())).contains("*"));
		type(0, "speed * 2");
		assertNotEquals(Color.red, Host.onEdt(() -> field.getForeground()));
		// The wizard stays on the AddEvent2 page once the error is corrected.
		assertEquals("AddEvent2", Host.onEdt(() -> page().getClass().getSimpleName()));
		pressWizardButton("WizardPanel_613_Cancel");
		assertFalse(wizard.isShowing());
	}

	@Test
	void aGuardedDivisionByZeroIsNotAnError() {
		effectBuffer("Guarded");
		PrototypeWizard wizard = open("AddInteraction");
		next();
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		next();
		Host.onEdt(() -> { list(0).setSelectedValue("speed", false); return null; });
		// The division by zero sits in the branch that speed >= 0 never takes, so it is not
		// flagged.
		type(0, "speed >= 0 ? 1 : 1 / 0");
		JTextComponent field = Host.onEdt(() -> find(page(), JTextComponent.class, JTextComponent::isEditable).get(0));
		assertNotEquals(Color.red, Host.onEdt(() -> field.getForeground()));
		pressWizardButton("WizardPanel_613_Cancel");
		assertFalse(wizard.isShowing());
	}

	@Test
	void anExpressionTypedAndRejectedByAListenerGivesBackThePreviousOne() {
		effectBuffer("Rejected");
		PrototypeWizard wizard = open("AddInteraction");
		next();
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		next();
		Host.onEdt(() -> { list(0).setSelectedValue("speed", false); return null; });
		type(0, "speed + 1");
		ExpressionField expressionField = Host.onEdt(() -> find(page(), ExpressionField.class, x -> true).get(0));
		JTextComponent field = Host.onEdt(() -> find(page(), JTextComponent.class, JTextComponent::isEditable).get(0));
		Host.onEdt(() -> {
			// This listener throws for any new expression containing "*", so it refuses the
			// change.
			expressionField.addExpressionListener(e -> {
				if (e.getNewExpression().contains("*"))
					throw new IllegalStateException("rejected");
			});
			field.setCaretPosition(field.getText().length());
			field.replaceSelection(" * 2");
			return null;
		});
		// An empty round trip through Host.onEdt, so work queued by the edit has run before the
		// checks.
		Host.onEdt(() -> null);
		// Both the expression and the field's text go back to "speed + 1".
		assertEquals("speed + 1", Host.onEdt(expressionField::getExpression));
		assertEquals("speed + 1", Host.onEdt(() -> field.getText()));
		pressWizardButton("WizardPanel_613_Cancel");
		assertFalse(wizard.isShowing());
	}

	/** Runs the action, which opens the new property box, and answers it with that name and type. */
	private static void answerNewProperty(Runnable action, String name, String type) {
		// Set on the event thread once the action returns, which is after the modal box has
		// closed.
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		SwingUtilities.invokeLater(() -> { action.run(); done.set(true); });
		// Polls up to 200 times and sleeps 50 ms only when no box was answered.
		for (int i = 0; i < 200 && !done.get(); i++) {
			boolean answered = Host.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible()) {
						// The new property box is recognized by its plain-message option pane.
						List<JOptionPane> panes = find(w, JOptionPane.class, x -> x.getMessageType() == JOptionPane.PLAIN_MESSAGE);
						if (!panes.isEmpty()) {
							find(w, JTextField.class, x -> true).get(0).setText(name);
							find(w, JComboBox.class, x -> true).get(0).setSelectedItem(type);
							// Setting the pane's value to OK_OPTION closes the box as its OK
							// button would.
							panes.get(0).setValue(JOptionPane.OK_OPTION);
							return true;
						}
					}
				return false;
			});
			if (!answered)
				sleep(50);
		}
		assertTrue(done.get(), "the new property box did not close");
	}
}
