/*
 * Writes graph layout statistics for the current view to the extension's message output, mixing
 * localized message keys with raw numbers and names. updateAction enables the command only while a
 * current grapher exists; actionPerformed passes the current view to showStatistics, which writes
 * a header, one block per inspected layout, and the number of inspected graphs. For each layout it
 * writes the grapher's name or nesting depth, then computes counts, overlaps, crossings, bends and
 * connectivity under a busy cursor that a finally block restores even if a computation throws.
 */
package ilog.views.composer.graphlayout.action;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutUtil;
import ilog.views.graphlayout.IlvGrapherAdapter;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.Action;

/**
 * Action handler to display statistics
 */
public class ShowStatisticsAction implements ActionHandler {

    /**
     * Supplies the current view, grapher, cursor control and message output; set once by the
     * constructor.
     */
    GraphLayoutExtension _mainExtension;

    public ShowStatisticsAction(GraphLayoutExtension mainExtension) {
        _mainExtension = mainExtension;
    }

    /**
     * Method used by the framework to know if this action can be processed by this handler.
     * @param actionCommand the command associated with the action.
     * @return whether this handler can process the action given its command.
     */
    public boolean isProcessingAction(String actionCommand) {
        // Exact match, so only this one command is claimed.
        return actionCommand.equals("GraphLayout.ShowStatistics");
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
        // Any other command returns false and leaves the action untouched.
        if (isProcessingAction(actionCommand)) {
            // Enabled only while a current grapher exists, although actionPerformed itself only
            // checks for a current view.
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
        _mainExtension.logDebug("Show Statistics actionPerformed {0}", e.getActionCommand());
        GraphLayoutViewExtension gview = _mainExtension.getCurrentViewExtension();
        // Without a view nothing is written, not even the header.
        if (gview != null)
            showStatistics(gview);
    }

    private void showStatistics(GraphLayoutViewExtension gview) {
        addMessage("glplugin.general.newline");
        addMessage("glplugin.statistics");
        // Counts the layouts the enumeration yields; with none, the header is followed directly by
        // a count of 0.
        int nbInspectedGraphs = 0;
        Enumeration e = gview.getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
            showStatistics(layout);
            ++nbInspectedGraphs;
        }
        addMessage("glplugin.statistics.inspectedgraphs");
        addRawMessage(nbInspectedGraphs + "");
        addMessage("glplugin.general.newline");
        addMessage("glplugin.statistics.exclilinks");
        addMessage("glplugin.general.newline");
    }

    private void showStatistics(IlvGraphLayout graphLayout) {
        addMessage("glplugin.statistics.graph");
        String name = graphLayout.getGrapher().getName();
        // An empty name is treated like a missing one, so the grapher is identified by depth
        // instead.
        if (name == null || name.length() <= 0) {
            // Starts at -1 so a top-level grapher (null parent) reports 0; a grapher inside a
            // subgrapher of the top-level grapher climbs three managers and reports 2.
            int nesting = -1;
            IlvManager grapher = graphLayout.getGrapher();
            while (grapher != null) {
                nesting++;
                grapher = grapher.getParent();
            }
            addMessage("glplugin.statistics.nested");
            addRawMessage("" + nesting);
        } else {
            addRawMessage(name);
        }
        addMessage("glplugin.general.newline");
        // The busy cursor covers only the costly computations; the name line above is written
        // first.
        _mainExtension.setBusyCursor();
        try {
            showStatisticsInternal(graphLayout);
        } finally {
            _mainExtension.restoreCursor();
        }
    }

    private void showStatisticsInternal(IlvGraphLayout graphLayout) {
        // The layout's graph model must be an IlvGrapherAdapter, otherwise this cast throws, and
        // the caller's finally still restores the cursor.
        IlvGrapherAdapter graphModel = (IlvGrapherAdapter) graphLayout.getGraphModel();
        int unfilteredNodesCount = 0;
        int unfilteredLinksCount = 0;
        int unfilteredInterGraphLinksCount = 0;

        // Counts every object in the grapher, regardless of which ones the adapter keeps;
        // inter-graph links are tested before plain links so each object lands in at most one
        // bucket.
        IlvGraphicEnumeration en = graphModel.getGrapher().getObjects();
        while (en.hasMoreElements()) {
            IlvGraphic current = en.nextElement();
            if (graphModel.getGrapher().isNode(current))
                ++unfilteredNodesCount;
            else if (graphModel.getGrapher().isInterGraphLink(current))
                ++unfilteredInterGraphLinksCount;
            else if (graphModel.getGrapher().isLink(current))
                ++unfilteredLinksCount;
        }

        addMessage("glplugin.general.space");
        addMessage("glplugin.statistics.unfilterednodes");
        // This line prints the adapter's own counts, that is, what the layout actually works on.
        addRawMessage("" + graphModel.getNodesCount());
        addMessage("glplugin.general.comma");
        addMessage("glplugin.statistics.unfilteredlinks");
        addRawMessage("" + graphModel.getLinksCount());
        addMessage("glplugin.general.comma");
        addMessage("glplugin.statistics.unfilteredintergraphlinks");
        addRawMessage("" + graphModel.getInterGraphLinksCount());
        addMessage("glplugin.general.newline");
        addMessage("glplugin.general.space");
        addMessage("glplugin.statistics.filterednodes");
        // Each value is the raw count minus the adapter count; for example, 12 nodes in the
        // grapher with 9 reported by the adapter prints 3.
        addRawMessage("" +
                      (unfilteredNodesCount - graphModel.getNodesCount()));
        addMessage("glplugin.general.comma");
        addMessage("glplugin.statistics.filteredlinks");
        addRawMessage("" +
                      (unfilteredLinksCount - graphModel.getLinksCount()));
        addMessage("glplugin.general.comma");
        addMessage("glplugin.statistics.filteredintergraphlinks");
        addRawMessage("" +
                      (unfilteredInterGraphLinksCount - graphModel.getInterGraphLinksCount()));
        addMessage("glplugin.general.newline");
        addMessage("glplugin.general.space");
        addMessage("glplugin.statistics.overlaps");
        addMessage("glplugin.statistics.node&node");
        // Overlaps are computed on the adapter, so elements it leaves out are not considered.
        int nbNodeNodeOverlaps = IlvGraphLayoutUtil.ComputeNumberOfNodeOverlaps(graphModel);

        addRawMessage("" +nbNodeNodeOverlaps);
        addMessage("glplugin.general.comma");
        addMessage("glplugin.statistics.node&link");
        int nbNodeLinkOverlaps = IlvGraphLayoutUtil.ComputeNumberOfNodeLinkOverlaps(graphModel);
        addRawMessage("" + nbNodeLinkOverlaps);
        addMessage("glplugin.general.comma");
        addMessage("glplugin.statistics.link&link");
        int nbLinkLinkOverlaps = IlvGraphLayoutUtil.ComputeNumberOfLinkOverlaps(graphModel);
        addRawMessage("" + nbLinkLinkOverlaps);
        // This key is appended after the link-link value, before the line break that starts the
        // crossings line.
        addMessage("glplugin.statistics.excllinkcross");
        addMessage("glplugin.general.newline");
        addMessage("glplugin.general.space");
        addMessage("glplugin.statistics.linkcross");
        // Crossings and bends, like the overlaps, are counted over the adapter's view of the
        // graph.
        int nbCrossings = IlvGraphLayoutUtil.ComputeNumberOfLinkCrossings(graphModel);
        addRawMessage("" + nbCrossings);
        addMessage("glplugin.general.comma");
        addMessage("glplugin.general.shortspace");
        addMessage("glplugin.statistics.linkbends");
        int nbBends = IlvGraphLayoutUtil.ComputeNumberOfLinkBends(graphModel);
        addRawMessage("" + nbBends);
        addMessage("glplugin.general.newline");
        addMessage("glplugin.general.space");
        addMessage("glplugin.statistics.connected");
        // Connectivity is reported through localized true/false keys rather than a raw boolean.
        boolean isConnected = IlvGraphLayoutUtil.IsConnected(graphModel);
        if (isConnected)
            addMessage("glplugin.general.true");
        else
            addMessage("glplugin.general.false");
        addMessage("glplugin.general.newline");
    }

    /**
     * Passes a message key to the extension, which resolves it; both helpers pass the same two
     * flags, so keys and raw text go to the same output in the order they are called.
     */
    public void addMessage(String message) {
        _mainExtension.addMessage(message, false, true);
    }

    /**
     * Writes the text unchanged; used for counts and grapher names, which are not message keys.
     */
    public void addRawMessage(String message) {
        _mainExtension.addRawMessage(message, false, true);
    }
}
