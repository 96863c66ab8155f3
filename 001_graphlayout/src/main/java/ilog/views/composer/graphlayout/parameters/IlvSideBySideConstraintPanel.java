package ilog.views.composer.graphlayout.parameters;

class IlvSideBySideConstraintPanel
        extends ilog.views.composer.graphlayout.parameters.IlvHierarchicalPanelSet.IlvConstraintPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvSideBySideConstraintPanel(IlvHierarchicalPanelSet ihierarchicalpanelset,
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
        hierarchicalPanelSet.updateSideBySideConstraintGUI(i, j, k);
    }
}
