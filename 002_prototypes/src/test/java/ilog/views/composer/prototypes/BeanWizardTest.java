/*
 * Drives the bean wizard end to end through its real Swing components. Each test saves a library
 * of two prototypes to a temporary file, opens the wizard by sending the PrototypeBeanWizard
 * action, and presses Next page by page while filling in fields and check boxes. It then presses
 * Finish and answers the dialogs that result. The helpers find showing components by class and
 * localized text, run UI access on the event dispatch thread through Host.onEdt, and poll with
 * waitFor for dialogs that appear asynchronously. Results are checked on disk: generated sources,
 * icons, jars, compiled classes and saved settings.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvRect;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bean wizard, walked page by page as a user does, on libraries saved to files. */
class BeanWizardTest {
	/**
	 * JUnit gives each test its own temporary directory, so libraries, output directories and
	 * compiled classes do not carry over from one test to another.
	 */
	@TempDir
	Path tmp;

	@Test
	void libraryOfTwoGivesOneCompilingBeanPerPrototypeWithOnePropertyPerValueAndIcons() throws Exception {
		library("BwTwo");
		BeanWizard wizard = open();
		next(wizard);
		assertEquals("ProtoPage", page(wizard).getName());
		// With nothing selected in the chooser, the third page takes the output directory in its
		// first editable text field.
		next(wizard);
		File dir = tmp.resolve("two").toFile();
		type(wizard, 0, dir.getPath());
		next(wizard);
		// Icons are turned on and compiling is turned off, so the wizard writes only sources and
		// GIFs, and the test compiles the sources itself below.
		check(wizard, "BeanWizard_64_Generate_bean_icons", true);
		check(wizard, "BeanWizard_69_Compile_and_build_JAR_file", false);
		next(wizard);
		String done = finish(wizard);
		// The completion message names the library in quotes and ends with the output directory.
		assertTrue(done.contains("\"BwTwo\"") && done.endsWith(dir.getPath()), done);

		// Sources go into a package directory named after the library, with one bean and one
		// BeanInfo source per prototype.
		File pkg = new File(dir, "BwTwo");
		for (String name : new String[] { "Meter", "Lamp" }) {
			assertTrue(new File(pkg, name + ".java").isFile(), name);
			assertTrue(new File(pkg, name + "BeanInfo.java").isFile(), name);
			assertEquals(16, ImageIO.read(new File(pkg, name + "Icon16.gif")).getWidth());
			assertEquals(32, ImageIO.read(new File(pkg, name + "Icon32.gif")).getWidth());
		}
		Class<?> meter = compile(pkg, "BwTwo.Meter");
		Set<String> properties = new TreeSet<>();
		// Introspection stops at JComponent, so only the bean's own writable properties count. The
		// four value behaviors of the prototype must give exactly these four setters.
		for (PropertyDescriptor p : Introspector.getBeanInfo(meter, JComponent.class).getPropertyDescriptors())
			if (p.getWriteMethod() != null)
				properties.add(p.getName());
		assertEquals(Set.of("color", "label", "on", "value"), properties);
		JComponent bean = (JComponent) meter.getConstructor().newInstance();
		// The getter must return 37, the value given to addInitialValue, and not the 42 set on the
		// prototype.
		assertEquals(37, meter.getMethod("getValue").invoke(bean), "the initial value");
		// The embedded quotes survive compiling, so the generated string literal escapes them.
		assertEquals("Hi \"there\"", meter.getMethod("getLabel").invoke(bean));
		assertEquals(Color.red, meter.getMethod("getColor").invoke(bean));
		List<PropertyChangeEvent> events = new ArrayList<>();
		// The listener is registered for "value" only, so changes to other properties are not
		// collected.
		bean.addPropertyChangeListener("value", events::add);
		meter.getMethod("setValue", int.class).invoke(bean, 7);
		assertEquals(1, events.size(), "value is an output, so a bound property");
	}

	@Test
	void onePrototypeMadeIntoAJarWithTheCommandsKeptInSettingsAndReadBack() throws Exception {
		library("BwOne");
		BeanWizard wizard = open();
		next(wizard);
		// Selecting one prototype in the chooser restricts generation to Meter, which the jar
		// checks below confirm.
		Host.onEdt(() -> { selectPrototype(wizard, "BwOne", "Meter"); return null; });
		next(wizard);
		File dir = tmp.resolve("one").toFile();
		type(wizard, 0, dir.getPath());
		next(wizard);
		check(wizard, "BeanWizard_69_Compile_and_build_JAR_file", true);
		// The compiler and jar tool are taken from the bin directory of the running Java home.
		String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		configureCommands(wizard, bin + "javac", ".", bin + "jar");
		next(wizard);
		String done = finish(wizard);
		assertTrue(done.contains(I18N.Get("BeanWizard_p_23_'_have_been_generated_and_jarred_in__")), done);
		// The jar holds Meter's class, and Lamp has neither a class nor a source there.
		try (JarFile jar = new JarFile(new File(dir, "BwOne.jar"))) {
			assertNotNull(jar.getEntry("BwOne/Meter.class"));
			assertNull(jar.getEntry("BwOne/Lamp.class"));
			assertNull(jar.getEntry("BwOne/Lamp.java"));
		}

		// Saving writes to the file named by the composer.settings system property, which is then
		// parsed into a separate settings object.
		IlvSettings written = new IlvSettings();
		Host.onEdt(() -> { Host.application().saveSettings(); return null; });
		written.read(new File(System.getProperty("composer.settings")));
		// The directory, compiler, class path and jar command entered in the wizard are stored as
		// children of prototypesExtensionDefaults.
		IlvSettingsElement defaults = written.selectElement(new IlvSettingsQuery("prototypesExtensionDefaults"));
		assertEquals(dir.getPath(), defaults.getChild("beansDirectory", null, null).getText());
		assertEquals(bin + "javac", defaults.getChild("beansJavaCompiler", null, null).getText());
		assertEquals(".", defaults.getChild("beansClassPath", null, null).getText());
		assertEquals(bin + "jar", defaults.getChild("beansJarCommand", null, null).getText());
		// the next start reads them back into the generator
		IlvPrototypeBeanGenerator generator = Host.extension().getBeanGenerator();
		// The generator is first set to other values, so the assertion shows that readResources
		// restores the saved ones rather than leaving them unchanged.
		Host.onEdt(() -> {
			generator.setDirectory("elsewhere");
			generator.setJavaCompiler("cc");
			generator.setJarCommand("zip");
			Host.extension().readResources(written);
			return null;
		});
		assertEquals(List.of(dir.getPath(), bin + "javac", bin + "jar"),
			List.of(generator.getDirectory(), generator.getJavaCompiler(), generator.getJarCommand()));
	}

	@Test
	void aDirectoryThatCannotBeMadeOrIsAFileKeepsTheWizardOnItsPage() throws Exception {
		library("BwBad");
		BeanWizard wizard = open();
		next(wizard);
		next(wizard);
		// With a plain file as parent, the sub directory cannot be created. Typing the file itself
		// afterwards reaches the second check, an existing path that is not a directory.
		File file = Files.createFile(tmp.resolve("plain.txt")).toFile();
		type(wizard, 0, new File(file, "sub").getPath());
		// Next shows an error dialog instead of advancing; answering dismisses it and returns its
		// message.
		String message = answering(() -> next(wizard));
		assertTrue(message.contains(I18N.Get("BeanWizard_121_could_not_be_created_")), message);
		assertEquals("DirectoryPage", page(wizard).getName());
		type(wizard, 0, file.getPath());
		message = answering(() -> next(wizard));
		assertTrue(message.contains(I18N.Get("BeanWizard_125_already_exists_but_is_not_a_directory_")), message);
		assertEquals("DirectoryPage", page(wizard).getName());
		press(wizard, "WizardPanel_613_Cancel");
		// Cancelling after both failures leaves nothing created under the file.
		assertFalse(new File(file, "sub").exists());
	}

	@Test
	void aBaseClassThatDoesNotCompileIsReportedInTheConsole() throws Exception {
		library("BwBroken");
		BeanWizard wizard = open();
		next(wizard);
		next(wizard);
		type(wizard, 0, tmp.resolve("bad").toString());
		Host.onEdt(() -> {
			// The first combo box on the directory page sets the generator's base class. An
			// unknown class name makes the generated sources fail to compile.
			find(wizard.getCurrentPage(), javax.swing.JComboBox.class, x -> true).get(0).setSelectedItem("com.sun.java.swing.JComponent");
			return null;
		});
		next(wizard);
		check(wizard, "BeanWizard_69_Compile_and_build_JAR_file", true);
		String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		configureCommands(wizard, bin + "javac", ".", bin + "jar");
		next(wizard);
		// The finally block puts the base class back to javax.swing.JComponent, so later tests
		// generate against it even if finish fails.
		try {
			finish(wizard);
		} finally {
			Host.extension().getBeanGenerator().setBaseClass("javax.swing.JComponent");
		}
		// Compiler failures are reported asynchronously in the main window's message console; its
		// text showing the javac path means the failed command was logged.
		waitUntil(() -> Host.onEdt(() -> Host.application().getMainWindow().getMessageConsole().getText())
			.contains(bin + "javac"));
		// A failed compile produces no jar.
		assertFalse(tmp.resolve("bad/BwBroken.jar").toFile().exists());
	}

	@Test
	void whileItRunsTheActionIsBusyAndStopEndsTheGeneration() throws Exception {
		library("BwStop");
		// The compiler command runs a script that sleeps for 30 seconds, long enough to catch the
		// generation while it is still running.
		Path slow = Files.writeString(tmp.resolve("slow.sh"), "exec sleep 30\n");
		BeanWizard wizard = open();
		next(wizard);
		next(wizard);
		File dir = tmp.resolve("stop").toFile();
		type(wizard, 0, dir.getPath());
		next(wizard);
		check(wizard, "BeanWizard_69_Compile_and_build_JAR_file", true);
		configureCommands(wizard, "sh " + slow, ".", "jar");
		next(wizard);
		// the progress dialog with its Stop button is shown on the VMs the wizard checks for
		String vendor = System.getProperty("java.vendor");
		// The vendor is changed only for the duration of the test and restored in finally, so
		// other tests see the real value.
		System.setProperty("java.vendor", "Sun Microsystems Inc.");
		long start = System.currentTimeMillis();
		try {
			// Finish is clicked through invokeLater so the test thread stays free to watch the
			// progress pane while generation runs.
			SwingUtilities.invokeLater(() -> button(wizard, "WizardPanel_612_Finish").doClick());
			JOptionPane progress = waitForPane(I18N.Get("BeanWizard_90_Generating_Java_Beans_for___"));
			// During generation the wizard reports not ready, and sending the command again puts a
			// wait message in the status bar instead of showing the wizard.
			assertFalse(wizard.isReady());
			Host.send("PrototypeBeanWizard");
			assertTrue(statusShows(I18N.Get("PrototypesExtension_482_Please_wait_for_wizard_to_finish_")));
			assertFalse(Host.onEdt(() -> wizard.isShowing()));
			Host.onEdt(() -> {
				find(SwingUtilities.getWindowAncestor(progress), AbstractButton.class,
					b -> b.getText().equals(I18N.Get("BeanWizard_89_Stop"))).get(0).doClick();
				return null;
			});
			// Stopping still ends in the completion dialog, which is answered to close it.
			answer(waitForPane(I18N.Get("BeanWizard_98_The_Java_Beans_for___")));
		} finally {
			System.setProperty("java.vendor", vendor);
		}
		// Finishing within 20 seconds, well under the script's 30, shows the compile process was
		// ended. The sources exist but no jar was built.
		assertTrue(System.currentTimeMillis() - start < 20000, "the compiler was not stopped");
		assertTrue(new File(dir, "BwStop/Meter.java").isFile());
		assertFalse(new File(dir, "BwStop.jar").exists());
		waitUntil(wizard::isReady);
	}

	// ---- helpers ----

	/** A library of two prototypes, saved to a file and loaded into the palette as its current library. */
	private IlvPrototypeLibrary library(String name) throws Exception {
		// A new document comes first. The library is written to a file, read back, and made the
		// palette's current library, so the wizard works on a library that has a file.
		Host.newDocument();
		String file = tmp.resolve(name + ".ivl").toString();
		return Host.onEdt(() -> {
			IlvPrototypeLibrary library = new IlvPrototypeLibrary(name);
			library.addPrototype(prototype("Meter", new IlvEllipse(new IlvRect(0, 0, 40, 40))));
			library.addPrototype(prototype("Lamp", new IlvRectangle(new IlvRect(0, 0, 60, 20))));
			library.write(file);
			// read returns an array of libraries; the file written just above holds one.
			IlvPrototypeLibrary loaded = IlvPrototypeLibrary.read(file)[0];
			Host.extension().getPrototypePalette().setCurrentLibrary(loaded);
			return loaded;
		});
	}

	/**
	 * The four value behaviors become the bean's four properties, and the output behavior on value
	 * makes that property bound. value is set to 42 but gets an initial value of 37.
	 */
	private static IlvPrototype prototype(String name, ilog.views.IlvGraphic graphic) throws Exception {
		IlvPrototype p = new IlvPrototype(name);
		p.addElement(new IlvGraphicElement(graphic, "shape"));
		p.addBehavior(new IlvValueBehavior("value", Integer.class));
		p.addBehavior(new IlvValueBehavior("label", String.class));
		p.addBehavior(new IlvValueBehavior("color", Color.class));
		p.addBehavior(new IlvValueBehavior("on", Boolean.class));
		p.addBehavior(new IlvOutputBehavior("value"));
		p.set("value", 42);
		p.set("label", "Hi \"there\"");
		p.set("color", Color.red);
		p.addInitialValue("value", 37);
		return p;
	}

	/** Compiles the sources of the package directory with the platform compiler and loads className. */
	private Class<?> compile(File pkg, String className) throws Exception {
		// Classes go to a classes directory under the temporary directory. The loader's parent is
		// the test's class loader, so the bean can resolve the library classes.
		File out = tmp.resolve("classes").toFile();
		out.mkdirs();
		List<String> args = new ArrayList<>(List.of("-d", out.getPath()));
		for (File f : pkg.listFiles((d, n) -> n.endsWith(".java")))
			args.add(f.getPath());
		// run returns 0 on success, and the null streams make it use the standard input, output
		// and error streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		return new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader()).loadClass(className);
	}

	/** Sends the command as the menu does and waits for the wizard's modal dialog. */
	private static BeanWizard open() {
		// The action is sent later on the EDT because the wizard's modal dialog would block. The
		// probe then looks for a visible dialog whose content pane's first component is the
		// wizard.
		SwingUtilities.invokeLater(() -> Host.application().sendActionEvent("PrototypeBeanWizard"));
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible()
					&& ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof BeanWizard)
					return (BeanWizard) ((JDialog) w).getContentPane().getComponent(0);
			return null;
		});
	}

	private static WizardPage page(BeanWizard wizard) {
		return Host.onEdt(wizard::getCurrentPage);
	}

	private static AbstractButton button(Container root, String key) {
		String text = I18N.Get(key);
		List<AbstractButton> found = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		assertFalse(found.isEmpty(), "no button " + text);
		return found.get(0);
	}

	private static void press(BeanWizard wizard, String key) {
		Host.onEdt(() -> {
			AbstractButton b = button(wizard, key);
			// Checking isEnabled makes the failure name the page the wizard is stuck on, instead
			// of the test timing out later.
			assertTrue(b.isEnabled(), b.getText() + " is disabled on " + wizard.getCurrentPage().getName());
			b.doClick();
			return null;
		});
	}

	private static void next(BeanWizard wizard) {
		press(wizard, "WizardPanel_611_Next_>>");
	}

	/** Clicks the box of the current page unless it already shows the state. */
	private static void check(BeanWizard wizard, String key, boolean on) {
		Host.onEdt(() -> {
			AbstractButton box = button(wizard.getCurrentPage(), key);
			// Clicking only on a mismatch makes the call idempotent, and the click fires the box's
			// action listeners as a user click would.
			if (box.isSelected() != on)
				box.doClick();
			return null;
		});
	}

	private static void type(BeanWizard wizard, int n, String text) {
		Host.onEdt(() -> {
			// n counts the editable, showing text components of the page in depth-first order.
			find(wizard.getCurrentPage(), JTextComponent.class, JTextComponent::isEditable).get(n).setText(text);
			return null;
		});
	}

	/** Presses Finish and answers the completion dialog; returns its message. */
	private static String finish(BeanWizard wizard) {
		// Finish is clicked later because it ends in a modal dialog. The test answers that dialog,
		// then waits until the wizard reports ready before returning.
		SwingUtilities.invokeLater(() -> button(wizard, "WizardPanel_612_Finish").doClick());
		String message = answer(waitForPane(I18N.Get("BeanWizard_98_The_Java_Beans_for___")));
		waitUntil(wizard::isReady);
		return message;
	}

	/** Opens "Configure Commands..." and accepts the given compiler, class path and jar command. */
	private static void configureCommands(BeanWizard wizard, String javac, String classPath, String jar) {
		// The button opens a modal pane, so it is clicked later and the test polls for the pane.
		SwingUtilities.invokeLater(() -> button(wizard.getCurrentPage(), "BeanWizard_71_Configure_Commands___").doClick());
		JOptionPane pane = waitForPane(I18N.Get("BeanWizard_134_Java_compiler_"));
		Host.onEdt(() -> {
			// In the pane's order, the fields are the compiler, the class path and the jar
			// command.
			List<JTextComponent> fields = find(pane, JTextComponent.class, x -> true);
			fields.get(0).setText(javac);
			fields.get(1).setText(classPath);
			fields.get(2).setText(jar);
			button(pane, "BeanWizard_137_OK").doClick();
			return null;
		});
	}

	/** Expands the library's node in the chooser tree and selects the prototype. */
	private static void selectPrototype(BeanWizard wizard, String library, String prototype) {
		JTree tree = find(wizard.getCurrentPage(), JTree.class, x -> true).get(0);
		// getRowCount counts visible rows only, so expanding the library node inside the loop adds
		// its prototype rows, which later iterations then reach.
		for (int row = 0; row < tree.getRowCount(); row++) {
			TreePath path = tree.getPathForRow(row);
			Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// Library nodes carry the .ivl File. Prototype nodes are matched by both prototype
			// name and library name.
			if (o instanceof File && ((File) o).getName().equals(library + ".ivl"))
				tree.expandPath(path);
			if (o instanceof IlvPrototype && ((IlvPrototype) o).getName().equals(prototype)
				&& ((IlvPrototype) o).getLibrary().getName().equals(library)) {
				tree.setSelectionPath(path);
				return;
			}
		}
		fail("no " + library + "." + prototype + " in the chooser");
	}

	/** Runs the action and answers the message dialog it shows; returns the dialog's message. */
	private static String answering(Runnable action) {
		SwingUtilities.invokeLater(action);
		// An empty prefix matches any visible option pane.
		return answer(waitForPane(""));
	}

	/** Waits for a visible option pane whose message starts with the text. */
	private static JOptionPane waitForPane(String text) {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible())
					for (JOptionPane p : find(w, JOptionPane.class, x -> true))
						if (text(p).startsWith(text))
							return p;
			return null;
		});
	}

	private static String text(JOptionPane pane) {
		Object m = pane.getMessage();
		// Only the String elements of an array message are joined, separated by spaces; for
		// example {"a", icon, "b"} gives "a b".
		if (m instanceof Object[]) {
			StringBuilder b = new StringBuilder();
			for (Object o : (Object[]) m)
				b.append(o instanceof String ? o : "").append(o instanceof String ? " " : "");
			return b.toString().trim();
		}
		return String.valueOf(m);
	}

	/** Presses the first button of the pane's dialog; returns its message. */
	private static String answer(JOptionPane pane) {
		return Host.onEdt(() -> {
			String message = text(pane);
			// The first button found depth-first is pressed, whatever its label.
			find(pane, AbstractButton.class, x -> true).get(0).doClick();
			return message;
		});
	}

	private static boolean statusShows(String text) {
		// Matches a showing label in the main window whose text equals the given text exactly.
		return Host.onEdt(() -> !find(Host.application().getMainWindow(), JLabel.class, l -> text.equals(l.getText())).isEmpty());
	}

	private static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			// Only showing components match, but the search still descends into every container,
			// so matches nested inside a matched component are returned too.
			if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type, test));
		}
		return found;
	}

	private static <T> T waitFor(java.util.concurrent.Callable<T> probe) {
		// 300 polls 50 ms apart allow about 15 seconds before timing out. Each probe runs on the
		// EDT, so it reads the UI there.
		for (int i = 0; i < 300; i++) {
			T t = Host.onEdt(probe);
			if (t != null)
				return t;
			sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static void waitUntil(java.util.function.BooleanSupplier condition) {
		// false is mapped to null so waitFor keeps polling.
		waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interruption is rethrown as an unchecked exception, so the helpers need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}
}
