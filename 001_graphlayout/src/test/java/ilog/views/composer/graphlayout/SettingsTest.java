/*
 * Checks the graph layout extension's settings. Each control on its resources panels must change
 * the matching extension property and the stored settings element, and a newly built application
 * must read those values back. Force layout, trace mode and fit-to-view must change what a layout
 * run does. Controls are found by action command, and values are compared as maps built by state
 * and by written. Every test records the previous values and puts them back in a finally block.
 * Dialogs that the extension opens in reply are closed by a polling daemon thread started before
 * the click that shows them.
 */
package ilog.views.composer.graphlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGrapher;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.graphic.IlvRectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The settings panels. */
class SettingsTest {

	@Test
	void eachControlWritesItsSettingAndTheNextStartReadsItBack() {
		GraphLayoutExtension x = Host.extension();
		// Found once, before any change, and reused by restore in the finally.
		Map<String, Component> controls = controls();
		// Snapshot used both to compute the toggled check box values and to restore the settings
		// afterwards.
		Map<String, Object> old = state(x);
		try {
			Host.onEdt(() -> {
				// The closer is started first so that it is already polling when a click shows the
				// note.
				closeNextDialog(); // the note shown when individual layouts are allowed
				select(controls.get("traceMode"), 2); // detailed
				select(controls.get("inappropriateLinksMode"), 2); // no check
				select(controls.get("inappropriateLinkConnectorsMode"), 1); // ask
				select(controls.get("saveMode"), 2); // recursive layout
				((JComboBox) controls.get("selectedSubgraphColor")).setSelectedItem(Color.red);
				for (String check : new String[] { "progressBarEnabled", "fitToViewAllowed", "forceLayout",
						"sloppyAutoLayout", "showStackTraceAllowed", "individualSublayoutLayoutAllowed",
						"saveDefaultsToFile" })
					((AbstractButton) controls.get(check)).doClick();
				return null;
			});
			Map<String, Object> expected = new HashMap<>();
			// traceMode expects 3 although index 2 was chosen, because that combo's index maps
			// through TRACE_MODE_VALUES (restore maps back with indexOf). The other combos store
			// their index itself as the value.
			expected.put("traceMode", 3);
			// State keys differ from action commands: for example, the inappropriateLinksMode
			// control writes inappropriateLinks.
			expected.put("inappropriateLinks", 2);
			expected.put("inappropriateLinkConnectors", 1);
			expected.put("saveMode", 2);
			expected.put("selectedSubgraphColor", Color.red);
			// Each check box was clicked once, so its expected value is the negation of the old
			// one.
			expected.put("progressBar", !(Boolean) old.get("progressBar"));
			expected.put("fitToView", !(Boolean) old.get("fitToView"));
			expected.put("forceLayout", !(Boolean) old.get("forceLayout"));
			expected.put("sloppyAutoLayout", !(Boolean) old.get("sloppyAutoLayout"));
			expected.put("showStackTrace", !(Boolean) old.get("showStackTrace"));
			expected.put("individualSublayoutLayout", !(Boolean) old.get("individualSublayoutLayout"));
			expected.put("saveDefaultsToFile", !(Boolean) old.get("saveDefaultsToFile"));
			assertEquals(expected, state(x));
			// The settings element must hold the same values as the extension itself.
			assertEquals(expected, written(Host.application()));

			// the host writes the settings file; a new start reads it
			Host.onEdt(() -> {
				Host.application().saveSettings();
				return null;
			});
			Map<String, Object> next = Host.onEdt(() -> {
				// A second application with a new extension, installed from the same XML, stands
				// for the next start. Its main window is disposed at once, and only the
				// extension's state is kept.
				Composer.Application application = new Composer.Application();
				GraphLayoutExtension extension = new GraphLayoutExtension();
				application.install(extension, "/ilog/views/composer/graphlayout/graphlayout.xml");
				application.getMainWindow().dispose();
				return state(extension);
			});
			assertEquals(expected, next);
		} finally {
			Host.onEdt(() -> {
				// Restoring through the controls also rewrites the settings element, and the save
				// that follows keeps the test's values out of the settings file.
				restore(controls, old);
				Host.application().saveSettings();
				return null;
			});
		}
	}

	@Test
	void forceLayoutRunsALayoutThatIsNotNeeded() {
		GraphLayoutExtension x = Host.extension();
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher grapher = Host.grapher(doc);
		Host.onEdt(() -> {
			grapher.addNode(new IlvRectangle(new IlvRect(0, 0, 20, 20)), false);
			grapher.addNode(new IlvRectangle(new IlvRect(90, 70, 20, 20)), false);
			return null;
		});
		// Force and trace modes are shared settings, so they are kept here and put back in the
		// finally.
		boolean force = x.isForceLayout();
		int trace = x.getTraceMode();
		try {
			Host.onEdt(() -> {
				// FINAL_TRACE makes each run print its outcome to the console, which the
				// assertions search.
				x.setTraceMode(GraphLayoutExtension.FINAL_TRACE);
				x.setForceLayout(false);
				return null;
			});
			Host.send("GraphLayout.Select.Grid");
			// The first run lays out the two nodes. The second finds nothing changed and reports
			// "(layout not needed)".
			perform();
			// Only console text written after this length is searched, so earlier runs cannot
			// satisfy the check.
			int from = console().length();
			perform();
			assertTrue(console().substring(from).contains("(layout not needed)"), console().substring(from));
			Host.onEdt(() -> {
				x.setForceLayout(true);
				return null;
			});
			from = console().length();
			perform();
			assertTrue(console().substring(from).contains("(layout done)"), console().substring(from));
		} finally {
			Host.onEdt(() -> {
				x.setForceLayout(force);
				x.setTraceMode(trace);
				return null;
			});
		}
	}

	@Test
	void noTraceLeavesTheConsoleAndNoFitLeavesTheView() {
		GraphLayoutExtension x = Host.extension();
		IlvGrapherDocument doc = Host.newDocument();
		IlvGrapher grapher = Host.grapher(doc);
		Host.onEdt(() -> {
			grapher.addNode(new IlvRectangle(new IlvRect(0, 0, 20, 20)), false);
			// Nodes far apart make fitting to view certain to change the view transformer once it
			// is allowed.
			grapher.addNode(new IlvRectangle(new IlvRect(900, 700, 20, 20)), false);
			return null;
		});
		int trace = x.getTraceMode();
		boolean fit = x.isFitToViewAllowed();
		boolean force = x.isForceLayout();
		try {
			Host.onEdt(() -> {
				x.setTraceMode(GraphLayoutExtension.NO_TRACE);
				x.setFitToViewAllowed(false);
				return null;
			});
			// Taken before any layout, so both later comparisons start from the same view state.
			IlvTransformer before = transformer(doc);
			Host.send("GraphLayout.Select.Grid");
			int from = console().length();
			perform();
			// With NO_TRACE the run must add no console text at all.
			assertEquals("", console().substring(from));
			assertEquals(before, transformer(doc));
			Host.onEdt(() -> {
				x.setTraceMode(GraphLayoutExtension.FINAL_TRACE);
				x.setFitToViewAllowed(true);
				// Force layout keeps the second run from being skipped as not needed. from is not
				// reset, which is fine because the first run wrote nothing.
				x.setForceLayout(true);
				return null;
			});
			perform();
			assertTrue(console().substring(from).contains("(layout done)"), console().substring(from));
			assertNotEquals(before, transformer(doc));
		} finally {
			Host.onEdt(() -> {
				x.setTraceMode(trace);
				x.setFitToViewAllowed(fit);
				x.setForceLayout(force);
				return null;
			});
		}
	}

	// ---------------------------------------------------------------------------------------

	private static Map<String, Object> state(GraphLayoutExtension x) {
		// Keys match those in written and in the test's expected map, so the maps compare equal
		// entry by entry.
		Map<String, Object> m = new HashMap<>();
		m.put("traceMode", x.getTraceMode());
		m.put("inappropriateLinks", x.getInappropriateLinksMode());
		m.put("inappropriateLinkConnectors", x.getInappropriateLinkConnectorsMode());
		m.put("saveMode", x.getSaveMode());
		m.put("selectedSubgraphColor", x.getSelectedSubgraphColor());
		m.put("progressBar", x.isProgressBarEnabled());
		m.put("fitToView", x.isFitToViewAllowed());
		m.put("forceLayout", x.isForceLayout());
		m.put("sloppyAutoLayout", x.isSloppyAutoLayout());
		m.put("showStackTrace", x.isShowStackTraceAllowed());
		m.put("individualSublayoutLayout", x.isIndividualSublayoutLayoutAllowed());
		m.put("saveDefaultsToFile", x.isSaveDefaultsToFile());
		return m;
	}

	/** The values in the "graphLayoutExtensionDefaults" settings element. */
	private static Map<String, Object> written(Composer.Application application) {
		// Reads the defaults element the extension writes. Integers come from each child's "value"
		// attribute with -1 as the fallback, booleans also from "value", and the colour from
		// "color".
		IlvSettingsElement e = application.getSettingsManager()
				.selectElement(new IlvSettingsQuery("graphLayoutExtensionDefaults"));
		Map<String, Object> m = new HashMap<>();
		for (String key : new String[] { "traceMode", "inappropriateLinks", "inappropriateLinkConnectors",
				"saveMode" })
			m.put(key, e.getChild(key, null, null).getInt("value", -1));
		for (String key : new String[] { "progressBar", "fitToView", "forceLayout", "sloppyAutoLayout",
				"showStackTrace", "individualSublayoutLayout", "saveDefaultsToFile" })
			m.put(key, e.getChild(key, null, null).getBoolean("value"));
		m.put("selectedSubgraphColor", e.getChild("selectedSubgraphColor", null, null).getColor("color", null));
		return m;
	}

	/** The controls of the two settings panels, by action command. */
	private static Map<String, Component> controls() {
		return Host.onEdt(() -> {
			Map<String, Component> m = new HashMap<>();
			// Controls of both panels go into one map, so the same action command on two panels
			// would keep only the last control found.
			for (Container panel : Host.extension().getResourcesPanels(Host.application()))
				collect(panel, m);
			return m;
		});
	}

	/**
	 * Depth-first walk. Buttons and combo boxes are recorded by action command and are not
	 * searched further; any other container is descended into.
	 */
	private static void collect(Container c, Map<String, Component> m) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton)
				m.put(((AbstractButton) child).getActionCommand(), child);
			else if (child instanceof JComboBox)
				m.put(((JComboBox) child).getActionCommand(), child);
			else if (child instanceof Container)
				collect((Container) child, m);
		}
	}

	private static void select(Component combo, int index) {
		((JComboBox) combo).setSelectedIndex(index);
	}

	private static void restore(Map<String, Component> controls, Map<String, Object> old) {
		// traceMode is stored as a value, not an index, so indexOf maps it back: a stored 3
		// becomes index 2, the inverse of what the first test shows.
		select(controls.get("traceMode"), indexOf((Integer) old.get("traceMode"), GraphLayoutExtension.TRACE_MODE_VALUES));
		select(controls.get("inappropriateLinksMode"), (Integer) old.get("inappropriateLinks"));
		select(controls.get("inappropriateLinkConnectorsMode"), (Integer) old.get("inappropriateLinkConnectors"));
		select(controls.get("saveMode"), (Integer) old.get("saveMode"));
		((JComboBox) controls.get("selectedSubgraphColor")).setSelectedItem(old.get("selectedSubgraphColor"));
		String[][] checks = { { "progressBarEnabled", "progressBar" }, { "fitToViewAllowed", "fitToView" },
				{ "forceLayout", "forceLayout" }, { "sloppyAutoLayout", "sloppyAutoLayout" },
				{ "showStackTraceAllowed", "showStackTrace" },
				{ "individualSublayoutLayoutAllowed", "individualSublayoutLayout" },
				{ "saveDefaultsToFile", "saveDefaultsToFile" } };
		for (String[] c : checks) {
			AbstractButton b = (AbstractButton) controls.get(c[0]);
			// doClick toggles, so a box is clicked only when it differs from the old value. A
			// closer is started before each click in case that click shows the note.
			if (b.isSelected() != (Boolean) old.get(c[1])) {
				closeNextDialog();
				b.doClick();
			}
		}
	}

	private static int indexOf(int value, int[] values) {
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return i;
		// -1 when the value is not among values.
		return -1;
	}

	/** Disposes the note that shows when individual layouts of subgraphs get allowed. */
	private static void closeNextDialog() {
		// Matching on this exact message text leaves any other dialog open.
		String note = Host.extension().getMessage("glplugin.indvsublayout.message");
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupted closer stops at once.
					return;
				}
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && note.equals(message(w))) {
						w.dispose();
						return;
					}
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	/**
	 * Depth-first: returns the message of the first JOptionPane found under c, or null if there is
	 * none.
	 */
	private static Object message(Component c) {
		if (c instanceof JOptionPane)
			return ((JOptionPane) c).getMessage();
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Object m = message(child);
				if (m != null)
					return m;
			}
		return null;
	}

	private static IlvTransformer transformer(IlvGrapherDocument doc) {
		// Copies the view's current transformer, so the snapshot keeps this moment's values even
		// if the view's own object changes later.
		return Host.onEdt(() -> new IlvTransformer(
				((IlvJDocumentManagerView) Host.application().getActiveView(true)).getView().getTransformer()));
	}

	/** The layout is deferred on the event queue (it re-queues itself twice): wait for it. */
	private static void perform() {
		Host.send("GraphLayout.PerformLayout");
		// Four empty Host.onEdt rounds give the deferred layout and its two re-queues their turns
		// before results are read.
		for (int i = 0; i < 4; i++)
			Host.onEdt(() -> null);
	}

	private static String console() {
		// Returns the whole console text. Callers keep its earlier length and look only at what
		// came after.
		return Host.onEdt(() -> Host.application().getMessageConsole().getText());
	}
}
