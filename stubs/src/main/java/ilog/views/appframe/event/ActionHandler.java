/*
 * Stand-in for the host framework's action handler: the application sends each action command to
 * the handlers that process it, and asks them to update the action's enabled and checked state.
 */
package ilog.views.appframe.event;

import java.awt.event.ActionListener;

import javax.swing.Action;

public interface ActionHandler extends ActionListener {
	boolean isProcessingAction(String actionCommand);

	/** Returns true when the handler has updated the action. */
	boolean updateAction(Action action);
}
