/*
 * A generic layout panel that delegates both refresh hooks to the owning IlvGenericPanelSet.
 * update passes only the layouts and returns the owner's result, and updateGUI forwards the three
 * selection counts unchanged to the owner's fixed nodes handler.
 */
package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

class IlvPreserveFixedNodesPanel
        extends IlvLayoutPanel {

    private final IlvGenericPanelSet genericPanelSet;

    IlvPreserveFixedNodesPanel(IlvGenericPanelSet owner,
                              String title,
                              String tooltip,
                              String explanation,
                              boolean globalPanel,
                              IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        genericPanelSet = owner;
    }

    public boolean update(Vector layouts) {
        return genericPanelSet.updatePreserveFixedNodesPanel(layouts);
    }

    public void updateGUI(int numSelectedNodes,
                          int numSelectedLinks,
                          int numSelectedObjects) {
        genericPanelSet.updateGUIPreserveFixedNodes(numSelectedNodes, numSelectedLinks, numSelectedObjects);
    }
}
