/*
 * Walks the prototype wizard page by page the way a user does, then checks the behaviours,
 * elements, names and undo results left on the edited prototype. The static helpers form the
 * driving layer: open posts a command to the event thread and polls visible dialogs until one
 * holds a PrototypeWizard, page returns that wizard's current page, and click, type, list, combo
 * and selectInTree act only on showing components of that page. Message dialogs raised by a step
 * are answered from a second thread by answering, and finish waits until the wizard stops showing.
 * Prototypes come from protoBuffer, effectBuffer and template.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.prototypes.wizard.PrototypeWizard;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvRectangle;
import ilog.views.io.IlvOutputStream;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvBlinkBehavior;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvInheritBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The prototype wizard, walked page by page as a user does. */
@Timeout(60)
class WizardTest {

	@Test
	void createDrawMyselfNamesThePrototypeAndUndoRestoresIt() {
		Host.newDocument();
		// The active document is read after the wizard opens, so it is the buffer the new
		// prototype is created in.
		PrototypeWizard wizard = open("NewPrototype");
		GroupBuffer buffer = buffer();
		// The first editable field of the first page holds the prototype name.
		type(0, "Gauge");
		click("FirstPage_1341_Start_drawing_my_prototype_myself");
		next();
		assertEquals("DrawPrototype", page().getName());
		finish(wizard);
		assertEquals("Gauge", buffer.getEditedPrototype().getName());
		// A single undo must bring back the name unnamed, so finishing the wizard is undone as one
		// edit.
		undo(buffer);
		assertEquals("unnamed", buffer.getEditedPrototype().getName());
	}

	@Test
	void closingTheWizardWindowGivesTheEnterKeyBackToTheApplication() {
		Host.newDocument();
		// The focus manager in place before the wizard opens is the one that must be current again
		// after it closes.
		KeyboardFocusManager before = Host.onEdt(KeyboardFocusManager::getCurrentKeyboardFocusManager);
		PrototypeWizard wizard = open("NewPrototype");
		Host.onEdt(() -> {
			Window w = SwingUtilities.getWindowAncestor(wizard);
			// Sends WINDOW_CLOSING as the window's close box does, instead of pressing a wizard
			// button.
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// Polls up to 100 times at 50 ms, about 5 seconds, until the wizard no longer shows.
		for (int i = 0; i < 100 && Host.onEdt(() -> wizard.isShowing()); i++)
			sleep(50);
		assertSame(before, Host.onEdt(KeyboardFocusManager::getCurrentKeyboardFocusManager));
	}

	@Test
	void createPropertyStepByStepAddsATypedHiddenBoundValueWithItsInitialValue() throws Exception {
		GroupBuffer buffer = protoBuffer("Tank");
		PrototypeWizard wizard = open("PrototypeWizard");
		click("EditProperties_1209_Define_the_properties_of_your_prototype");
		next();
		click("EditProperties_1259_Create_a_new_property_step_by_step");
		next();
		type(0, "level");
		next();
		next(); // not linked
		// combo reads Swing state, so it is called inside Host.onEdt; the first combo box on this
		// page picks the type Integer.
		Host.onEdt(() -> { combo(0).setSelectedItem("Integer"); return null; });
		next();
		// Hidden and bound are both ticked, which the assertions map to isPrivate and isOutput for
		// level.
		click("CreateProperty_1142_Mark_the_property_as_hidden");
		click("CreateProperty_1148_Mark_the_property_as_bound");
		next();
		type(0, "42");
		next();
		finish(wizard);
		IlvPrototype proto = buffer.getEditedPrototype();
		// The fixture's speed stays first; level adds both a value behaviour and an output
		// behaviour.
		assertEquals(List.of("IlvValueBehavior speed", "IlvValueBehavior level", "IlvOutputBehavior level"), behaviors(proto));
		assertTrue(proto.isPrivate("level"));
		assertTrue(proto.isOutput("level"));
		assertEquals(List.of("level"), List.of(proto.getInitialValueNames()));
		// The written form of the prototype must carry the typed initial value; the failure
		// message shows the whole text.
		assertTrue(saved(proto).contains("initialValue i 42"), saved(proto));
		// One undo must remove both level behaviours and leave no initial value names at all, so
		// getInitialValueNames returns null.
		undo(buffer);
		assertEquals(List.of("IlvValueBehavior speed"), behaviors(buffer.getEditedPrototype()));
		assertNull(buffer.getEditedPrototype().getInitialValueNames());
	}

	@Test
	void createByImportingTheSelectedGraphicsOfAFile() throws Exception {
		File file = graphicsFile();
		PrototypeWizard wizard = importPage("Imported");
		GroupBuffer buffer = buffer();
		// Browse is clicked later on the event thread because it opens a file chooser dialog; done
		// is set once that click returns, and until then the loop approves any showing chooser
		// with the temporary file, for at most 200 rounds of 50 ms.
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		SwingUtilities.invokeLater(() -> { click("ImportGraphics_1524_Browse___"); done.set(true); });
		for (int i = 0; i < 200 && !done.get(); i++) {
			Host.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible())
						for (javax.swing.JFileChooser chooser : find(w, javax.swing.JFileChooser.class, x -> true)) {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						}
				return null;
			});
			sleep(50);
		}
		Host.onEdt(() -> {
			// The page's preview must hold both rectangles of the file; selecting only knob makes
			// the import button below take just that one.
			ilog.views.IlvManager preview = find(page(), ilog.views.IlvManagerView.class, x -> true).get(0).getManager();
			assertEquals(2, preview.getCardinal());
			preview.setSelected(preview.getObject("knob"), true, false);
			return null;
		});
		click("ImportGraphics_1527_Import_selected_objects");
		next();
		finish(wizard);
		assertEquals("Imported", buffer.getEditedPrototype().getName());
		// Only knob must have become an element of the new prototype.
		assertEquals(List.of("knob"), elements(buffer.getEditedPrototype()));
	}

	@Test
	void createByImportingAllGraphicsOfATypedFilePath() throws Exception {
		File file = graphicsFile();
		PrototypeWizard wizard = importPage("Typed");
		// Typing the path instead of browsing imports every graphic of the file.
		type(0, file.getPath());
		next();
		// The wizard's working copy is read by reflection, since nothing is finished before
		// Cancel.
		assertEquals(List.of("dial", "knob"), elements(wizardGroup(wizard)));
		pressWizardButton("WizardPanel_613_Cancel");
	}

	@Test
	void importingTheSameFileAgainAfterComingBackToThePageImportsItsGraphics() throws Exception {
		File file = graphicsFile();
		PrototypeWizard wizard = importPage("Again");
		type(0, file.getPath());
		next();
		// With a path typed, Next goes from ImportGraphics straight to LastPage.
		assertEquals("LastPage", page().getName());
		// Two Backs return to the first page and Next reaches ImportGraphics again.
		back();
		back();
		next();
		assertEquals("ImportGraphics", page().getName());
		type(0, file.getPath());
		// answering returns an empty string when no message dialog appears within its wait, so
		// Next must raise no error for the same file typed again.
		assertEquals("", answering(WizardTest::next));
		assertEquals("LastPage", page().getName());
		// After the second import the working copy must still hold exactly dial and knob.
		assertEquals(List.of("dial", "knob"), elements(wizardGroup(wizard)));
		pressWizardButton("WizardPanel_613_Cancel");
	}

	/** Opens the wizard on a new prototype named name and goes to its page that imports graphics. */
	private static PrototypeWizard importPage(String name) {
		// Leaves the wizard on its ImportGraphics page with name typed on the first page; the
		// caller must finish or cancel it.
		Host.newDocument();
		PrototypeWizard wizard = open("NewPrototype");
		type(0, name);
		click("FirstPage_1340_Import_graphics_from_a_file");
		next();
		assertEquals("ImportGraphics", page().getName());
		return wizard;
	}

	/** A file holding the rectangles dial and knob. */
	private static File graphicsFile() throws Exception {
		// The temporary file carries the .ivl suffix and is deleted when the JVM exits.
		File file = File.createTempFile("wizardImport", ".ivl");
		file.deleteOnExit();
		Host.onEdt(() -> {
			ilog.views.IlvGrapher grapher = new ilog.views.IlvGrapher();
			for (String name : new String[] {"dial", "knob"}) {
				// Both names have four letters, so both rectangles are placed at x = 4 × 30 = 120,
				// each 20 by 20.
				IlvRectangle r = new IlvRectangle(new IlvRect(name.length() * 30, 0, 20, 20));
				r.setName(name);
				grapher.addObject(r, false);
			}
			// The grapher writes both named rectangles to the temporary file, which the import
			// pages read back.
			grapher.write(file.getPath());
			return null;
		});
		return file;
	}

	@Test
	void everyKeyTheCodeLooksUpHasAText() throws Exception {
		// Matches calls to I18N.Get, getString or error whose first argument is a string literal
		// or literals joined by plus; group 1 holds that argument, so getString("a" + "b") gives
		// the key ab after the quotes and plus signs are stripped.
		java.util.regex.Pattern call = java.util.regex.Pattern.compile(
			"(?:I18N\\.Get|getString|error)\\(\\s*(\"[^\"]*\"(?:\\s*\\+\\s*\"[^\"]*\")*)\\s*[,)]");
		List<String> missing = new ArrayList<>();
		// Walks src/main/java relative to the working directory, so the test must run from the
		// module directory.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(java.nio.file.Path.of("src/main/java"))) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
				// ISO-8859-1 decodes any byte, so reading a source file cannot fail on its
				// encoding.
				java.util.regex.Matcher m = call.matcher(new String(Files.readAllBytes(f), java.nio.charset.StandardCharsets.ISO_8859_1));
				while (m.find()) {
					String key = m.group(1).replaceAll("\"\\s*\\+\\s*\"", "").replace("\"", "");
					// A key counts as unresolved when the lookup returns the key itself.
					if (key.equals(Host.application().getString(key)))
						missing.add(key);
				}
			}
		}
		// Comparing with an empty list puts every unresolved key into the failure message.
		assertEquals(List.of(), missing);
	}

	@Test
	void assistantOpensTheWizardOnTheEditedPrototypeOrANewOneAndItsBoxStopsShowingIt() throws Exception {
		GroupBuffer buffer = protoBuffer("Assisted");
		// The private prototypeWizard field of the extension is read by reflection so the
		// assistant flag can be set and read directly.
		java.lang.reflect.Field field = PrototypesExtension.class.getDeclaredField("prototypeWizard");
		field.setAccessible(true);
		PrototypeWizard theWizard = (PrototypeWizard) field.get(Host.extension());
		Host.send("PrototypeAssistant");
		// The assistant is found among visible dialogs by its localized title; fail throws, and
		// its generic return type lets it stand as the lambda's result.
		JDialog assistant = Host.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible()
					&& I18N.Get("PrototypeWizard_1775_Prototype_Wizard_Assistant").equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return fail("no assistant");
		});
		// The assistant button is clicked through open, which posts it to the event thread and
		// waits for the wizard dialog.
		PrototypeWizard wizard = open(() -> assistantButton(assistant, "PrototypeWizard_1778_Edit_the_properties_of_the_current_prototype").doClick());
		assertEquals("EditProperties", page().getName());
		// The working copy carries the edited prototype's name, showing the wizard opened on it.
		assertEquals(buffer.getEditedPrototype().getName(), wizardGroup(wizard).getName());
		pressWizardButton("WizardPanel_613_Cancel");
		wizard = open(() -> assistantButton(assistant, "PrototypeWizard_1777_Create_a_new_prototype").doClick());
		assertEquals("FirstPage", page().getName());
		// Creating a new prototype from the assistant must make a different buffer the active
		// document.
		assertNotSame(buffer, buffer());
		pressWizardButton("WizardPanel_613_Cancel");
		// The flag is set to true first, so the button's effect shows as a change to false.
		Host.onEdt(() -> { theWizard.setShowAssistant(true); return null; });
		Host.onEdt(() -> { assistantButton(assistant, "PrototypeWizard_1780_Do_not_show_this_window_any_more").doClick(); return null; });
		assertFalse(theWizard.getShowAssistant());
		Host.send("PrototypeAssistant");
		// After the opt-out, the command must leave the same assistant dialog hidden.
		assertFalse(Host.onEdt(() -> assistant.isVisible()));
	}

	@Test
	void theWizardOpensOnAGraphicElementOfAnUnnamedPrototype() {
		GroupBuffer buffer = protoBuffer("unnamed");
		// protoBuffer adds rect first, so the first element is the rectangle's graphic element.
		IlvGroupElement rect = Host.onEdt(() -> buffer.getEditedPrototype().getElements().nextElement());
		PrototypeWizard wizard = open(() -> Host.extension().prototypeWizard(false, rect, null));
		assertEquals("EditProperties", page().getName());
		// The page must open with the graphic effect option already selected.
		assertTrue(Host.onEdt(() -> find(page(), AbstractButton.class,
			b -> I18N.Get("EditProperties_1210_Define_a_graphic_effect").equals(b.getText())).get(0).isSelected()));
		pressWizardButton("WizardPanel_613_Cancel");
	}

	@Test
	void finishingAnEditAfterCreatingAPrototypeLeavesTheViewAsTheUserSetIt() {
		Host.newDocument();
		PrototypeWizard wizard = open("NewPrototype");
		type(0, "Fresh");
		click("FirstPage_1341_Start_drawing_my_prototype_myself");
		next();
		finish(wizard);
		// A second buffer is opened after a prototype has been created, and the view checked below
		// belongs to it.
		protoBuffer("Kept");
		IlvManagerView view = Host.onEdt(() -> ((IlvJDocumentManagerView)
			Host.application().getActiveView(true)).getManagerView());
		// Sets a transformer built from the point (7,9) and expects x0 7 and y0 9 to survive
		// finishing the wizard.
		Host.onEdt(() -> { view.setTransformer(new IlvTransformer(new IlvPoint(7, 9))); return null; });
		finish(open("AddRemoveProperties"));
		assertEquals(List.of(7.0, 9.0), Host.onEdt(() -> List.of(view.getTransformer().getx0(), view.getTransformer().gety0())));
	}

	private static AbstractButton assistantButton(JDialog assistant, String key) {
		// Matches the button text against the localized key; get(0) throws when the assistant has
		// no such button.
		return find(assistant, AbstractButton.class, b -> I18N.Get(key).equals(b.getText())).get(0);
	}

	@Test
	void createLinkedPropertyRefusesEmptyAndDuplicateNamesThenExportsTheElementProperty() {
		GroupBuffer buffer = protoBuffer("Lamp");
		PrototypeWizard wizard = open("PrototypeWizard");
		// Two Nexts with the default choices reach the page that creates a property.
		next();
		next();
		// A name of one blank keeps Next disabled.
		type(0, " ");
		assertFalse(nextEnabled());
		type(0, "speed");
		// speed already exists in the buffer's prototype, so Next raises a message and the page
		// stays on CreateProperty.
		String message = answering(WizardTest::next);
		assertTrue(message.contains(I18N.Get("CreateProperty_1103_This_property_already_exists_")), message);
		assertEquals("CreateProperty", page().getName());
		type(0, "color");
		next();
		// Answering Yes links the property, and Next stays disabled until an element and one of
		// its properties are chosen.
		click("CreateProperty_1115_Yes");
		assertFalse(nextEnabled());
		Host.onEdt(() -> {
			selectInTree(0, "rect");
			list(0).setSelectedValue("foreground", false);
			return null;
		});
		next();
		assertEquals("FlagsPage", page().getName());
		// Two Nexts pass the flags page and the next page with their defaults.
		next();
		next();
		finish(wizard);
		IlvPrototype proto = buffer.getEditedPrototype();
		// A linked property becomes an export behaviour naming the element and property chosen,
		// and it is not hidden.
		assertEquals(List.of("IlvValueBehavior speed", "IlvExportBehavior color"), behaviors(proto));
		IlvBehavior export = Collections.list(proto.getBehaviors()).get(1);
		assertEquals("rect", GroupUtils.getParameter(export, "elementName"));
		assertEquals("foreground", GroupUtils.getParameter(export, "property"));
		assertFalse(proto.isPrivate("color"));
	}

	@Test
	void createFromATemplateCopiesGraphicsOnlyOrGraphicsWithProperties() {
		// Builds and caches the Thermo template before the wizard lists templates in its tree.
		template();
		Host.newDocument();
		PrototypeWizard wizard = open("NewPrototype");
		GroupBuffer buffer = buffer();
		type(0, "Copy");
		next();
		// Next stays disabled until a template is selected.
		assertFalse(nextEnabled());
		Host.onEdt(() -> { selectInTree(0, "Thermo"); return null; });
		click("ChooseTemplate_1050_Copy_graphic_objects_only");
		next();
		assertEquals("LastPage", page().getName());
		// With graphics only, the working copy at LastPage carries no behaviour.
		assertEquals(List.of(), behaviors(wizardGroup(wizard)));
		// Back returns to the template page, where the other option copies the graphics together
		// with the template's behaviours.
		back();
		click("ChooseTemplate_1051_Copy_graphic_objects_and_properties");
		next();
		finish(wizard);
		IlvPrototype proto = buffer.getEditedPrototype();
		assertEquals("Copy", proto.getName());
		assertEquals(List.of("bar"), elements(proto));
		assertEquals(List.of("IlvValueBehavior temperature", "IlvExportBehavior barColor"), behaviors(proto));
	}

	@Test
	void addRemovePropertiesRemovesOwnPropertiesAndKeepsInheritedOnes() throws Exception {
		GroupBuffer buffer = protoBuffer("Heir");
		Host.onEdt(() -> {
			// Inheriting Thermo brings in barColor and temperature; the initial value belongs to
			// the prototype's own speed.
			buffer.getEditedPrototype().addBehavior(new IlvInheritBehavior(template()));
			buffer.getEditedPrototype().addInitialValue("speed", 3.0);
			return null;
		});
		PrototypeWizard wizard = open("AddRemoveProperties");
		JTable table = Host.onEdt(() -> find(page(), JTable.class, x -> true).get(0));
		// The table must list the own and inherited names in this order.
		assertEquals(List.of("barColor", "speed", "temperature"),
			Host.onEdt(() -> List.of(table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0))));
		Host.onEdt(() -> { table.selectAll(); return null; });
		// Removing all rows raises a message that names the two inherited properties but not
		// speed, and only the speed row leaves the table.
		String message = answering(() -> click("AddRemoveProperties_924_Remove_Property"));
		assertTrue(message.contains("barColor") && message.contains("temperature") && !message.contains("speed"), message);
		assertEquals(2, Host.onEdt(() -> table.getRowCount()));
		finish(wizard);
		IlvPrototype proto = buffer.getEditedPrototype();
		// The inherit behaviour has no name for param to return, so behaviors shows it as null.
		assertEquals(List.of("IlvInheritBehavior null"), behaviors(proto));
		assertTrue(List.of(proto.getValueNames(false)).containsAll(List.of("barColor", "temperature")));
		assertFalse(List.of(proto.getValueNames(false)).contains("speed"));
		// Removing speed also drops its initial value, so neither the names nor the written form
		// mention it.
		assertNull(proto.getInitialValueNames());
		assertFalse(saved(proto).contains("speed"), saved(proto));
		undo(buffer);
		// Undo puts speed back ahead of the inherit behaviour.
		assertEquals(List.of("IlvValueBehavior speed", "IlvInheritBehavior null"), behaviors(buffer.getEditedPrototype()));
	}

	@Test
	void importBehaviourInheritsTheTemplateAndRenamesTheMappedElement() {
		template();
		GroupBuffer buffer = protoBuffer("Importer");
		PrototypeWizard wizard = open("PrototypeWizard");
		click("EditProperties_1211_Import_a_predefined_behavior");
		next();
		Host.onEdt(() -> { selectInTree(0, "Thermo"); return null; });
		next();
		// The page maps the template's element to one of this prototype's elements, and Next stays
		// disabled until one is chosen.
		assertEquals("MapElement0", page().getName());
		assertFalse(nextEnabled());
		// clickNth presses the second button with that label; selectInTree then uses the first
		// tree that is showing.
		clickNth("ElementChooser_709_Tree", 1);
		Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
		next();
		finish(wizard);
		IlvPrototype proto = buffer.getEditedPrototype();
		IlvBehavior inherit = behavior(buffer, "IlvInheritBehavior");
		// The inherit behaviour must name the template and the library it was read from.
		assertEquals(List.of("Thermo", "wizardTemplates"), parameters(inherit, "prototypeName", "libraryName"));
		// Mapping renames rect to the template's element bar; undo gives the old name back.
		assertEquals(List.of("bar", "label"), elements(proto));
		undo(buffer);
		assertEquals(List.of("rect", "label"), elements(buffer.getEditedPrototype()));
	}

	@Test
	void editBehaviourOpensItsPageWithItsParametersAndFinishChangesThem() {
		GroupBuffer buffer = protoBuffer("Editor");
		Host.onEdt(() -> {
			// A Boolean value on and a blink behaviour with period 500 exist before the wizard
			// opens.
			buffer.getEditedPrototype().addBehavior(new IlvValueBehavior("on", Boolean.class));
			buffer.getEditedPrototype().addBehavior(new IlvBlinkBehavior("on", "rect.visible", "500"));
			return null;
		});
		PrototypeWizard wizard = open("PrototypeWizard");
		click("EditProperties_1213_Edit_an_existing_graphic_effect_or_interaction");
		next();
		// Selects the tree node whose user object is the blink behaviour itself.
		Host.onEdt(() -> { selectInTree(0, o -> o instanceof IlvBlinkBehavior); return null; });
		next();
		assertEquals("BlinkPage", page().getName());
		// The page opens with the behaviour's current period in its first editable field.
		assertEquals("500", Host.onEdt(() -> find(page(), JTextComponent.class, JTextComponent::isEditable).get(0).getText()));
		type(0, "800");
		next();
		finish(wizard);
		assertEquals(List.of("on", "rect.visible", "800"),
			parameters(behavior(buffer, "IlvBlinkBehavior"), "name", "blinkProperty", "period"));
		undo(buffer);
		// Undo must restore the period 500 that Finish replaced with 800.
		assertEquals("500", parameters(behavior(buffer, "IlvBlinkBehavior"), "period").get(0));
	}

	@Test
	void javaBehaviourIsWrittenCompiledAndLoadedAndACompileErrorIsShown() throws Exception {
		// The files the generator may write in the working directory are deleted in the finally
		// block.
		File source = new File("WizJavaProbe.java"), compiled = new File("WizJavaProbe.class"), first = new File("Coded.java");
		try {
			// The generator gets the test JVM's class path to compile the written class against.
			Host.extension().getBeanGenerator().setClassPath(System.getProperty("java.class.path"));
			GroupBuffer buffer = protoBuffer("Coded");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1408_Code_the_graphic_effect_directly", 0, "speed");
			assertEquals("JavaPage", page().getName());
			type(0, "WizJavaProbe");
			// The fourth editable field gets a class body that does not compile, so Next shows a
			// message with the error code and stays on JavaPage.
			type(3, "public class WizJavaProbe { broken }");
			String message = answering(WizardTest::next);
			assertTrue(message.contains(I18N.Get("JavaPage_1681_Error_code_")), message);
			assertEquals("JavaPage", page().getName());
			// The delete must succeed, showing the failed step had written the source file.
			assertTrue(source.delete());
			back();
			next();
			next();
			finish(wizard);
			assertTrue(compiled.isFile());
			// The Java behaviour must name the class and the set method for speed, with none as
			// get method.
			assertEquals(List.of("speed", "WizJavaProbe", "setSpeed", "none"),
				parameters(behavior(buffer, "IlvJavaBehavior"), "name", "className", "setMethod", "getMethod"));
		} finally {
			source.delete();
			compiled.delete();
			first.delete();
		}
	}

	@Test
	void javaBehaviourCompilesWithASpaceInTheClassPath() {
		File source = new File("Spaced.java"), compiled = new File("Spaced.class");
		try {
			// Adds a class path entry whose name holds a space; Next with the default code must
			// still compile with no message and leave Spaced.class behind.
			Host.extension().getBeanGenerator().setClassPath(System.getProperty("java.class.path") + File.pathSeparator + "lib dir");
			protoBuffer("Spaced");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1408_Code_the_graphic_effect_directly", 0, "speed");
			assertEquals("JavaPage", page().getName());
			assertEquals("", answering(WizardTest::next));
			assertTrue(compiled.isFile());
			pressWizardButton("WizardPanel_613_Cancel");
			assertFalse(wizard.isShowing());
		} finally {
			source.delete();
			compiled.delete();
		}
	}

	/** Every graphic effect, from "GraphicEffects" to Finish. */
	@Nested
	@Timeout(60)
	class GraphicEffects {

		@Test
		void blinkHidesTheChosenElementPeriodically() {
			GroupBuffer buffer = effectBuffer("Blinker");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1405_Start_stop_an_animation", 0, "on");
			assertEquals("BlinkPage", page().getName());
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			type(0, "500");
			next();
			finish(wizard);
			IlvBehavior blink = behavior(buffer, "IlvBlinkBehavior");
			assertEquals("on", GroupUtils.getParameter(blink, "name"));
			assertEquals("rect.visible", GroupUtils.getParameter(blink, "blinkProperty"));
			// The period may be stored as a non-string, so it is compared through String.valueOf.
			assertEquals("500", String.valueOf(GroupUtils.getParameter(blink, "period")));
		}

		@Test
		void invertSwapsTheTwoChosenColours() {
			GroupBuffer buffer = effectBuffer("Inverter");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1405_Start_stop_an_animation", 1, "on");
			// Each of the two trees with its own list picks one colour property of rect, giving
			// value1 and value2.
			Host.onEdt(() -> {
				selectInTree(0, "rect");
				list(0).setSelectedValue("foreground", false);
				selectInTree(1, "rect");
				list(1).setSelectedValue("background", false);
				return null;
			});
			type(0, "300");
			next();
			finish(wizard);
			assertEquals(List.of("on", "rect.foreground", "rect.background", "300"),
				parameters(behavior(buffer, "IlvInvertBehavior"), "name", "value1", "value2", "period"));
		}

		@Test
		void rotateTurnsAnElementAroundTheChosenCentrePeriodically() {
			GroupBuffer buffer = effectBuffer("Rotator");
			PrototypeWizard wizard = open("GraphicEffects");
			// Effect 2 of the animation category takes two pages: the element to turn, then the
			// element giving the centre.
			chooseEffect("GraphicEffects_1405_Start_stop_an_animation", 2, "on");
			Host.onEdt(() -> { selectInTree(0, "needle"); return null; });
			next();
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			click("CenterChooser_644_Center");
			type(0, "45");
			type(1, "200");
			next();
			finish(wizard);
			assertEquals(List.of("on", "needle", "rect.centerX", "rect.centerY", "45", "200"),
				parameters(behavior(buffer, "IlvRotateBehavior"), "name", "elementName", "centerX", "centerY", "angle", "period"));
		}

		@Test
		void timerIncrementsTheTargetEveryPeriod() {
			GroupBuffer buffer = effectBuffer("Counter");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1405_Start_stop_an_animation", 3, "on");
			// Next stays disabled until a target property is chosen in the first list.
			assertFalse(nextEnabled());
			Host.onEdt(() -> { list(0).setSelectedValue("mode", false); return null; });
			// Increment makes the source the expression mode + 1.
			click("TimerPage_2038_Increment");
			type(1, "250");
			next();
			finish(wizard);
			assertEquals(List.of("on", "mode", "mode + 1", "250"),
				parameters(behavior(buffer, "IlvTimerBehavior"), "name", "target", "source", "period"));
		}

		@Test
		void scaleStretchesAnElementVerticallyFromTheChosenCentre() throws Exception {
			GroupBuffer buffer = effectBuffer("Scaler");
			// speed is set to 1 before the wizard runs, so the height read after Finish is the one
			// at value 1.
			Host.onEdt(() -> { buffer.getEditedPrototype().set("speed", 1.0); return null; });
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1406_Apply_a_geometric_transformation_to_an_object", 1, "speed");
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			click("ScalePage_2015_Vertically");
			Host.onEdt(() -> { selectInTree(1, "label"); return null; });
			// Bottom with label as reference gives the centre expression label.y+label.height.
			click("CenterChooser_645_Bottom");
			next();
			finish(wizard);
			assertEquals(List.of("speed", "rect", "true", "label.y+label.height"),
				parameters(behavior(buffer, "IlvScaleBehavior"), "name", "elementName", "vertical", "center"));
			IlvPrototype proto = buffer.getEditedPrototype();
			IlvGraphicElement rect = (IlvGraphicElement) proto.findElement("rect");
			float height = rect.getGraphic().boundingBox(null).height;
			Host.onEdt(() -> { proto.set("speed", 2.0); return null; });
			// Raising speed from 1 to 2 must double rect's height, within 0.01.
			assertEquals(2 * height, rect.getGraphic().boundingBox(null).height, 0.01);
		}

		@Test
		void rotationTurnsAnElementWithTheValueAndCanBeDragged() {
			GroupBuffer buffer = effectBuffer("Dial");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1406_Apply_a_geometric_transformation_to_an_object", 0, "speed");
			Host.onEdt(() -> { selectInTree(0, "needle"); return null; });
			next();
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			click("CenterChooser_644_Center");
			next();
			// The four fields set an angle range of 0 to 270 over a value range of 0 to 100.
			type(0, "0");
			type(1, "270");
			type(2, "0");
			type(3, "100");
			next();
			// The check box on the next page allows dragging, which shows as dragAllowed true.
			checkBox(0);
			next();
			finish(wizard);
			assertEquals(List.of("speed", "needle", "rect.centerX", "rect.centerY", "0", "270", "0", "100", "true"),
				parameters(behavior(buffer, "IlvRotationBehavior"), "name", "elementName", "centerX", "centerY",
					"angleMin", "angleRange", "valueMin", "valueRange", "dragAllowed"));
		}

		@Test
		void translateMovesAnElementInsideItsReference() {
			GroupBuffer buffer = effectBuffer("Slider");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1406_Apply_a_geometric_transformation_to_an_object", 2, "speed");
			Host.onEdt(() -> { selectInTree(0, "needle"); return null; });
			click("TranslatePage_2079_Vertically");
			next();
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			// Staying inside rect makes the position start at rect.y+rect.height and run over
			// -rect.height.
			click("TranslatePage_2104_Stay_inside_the_reference_element");
			type(0, "10");
			type(1, "50");
			next();
			// As in the rotation test, the check box on the last page sets dragAllowed.
			checkBox(0);
			next();
			finish(wizard);
			assertEquals(List.of("speed", "needle", "true", "rect.y+rect.height", "-rect.height", "true", "10", "50", "true"),
				parameters(behavior(buffer, "IlvTranslateBehavior"), "name", "elementName", "vertical", "positionMin",
					"positionRange", "inside", "valueMin", "valueRange", "dragAllowed"));
		}

		@Test
		void fillFillsAnElementWithAnother() {
			GroupBuffer buffer = effectBuffer("Tank");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1406_Apply_a_geometric_transformation_to_an_object", 3, "speed");
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			next();
			Host.onEdt(() -> { selectInTree(0, "needle"); return null; });
			next();
			type(0, "90");
			type(1, "0");
			type(2, "200");
			next();
			// The last page is passed with its box unticked, so dragAllowed stays false.
			next();
			finish(wizard);
			assertEquals(List.of("speed", "rect", "needle", "90", "0", "200", "false"),
				parameters(behavior(buffer, "IlvFillBehavior"), "name", "elementName", "fillerElementName",
					"angle", "valueMin", "valueRange", "dragAllowed"));
		}

		@Test
		void triggerSetsAColourThroughAPrivateValue() {
			GroupBuffer buffer = effectBuffer("Light");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1407_Set_graphic_properties", 0, "tint");
			Host.onEdt(() -> {
				selectInTree(0, "rect");
				list(0).setSelectedValue("foreground", false);
				return null;
			});
			next();
			finish(wizard);
			// Two trigger behaviours of three parameters each: tint feeds the private value
			// _tintSetColor, which feeds rect.foreground.
			assertEquals(List.of("tint", "_tintSetColor", "tint", "_tintSetColor", "rect.foreground", "_tintSetColor"),
				triggers(buffer));
			assertTrue(buffer.getEditedPrototype().isPrivate("_tintSetColor"));
		}

		@Test
		void triggerShowsAnElementWhenTheConditionHolds() {
			GroupBuffer buffer = effectBuffer("Alarm");
			PrototypeWizard wizard = open("GraphicEffects");
			click("GraphicEffects_1407_Set_graphic_properties");
			// The second effect of the list and on as triggering property are chosen by hand
			// instead of through chooseEffect, so a condition can be set before Next.
			Host.onEdt(() -> { list(0).setSelectedIndex(1); combo(0).setSelectedItem("on"); return null; });
			click("ConditionChooser_699_reaches_this_condition_");
			type(0, "!on");
			next();
			Host.onEdt(() -> { selectInTree(0, "label"); return null; });
			next();
			finish(wizard);
			// The condition writes true or false into the private _onSetVisible, and one trigger
			// copies that into label.visible.
			assertEquals(List.of("on", "!on", "_onSetVisible", "true", "false"),
				parameters(behavior(buffer, "IlvConditionBehavior"), "name", "expression", "target", "ifTrue", "ifFalse"));
			assertEquals(List.of("_onSetVisible", "label.visible", "_onSetVisible"), triggers(buffer));
		}

		@Test
		void triggerSetsAnyPropertyToAnExpression() {
			GroupBuffer buffer = effectBuffer("Mover");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1407_Set_graphic_properties", 2, "speed");
			Host.onEdt(() -> {
				selectInTree(0, "label");
				list(0).setSelectedValue("label", false);
				return null;
			});
			type(0, "speed * 2");
			next();
			finish(wizard);
			// The expression speed * 2 reaches label.label through the private _speedSetProperty.
			assertEquals(List.of("speed", "_speedSetProperty", "speed * 2", "_speedSetProperty", "label.label", "_speedSetProperty"),
				triggers(buffer));
		}

		@Test
		void theEffectsAreListedAgainWhenThePageIsEnteredAgain() {
			GroupBuffer buffer = effectBuffer("Again");
			PrototypeWizard wizard = open("PrototypeWizard");
			click("EditProperties_1210_Define_a_graphic_effect");
			next();
			// Back and Next enter the effects page again; chooseEffect then still finds the effect
			// list filled.
			back();
			next();
			chooseEffect("GraphicEffects_1407_Set_graphic_properties", 0, "tint");
			Host.onEdt(() -> {
				selectInTree(0, "rect");
				list(0).setSelectedValue("foreground", false);
				return null;
			});
			next();
			finish(wizard);
			assertEquals(List.of("tint", "_tintSetColor", "tint", "_tintSetColor", "rect.foreground", "_tintSetColor"),
				triggers(buffer));
		}

		@Test
		void triggerKeepsTheShownOtherwiseValueWhenSetToIsChosenAgain() {
			GroupBuffer buffer = effectBuffer("Speedo");
			PrototypeWizard wizard = open("GraphicEffects");
			click("GraphicEffects_1407_Set_graphic_properties");
			Host.onEdt(() -> { list(0).setSelectedIndex(2); combo(0).setSelectedItem("speed"); return null; });
			click("ConditionChooser_699_reaches_this_condition_");
			type(0, "speed > 10");
			next();
			Host.onEdt(() -> {
				selectInTree(0, "label");
				list(0).setSelectedValue("label", false);
				return null;
			});
			// The value for true is typed before set to is chosen for the other case.
			type(0, "\"fast\"");
			click("TriggerPage_2154_set_to_");
			type(1, "\"slow\"");
			// Switching to left unchanged and back to set to must keep the typed "slow" as
			// ifFalse.
			click("TriggerPage_2153_left_unchanged");
			click("TriggerPage_2154_set_to_");
			next();
			finish(wizard);
			assertEquals(List.of("speed", "speed > 10", "_speedSetProperty", "\"fast\"", "\"slow\""),
				parameters(behavior(buffer, "IlvConditionBehavior"), "name", "expression", "target", "ifTrue", "ifFalse"));
		}

		@Test
		void formatWritesTheValueIntoALabel() {
			GroupBuffer buffer = effectBuffer("Display");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1407_Set_graphic_properties", 4, "speed");
			Host.onEdt(() -> {
				selectInTree(0, "label");
				list(0).setSelectedValue("label", false);
				return null;
			});
			type(0, "\"##.#\"");
			type(1, "50");
			next();
			finish(wizard);
			// The format is kept as typed, quotes included, with max 50.
			assertEquals(List.of("speed", "label.label", "\"##.#\"", "50"),
				parameters(behavior(buffer, "IlvFormatBehavior"), "name", "target", "format", "max"));
		}

		@Test
		void multipleRepresentationShowsOneElementPerState() {
			GroupBuffer buffer = effectBuffer("Switch");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1407_Set_graphic_properties", 3, "mode");
			assertEquals("MultiRepPage", page().getName());
			// Next stays disabled until representations are chosen.
			assertFalse(nextEnabled());
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			// Each selection in the tree adds one state, so rect and then label give two states of
			// one element each.
			Host.onEdt(() -> { selectInTree(0, "label"); return null; });
			next();
			finish(wizard);
			IlvBehavior multi = behavior(buffer, "IlvMultiRepBehavior");
			assertEquals("mode", GroupUtils.getParameter(multi, "name"));
			Object[] states = (Object[]) GroupUtils.getParameter(multi, "representations");
			assertEquals(List.of(List.of("rect"), List.of("label")), List.of(List.of((Object[]) states[0]), List.of((Object[]) states[1])));
		}

		@Test
		void aBehaviourWithoutItsOwnPageIsEditedParameterByParameter() {
			GroupBuffer buffer = effectBuffer("Guard");
			Host.onEdt(() -> {
				// A condition behaviour, which has no page of its own, exists before the wizard
				// opens.
				buffer.getEditedPrototype().addBehavior(new ilog.views.prototypes.IlvConditionBehavior("on", "on", "rect.visible", "true", "false"));
				return null;
			});
			PrototypeWizard wizard = open("PrototypeWizard");
			click("EditProperties_1213_Edit_an_existing_graphic_effect_or_interaction");
			next();
			Host.onEdt(() -> { selectInTree(0, o -> o instanceof ilog.views.prototypes.IlvConditionBehavior); return null; });
			next();
			assertEquals("DefaultBehaviorPage", page().getClass().getSimpleName());
			// On the generic page the fourth editable field holds the target, which is the only
			// parameter changed.
			type(3, "label.visible");
			next();
			finish(wizard);
			assertEquals(List.of("on", "on", "label.visible", "true", "false"),
				parameters(behavior(buffer, "IlvConditionBehavior"), "name", "expression", "target", "ifTrue", "ifFalse"));
		}

		@Test
		void advancedAddsOtherTriggeringProperties() {
			GroupBuffer buffer = effectBuffer("Flasher");
			PrototypeWizard wizard = open("GraphicEffects");
			chooseEffect("GraphicEffects_1405_Start_stop_an_animation", 0, "on");
			Host.onEdt(() -> { selectInTree(0, "rect"); return null; });
			type(0, "500");
			next();
			java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
			// Advanced opens a chooser dialog, so it is clicked later on the event thread while
			// the loop selects on and mode in that dialog and presses its OK button, for at most
			// 200 rounds of 50 ms.
			SwingUtilities.invokeLater(() -> { click("ConfirmAddBehavior_1068_Advanced___"); done.set(true); });
			for (int i = 0; i < 200 && !done.get(); i++) {
				Host.onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof ilog.views.composer.prototypes.choosers.ChooserDialog && w.isVisible()) {
							JList<?> properties = find(w, JList.class, x -> true).get(0);
							properties.setSelectedIndices(new int[] {indexOf(properties, "on"), indexOf(properties, "mode")});
							find(w, AbstractButton.class, b -> I18N.Get("ChooserDialog_684_OK").equals(b.getText())).get(0).doClick();
						}
					return null;
				});
				sleep(50);
			}
			finish(wizard);
			assertEquals("on", parameters(behavior(buffer, "IlvBlinkBehavior"), "name").get(0));
			// One trigger behaviour must result, with mode as name and on as target and source.
			assertEquals(List.of("mode", "on", "on"), triggers(buffer));
		}

		private int indexOf(JList<?> list, Object value) {
			// Returns the first index whose model element equals value; fail throws when none
			// does, and its generic return lets it stand as the int result.
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (value.equals(list.getModel().getElementAt(i)))
					return i;
			return fail(value + " not in the list");
		}
	}

	/** Chooses the category, the n-th effect of its list and the triggering property, then Next. */
	static void chooseEffect(String category, int effect, String property) {
		// The effect index counts in the list shown for the category just clicked, so the same
		// index names different effects in different categories.
		assertEquals("GraphicEffects", page().getName());
		click(category);
		Host.onEdt(() -> {
			list(0).setSelectedIndex(effect);
			combo(0).setSelectedItem(property);
			return null;
		});
		next();
	}

	/** A prototype buffer whose prototype has a few values of different types. */
	static GroupBuffer effectBuffer(String name) {
		GroupBuffer buffer = protoBuffer(name);
		Host.onEdt(() -> {
			IlvPrototype proto = buffer.getEditedPrototype();
			// A triangle with its apex at (120,0) and its base on y = 40 from x 110 to 130, to the
			// right of the 100-wide rectangle.
			IlvPolygon needle = new IlvPolygon(new IlvPoint[] {new IlvPoint(120, 0), new IlvPoint(130, 40), new IlvPoint(110, 40)});
			needle.setName("needle");
			proto.addElement(new IlvGraphicElement(needle));
			// Adds Boolean, Color and Integer values next to the Double speed from protoBuffer.
			proto.addBehavior(new IlvValueBehavior("on", Boolean.class));
			proto.addBehavior(new IlvValueBehavior("tint", java.awt.Color.class));
			proto.addBehavior(new IlvValueBehavior("mode", Integer.class));
			return null;
		});
		return buffer;
	}

	/**
	 * Built once and shared by every test in the JVM; only template() writes it, under its lock.
	 */
	private static IlvPrototype template;

	/** A library file with the template prototype Thermo, loaded into the palette once. */
	static synchronized IlvPrototype template() {
		Host.application();
		if (template == null)
			template = Host.onEdt(() -> {
				IlvPrototypeLibrary library = new IlvPrototypeLibrary("wizardTemplates");
				IlvPrototype thermo = new IlvPrototype("Thermo");
				IlvRectangle bar = new IlvRectangle(new IlvRect(0, 0, 20, 100));
				bar.setName("bar");
				thermo.addElement(new IlvGraphicElement(bar));
				thermo.addBehavior(new IlvValueBehavior("temperature", Double.class));
				thermo.addBehavior(new IlvExportBehavior("barColor", "bar", "foreground"));
				library.addPrototype(thermo);
				// The library is written to a new temporary directory and read back, so the
				// prototype returned belongs to the library read from file, named wizardTemplates.
				File file = new File(Files.createTempDirectory("wizard").toFile(), "wizardTemplates.ivl");
				library.write(file.getPath());
				return IlvPrototypeLibrary.read(file.getPath())[0].getPrototype("Thermo");
			});
		return template;
	}

	/** The names of the elements of a group. */
	static List<String> elements(IlvGroup group) {
		return Host.onEdt(() -> {
			List<String> names = new ArrayList<>();
			// Names come in the group's element order.
			for (IlvGroupElement e : Collections.list(group.getElements()))
				names.add(e.getName());
			return names;
		});
	}

	/** The working copy the wizard edits. */
	static IlvGroup wizardGroup(PrototypeWizard wizard) {
		return Host.onEdt(() -> {
			// The wizard's working copy sits in its private _group field, read by reflection.
			java.lang.reflect.Field field = PrototypeWizard.class.getDeclaredField("_group");
			field.setAccessible(true);
			return (IlvGroup) field.get(wizard);
		});
	}

	/** Name, target and source of each trigger behaviour of the edited prototype. */
	static List<String> triggers(GroupBuffer buffer) {
		return Host.onEdt(() -> {
			List<String> list = new ArrayList<>();
			// Behaviours are matched by simple class name, and each match adds three strings, so
			// the list holds triples of name, target and source.
			for (IlvBehavior b : Collections.list(buffer.getEditedPrototype().getBehaviors()))
				if (b.getClass().getSimpleName().equals("IlvTriggerBehavior"))
					list.addAll(parameters(b, "name", "target", "source"));
			return list;
		});
	}

	/** The named parameters of a behaviour, as strings. */
	static List<String> parameters(IlvBehavior behavior, String... names) {
		// A parameter the bean lacks gives the string null through param and String.valueOf.
		List<String> values = new ArrayList<>();
		for (String name : names)
			values.add(String.valueOf(param(behavior, name)));
		return values;
	}

	/** The one behaviour of that class the edited prototype holds. */
	static IlvBehavior behavior(GroupBuffer buffer, String className) {
		return Host.onEdt(() -> {
			IlvBehavior found = null;
			// assertNull fails on a second behaviour of the class; assertNotNull lists every
			// behaviour in its message when none is found.
			for (IlvBehavior b : Collections.list(buffer.getEditedPrototype().getBehaviors()))
				if (b.getClass().getSimpleName().equals(className)) {
					assertNull(found, "two " + className);
					found = b;
				}
			assertNotNull(found, "no " + className + " in " + behaviors(buffer.getEditedPrototype()));
			return found;
		});
	}

	// ---- helpers: the host's clicks on the wizard ----

	/** A new buffer editing a prototype with a rectangle and a label. */
	static GroupBuffer protoBuffer(String name) {
		// The prototype holds rect at (0,0) sized 100 by 40, a label named label at (50,20), and a
		// Double value speed.
		GroupBuffer buffer = (GroupBuffer) Host.newDocument();
		Host.onEdt(() -> {
			IlvPrototype proto = new IlvPrototype(name);
			IlvRectangle rect = new IlvRectangle(new IlvRect(0, 0, 100, 40));
			rect.setName("rect");
			proto.addElement(new IlvGraphicElement(rect));
			IlvLabel label = new IlvLabel(new IlvPoint(50, 20), "label");
			label.setName("label");
			proto.addElement(new IlvGraphicElement(label));
			proto.addBehavior(new IlvValueBehavior("speed", Double.class));
			buffer.editPrototype(proto);
			return null;
		});
		return buffer;
	}

	static GroupBuffer buffer() {
		// Casts the active document, so the caller must know a GroupBuffer is active.
		return Host.onEdt(() -> (GroupBuffer) Host.application().getActiveDocument(true));
	}

	/** Sends the command as the menu does and waits for the wizard's modal dialog. */
	static PrototypeWizard open(String command) {
		// Sends the command by name as the menu would.
		return open(() -> Host.application().sendActionEvent(command));
	}

	/** Runs the action later on the event thread and waits for the wizard's modal dialog. */
	static PrototypeWizard open(Runnable action) {
		// The action is posted rather than run so this thread stays free to poll while the wizard
		// is shown; 200 rounds of 50 ms give about 10 seconds.
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 200; i++) {
			PrototypeWizard w = Host.onEdt(() -> {
				// A dialog counts as the wizard when the first component of its content pane is a
				// PrototypeWizard.
				for (Window win : Window.getWindows())
					if (win instanceof JDialog && win.isVisible()
						&& ((JDialog) win).getContentPane().getComponentCount() > 0
						&& ((JDialog) win).getContentPane().getComponent(0) instanceof PrototypeWizard)
						return (PrototypeWizard) ((JDialog) win).getContentPane().getComponent(0);
				return null;
			});
			if (w != null) {
				// The assistant flag is cleared on every wizard found, so each test starts with it
				// off.
				Host.onEdt(() -> { w.setShowAssistant(false); return null; });
				return w;
			}
			sleep(50);
		}
		throw new AssertionError("the wizard did not open");
	}

	static WizardPage page() {
		// Returns null when no wizard dialog is showing, and callers then fail on the null page.
		return Host.onEdt(() -> {
			for (Window win : Window.getWindows())
				if (win instanceof JDialog && win.isVisible()
					&& ((JDialog) win).getContentPane().getComponentCount() > 0
					&& ((JDialog) win).getContentPane().getComponent(0) instanceof PrototypeWizard)
					return ((PrototypeWizard) ((JDialog) win).getContentPane().getComponent(0)).getCurrentPage();
			return null;
		});
	}

	static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> test) {
		// Searches depth first in component order and keeps only showing components, so an index n
		// counts only what the current page shows.
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type, test));
		}
		return found;
	}

	/** Clicks the button or box of the current page labelled by the bundle key. */
	static void click(String key) {
		Host.onEdt(() -> {
			String text = I18N.Get(key);
			// The failure message names the missing label and the current page.
			List<AbstractButton> b = find(page(), AbstractButton.class, x -> text.equals(x.getText()));
			assertFalse(b.isEmpty(), "no button " + text + " on " + page().getName());
			b.get(0).doClick();
			return null;
		});
	}

	/** Replaces the text of the n-th editable text field of the current page. */
	static void type(int n, String text) {
		Host.onEdt(() -> {
			// Only showing editable text components are counted, so read-only fields do not shift
			// n.
			find(page(), JTextComponent.class, JTextComponent::isEditable).get(n).setText(text);
			return null;
		});
	}

	static JComboBox<?> combo(int n) {
		// Unlike click and type, this does not go through Host.onEdt, so callers wrap it
		// themselves; list and selectInTree are used the same way.
		return find(page(), JComboBox.class, x -> true).get(n);
	}

	/** Clicks the n-th check box of the current page. */
	static void checkBox(int n) {
		Host.onEdt(() -> {
			find(page(), javax.swing.JCheckBox.class, x -> true).get(n).doClick();
			return null;
		});
	}

	static JList<?> list(int n) {
		return find(page(), JList.class, x -> true).get(n);
	}

	/** Selects, in the n-th tree of the page, the node whose object is named name. */
	static void selectInTree(int n, String name) {
		// Objects without a name yield null through param and never match.
		selectInTree(n, o -> name.equals(param(o, "name")));
	}

	static void selectInTree(int n, Predicate<Object> test) {
		JTree tree = find(page(), JTree.class, x -> true).get(n);
		// Expanding a row adds its children to getRowCount, so the loop walks into them; a root
		// with two collapsed children grows from 1 to 3 rows.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
		for (int row = 0; row < tree.getRowCount(); row++) {
			TreePath path = tree.getPathForRow(row);
			if (test.test(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject())) {
				tree.setSelectionPath(path);
				return;
			}
		}
		// When nothing matches, the failure message lists the user object of every row.
		List<Object> rows = new ArrayList<>();
		for (int row = 0; row < tree.getRowCount(); row++)
			rows.add(((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject());
		fail("not in the tree " + rows);
	}

	/** Clicks the n-th button of the current page labelled by the bundle key. */
	static void clickNth(String key, int n) {
		Host.onEdt(() -> {
			String text = I18N.Get(key);
			// get(n) throws when fewer than n + 1 buttons carry that label.
			find(page(), AbstractButton.class, x -> text.equals(x.getText())).get(n).doClick();
			return null;
		});
	}

	static boolean nextEnabled() {
		return Host.onEdt(() -> page().isNextEnabled());
	}

	/** A parameter of a bean, or null when it has none. */
	static Object param(Object bean, String name) {
		// A bean without the parameter makes getParameter throw a RuntimeException, turned into
		// null here.
		try {
			return GroupUtils.getParameter(bean, name);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Runs the action and answers the message dialog it shows; returns the dialog's message. */
	static String answering(Runnable action) {
		// The buffer is shared by the polling thread and the event thread, so a StringBuffer is
		// used.
		StringBuffer message = new StringBuffer();
		Thread t = new Thread(() -> {
			// The poller stops once a message is recorded or after 200 rounds of 50 ms; a step
			// that shows no dialog makes answering wait about 10 seconds and return an empty
			// string.
			for (int i = 0; i < 200 && message.length() == 0; i++) {
				sleep(50);
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible() && message.length() == 0) {
							// Only option panes whose type is not PLAIN_MESSAGE count as the
							// message to answer.
							List<JOptionPane> panes = find(w, JOptionPane.class, x -> x.getMessageType() != JOptionPane.PLAIN_MESSAGE);
							if (!panes.isEmpty()) {
								Object m = panes.get(0).getMessage();
								// A message given as an array is turned into a list so its text
								// shows the elements.
								message.append(m instanceof Object[] ? List.of((Object[]) m) : m);
								w.dispose();
							}
						}
				});
			}
		});
		t.start();
		// The action runs on the calling thread while the poller answers its dialog, and join
		// waits for the poller to end.
		action.run();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return message.toString();
	}

	/** The prototype as the library file holds it. */
	static String saved(IlvPrototype proto) {
		return Host.onEdt(() -> {
			StringWriter out = new StringWriter();
			// The prototype writes itself through an IlvOutputStream into a string, flushed before
			// reading.
			IlvOutputStream stream = new IlvOutputStream(out);
			proto.write(stream);
			stream.flush();
			return out.toString();
		});
	}

	static void pressWizardButton(String key) {
		Host.onEdt(() -> {
			String text = I18N.Get(key);
			// Next, Back, Finish and Cancel lie outside the page, so the search starts from the
			// page's wizard.
			Container wizard = page().getWizard();
			AbstractButton b = find(wizard, AbstractButton.class, x -> text.equals(x.getText())).get(0);
			// A disabled button would ignore doClick, so the assertion reports which page held it
			// disabled.
			assertTrue(b.isEnabled(), text + " is disabled on " + page().getName());
			b.doClick();
			return null;
		});
	}

	static void next() {
		pressWizardButton("WizardPanel_611_Next_>>");
	}

	static void back() {
		pressWizardButton("WizardPanel_610_<<_Back");
	}

	static void finish(PrototypeWizard wizard) {
		pressWizardButton("WizardPanel_612_Finish");
		// Polls up to 100 times at 50 ms, about 5 seconds, until the wizard no longer shows.
		for (int i = 0; i < 100 && Host.onEdt(() -> wizard.isShowing()); i++)
			sleep(50);
	}

	static void undo(GroupBuffer buffer) {
		// Undoes the last edit in the buffer's undo manager.
		Host.onEdt(() -> { buffer.getUndoManager().undo(); return null; });
	}

	/** Each behaviour as "class name". */
	static List<String> behaviors(IlvGroup proto) {
		return Host.onEdt(() -> {
			List<String> list = new ArrayList<>();
			// Each entry is the simple class name and the name parameter, null when the behaviour
			// has none.
			for (IlvBehavior b : Collections.list(proto.getBehaviors()))
				list.add(b.getClass().getSimpleName() + " " + param(b, "name"));
			return list;
		});
	}

	static void sleep(long ms) {
		try {
			// Interruption is rethrown as an unchecked exception, so lambdas and loops can call
			// sleep without a throws clause.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
