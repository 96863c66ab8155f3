/*
 * Stand-in for the host framework's action: a Swing action for one action command, placed in a
 * menu and optionally a toolbar; performing it sends the command to the application's handlers.
 * Checkable actions keep their state in SELECTED_KEY; checking one of a group unchecks the others.
 */
package ilog.views.appframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class IlvAction extends AbstractAction {
	private final IlvApplication _application;
	private final String _command;
	private String _menu;
	private String _toolbar;
	private String _category;
	private String _group;
	private boolean _checkable;

	public IlvAction(IlvApplication application, String command, String label) {
		super(label);
		_application = application;
		_command = command;
		putValue(ACTION_COMMAND_KEY, command);
	}

	public String getCommand() {
		return _command;
	}

	public String getMenu() {
		return _menu;
	}

	public void setMenu(String menu) {
		_menu = menu;
	}

	public String getToolbar() {
		return _toolbar;
	}

	public void setToolbar(String toolbar) {
		_toolbar = toolbar;
	}

	public String getCategory() {
		return _category;
	}

	public void setCategory(String category) {
		_category = category;
	}

	public String getGroup() {
		return _group;
	}

	public void setGroup(String group) {
		_group = group;
	}

	public boolean isCheckable() {
		return _checkable;
	}

	public void setCheckable(boolean checkable) {
		_checkable = checkable;
		if (checkable && getValue(SELECTED_KEY) == null)
			putValue(SELECTED_KEY, Boolean.FALSE);
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}

	public void actionPerformed(ActionEvent e) {
		_application.sendActionEvent(_command, e == null ? 0 : e.getModifiers());
	}

	public static void SetChecked(Action action, boolean checked) {
		if (action == null)
			return;
		action.putValue(SELECTED_KEY, Boolean.valueOf(checked));
		if (checked && action instanceof IlvAction) {
			IlvAction a = (IlvAction) action;
			if (a._group != null)
				for (IlvAction other : a._application.getActions())
					if (other != a && a._group.equals(other._group))
						other.putValue(SELECTED_KEY, Boolean.FALSE);
		}
	}
}
