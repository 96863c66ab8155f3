/*
 * The node-parameter page of the hierarchical layout inspector; its panels belong to the owning
 * panel set. updateGUI enables the four node panels only while at least one node is selected, and
 * updateAllInfo and updateWhenSelect are passed on to the owner.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;

class IlvHierarchicalNodeParameterPanel
        extends IlvLayoutPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvHierarchicalNodeParameterPanel(IlvHierarchicalPanelSet owner,
                                   String title,
                                   String tooltip,
                                   String explanation,
                                   boolean globalPanel,
                                   IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        hierarchicalPanelSet = owner;
    }

    public void updateGUI(int numSelectedNodes,
                          int numSelectedLinks,
                          int numSelectedObjects) {
        // A selection holding only links or other objects gives numSelectedNodes of zero, which
        // disables all four panels.
        this.hierarchicalPanelSet._nodePortPanel.setEnabled(numSelectedNodes > 0);
        this.hierarchicalPanelSet._nodeLevelPanel.setEnabled(numSelectedNodes > 0);
        this.hierarchicalPanelSet._nodePositionPanel.setEnabled(numSelectedNodes > 0);
        this.hierarchicalPanelSet._incrementalNodePanel.setEnabled(numSelectedNodes > 0);
    }

    public void updateAllInfo() {
        hierarchicalPanelSet.updateAllNodeParameterPanelInfo();
    }

    public void updateWhenSelect(IlvGraphic graphic) {
        hierarchicalPanelSet.updateNodeParameterPanelWhenSelect(graphic);
    }
}
