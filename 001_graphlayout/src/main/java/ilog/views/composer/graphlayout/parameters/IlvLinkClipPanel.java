package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

class IlvLinkClipPanel
        extends IlvLayoutPanel {

    private final IlvGenericPanelSet genericPanelSet;

    IlvLinkClipPanel(IlvGenericPanelSet igenericpanelset,
                                String s,
                                String s1,
                                String s2,
                                boolean flag,
                                IlvLayoutPanelSet ilvlayoutpanelset) {
        super(s, s1, s2, flag, ilvlayoutpanelset);
        genericPanelSet = igenericpanelset;
    }

    public boolean update(Vector vector) {
        return genericPanelSet.updateLinkClipPanel(vector, this);
    }

    public void updateGUI(int i,
                          int j,
                          int k) {
        genericPanelSet.updateGUILinkClipPanel(i, j, k);
    }
}
