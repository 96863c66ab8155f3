/*
 * The link-parameter page of the hierarchical layout inspector; its widgets and stored selections
 * belong to the owning panel set. updateGUI resets the two port-side boxes and enables the link
 * panels only when links are selected, while updateAllInfo and updateWhenSelect are passed on to
 * the owner.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;

class IlvHierarchicalLinkParameterPanel
        extends IlvLayoutPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvHierarchicalLinkParameterPanel(IlvHierarchicalPanelSet owner,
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
        // _blockRecursion stays true just while both boxes are set from the stored indices;
        // setSelectedIndex on a combo box can fire its listeners, and code checking the flag can
        // tell these changes apart.
        this.hierarchicalPanelSet._blockRecursion = true;
        this.hierarchicalPanelSet._linkFromPortSideBox.setSelectedIndex(this.hierarchicalPanelSet._linkFromPortSideBoxIndex);
        this.hierarchicalPanelSet._linkToPortSideBox.setSelectedIndex(this.hierarchicalPanelSet._linkToPortSideBoxIndex);
        this.hierarchicalPanelSet._blockRecursion = false;
        // All three link panels are enabled only when at least one link is selected; a count of
        // zero disables them.
        this.hierarchicalPanelSet._linkPriorityPanel.setEnabled(numSelectedLinks > 0);
        this.hierarchicalPanelSet._fromPortPanel.setEnabled(numSelectedLinks > 0);
        this.hierarchicalPanelSet._toPortPanel.setEnabled(numSelectedLinks > 0);
    }

    public void updateAllInfo() {
        hierarchicalPanelSet.updateAllLinkParameterPanelInfo();
    }

    public void updateWhenSelect(IlvGraphic graphic) {
        hierarchicalPanelSet.updateLinkParameterPanelWhenSelect(graphic);
    }
}
