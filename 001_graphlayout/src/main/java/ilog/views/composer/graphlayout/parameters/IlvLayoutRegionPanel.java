/*
 * An IlvLayoutPanel whose update is answered by the owning IlvGenericPanelSet. Its inner panel is
 * an IlvLayoutRegionEditorPanel, which is also stored on the panel set so the set can reach the
 * editor after the panel is built.
 */
package ilog.views.composer.graphlayout.parameters;

import java.util.Vector;

import javax.swing.JPanel;

class IlvLayoutRegionPanel
        extends IlvLayoutPanel {

    private final IlvGenericPanelSet genericPanelSet;

    IlvLayoutRegionPanel(IlvGenericPanelSet owner,
                                String title,
                                String tooltip,
                                String explanation,
                                boolean globalPanel,
                                IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        genericPanelSet = owner;
    }

    public boolean update(Vector layouts) {
        return genericPanelSet.updateLayoutRegionPanel(layouts);
    }

    protected JPanel createInternalPanel(IlvLayoutPanelSet panelSet) {
        // The panel set passed in, not the owner field, receives the editor, so it must be an
        // IlvGenericPanelSet or the cast fails.
        IlvLayoutRegionEditorPanel regionEditorPanel = new IlvLayoutRegionEditorPanel(panelSet);
        ((IlvGenericPanelSet) panelSet)._layoutRegionEditorPanel = regionEditorPanel;
        return regionEditorPanel;
    }
}
