/*
 * The graphic-filter page of the generic layout inspector; it keeps the owning panel set and
 * passes both update and updateGUI to it, returning whatever the owner's update reports.
 */
package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

class IlvLayoutGraphicFilterPanel extends IlvLayoutPanel {
    private final IlvGenericPanelSet genericPanelSet;

    IlvLayoutGraphicFilterPanel(IlvGenericPanelSet owner, String title, String tooltip, String explanation, boolean globalPanel, IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        genericPanelSet = owner;
    }

    public boolean update(Vector layouts) {
        return genericPanelSet.updateLayoutGraphicFilterPanel(layouts);
    }

    public void updateGUI(int numSelectedNodes, int numSelectedLinks, int numSelectedObjects) {
        genericPanelSet.updateGUILayoutGraphicFilter(numSelectedNodes, numSelectedLinks, numSelectedObjects);
    }
}
