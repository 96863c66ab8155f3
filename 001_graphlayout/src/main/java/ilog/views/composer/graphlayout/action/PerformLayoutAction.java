package ilog.views.composer.graphlayout.action;

import ilog.views.IlvGrapher;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class contains a handler for the action PerformLayout.
 */
public class PerformLayoutAction implements
        ActionHandler {

    GraphLayoutExtension _mainExtension;

    public PerformLayoutAction(GraphLayoutExtension mainExtension) {
        _mainExtension = mainExtension;
    }

    /**
     * Method used by the framework to know if this action can be processed by this handler.
     * @param actionCommand the command associated with the action.
     * @return whether this handler can process the action given its command.
     */
    public boolean isProcessingAction(String actionCommand) {
        return actionCommand.equals("GraphLayout.PerformLayout");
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
            action.setEnabled(_mainExtension.getCurrentGrapher() != null);
            return true;
        }
        return false;
    }

    /**
     * This method is called by the framework when a action has been activated on the toolbar or the menu.
     * @param e the event generated when a action has been activated.
     */
    public void actionPerformed(ActionEvent e) {
        _mainExtension.logDebug("Perform Layout actionPerformed {0}", e.getActionCommand());
        GraphLayoutPerformer performer =
            _mainExtension.getCurrentGraphLayoutPerformer();
        GraphLayoutViewExtension gview =
            _mainExtension.getCurrentViewExtension();
        IlvGrapher grapher = _mainExtension.getCurrentGrapher();
        if (performer != null && grapher != null) {
            // repaint first, then defer the layout on the event queue so the
            // repaint can be processed before it runs
            JFrame frame = (JFrame) _mainExtension.getMainFrame();
            frame.getContentPane().repaint();
            // the picked sub-graphers, or the grapher of the view when none is picked
            Iterator it = gview.getSelectedGraphers();
            while (it.hasNext())
                SwingUtilities.invokeLater(new LayoutRunner(performer, 
                              gview, (IlvGrapher) it.next()));
        }
    }
     
    /**
     * Re-queues itself on the event queue and performs the layout on its third run.
     */
    static class LayoutRunner implements Runnable {
        private GraphLayoutPerformer _performer;
        private GraphLayoutViewExtension _view;
        private IlvGrapher _grapher;
        private int _counter;

        LayoutRunner(GraphLayoutPerformer performer, 
                     GraphLayoutViewExtension view, 
                     IlvGrapher grapher){
            _performer = performer;
            _view = view;
            _grapher = grapher;
            _counter = 0;
        }

        public void run(){
            _counter++;
            if(_counter == 3){
                _performer.performLayout(_grapher, _view);
            }else
                SwingUtilities.invokeLater(this);
        }
    }
}
