package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

import javax.swing.JPanel;

class IlvLayoutRegionPanel
        extends IlvLayoutPanel {

    private final IlvGenericPanelSet genericPanelSet;

    IlvLayoutRegionPanel(IlvGenericPanelSet igenericpanelset,
                                String s,
                                String s1,
                                String s2,
                                boolean flag,
                                IlvLayoutPanelSet ilvlayoutpanelset) {
        super(s, s1, s2, flag, ilvlayoutpanelset);
        genericPanelSet = igenericpanelset;
    }

    public boolean update(Vector vector) {
        return genericPanelSet.updateLayoutRegionPanel(vector);
    }

    protected JPanel createInternalPanel(IlvLayoutPanelSet ilvlayoutpanelset) {
        IlvLayoutRegionEditorPanel ilvlayoutregioneditorpanel = new IlvLayoutRegionEditorPanel(ilvlayoutpanelset);
        ((IlvGenericPanelSet) ilvlayoutpanelset)._layoutRegionEditorPanel = ilvlayoutregioneditorpanel;
        return ilvlayoutregioneditorpanel;
    }
}
