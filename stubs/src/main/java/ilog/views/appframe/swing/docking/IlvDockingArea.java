/*
 * Stand-in for the host framework's docking area: named dockable components stacked in resizable
 * panes with a title bar each; a visibility action command shows or hides each one.
 */
package ilog.views.appframe.swing.docking;

import ilog.views.appframe.IlvAction;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.event.ActionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class IlvDockingArea extends JPanel {
	private final IlvApplication _application;
	private final Map<String, Dockable> _dockables = new LinkedHashMap<>();
	private final List<DockingListener> _listeners = new ArrayList<>();

	public IlvDockingArea(IlvApplication application) {
		super(new BorderLayout());
		_application = application;
		setPreferredSize(new Dimension(380, 600));
	}

	private class Dockable extends JPanel {
		final String _name;
		final JLabel _title = new JLabel();
		final Map<String, Object> _properties = new HashMap<>();
		Component _component;
		boolean _visible;

		Dockable(String name) {
			super(new BorderLayout());
			_name = name;
			_title.setText(name);
			JPanel bar = new JPanel(new BorderLayout());
			bar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
			bar.add(_title, BorderLayout.CENTER);
			JButton close = new JButton("x");
			close.setMargin(new java.awt.Insets(0, 4, 0, 4));
			close.setFocusable(false);
			close.setToolTipText("Hide");
			close.addActionListener(e -> setDockableVisible(_name, false));
			bar.add(close, BorderLayout.EAST);
			add(bar, BorderLayout.NORTH);
			setBorder(BorderFactory.createEtchedBorder());
		}

		void setComponent(Component component) {
			if (_component != null)
				remove(_component);
			_component = component;
			add(component, BorderLayout.CENTER);
		}
	}

	/** Docks a component under a name; it is shown unless the plug-in resource says otherwise. */
	public void setDockableComponent(String name, Component component) {
		Dockable d = _dockables.get(name);
		boolean isNew = d == null;
		if (isNew) {
			d = new Dockable(name);
			_dockables.put(name, d);
			d._visible = _application.isStaticViewVisibleAtStart(name);
		}
		d.setComponent(component);
		rebuild();
		if (isNew && d._visible)
			fire(DockingEvent.DOCKABLE_SHOWN, name);
	}

	public boolean isDockableVisible(String name) {
		Dockable d = _dockables.get(name);
		return d != null && d._visible;
	}

	public void setDockableVisible(String name, boolean visible) {
		Dockable d = _dockables.get(name);
		if (d == null || d._visible == visible)
			return;
		d._visible = visible;
		rebuild();
		fire(visible ? DockingEvent.DOCKABLE_SHOWN : DockingEvent.DOCKABLE_HIDDEN, name);
		_application.updateActions();
	}

	/** Sets a property of a dockable; "title" is shown in its title bar. */
	public void setDockableProperty(String name, String key, Object value) {
		Dockable d = _dockables.get(name);
		if (d == null)
			return;
		d._properties.put(key, value);
		if ("title".equals(key))
			d._title.setText(value == null ? name : value.toString());
	}

	/**
	 * Binds a checkable action command to the dockable's visibility; the action is created in
	 * the "View" menu when no plug-in declares it.
	 */
	public void setDockableVisibilityAction(final String name, final String command) {
		IlvAction action = _application.ensureAction(command, name, "View", true);
		_application.addActionHandler(new ActionHandler() {
			public boolean isProcessingAction(String c) {
				return command.equals(c);
			}

			public boolean updateAction(Action a) {
				a.setEnabled(_dockables.containsKey(name));
				IlvAction.SetChecked(a, isDockableVisible(name));
				return true;
			}

			public void actionPerformed(ActionEvent e) {
				setDockableVisible(name, !isDockableVisible(name));
			}
		});
		IlvAction.SetChecked(action, isDockableVisible(name));
	}

	public void addDockingListener(DockingListener listener) {
		_listeners.add(listener);
	}

	private void fire(int id, String name) {
		DockingEvent event = new DockingEvent(this, id, name);
		for (DockingListener l : new ArrayList<>(_listeners))
			l.dockingEventReceived(event);
	}

	private void rebuild() {
		removeAll();
		List<Dockable> shown = new ArrayList<>();
		for (Dockable d : _dockables.values())
			if (d._visible)
				shown.add(d);
		if (!shown.isEmpty())
			add(stack(shown, 0), BorderLayout.CENTER);
		setVisible(!shown.isEmpty());
		revalidate();
		repaint();
	}

	private JComponent stack(List<Dockable> shown, int from) {
		if (from == shown.size() - 1)
			return shown.get(from);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, shown.get(from),
				stack(shown, from + 1));
		split.setResizeWeight(1.0 / (shown.size() - from));
		split.setContinuousLayout(true);
		return split;
	}
}
