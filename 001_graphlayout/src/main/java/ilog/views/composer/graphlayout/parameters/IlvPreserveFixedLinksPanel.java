/*
 * A generic layout panel that delegates both refresh hooks to the owning IlvGenericPanelSet.
 * Unlike the clip and connection box panels, update passes only the layouts and not the panel
 * itself. The boolean from update is whatever the owner returns.
 */
package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

class IlvPreserveFixedLinksPanel
        extends IlvLayoutPanel {

    private final IlvGenericPanelSet genericPanelSet;

    IlvPreserveFixedLinksPanel(IlvGenericPanelSet owner,
                               String title,
                               String tooltip,
                               String explanation,
                               boolean globalPanel,
                               IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        genericPanelSet = owner;
    }

    public boolean update(Vector layouts) {
        return genericPanelSet.updatePreserveFixedLinksPanel(layouts);
    }

    public void updateGUI(int numSelectedNodes,
                          int numSelectedLinks,
                          int numSelectedObjects) {
        genericPanelSet.updateGUIPreserveFixedLinks(numSelectedNodes, numSelectedLinks, numSelectedObjects);
    }
}
