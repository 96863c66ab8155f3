/*
 * Inspector page for the layout of connected components. It has a three-state check box, a region
 * editor and a property sheet for the sub-layouts. update reads the state of the inspected layouts
 * into the controls. The check box writes that state back to every inspected layout and then shows
 * or hides the sub-panels.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class IlvConnectedComponentsPropertiesPanel extends IlvLayoutPanel {
    private IlvGenericPanelSet _panelSet;
    private JThreeStateCheckBox _enableCCLayout; 
    private JComfortPanel _layoutRegionEditorContainerPanel;
    private IlvLayoutRegionEditorPanel _layoutRegionEditorPanel;
    private IlvLayoutPropertySheetPanel _ccLayoutProperties;
    private IlvLayoutPropertySheetPanel _layoutPropertySheetPanel;

    public IlvConnectedComponentsPropertiesPanel(IlvLayoutPanelSet panelSet) {
	super(panelSet.getMessage("glplugin.generic.conncomp.title"),
	      panelSet.getMessage("glplugin.generic.conncomp.tooltip"),
	      panelSet.getMessage("glplugin.generic.conncomp.message"),
	      true,
	      panelSet);
	// The cast requires that this page is only built with a generic panel set.
	_panelSet = (IlvGenericPanelSet) panelSet;
	_layoutPropertySheetPanel = panelSet.getPropertySheetPanel();
    }

    protected JPanel createInternalPanel(IlvLayoutPanelSet panelSet) {
	JPanel contentPanel = new JPanel();
	contentPanel.setBorder(BorderFactory.createEmptyBorder());
	// The three-state box can show that the inspected layouts disagree about the
	// connected-component layout.
	_enableCCLayout = new JThreeStateCheckBox(panelSet.getMessage("glplugin.generic.conncomp.enable.checkbox"),
						  false);
	_enableCCLayout.setToolTipText(panelSet.getMessage("glplugin.generic.conncomp.enable.tooltip"));
	// Applies the new state to all inspected layouts first, then shows or hides the sub-panels to
	// match.
	_enableCCLayout.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    boolean selected = ((JCheckBox) e.getSource()).isSelected();
		    setLayoutOfConnectedComponentsEnabled(selected);
		    updateSubPanels(selected);
		}
	    });

	// The region editor works on the connected-component sub-layout rather than on the inspected
	// layout itself.
	_layoutRegionEditorPanel = new IlvLayoutRegionEditorPanel(panelSet) {
		public IlvGraphLayout getLayout(IlvGraphLayout parent) {
		    return parent.getLayoutOfConnectedComponents();
		}
	    };
	_layoutRegionEditorContainerPanel = new JComfortPanel();
	_layoutRegionEditorContainerPanel.setBorder(BorderFactory.createTitledBorder(panelSet.getMessage("glplugin.generic.conncomp.region.border")));
	_layoutRegionEditorContainerPanel.setLayout(new BorderLayout());
	_layoutRegionEditorContainerPanel.add(_layoutRegionEditorPanel, BorderLayout.BEFORE_LINE_BEGINS);
	_layoutRegionEditorContainerPanel.ensureBorderSize();

	_ccLayoutProperties = new IlvLayoutPropertySheetPanel(panelSet);
	JPanel enablePanel = new JPanel();
	enablePanel.setLayout(new BorderLayout(0, 0));
	enablePanel.add(_enableCCLayout, BorderLayout.NORTH);
	enablePanel.add(_layoutRegionEditorContainerPanel, BorderLayout.SOUTH);
	contentPanel.setLayout(new BorderLayout(0,0));
	contentPanel.add(enablePanel, BorderLayout.NORTH);
	contentPanel.add(_ccLayoutProperties, BorderLayout.CENTER);
	return contentPanel;
    }

    /**
     * Returns false if any layout lacks connected-component support. isEnabled becomes true if any
     * supporting layout has it enabled, while sameSelection stays true only if none has it
     * disabled. With no layouts, nothing is enabled, the sub-panels stay visible and the result is
     * true.
     */
    public boolean update(Vector layouts) {
	// collect layouts of connected components
	Vector ccLayouts = new Vector();
	boolean supportCC = true;
	boolean sameSelection = true;
	boolean isEnabled = false;
	// A null vector means the inspected layouts are used; the region editor is still passed the
	// null vector.
	for (Enumeration e = (layouts != null) ? layouts.elements() : _panelSet.getInspectedLayouts();
	     e.hasMoreElements();) {
	    IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();

	    if (layout.supportsLayoutOfConnectedComponents()) {
		if (layout.isLayoutOfConnectedComponentsEnabled()) {
		    isEnabled = true;
		} else {
		    sameSelection = false;
		}
		ccLayouts.addElement(layout.getLayoutOfConnectedComponents());
	    } else {
		supportCC = false;
	    }
	}
	// update this panel	
	_enableCCLayout.setSelected(isEnabled, sameSelection);
	// The region editor is refreshed only when every layout supports connected components.
	if (supportCC) {
	    // panels get and set the layout of connected components
	    _layoutRegionEditorPanel.update(layouts);
	} 
	_ccLayoutProperties.update(ccLayouts);
	// The sub-panels stay visible only when no supporting layout has the feature disabled.
	updateSubPanels(sameSelection);
	return supportCC;
    }

    private void updateSubPanels(boolean enabled) {
	_layoutRegionEditorContainerPanel.setVisible(enabled);
	_ccLayoutProperties.setVisible(enabled);
	// Refreshes the matching property-sheet row so that it agrees with the check box.
	_layoutPropertySheetPanel.refreshCell("layoutOfConnectedComponentsEnabled");
    }

    private void setLayoutOfConnectedComponentsEnabled(boolean enabled) {
	for (Enumeration e = _panelSet.getInspectedLayouts(); e.hasMoreElements();) {
	    IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
	    layout.setLayoutOfConnectedComponentsEnabled(enabled);
	}
    }
}
