package ilog.views.composer.graphlayout.parameters;

class IlvSwimLaneConstraintPanel
        extends ilog.views.composer.graphlayout.parameters.IlvHierarchicalPanelSet.IlvConstraintPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvSwimLaneConstraintPanel(IlvHierarchicalPanelSet ihierarchicalpanelset,
                                     String s,
                                     String s1,
                                     String s2,
                                     IlvLayoutPanelSet ilvlayoutpanelset) {
        super(s, s1, s2, ilvlayoutpanelset);
        hierarchicalPanelSet = ihierarchicalpanelset;
    }

    public void updateGUI(int i,
                          int j,
                          int k) {
        hierarchicalPanelSet.updateSwimLaneConstraintGUI(i, j, k);
    }
}
