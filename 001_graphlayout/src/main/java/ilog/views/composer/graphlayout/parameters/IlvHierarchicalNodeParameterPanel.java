package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;

class IlvHierarchicalNodeParameterPanel
        extends IlvLayoutPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvHierarchicalNodeParameterPanel(IlvHierarchicalPanelSet ihierarchicalpanelset,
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
        this.hierarchicalPanelSet._nodePortPanel.setEnabled(i > 0);
        this.hierarchicalPanelSet._nodeLevelPanel.setEnabled(i > 0);
        this.hierarchicalPanelSet._nodePositionPanel.setEnabled(i > 0);
        this.hierarchicalPanelSet._incrementalNodePanel.setEnabled(i > 0);
    }

    public void updateAllInfo() {
        hierarchicalPanelSet.updateAllNodeParameterPanelInfo();
    }

    public void updateWhenSelect(IlvGraphic ilvgraphic) {
        hierarchicalPanelSet.updateNodeParameterPanelWhenSelect(ilvgraphic);
    }
}
