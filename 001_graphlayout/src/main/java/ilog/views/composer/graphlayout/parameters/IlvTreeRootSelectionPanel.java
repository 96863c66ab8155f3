package ilog.views.composer.graphlayout.parameters;

class IlvTreeRootSelectionPanel extends IlvLayoutPanel {
  private final IlvTreePanelSet treePanelSet;

  IlvTreeRootSelectionPanel(IlvTreePanelSet treePanelSet, 
                String title, 
                String tip, 
                String help, 
                boolean expanded, 
                IlvLayoutPanelSet panelSet)
  {
    super(title, tip, help, expanded, panelSet);
    this.treePanelSet = treePanelSet;
  }
  
  /**
   * Only the node count matters here. With no node selected, both root buttons are disabled, and
   * with one or more they are enabled. The link and root counts are ignored.
   */
  public void updateGUI(int selectedNodes, int selectedLinks, int selectedRootNodes)
  {
    this.treePanelSet._addRoot.setEnabled(selectedNodes > 0);
    this.treePanelSet._clearRoot.setEnabled(selectedNodes > 0);
  }
}
