package ilog.views.composer.graphlayout.parameters;

/**
 * A tree layout panel with one hook: on a selection refresh it forwards the node, link and root
 * node counts, in that order, to the owning IlvTreePanelSet. It does not override update.
 */
class IlvTreeNodeParameterPanel extends IlvLayoutPanel {

    private final IlvTreePanelSet treePanelSet;

    IlvTreeNodeParameterPanel(final IlvTreePanelSet treePanelSet,
                  final String title,
                  final String tip,
                  final String help,
                  final boolean expanded,
                  final IlvLayoutPanelSet panelSet) {
        super(title, tip, help, expanded, panelSet);
        this.treePanelSet = treePanelSet;
    }

    public void updateGUI(final int selectedNodes,
                          final int selectedLinks,
                          final int selectedRootNodes) {
        treePanelSet.updateGUINodeParameterPanel(selectedNodes,
                                                 selectedLinks,
                                                 selectedRootNodes);
    }
}
