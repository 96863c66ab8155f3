package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;

class IlvHierarchicalLinkParameterPanel
        extends IlvLayoutPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvHierarchicalLinkParameterPanel(IlvHierarchicalPanelSet ihierarchicalpanelset,
                                     String s,
                                     String s1,
                                     String s2,
                                     boolean flag,
                                     IlvLayoutPanelSet ilvlayoutpanelset) {
        super(s, s1, s2, flag, ilvlayoutpanelset);
        hierarchicalPanelSet = ihierarchicalpanelset;
    }

    public void updateGUI(int i,
                          int j,
                          int k) {
        this.hierarchicalPanelSet._blockRecursion = true;
        this.hierarchicalPanelSet._linkFromPortSideBox.setSelectedIndex(this.hierarchicalPanelSet._linkFromPortSideBoxIndex);
        this.hierarchicalPanelSet._linkToPortSideBox.setSelectedIndex(this.hierarchicalPanelSet._linkToPortSideBoxIndex);
        this.hierarchicalPanelSet._blockRecursion = false;
        this.hierarchicalPanelSet._linkPriorityPanel.setEnabled(j > 0);
        this.hierarchicalPanelSet._fromPortPanel.setEnabled(j > 0);
        this.hierarchicalPanelSet._toPortPanel.setEnabled(j > 0);
    }

    public void updateAllInfo() {
        hierarchicalPanelSet.updateAllLinkParameterPanelInfo();
    }

    public void updateWhenSelect(IlvGraphic ilvgraphic) {
        hierarchicalPanelSet.updateLinkParameterPanelWhenSelect(ilvgraphic);
    }
}
