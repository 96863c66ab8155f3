/*
 * The constraints page of the hierarchical layout inspector, built around state held by the owning
 * panel set: its constraint tabs, the count label, the remove buttons and two alternative center
 * components. update swaps the center between the tabbed pane of constraint tabs and a "select
 * only one graph" panel, since constraints are shown for exactly one inspected layout. updateGUI,
 * updateAllInfo and updateWhenSelect pass the call only to the constraint tab that is currently
 * selected, so hidden tabs are not refreshed.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;

import java.util.Vector;

class IlvHierarchicalConstraintsPanel
        extends IlvLayoutPanel {

    private final IlvHierarchicalPanelSet hierarchicalPanelSet;

    IlvHierarchicalConstraintsPanel(IlvHierarchicalPanelSet owner,
                                     String title,
                                     String tooltip,
                                     String explanation,
                                     boolean globalPanel,
                                     IlvLayoutPanelSet panelSet) {
        super(title, tooltip, explanation, globalPanel, panelSet);
        hierarchicalPanelSet = owner;
    }

    /**
     * Returns true in every case; every constraint tab receives the layouts, including tabs that
     * are not selected.
     */
    public boolean update(Vector layouts) {
        for (int i = 0; i < hierarchicalPanelSet._constraintPanels.length; i++)
            hierarchicalPanelSet._constraintPanels[i].update(layouts);

        // The explanation shown when the tabs are hidden depends on whether sublayouts may be laid
        // out one by one.
        if (hierarchicalPanelSet._mainExtension.isIndividualSublayoutLayoutAllowed())
            hierarchicalPanelSet._selectOnlyOneGraphTextArea.setText(hierarchicalPanelSet.getMessage("glplugin.hierarchical.cstr.selone.message"));
        else
            hierarchicalPanelSet._selectOnlyOneGraphTextArea.setText(hierarchicalPanelSet.getMessage("glplugin.hierarchical.cstr.indvsublayout.message"));
        // The owner's _constraintTabbedPaneVisible flag tracks which component sits in the center,
        // so a swap happens only when the state changes. For example, going from one inspected
        // layout to two removes the tabbed pane and adds the "select only one graph" panel once,
        // and later updates with two layouts leave it alone.
        if (hierarchicalPanelSet.getNumberOfInspectedLayouts() == 1) {
            if (!hierarchicalPanelSet._constraintTabbedPaneVisible) {
                getInternalPanel().remove(hierarchicalPanelSet._selectOnlyOneGraphPanel);
                getInternalPanel().add("Center", hierarchicalPanelSet._constraintTabbedPane);
                // invalidate followed by validate lays out the internal panel again after its
                // child was replaced; without it the old layout would stay on screen.
                getInternalPanel().invalidate();
                getInternalPanel().validate();
                hierarchicalPanelSet._constraintTabbedPaneVisible = true;
            }
        } else {
            if (hierarchicalPanelSet._constraintTabbedPaneVisible) {
                getInternalPanel().remove(hierarchicalPanelSet._constraintTabbedPane);
                getInternalPanel().add("Center", hierarchicalPanelSet._selectOnlyOneGraphPanel);
                getInternalPanel().invalidate();
                getInternalPanel().validate();
                hierarchicalPanelSet._constraintTabbedPaneVisible = false;
            }
        }
        return true;
    }

    public void updateGUI(int numSelectedNodes,
                          int numSelectedLinks,
                          int numSelectedObjects) {
        for (int i1 = 0; i1 < hierarchicalPanelSet._constraintPanels.length; i1++) {
            if (hierarchicalPanelSet._constraintPanels[i1].isSelectedEditionPanel())
                hierarchicalPanelSet._constraintPanels[i1].updateGUI(numSelectedNodes, numSelectedLinks, numSelectedObjects);
        }

        // The constraint count is read from the first inspected layout, which is the only one in
        // this branch, so the cast to IlvHierarchicalLayout relies on this page being used for
        // hierarchical layouts. Both remove buttons are enabled only when that count is above
        // zero.
        if (hierarchicalPanelSet.getNumberOfInspectedLayouts() == 1) {
            hierarchicalPanelSet._generalConstraintPanel.setEnabled(true);
            int l = ((IlvHierarchicalLayout) hierarchicalPanelSet.getFirstInspectedLayout()).getNumberOfConstraints();
            hierarchicalPanelSet._numberOfConstraints.setText((new StringBuffer()).append(hierarchicalPanelSet._numberOfConstraintsText).append(l).toString());
            hierarchicalPanelSet._removeAllConstraintsButton.setEnabled(l > 0);
            hierarchicalPanelSet._removeLastConstraintsButton.setEnabled(l > 0);
        } else {
            // With zero or several inspected layouts no single count exists, so the label shows
            // the "indefinite" message and the general constraint panel is disabled.
            hierarchicalPanelSet._numberOfConstraints.setText((new StringBuffer()).append(hierarchicalPanelSet._numberOfConstraintsText).append(hierarchicalPanelSet.getMessage("glplugin.hierarchical.indefinite")).toString());
            hierarchicalPanelSet._generalConstraintPanel.setEnabled(false);
        }
    }

    public void updateAllInfo() {
        for (int i = 0; i < hierarchicalPanelSet._constraintPanels.length; i++) {
            if (hierarchicalPanelSet._constraintPanels[i].isSelectedEditionPanel())
                hierarchicalPanelSet._constraintPanels[i].updateAllInfo();
        }
    }

    public void updateWhenSelect(IlvGraphic graphic) {
        for (int i = 0; i < hierarchicalPanelSet._constraintPanels.length; i++) {
            if (hierarchicalPanelSet._constraintPanels[i].isSelectedEditionPanel())
                hierarchicalPanelSet._constraintPanels[i].updateWhenSelect(graphic);
        }
    }
}
