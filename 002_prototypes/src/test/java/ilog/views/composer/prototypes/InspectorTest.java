/*
 * Checks the inspector tree and property sheet of the GroupPropertySheet on a prototype buffer.
 * Renames, moves, deletes and value edits made there change the prototype and are reversed or
 * replayed by the host's Undo and Redo. open builds a prototype of two elements and two
 * properties, opens it as GroupEditingTest does, and resets the sheet's target. Helpers reach tree
 * nodes through the sheet's _objectsToNodes map, rename through the tree's cell editor, click
 * items of _menu, and print the tree as text for comparison.
 */
package ilog.views.composer.prototypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvRect;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The prototype inspector tree and the property sheet on a prototype buffer. */
class InspectorTest {
	private IlvPrototype prototype;
	private IlvGraphicElement box, dot;
	private GroupBuffer buffer;
	private GroupPropertySheet sheet;

	/** A prototype of two elements and two properties, in a buffer opened as "NewPrototype" does. */
	private void open() throws Exception {
		prototype = new IlvPrototype("gauge");
		box = new IlvGraphicElement(new IlvRectangle(new IlvRect(10, 10, 40, 30)));
		box.setName("box");
		dot = new IlvGraphicElement(new IlvEllipse(new IlvRect(60, 10, 30, 30)));
		dot.setName("dot");
		prototype.addElement(box);
		prototype.addElement(dot);
		prototype.addBehavior(new IlvValueBehavior("speed", Integer.class));
		prototype.addBehavior(new IlvValueBehavior("title", String.class));
		Method m = PrototypesExtension.class.getDeclaredMethod("newPrototypeBuffer", IlvPrototype.class);
		m.setAccessible(true);
		buffer = Host.onEdt(() -> {
			m.invoke(Host.extension(), prototype);
			return (GroupBuffer) Host.application().getActiveDocument(true);
		});
		// The property sheet is shared through the extension; its target is reset to null on the
		// event thread before each test.
		sheet = (GroupPropertySheet) Host.extension().getPropertySheet();
		Host.onEdt(() -> {
			sheet.setTarget(null);
			return null;
		});
	}

	@Test
	void treeRenameDeleteMoveAndValueEditsAreUndone() throws Exception {
		open();
		Host.onEdt(() -> {
			// The root lists an Elements node and a Properties node, each with its children in
			// order.
			assertEquals("gauge[Elements[box, dot], Properties[speed, title]]", tree());
			// selecting in the tree selects in the view
			select(box);
			assertTrue(buffer.getManager().isSelected(box.getGraphic()));
			rename(box, "frame");
			assertEquals("gauge[Elements[frame, dot], Properties[speed, title]]", tree());
			// An empty name is accepted and stored as it is.
			rename(dot, "");
			assertEquals(Arrays.asList("frame", ""), names(prototype));
			// Two undos, one for each rename.
			Host.send("Undo");
			Host.send("Undo");
			assertEquals(Arrays.asList("box", "dot"), names(prototype));
			rename(property("speed"), "rate");
			assertEquals(Arrays.asList("rate", "title"), behaviors());
			// After the rename, the value is read under the new name and still holds its initial
			// 0.
			assertEquals(Integer.valueOf(0), prototype.get("rate"));
			Host.send("Undo");
			assertEquals("gauge[Elements[box, dot], Properties[speed, title]]", tree());
			// move up, from the popup
			select(property("title"));
			popup("Move Up");
			assertEquals(Arrays.asList("title", "speed"), behaviors());
			Host.send("Undo");
			assertEquals(Arrays.asList("speed", "title"), behaviors());
			// a value edited in the property sheet
			select(property("speed"));
			JTable table = sheet.getPanel().getTable();
			// The string "42" typed into column 1 of the "value" row is stored as Integer 42, and
			// "speed" then counts as an initial value name.
			table.setValueAt("42", row(table, "value"), 1);
			assertEquals(Integer.valueOf(42), prototype.get("speed"));
			assertEquals(Arrays.asList("speed"), Arrays.asList(prototype.getInitialValueNames()));
			Host.send("Undo");
			assertEquals(Integer.valueOf(0), prototype.get("speed"));
			// delete a property, then an element with the Delete key
			select(property("title"));
			popup("Delete");
			assertEquals(Arrays.asList("speed"), behaviors());
			Host.send("Undo");
			assertEquals(Arrays.asList("speed", "title"), behaviors());
			select(box);
			JTree t = sheet.getTree();
			// The key event is dispatched straight to the tree, as a Delete key press would be.
			t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			assertEquals(Arrays.asList("dot"), names(prototype));
			assertEquals("gauge[Elements[dot], Properties[speed, title]]", tree());
			Host.send("Undo");
			// The undone delete puts box back after dot.
			assertEquals(Arrays.asList("dot", "box"), names(prototype));
			assertTrue(buffer.getManager().isManaged(box.getGraphic()));
			return null;
		});
	}

	@Test
	void sheetRenameIsUndoneAndRedoneAndTheNextEditUndoneAlone() throws Exception {
		open();
		Host.onEdt(() -> {
			// the sheet follows the element picked last
			select(box);
			select(dot);
			JTable table = sheet.getPanel().getTable();
			// The "name" row shows the element picked last, here dot, so the rename applies to
			// dot.
			table.setValueAt("knob", row(table, "name"), 1);
			assertEquals("knob", dot.getName());
			assertEquals("gauge[Elements[box, knob], Properties[speed, title]]", tree());
			Host.send("Undo");
			assertEquals("dot", dot.getName());
			Host.send("Redo");
			assertEquals("knob", dot.getName());
			// the next edit, of a property value, is undone by itself
			select(property("speed"));
			table.setValueAt("7", row(table, "value"), 1);
			// One undo reverts only the value edit; the rename before it stays, which shows the
			// two are separate undo steps.
			Host.send("Undo");
			assertEquals(Integer.valueOf(0), prototype.get("speed"));
			assertEquals("knob", dot.getName());
			return null;
		});
	}

	// ---------------------------------------------------------------------------------------

	private String tree() {
		return node((DefaultMutableTreeNode) sheet.getTree().getModel().getRoot());
	}

	/**
	 * Labels a node with an element's name, a property's name, or String.valueOf of its user
	 * object, and appends its children's labels in list brackets when it has any, for example
	 * "Elements[box, dot]".
	 */
	private static String node(DefaultMutableTreeNode n) {
		Object o = n.getUserObject();
		String s = o instanceof IlvGroupElement ? ((IlvGroupElement) o).getName()
				: o instanceof GroupProperty ? ((GroupProperty) o).getName() : String.valueOf(o);
		List<String> children = new ArrayList<>();
		for (int i = 0; i < n.getChildCount(); i++)
			children.add(node((DefaultMutableTreeNode) n.getChildAt(i)));
		return children.isEmpty() ? s : s + children.toString();
	}

	/**
	 * Searches the sheet's node map for a property with this exact name, and fails the test if
	 * there is none.
	 */
	private GroupProperty property(String name) {
		for (Object o : sheet._objectsToNodes.keySet())
			if (o instanceof GroupProperty && ((GroupProperty) o).getName().equals(name))
				return (GroupProperty) o;
		throw new AssertionError("no property " + name);
	}

	private TreePath path(Object o) {
		// Builds the root-to-node path for o; o must have a node in the map.
		return new TreePath(((DefaultMutableTreeNode) sheet._objectsToNodes.get(o)).getPath());
	}

	private void select(Object o) {
		// Selecting in the tree also drives the sheet and the view, as the tests assert.
		sheet.getTree().setSelectionPath(path(o));
	}

	/** Edits the name in the tree, as a double-click-and-type does. */
	private void rename(Object o, String name) {
		// Starts editing, types into the first text field found inside the tree (the editor's
		// field while editing), and stopEditing commits the typed name.
		JTree t = sheet.getTree();
		t.startEditingAtPath(path(o));
		((JTextField) find(t, JTextField.class)).setText(name);
		t.stopEditing();
	}

	private void popup(String label) {
		// Fails when the item is disabled or missing; otherwise clicks it as the popup would.
		for (Component c : sheet._menu.getComponents())
			if (c instanceof javax.swing.JMenuItem && label.equals(((javax.swing.JMenuItem) c).getText())) {
				assertTrue(c.isEnabled(), label);
				((javax.swing.JMenuItem) c).doClick();
				return;
			}
		throw new AssertionError("no item " + label);
	}

	/**
	 * Depth-first search that returns the first component of the type, or null when none is found.
	 */
	private static Component find(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				return k;
			if (k instanceof Container && find((Container) k, type) != null)
				return find((Container) k, type);
		}
		return null;
	}

	/**
	 * Package-visible so that InstancesTest can reuse it: the index of the first row whose column
	 * 0 equals name, or a test failure.
	 */
	static int row(JTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (name.equals(table.getValueAt(i, 0)))
				return i;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Only the direct elements' names are listed, in order.
	 */
	private static List<String> names(IlvGroup g) {
		List<String> l = new ArrayList<>();
		for (Enumeration<IlvGroupElement> e = g.getElements(); e.hasMoreElements();)
			l.add(e.nextElement().getName());
		return l;
	}

	/**
	 * Each behavior of the prototype must be an IlvSingleBehavior, or the cast fails.
	 */
	private List<String> behaviors() {
		List<String> l = new ArrayList<>();
		for (Enumeration<IlvBehavior> e = prototype.getBehaviors(); e.hasMoreElements();)
			l.add(((IlvSingleBehavior) e.nextElement()).getName());
		return l;
	}
}
