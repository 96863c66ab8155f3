package ilog.views.composer.graphlayout.parameters;

class IlvLevelRangeConstraintPanel
        extends ilog.views.composer.graphlayout.parameters.IlvHierarchicalPanelSet.IlvConstraintPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvLevelRangeConstraintPanel(IlvHierarchicalPanelSet ihierarchicalpanelset,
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
        hierarchicalPanelSet.updateLevelRangeConstraintGUI(i, j, k);
    }
}
