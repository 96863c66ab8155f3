/*
 * A constraint tab of the hierarchical layout inspector that holds no GUI logic of its own: it
 * keeps the owning panel set and hands each refresh to that set's extremity-constraint handler.
 */
package ilog.views.composer.graphlayout.parameters;

class IlvExtremityConstraintPanel
        extends ilog.views.composer.graphlayout.parameters.IlvHierarchicalPanelSet.IlvConstraintPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvExtremityConstraintPanel(IlvHierarchicalPanelSet owner,
                                     String title,
                                     String tooltip,
                                     String message,
                                     IlvLayoutPanelSet panelSet) {
        super(title, tooltip, message, panelSet);
        hierarchicalPanelSet = owner;
    }

    public void updateGUI(int numSelectedNodes,
                          int numSelectedLinks,
                          int numSelectedObjects) {
        // The counts of selected nodes, links and objects are passed through unchanged, so the
        // owner decides what to enable.
        hierarchicalPanelSet.updateExtremityConstraintGUI(numSelectedNodes, numSelectedLinks, numSelectedObjects);
    }
}
