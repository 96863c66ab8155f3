/*
 * Stand-in for the host framework's toolbar area: named toolbars in rows as wide as the area (a
 * bar wider than the area wraps its buttons); each can be shown or hidden through a visibility
 * action command.
 */
package ilog.views.appframe.swing;

import ilog.views.appframe.IlvAction;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.event.ActionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class IlvDockingBarArea extends JPanel {
	private final IlvApplication _application;
	private final Map<String, JToolBar> _bars = new LinkedHashMap<>();

	public IlvDockingBarArea(IlvApplication application) {
		_application = application;
		setLayout(new Rows(2));
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent e) {
				// the bars wrap anew at the new width
				for (JToolBar bar : _bars.values())
					bar.invalidate();
				revalidate();
			}
		});
	}

	/**
	 * A left-aligned flow whose preferred size wraps the components into rows no wider than the
	 * area leaves: the bars in the area, and the buttons in a bar wider than the area.
	 */
	private class Rows extends FlowLayout {
		Rows(int gap) {
			super(FlowLayout.LEFT, gap, 0);
		}

		public Dimension preferredLayoutSize(Container target) {
			Insets in = target.getInsets();
			int area = IlvDockingBarArea.this.getWidth();
			int room = area > 0 ? area - 4 - in.left - in.right : Integer.MAX_VALUE;
			int x = 0, width = 0, rowHeight = 0, height = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				if (x > 0 && x + d.width > room) {
					height += rowHeight;
					x = 0;
					rowHeight = 0;
				}
				x += (x > 0 ? getHgap() : 0) + d.width;
				width = Math.max(width, x);
				rowHeight = Math.max(rowHeight, d.height);
			}
			return new Dimension(width + in.left + in.right + 2 * getHgap(),
					height + rowHeight + in.top + in.bottom);
		}
	}

	/** The toolbar of this name, created when missing. */
	public JToolBar getBar(String name) {
		JToolBar bar = _bars.get(name);
		if (bar == null) {
			bar = new JToolBar(name);
			bar.setFloatable(false);
			bar.setLayout(new Rows(0));
			bar.setName(name);
			_bars.put(name, bar);
			add(bar);
			revalidate();
		}
		return bar;
	}

	/** Adds a button for the action to a toolbar (a toggle button for checkable actions). */
	public AbstractButton addAction(String barName, IlvAction action) {
		AbstractButton button = action.isCheckable() ? new JToggleButton(action)
				: new JButton(action);
		button.setFocusable(false);
		button.setMargin(new java.awt.Insets(1, 3, 1, 3));
		getBar(barName).add(button);
		return button;
	}

	public void addSeparator(String barName) {
		getBar(barName).addSeparator();
	}

	public boolean isBarVisible(String name) {
		JToolBar bar = _bars.get(name);
		return bar != null && bar.isVisible();
	}

	public void setBarVisible(String name, boolean visible) {
		JToolBar bar = getBar(name);
		bar.setVisible(visible);
		revalidate();
		repaint();
	}

	/**
	 * A handler for a checkable command that shows or hides the toolbar; the action is created
	 * in the "View" menu when no plug-in declares it.
	 */
	public ActionHandler getBarVisibilityActionHandler(final String barName, final String command) {
		getBar(barName);
		_application.ensureAction(command, barName, "View", true);
		return new ActionHandler() {
			public boolean isProcessingAction(String c) {
				return command.equals(c);
			}

			public boolean updateAction(Action action) {
				action.setEnabled(true);
				IlvAction.SetChecked(action, isBarVisible(barName));
				return true;
			}

			public void actionPerformed(ActionEvent e) {
				setBarVisible(barName, !isBarVisible(barName));
			}
		};
	}
}
