/*
 * Exercises the commands that add and delete value sources and the preference that switches clock
 * sources to real-time timers. Each dialog answer is registered with onDialog before its command
 * is sent, so the handler is in place when the command's list dialog appears. In a document the
 * new source goes into the buffer's group bag and becomes the property sheet target; in a
 * prototype buffer it becomes an element of the edited prototype, and deletion there follows the
 * selection in the inspector's tree.
 */
package ilog.views.composer.prototypes;

import static ilog.views.composer.prototypes.InstancesTest.find;
import static ilog.views.composer.prototypes.InstancesTest.instances;
import static ilog.views.composer.prototypes.InstancesTest.onDialog;
import static ilog.views.composer.prototypes.InstancesTest.press;
import static ilog.views.composer.prototypes.InstancesTest.prototype;
import static ilog.views.composer.prototypes.InstancesTest.select;
import static ilog.views.composer.prototypes.InstancesTest.twoInstances;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.prototypes.IlvClockValueSource;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvRandomValueSource;
import ilog.views.prototypes.IlvValueSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Value sources: add, delete, real-time timers. */
class ValueSourcesTest {

	/** Answers the next list dialog with choice, then OK. */
	private static AtomicReference<JDialog> choose(String choice) {
		// Picks choice in the dialog's first combo box and presses the button whose text is the
		// look and feel's OK text, so the match follows the current locale; the returned reference
		// holds the dialog once it has been answered.
		return onDialog(d -> {
			find(d.getContentPane(), JComboBox.class).get(0).setSelectedItem(choice);
			press(d, UIManager.getString("OptionPane.okButtonText"));
		});
	}

	@Test
	void sourceAddedToTheBagIsShownAndDeletedWithItsSubscriptions() {
		IlvGrapherDocument doc = twoInstances(prototype());
		IlvPrototypeInstance a = instances(doc).get(0);
		IlvGroupBag bag = ((GroupBuffer) doc).getGroupBag();
		// Registered before AddValueSource is sent; asserting the reference is non-null afterwards
		// proves the list dialog appeared.
		AtomicReference<JDialog> asked = choose("IlvClockValueSource");
		Host.send("AddValueSource");
		assertNotNull(asked.get());
		List<IlvValueSource> sources = Collections.list(bag.getValueSources());
		assertEquals(1, sources.size());
		IlvValueSource clock = sources.get(0);
		assertInstanceOf(IlvClockValueSource.class, clock);
		assertSame(clock, Host.extension().getPropertySheet().getTarget());
		assertTrue(doc.isModified());

		// Subscribing instance a and starting the clock before deletion lets the assertions below
		// show that deleting drops the subscription and stops the source.
		clock.subscribe(a, "count", "value");
		clock.setState(IlvValueSource.RUNNING);
		// The delete dialog lists sources by name, so the answer is the clock's own name.
		asked = choose(clock.getName());
		Host.send("DeleteValueSource");
		assertNotNull(asked.get());
		assertFalse(bag.getValueSources().hasMoreElements());
		assertEquals(0, clock.getSubscriptionValues(a).length);
		assertEquals(IlvValueSource.STOPPED, clock.getState());
	}

	@Test
	void inAPrototypeBufferTheSourceGoesIntoThePrototypeAndLeavesItFromTheInspector() {
		Host.newDocument();
		select(prototype());
		Host.send("EditPrototype");
		GroupBuffer buffer = (GroupBuffer) Host.onEdt(() -> Host.application().getActiveDocument(true));
		IlvPrototype edited = buffer.getEditedPrototype();
		// The returned reference is not checked here; the element scan below shows whether the
		// source was added.
		choose("IlvRandomValueSource");
		Host.send("AddValueSource");
		IlvValueSource random = null;
		// The prototype's elements are scanned for the random source; the group bag must stay
		// empty, showing the source went into the prototype and not the bag.
		for (IlvGroupElement e : Collections.list(edited.getElements()))
			if (e instanceof IlvRandomValueSource)
				random = (IlvValueSource) e;
		assertNotNull(random);
		assertSame(edited, random.getParent());
		assertFalse(buffer.getGroupBag().getValueSources().hasMoreElements());

		// The subscription on the edited prototype must be gone after deletion.
		random.subscribe(edited, "value", "value");
		GroupPropertySheet inspector = (GroupPropertySheet) Host.extension().getPropertySheet();
		// The node is looked up in the inspector's object-to-node map; selecting its path in the
		// tree is what DeleteValueSource acts on here, since no dialog answer is registered.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) inspector._objectsToNodes.get(random);
		Host.onEdt(() -> {
			inspector.getTree().setSelectionPath(new TreePath(node.getPath()));
			return null;
		});
		Host.send("DeleteValueSource");
		assertFalse(Collections.list(edited.getElements()).contains(random));
		assertEquals(0, random.getSubscriptionValues(edited).length);
	}

	@Test
	void realTimeTimersFollowThePreferenceCheckBox() {
		// The mode is read first so the test can expect the flipped value and put the original
		// back at the end.
		boolean before = IlvClockValueSource.getRealTimeMode();
		String label = I18N.Get("PrototypesExtension_562_Use_real-time_timers_for_animations");
		// Clicks every check box whose text is the localized real-time label, then presses the
		// button labelled Close.
		AtomicReference<JDialog> shown = onDialog(d -> {
			for (JCheckBox box : find(d.getContentPane(), JCheckBox.class))
				if (label.equals(box.getText()))
					box.doClick();
			press(d, "Close");
		});
		Host.send("Preferences");
		assertNotNull(shown.get());
		assertEquals(!before, IlvClockValueSource.getRealTimeMode());
		// After the preference has flipped the mode, this command must leave it at the flipped
		// value.
		Host.send("PrototypeRealTimeTimers");
		assertEquals(!before, IlvClockValueSource.getRealTimeMode());
		// Restores the mode read at the start so later tests see it unchanged.
		IlvClockValueSource.setRealTimeMode(before);
	}
}
