package ilog.views.composer.graphlayout.action;

import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This class contains a handler for the action ShowLayoutUtilities.
 */
public class ShowLayoutUtilitiesAction
implements ActionHandler {

    GraphLayoutExtension _mainExtension;

    public ShowLayoutUtilitiesAction(GraphLayoutExtension mainExtension) {
        _mainExtension = mainExtension;
    }

    /**
     * Method used by the framework to know if this action can be processed by this handler.
     * @param actionCommand the command associated with the action.
     * @return whether this handler can process the action given its command.
     */
    public boolean isProcessingAction(String actionCommand) {
        return actionCommand.equals("GraphLayout.ShowLayoutUtilities");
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
        return false;
    }

    /**
     * This method is called by the framework when a action has been activated on the toolbar or the menu.
     * @param e the event generated when a action has been activated.
     */
    public void actionPerformed(ActionEvent e) {
        _mainExtension.logDebug("Show Layout Utilities actionPerformed {0}", e.getActionCommand());
        LayoutUtilitiesView lview = _mainExtension.getLayoutUtilities();
        if (lview != null)
            lview.showUtilities();
    }
}
