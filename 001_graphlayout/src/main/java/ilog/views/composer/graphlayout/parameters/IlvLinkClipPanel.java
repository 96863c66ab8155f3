/*
 * A generic layout panel whose two refresh hooks defer to the owning IlvGenericPanelSet. update
 * hands over the layouts together with this panel, and its boolean result is the owner's.
 * updateGUI hands over the three selection counts as received.
 */
package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

class IlvLinkClipPanel
        extends IlvLayoutPanel {

    private final IlvGenericPanelSet genericPanelSet;

    IlvLinkClipPanel(IlvGenericPanelSet owner,
                                String title,
                                String tooltip,
                                String explanation,
                                boolean globalPanel,
                                IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        genericPanelSet = owner;
    }

    public boolean update(Vector layouts) {
        return genericPanelSet.updateLinkClipPanel(layouts, this);
    }

    public void updateGUI(int numSelectedNodes,
                          int numSelectedLinks,
                          int numSelectedObjects) {
        genericPanelSet.updateGUILinkClipPanel(numSelectedNodes, numSelectedLinks, numSelectedObjects);
    }
}
