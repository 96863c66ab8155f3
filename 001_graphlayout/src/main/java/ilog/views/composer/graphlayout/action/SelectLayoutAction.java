package ilog.views.composer.graphlayout.action;

import ilog.views.IlvGrapher;
import ilog.views.appframe.IlvAction;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.composer.graphlayout.LayoutDescription;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

/**
 * This class contains a handler which treats all the actions whose command starts with GraphLayout.Select.
 * When such an action is executed, it calls the appropriate graph layout performer in order to assign
 * the layout named by the rest of the command to all the selected graphs.
 */
public class SelectLayoutAction implements
        ActionHandler {

    private static final String ACTION_KEY = "GraphLayout.Select.";

    private static final int ACTION_KEY_LENGTH = ACTION_KEY.length();

    private GraphLayoutExtension _mainExtension;

    public SelectLayoutAction(GraphLayoutExtension mainExtension) {
        _mainExtension = mainExtension;
    }

    /**
     * Method used by the framework to know if this action can be processed by this handler.
     * @param actionCommand the command associated with the action.
     * @return whether this handler can process the action given its command.
     */
    public boolean isProcessingAction(String actionCommand) {
        return actionCommand.startsWith(ACTION_KEY);
    }

    /**
     * When the application framework is populating the menu or toolbar, this method is called by
     * the framework for each action managed by the handler.
     * The handler needs to update the action here, especially the label and the enable state.
     *
     * @param action the action to update.
     * @return true if the action was updated by this handler, else false.
     */
    public boolean updateAction(Action action) {
        String actionCommand = (String)action.getValue(Action.ACTION_COMMAND_KEY);
        if (isProcessingAction(actionCommand)) {
            _mainExtension.logDebug("Select Layout updateAction {0}", actionCommand);
            IlvGrapher grapher = _mainExtension.getCurrentGrapher();
            GraphLayoutViewExtension gview = _mainExtension.getCurrentViewExtension();
            IlvAction ilvAction = (IlvAction)action;
            if (gview != null) {
                LayoutDescription desc = 
                    gview.getReferenceLayoutDescriptionOfSelectedGraphers();
                if (desc == null)
                    IlvAction.SetChecked(ilvAction, false);
                else if (actionCommand.equals(ACTION_KEY + desc.getCommand())) {
                    // unchecking the action before checking it again
                    IlvAction.SetChecked(ilvAction, false);
                    IlvAction.SetChecked(ilvAction, true);
                }
                ilvAction.setEnabled(grapher != null);
            } else {
                ilvAction.setEnabled(false);
            }
            return true;
        } 
        return false;
    }

    /**
     * This method is called by the framework when an action has been activated on the toolbar or the menu.
     * @param e the event generated when a action has been activated.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        _mainExtension.logDebug("Select Layout actionPerformed {0}", actionCommand);
        if (isProcessingAction(actionCommand)) {
            String layoutLabel = actionCommand.substring(ACTION_KEY_LENGTH);
            GraphLayoutViewExtension gview = _mainExtension.getCurrentViewExtension();
            GraphLayoutPerformer performer = _mainExtension.getCurrentGraphLayoutPerformer();
            if (gview != null && performer != null) {
                Iterator it = gview.getSelectedGraphers();
                while (it.hasNext()) {
                    IlvGrapher grapher = (IlvGrapher) it.next();
                    performer.setGraphLayout(grapher, layoutLabel);
                }
            }
        }
    }
}
