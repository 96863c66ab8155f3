/*
 * Drives the prototypes extension through its commands as a user does. It creates prototypes with
 * the wizard, saves them into library files, shows and picks them in the palette, and edits,
 * deletes and closes libraries. Commands go through run, which answers each modal dialog they open
 * with the given Answer objects, in order, and returns the messages shown. Library files live in a
 * JUnit temporary directory; prototypesIn reads their text back, and tabs, currentTab and shown
 * read the palette state. One test starts the program again in a second JVM, whose Restart class
 * prints the libraries loaded from the saved settings.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New prototype, saving into library files, the palette, editing and deleting. */
class PrototypeLibraryTest {
	/**
	 * JUnit gives each test a fresh directory and removes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void newPrototypeOpensABufferWhosePrototypeTakesTheNameTypedInTheWizard() {
		GroupBuffer buffer = newPrototype("Gauge");
		assertSame(buffer, Host.onEdt(() -> Host.application().getActiveDocument(true)));
		assertEquals("Gauge", buffer.getEditedPrototype().getName());
		// A new prototype has no original in a library until it is saved.
		assertNull(buffer.getOriginalPrototype());
	}

	@Test
	void savingPutsTwoPrototypesIntoANewLibraryAndAThirdIntoAnotherOne() throws Exception {
		File a = file("valves"), b = file("pumps");
		newPrototype("Valve");
		// Saving an unsaved prototype asks for a library; newLibrary picks New Library and then
		// names the file a.
		run("SaveDocument", newLibrary(a));
		newPrototype("Pipe");
		// The second prototype goes into the library already open under a's name.
		run("SaveDocument", library(name(a)));
		GroupBuffer pump = newPrototype("Pump");
		run("SaveAsDocument", newLibrary(b));
		assertEquals(List.of("Valve[<Empty prototype>]", "Pipe[<Empty prototype>]"), prototypesIn(a));
		assertEquals(List.of("Pump[<Empty prototype>]"), prototypesIn(b));
		// Saving as into b opens a second tab and makes it current, and that tab shows only Pump.
		assertTrue(tabs().containsAll(List.of(name(a), name(b))), tabs().toString());
		assertEquals(name(b), currentTab());
		assertEquals(List.of("Pump"), shown());
		assertEquals(name(b), pump.getOriginalPrototype().getLibrary().getName());
	}

	@Test
	void closingTheConfirmationOfSavingIntoALibraryFromAnotherFileWritesNothing() throws Exception {
		File a = library("valves", "Gate");
		open(a);
		// b has the same file name as a but sits in another directory, so its library name equals
		// a's.
		File b = dir.resolve("other").resolve(a.getName()).toFile();
		b.getParentFile().mkdirs();
		newPrototype("Pipe");
		// Closing the confirmation box instead of answering it ends the save, and nothing is
		// written to either file.
		run("SaveAsDocument", newLibrary(b), closed());
		assertNull(palette().getLibrary(name(a)).getPrototype("Pipe"));
		assertEquals(List.of("Gate[Gate]"), prototypesIn(a));
	}

	@Test
	void savingWithAnEmptyNameWritesNothing() {
		// A null name keeps the wizard's default, which the assertion below expects to be
		// "unnamed".
		GroupBuffer buffer = newPrototype(null);
		List<String> before = tabs();
		// Typing an empty name in the save box leaves the buffer without a path and the tabs
		// unchanged.
		run("SaveDocument", typed(""));
		assertEquals("unnamed", buffer.getEditedPrototype().getName());
		assertNull(buffer.getPathName());
		assertEquals(before, tabs());
	}

	@Test
	void paletteShowsIconsOrRealSizeAndAClickMakesThePrototypeCurrent() {
		File f = library("dials", "Dial", "Knob");
		open(f);
		Host.send("PrototypeIcon");
		assertEquals(name(f), currentTab());
		assertEquals(List.of("Dial", "Knob"), shown());
		// One click selects the prototype and enables Edit.
		press(icon("Knob"), 1);
		assertEquals("Knob", palette().getSelectedPrototype().getName());
		assertTrue(Host.application().getAction("EditPrototype").isEnabled());

		Host.send("PrototypeRealSize");
		assertFalse(palette().useIcons());
		assertEquals(List.of("Dial", "Knob"), shown());
		clickRealSize("Dial");
		assertEquals("Dial", palette().getSelectedPrototype().getName());
		// setting writes the extension's resources first, so the value read follows the palette's
		// current mode.
		assertEquals("true", setting("realSizePalette", "on"));
		Host.send("PrototypeIcon");
		assertEquals("false", setting("realSizePalette", "on"));
	}

	@Test
	void closingALibraryIsRefusedWhileEditedThenRemovesItsTabAndSettingsEntry() throws Exception {
		File f = library("tanks", "Tank");
		open(f);
		Host.onEdt(() -> {
			// Writing the resources puts the open library's URL among the defaultLibs entries.
			extension().writeResources(Host.application().getSettingsManager());
			return null;
		});
		String url = f.getCanonicalFile().toURI().toURL().toString();
		assertTrue(libraryEntries().contains(url), libraryEntries().toString());
		assertEquals(name(f), setting("currentLibrary", "libname"));

		press(icon("Tank"), 1);
		run("EditPrototype");
		GroupBuffer buffer = activeBuffer();
		// While a buffer edits one of its prototypes, closing the library shows a refusal,
		// answered with OK, and the tab stays.
		String refusal = run("ClosePrototypeLibrary", ok()).get(0);
		assertTrue(refusal.contains(I18N.Get("PrototypesExtension_585_is_currently_being_edited_")), refusal);
		assertTrue(tabs().contains(name(f)));

		Host.onEdt(() -> Host.application().closeDocument(buffer));
		run("ClosePrototypeLibrary");
		assertFalse(tabs().contains(name(f)));
		assertFalse(libraryEntries().contains(url));
	}

	@Test
	void theLibrariesOpenAtExitComeBackAtTheNextStart() throws Exception {
		File a = library("lamps", "Lamp", "Bulb"), b = library("fans", "Fan");
		open(a);
		open(b);
		// The second JVM reads this file through -Dcomposer.settings.
		File settings = dir.resolve("settings.xml").toFile();
		Host.onEdt(() -> {
			IlvSettings s = Host.application().getSettingsManager();
			extension().writeResources(s);
			s.write(settings);
			return null;
		});
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dcomposer.settings=" + settings,
				Restart.class.getName()).redirectErrorStream(true).start();
		// The child is killed after 60 seconds. Its output is read before the assertion, so a
		// failure message shows it.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(ended, out);
		// The child prints one TAB line per library with its prototypes in order, then the current
		// library. That is b, which was opened last.
		assertTrue(out.contains("TAB " + name(a) + " [Lamp, Bulb]"), out);
		assertTrue(out.contains("TAB " + name(b) + " [Fan]"), out);
		assertTrue(out.contains("CURRENT " + name(b)), out);
	}

	@Test
	void editOpensOneBufferOnACopyAndSavingItReplacesThePrototypeInTheFile() throws Exception {
		File f = library("meters", "Meter", "Scale");
		open(f);
		press(icon("Meter"), 1);
		IlvPrototype meter = palette().getSelectedPrototype();
		int count = Host.onEdt(() -> Host.application().getOpenedDocumentCount());
		run("EditPrototype");
		GroupBuffer buffer = activeBuffer();
		assertSame(meter, buffer.getOriginalPrototype());
		// The buffer edits a copy, and the palette keeps the original until the save.
		assertNotSame(meter, buffer.getEditedPrototype());
		assertEquals("Meter", buffer.getEditedPrototype().getName());
		Host.newDocument();
		// A double click on a prototype already being edited returns to its buffer instead of
		// opening another. The count grows by two: the edit buffer and the new document.
		press(icon("Meter"), 2);
		assertSame(buffer, activeBuffer());
		assertEquals(count + 2, (int) Host.onEdt(() -> Host.application().getOpenedDocumentCount()));

		Host.onEdt(() -> {
			buffer.addGraphic(new IlvReliefLabel(new IlvPoint(60, 80), "N1", 3), "New Node");
			return null;
		});
		run("SaveDocument");
		// Saving rewrites Meter in the file with the added label N1, and the library's prototype
		// becomes the saved one.
		assertEquals(List.of("Meter[Meter, N1]", "Scale[Scale]"), prototypesIn(f));
		IlvPrototype saved = palette().getLibrary(name(f)).getPrototype("Meter");
		assertSame(saved, buffer.getOriginalPrototype());
		assertEquals(2, Collections.list(saved.getElements()).size());
		assertEquals(List.of("Meter", "Scale"), shown());
	}

	@Test
	void deleteIsRefusedWhileTheBufferIsOpenThenRemovesThePrototypeFromTheFile() throws Exception {
		File f = library("pipes", "Elbow", "Tee");
		open(f);
		// The first press selects Tee, and the double click opens it for editing.
		press(icon("Tee"), 1);
		press(icon("Tee"), 2);
		GroupBuffer buffer = activeBuffer();
		String refusal = run("DeletePrototype", ok()).get(0);
		assertTrue(refusal.contains(I18N.Get("PrototypesExtension_572_This_prototype_is_currently_being_edited_")),
				refusal);
		assertEquals(List.of("Elbow[Elbow]", "Tee[Tee]"), prototypesIn(f));

		Host.onEdt(() -> Host.application().closeDocument(buffer));
		// Answering No leaves the file unchanged; Yes then removes Tee from the file, the palette
		// and the library.
		run("DeletePrototype", no());
		assertEquals(List.of("Elbow[Elbow]", "Tee[Tee]"), prototypesIn(f));
		run("DeletePrototype", yes());
		assertEquals(List.of("Elbow[Elbow]"), prototypesIn(f));
		assertEquals(List.of("Elbow"), shown());
		assertNull(palette().getLibrary(name(f)).getPrototype("Tee"));
	}

	@Test
	void closingTheDeleteConfirmationKeepsThePrototype() throws Exception {
		File f = library("valves", "Gate", "Ball");
		open(f);
		press(icon("Ball"), 1);
		run("DeletePrototype", closed());
		assertEquals(List.of("Gate[Gate]", "Ball[Ball]"), prototypesIn(f));
		assertEquals(List.of("Gate", "Ball"), shown());
	}

	/** The start again, in a new program: prints what the palette shows once the libraries are loaded. */
	static class Restart {
		public static void main(String[] args) throws Exception {
			try {
				// Builds the application, then waits one round trip through Host.onEdt before the
				// palette is read.
				Host.application();
				Host.onEdt(() -> null);
				Host.onEdt(() -> {
					PrototypePalette palette = Host.extension().getPrototypePalette();
					for (IlvPrototypeLibrary l : palette.getLibraries()) {
						List<String> names = new ArrayList<>();
						for (IlvPrototype p : Collections.list(l.getPrototypes()))
							names.add(p.getName());
						System.out.println("TAB " + l.getName() + " " + names);
					}
					System.out.println("CURRENT " + palette.getCurrentLibrary());
					return null;
				});
			} finally {
				System.out.flush();
				// halt ends this JVM at once, after the output is flushed, without waiting for the
				// Swing threads.
				Runtime.getRuntime().halt(0);
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// the program, driven as a user does

	private static PrototypesExtension extension() {
		return Host.extension();
	}

	private static PrototypePalette palette() {
		return extension().getPrototypePalette();
	}

	private static GroupBuffer activeBuffer() {
		return Host.onEdt(() -> (GroupBuffer) Host.application().getActiveDocument(true));
	}

	/** "New Prototype", then the wizard: the name typed (kept when null), drawing it myself, Finish. */
	private static GroupBuffer newPrototype(String name) {
		// The wizard opens as a modal dialog inside run. This single Answer fills in the name,
		// picks drawing by hand and clicks Next, then Finish.
		run("NewPrototype", d -> {
			if (name != null)
				first(d, WTextField.class).setText(name);
			button(d, I18N.Get("FirstPage_1341_Start_drawing_my_prototype_myself")).doClick();
			button(d, I18N.Get("WizardPanel_611_Next_>>")).doClick();
			button(d, I18N.Get("WizardPanel_612_Finish")).doClick();
			return true;
		});
		return activeBuffer();
	}

	/** A library file written with prototypes each holding one label of its own name. */
	private File library(String base, String... prototypes) {
		File f = file(base);
		Host.onEdt(() -> {
			IlvPrototypeLibrary library = new IlvPrototypeLibrary(name(f));
			for (String p : prototypes) {
				IlvPrototype proto = new IlvPrototype(p);
				// Each prototype gets one label with its own name, so prototypesIn reads it back
				// as, for example, "Gate[Gate]".
				proto.addElement(new IlvGraphicElement(new IlvLabel(new IlvPoint(20, 20), p)));
				library.addPrototype(proto);
			}
			library.write(f.getPath());
			return null;
		});
		return f;
	}

	/** Opens a library file as File/Open does. */
	private static void open(File f) {
		Host.onEdt(() -> Host.application().openDocument(f.toURI().toURL(), null));
	}

	private File file(String base) {
		// Appends the nanosecond clock modulo 10^9, in base 36, so names differ between calls;
		// 123456789 with base "valves" gives "valves21i3v9.ivl".
		return dir.resolve(base + Long.toString(System.nanoTime() % 1000000000L, 36) + ".ivl").toFile();
	}

	private static String name(File f) {
		// Drops the four characters ".ivl" to give the library name, "valves21i3v9" in the example
		// above.
		return f.getName().substring(0, f.getName().length() - 4);
	}

	/** Presses a palette icon with the given click count. */
	private static void press(JLabel label, int clicks) {
		Host.onEdt(() -> {
			// The press goes straight to the label at (5, 5) with button 1. A count of 1 selects
			// the prototype and 2 opens it for editing; the empty task after it lets the press's
			// effects finish.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5,
					clicks, false, MouseEvent.BUTTON1));
			return null;
		});
		Host.onEdt(() -> null);
	}

	/** Clicks the middle of a prototype in the real-size palette. */
	private static void clickRealSize(String prototype) {
		Host.onEdt(() -> {
			IlvManagerView view = ((ViewPrototypePalettePane) palette().getCurrentPane()).getView();
			IlvPrototype proto = palette().getCurrentLibrary().getPrototype(prototype);
			// The bounding box is taken under the view's transformer, so its center is in view
			// pixels. Press, release and click then follow as in a real click.
			IlvRect r = proto.boundingBox(view.getTransformer(), false);
			int x = (int) (r.x + r.width / 2), y = (int) (r.y + r.height / 2);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x,
						y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	// ----------------------------------------------------------------------------------------
	// what the palette shows and the files hold

	private static List<String> tabs() {
		return Host.onEdt(() -> {
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < palette()._tabbedPane.getTabCount(); i++)
				titles.add(palette()._tabbedPane.getTitleAt(i));
			return titles;
		});
	}

	private static String currentTab() {
		return Host.onEdt(() -> palette()._tabbedPane.getTitleAt(palette()._tabbedPane.getSelectedIndex()));
	}

	/** The prototypes shown in the current tab: the icons' tooltips, or the real-size frames. */
	private static List<String> shown() {
		return Host.onEdt(() -> {
			List<String> names = new ArrayList<>();
			PrototypePalettePane pane = palette().getCurrentPane();
			// Icon mode has one JLabel per prototype, named by its tooltip. Real-size mode is read
			// from the PrototypeFrame graphics in the pane's manager.
			if (pane instanceof IconPrototypePalettePane) {
				for (Component c : ((IconPrototypePalettePane) pane).getComponents())
					names.add(((JLabel) c).getToolTipText());
			} else {
				IlvGraphicEnumeration e = pane.getGroupBag().getManager().getObjects();
				while (e.hasMoreElements()) {
					IlvGraphic g = e.nextElement();
					if (g instanceof PrototypeFrame)
						names.add(((PrototypeFrame) g).getGroup().getName());
				}
			}
			return names;
		});
	}

	/** The icon of a prototype in the current tab, shown as icons. */
	private static JLabel icon(String prototype) {
		// Switches the palette to icons first, so the cast of the current pane holds.
		Host.send("PrototypeIcon");
		return Host.onEdt(() -> {
			for (Component c : ((IconPrototypePalettePane) palette().getCurrentPane()).getComponents())
				if (prototype.equals(((JLabel) c).getToolTipText()))
					return (JLabel) c;
			throw new AssertionError("no icon " + prototype);
		});
	}

	private static IlvSettingsElement settings() {
		IlvSettingsQuery query = new IlvSettingsQuery();
		// Selects the extension's own element in the application settings; its child entries are
		// read from there.
		query.selectChildren(PrototypesExtension.PROTOTYPES_EXTENSION_SETTINGS);
		return Host.application().getSettingsManager().selectElement(query);
	}

	private static String setting(String child, String attribute) {
		return Host.onEdt(() -> {
			extension().writeResources(Host.application().getSettingsManager());
			return settings().getChild(child, null, null).getString(attribute);
		});
	}

	private static List<String> libraryEntries() {
		return Host.onEdt(() -> {
			List<String> urls = new ArrayList<>();
			for (IlvSettingsElement e : settings().getChild("defaultLibs", null, null).getChildren("library"))
				urls.add(e.getString("url"));
			return urls;
		});
	}

	/** Each prototype of a library file as "name[labels of its graphics]", read back from the file's text. */
	private static List<String> prototypesIn(File f) throws Exception {
		String text = Files.readString(f.toPath());
		// Block 0 is the text before the first prototype and is skipped; each other block holds
		// the fields of one prototype.
		String[] blocks = text.split("prototype obj ilog\\.views\\.prototypes\\.IlvPrototype ");
		List<String> result = new ArrayList<>();
		for (int i = 1; i < blocks.length; i++) {
			// Names and labels are matched at the start of a line, after any tabs. "\s" inside a
			// saved label is turned back into a space, so "New\sNode" reads as "New Node".
			Matcher name = Pattern.compile("\n\t*name s =(\\S*)").matcher(blocks[i]);
			assertTrue(name.find());
			List<String> labels = new ArrayList<>();
			Matcher label = Pattern.compile("\n\t*label s =(\\S*)").matcher(blocks[i]);
			while (label.find())
				labels.add(label.group(1).replace("\\s", " "));
			// The list's toString gives the bracketed labels, as in "Meter[Meter, N1]".
			result.add(name.group(1) + labels);
		}
		return result;
	}

	// ----------------------------------------------------------------------------------------
	// commands and the dialogs they show

	/** Answers one modal dialog; false when the same answer waits for a further dialog. */
	interface Answer {
		/**
		 * run calls this on the event thread with the modal dialog it found.
		 */
		boolean answer(JDialog dialog);
	}

	/**
	 * Sends the command as the menu does, answering the modal dialogs it shows in turn, and waits for it to end.
	 * Returns the messages of the option panes answered.
	 */
	private static List<String> run(String command, Answer... answers) {
		AtomicBoolean done = new AtomicBoolean();
		List<String> messages = new ArrayList<>();
		// Posted because the command may show modal dialogs; done is set even if the command
		// throws.
		SwingUtilities.invokeLater(() -> {
			try {
				Host.application().sendActionEvent(command);
			} finally {
				done.set(true);
			}
		});
		int next = 0;
		// The whole command, its dialogs included, must end within 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!done.get()) {
			assertTrue(System.currentTimeMillis() < end, command + " did not end");
			JDialog dialog = Host.onEdt(PrototypeLibraryTest::modalDialog);
			if (dialog == null) {
				sleep(20);
				continue;
			}
			String message = Host.onEdt(() -> message(dialog));
			// A dialog beyond the given answers is disposed first, so it cannot block the program,
			// and then the test fails.
			if (next >= answers.length) {
				Host.onEdt(() -> {
					dialog.dispose();
					return null;
				});
				fail(command + ": unexpected dialog " + message);
			}
			Answer answer = answers[next];
			// Each dialog's message is kept, even when the same Answer is used again.
			messages.add(message);
			if (Host.onEdt(() -> answer.answer(dialog)))
				next++;
		}
		Host.onEdt(() -> null);
		// Every given answer must have been used, so fewer dialogs than answers fails here.
		assertEquals(answers.length, next, command + ": dialogs answered " + messages);
		return messages;
	}

	private static JDialog modalDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
				return (JDialog) w;
		return null;
	}

	private static String message(JDialog dialog) {
		List<JOptionPane> panes = all(dialog, JOptionPane.class);
		if (panes.isEmpty())
			return dialog.getTitle();
		Object m = panes.get(0).getMessage();
		// An option pane built with several message parts shows them through Arrays.toString.
		return m instanceof Object[] ? Arrays.toString((Object[]) m) : String.valueOf(m);
	}

	/** The library choice of the save, answered with "New Library" (when asked), then the file. */
	private static Answer newLibrary(File f) {
		return d -> {
			// The file chooser comes second; it gets the file and the approval, and this Answer is
			// then done.
			if (!all(d, JFileChooser.class).isEmpty()) {
				JFileChooser chooser = all(d, JFileChooser.class).get(0);
				chooser.setSelectedFile(f);
				chooser.approveSelection();
				return true;
			}
			first(d, JList.class).setSelectedValue(I18N.Get("GroupBuffer_212_New_Library"), true);
			button(d, I18N.Get("GroupBuffer_229_OK")).doClick();
			// Returns false, so this same Answer also handles the file chooser that follows.
			return false;
		};
	}

	private static Answer library(String name) {
		return d -> {
			first(d, JList.class).setSelectedValue(name, true);
			button(d, I18N.Get("GroupBuffer_229_OK")).doClick();
			return true;
		};
	}

	private static Answer typed(String text) {
		return d -> {
			first(d, JTextComponent.class).setText(text);
			button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
			return true;
		};
	}

	private static Answer ok() {
		return d -> {
			button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
			return true;
		};
	}

	private static Answer yes() {
		return d -> {
			button(d, UIManager.getString("OptionPane.yesButtonText")).doClick();
			return true;
		};
	}

	/** Closes the dialog with its window's close control. */
	private static Answer closed() {
		return d -> {
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			// The dialog may stay open; in that case run tries this Answer on it again.
			return !d.isShowing();
		};
	}

	private static Answer no() {
		return d -> {
			button(d, UIManager.getString("OptionPane.noButtonText")).doClick();
			return true;
		};
	}

	private static AbstractButton button(Container c, String text) {
		// Takes the first showing button, in depth-first order, whose text matches exactly.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()) && b.isShowing())
				return b;
		throw new AssertionError("no button " + text);
	}

	private static <T> T first(Container c, Class<T> type) {
		List<T> found = all(c, type);
		if (found.isEmpty())
			throw new AssertionError("no " + type.getSimpleName());
		return found.get(0);
	}

	/**
	 * Depth-first, keeping showing children only but searching inside every container.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing())
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
