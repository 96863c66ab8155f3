/*
 * A tree layout panel that delegates both refresh hooks to the owning IlvTreePanelSet. update
 * passes the vector on and returns the owner's result. updateGUI forwards the node, link and root
 * node counts in that order.
 */
package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

class IlvTreeLinkParameterPanel extends IlvLayoutPanel {

    private final IlvTreePanelSet treePanelSet;

    IlvTreeLinkParameterPanel(final IlvTreePanelSet treePanelSet,
                  final String title,
                  final String tip,
                  final String help,
                  final boolean expanded,
                  final IlvLayoutPanelSet panelSet) {
        // The boolean fills the same superclass slot that the sibling panels call globalPanel.
        super(title, tip, help, expanded, panelSet);
        this.treePanelSet = treePanelSet;
    }

    public boolean update(final Vector selectedLinks) {
        return treePanelSet.updateLinkParameterPanel(selectedLinks);
    }

    public void updateGUI(final int selectedNodes,
                          final int selectedLinks,
                          final int selectedRootNodes) {
        treePanelSet.updateGUILinkParameterPanel(selectedNodes,
                                                 selectedLinks,
                                                 selectedRootNodes);
    }
}
