/*
 * Opens the host's preferences dialog and changes the choices on its prototypes tab. It also turns
 * the assistant off and the wizard's expert mode on. It then checks that these take effect, are
 * saved under "prototypesExtensionDefaults" in the settings file, and are applied again by
 * readResources. The finally block puts back the real-time mode and palette mode found at the
 * start, resets the wizard flags and saves again. Modal dialogs are opened through
 * SwingUtilities.invokeLater and found by polling the open windows with waitFor.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvRect;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.composer.prototypes.wizard.PrototypeWizard;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvClockValueSource;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The prototypes preferences, written to "prototypesExtensionDefaults", obeyed and read back. */
class PreferencesTest {

	@Test
	void choicesAreObeyedWrittenAndReadBackAtTheNextStart() throws Exception {
		// The starting states, kept so the finally block can restore them.
		boolean realTime = IlvClockValueSource.getRealTimeMode();
		PrototypePalette palette = Host.extension().getPrototypePalette();
		boolean icons = Host.onEdt(palette::useIcons);
		GroupBuffer buffer = (GroupBuffer) Host.newDocument();
		Host.onEdt(() -> {
			IlvPrototype proto = new IlvPrototype("Prefs");
			proto.addElement(new IlvGraphicElement(new IlvRectangle(new IlvRect(0, 0, 50, 20)), "rect"));
			proto.addBehavior(new IlvValueBehavior("level", Integer.class));
			buffer.editPrototype(proto);
			return null;
		});
		// the panel the extension gave the host, in the host's preferences dialog
		SwingUtilities.invokeLater(() -> Host.application().sendActionEvent("Preferences"));
		// The preferences dialog is modal, so the action is posted and the dialog polled for.
		JDialog preferences = waitFor(() -> dialogWith(JTabbedPane.class));
		Container panel = Host.onEdt(() -> {
			JTabbedPane tabs = find(preferences, JTabbedPane.class, x -> true).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab(I18N.Get("PrototypesExtension_561_Prototypes")));
			return (Container) tabs.getSelectedComponent();
		});
		AbstractButton timers = button(panel, "PrototypesExtension_562_Use_real-time_timers_for_animations");
		AbstractButton realSize = button(panel, "PrototypesExtension_564_Real-size_instances");
		AbstractButton iconsButton = button(panel, "PrototypesExtension_565_Automatically_generated_icons_(32x32)");
		PrototypeWizard wizard = null;
		try {
			Host.onEdt(() -> {
				// Whatever the starting state, these two steps leave the timers box selected.
				if (timers.isSelected())
					timers.doClick();
				timers.doClick();
				realSize.doClick();
				// The null key picks the last button found, the dialog's Close.
				button(preferences, null).doClick();
				return null;
			});
			assertTrue(IlvClockValueSource.getRealTimeMode());
			// Choosing real size turns the palette's icons off.
			assertFalse(is(palette::useIcons));
			// show assistant: "do not show this window any more" in the assistant
			Host.send("PrototypeAssistant");
			JDialog assistant = waitFor(() -> dialogWith(I18N.Get("PrototypeWizard_1780_Do_not_show_this_window_any_more")));
			Host.onEdt(() -> { button(assistant, "PrototypeWizard_1780_Do_not_show_this_window_any_more").doClick(); return null; });
			Host.send("PrototypeAssistant");
			// With the assistant turned off, the second request shows nothing.
			assertFalse(is(assistant::isVisible));
			// expert user: the properties table chosen in the prototype wizard
			wizard = openWizard();
			PrototypeWizard w = wizard;
			press(w, "EditProperties_1209_Define_the_properties_of_your_prototype", false);
			press(w, "WizardPanel_611_Next_>>", true);
			assertEquals("PropertiesChoice", Host.onEdt(() -> w.getCurrentPage().getName()));
			press(w, "EditProperties_1260_Edit_the_properties_using_a_table", false);
			press(w, "WizardPanel_611_Next_>>", true);
			press(w, "WizardPanel_613_Cancel", true);
			// Choosing the table in the wizard marks the user as expert.
			assertTrue(is(w::isExpertUser));
			assertFalse(is(assistant::isVisible), "the assistant is off, so closing the wizard does not show it");

			Host.onEdt(() -> { Host.application().saveSettings(); return null; });
			IlvSettings written = new IlvSettings();
			written.read(new File(System.getProperty("composer.settings")));
			IlvSettingsElement defaults = written.selectElement(new IlvSettingsQuery("prototypesExtensionDefaults"));
			// In order: real-time timers, real-size palette, show assistant, expert user.
			assertEquals(List.of(true, true, false, true), List.of(
				defaults.getChild("realTimeTimers", null, null).getBoolean("on"),
				defaults.getChild("realSizePalette", null, null).getBoolean("on"),
				defaults.getChild("showPrototypesAssistant", null, null).getBoolean("on"),
				defaults.getChild("expertUser", null, null).getBoolean("on")));
			// the next start reads them back
			Host.onEdt(() -> {
				// Sets each choice to the opposite value, so readResources must restore every one
				// of them.
				IlvClockValueSource.setRealTimeMode(false);
				w.setShowAssistant(true);
				w.setExpertUser(false);
				Host.extension().readResources(written);
				return null;
			});
			assertTrue(IlvClockValueSource.getRealTimeMode());
			assertFalse(is(w::getShowAssistant));
			assertTrue(is(w::isExpertUser));
			// and the expert starts on the properties table
			openWizard();
			press(w, "EditProperties_1209_Define_the_properties_of_your_prototype", false);
			press(w, "WizardPanel_611_Next_>>", true);
			assertTrue(is(() -> button(w.getCurrentPage(), "EditProperties_1260_Edit_the_properties_using_a_table").isSelected()));
			press(w, "WizardPanel_613_Cancel", true);
		} finally {
			PrototypeWizard w = wizard;
			Host.onEdt(() -> {
				// Clicks the timers box back only when it differs from the start. Clicking the
				// icons or the real-size button then reselects the palette mode found at the
				// start.
				if (timers.isSelected() != realTime)
					timers.doClick();
				(icons ? iconsButton : realSize).doClick();
				if (w != null) {
					w.setExpertUser(false);
					w.setShowAssistant(true);
				}
				// Writes the restored choices back to the settings.
				Host.application().saveSettings();
				return null;
			});
		}
	}

	private static boolean is(Callable<Boolean> state) {
		return Host.onEdt(state);
	}

	/** Sends "PrototypeWizard" as the menu does and waits for the wizard's modal dialog. */
	private static PrototypeWizard openWizard() {
		SwingUtilities.invokeLater(() -> Host.application().sendActionEvent("PrototypeWizard"));
		// Returns the wizard once a visible dialog's first content component is a PrototypeWizard.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible()
					&& ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof PrototypeWizard)
					return (PrototypeWizard) ((JDialog) w).getContentPane().getComponent(0);
			return null;
		});
	}

	/** Clicks a button of the wizard (or of its current page). */
	private static void press(PrototypeWizard wizard, String key, boolean wizardButton) {
		Host.onEdt(() -> {
			button(wizardButton ? wizard : wizard.getCurrentPage(), key).doClick();
			return null;
		});
	}

	/** A visible dialog holding a component of that type, or a button with that text. */
	private static JDialog dialogWith(Object what) {
		// A Class argument matches instances of that class; any other value matches an
		// AbstractButton whose text equals it.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isVisible() && !find(w, Component.class,
				c -> what instanceof Class ? ((Class<?>) what).isInstance(c)
					: c instanceof AbstractButton && what.equals(((AbstractButton) c).getText())).isEmpty())
				return (JDialog) w;
		return null;
	}

	/** The button labelled by the bundle key; with a null key, the last button (the dialog's Close). */
	private static AbstractButton button(Container root, String key) {
		// Buttons come in depth-first order; with a key, the first whose text equals the bundle
		// text is taken.
		List<AbstractButton> found = find(root, AbstractButton.class,
			b -> key == null || I18N.Get(key).equals(b.getText()));
		assertFalse(found.isEmpty(), "no button " + key);
		return found.get(key == null ? found.size() - 1 : 0);
	}

	/**
	 * Depth-first over showing components only. A match is still searched inside, so nested
	 * matches follow their parent in the list.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type, test));
		}
		return found;
	}

	private static <T> T waitFor(Callable<T> probe) {
		// 200 probes, 50 ms apart, so about 10 seconds before failing.
		for (int i = 0; i < 200; i++) {
			T t = Host.onEdt(probe);
			if (t != null)
				return t;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
