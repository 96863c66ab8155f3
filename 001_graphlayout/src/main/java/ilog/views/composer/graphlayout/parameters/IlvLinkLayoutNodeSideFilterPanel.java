package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.Enumeration;
import java.util.Vector;

class IlvLinkLayoutNodeSideFilterPanel extends IlvLayoutPanel
{
	private final IlvLinkPanelSet linkPanelSet;



	IlvLinkLayoutNodeSideFilterPanel(IlvLinkPanelSet owner, String title, String tooltip, String explanation, boolean globalPanel, IlvLayoutPanelSet panelSet)
	{
		super(title, tooltip, explanation, globalPanel, panelSet);
		linkPanelSet = owner;
	}

	/**
	 * Called when the parameters were changed.
	 * Call update methods on components child of the panel set
	 * and update parameters (such as booleans) in the panel set.
	 */

	public boolean update(Vector layouts) {
		linkPanelSet._allHaveNodeSideFilterEnabled = true;
		linkPanelSet._someHaveNodeSideFilterEnabled = false;
		for (Enumeration enumeration = layouts.elements(); enumeration.hasMoreElements();) {
			IlvGraphLayout layout = (IlvGraphLayout)enumeration.nextElement();
			if (linkPanelSet._nodeSideFilterProvider.isEnabled(layout)) {
				linkPanelSet._someHaveNodeSideFilterEnabled = true;
			} else {
				linkPanelSet._allHaveNodeSideFilterEnabled = false;
			}
		}

		return true;
	}

	/**
	 * Update the information held in the GUI.
	 */

	public void updateGUI(int nbSelected, int nbNodes, int nbLinks) {
		linkPanelSet._nodeSideFilterSelNodesPanel.setEnabled(linkPanelSet._allHaveNodeSideFilterEnabled);
		linkPanelSet._setNodeSideFilter.setEnabled(nbSelected > 0 && linkPanelSet._allHaveNodeSideFilterEnabled);
		linkPanelSet._setNodeSideFilter.setEnabled(linkPanelSet._allHaveNodeSideFilterEnabled);
		if (linkPanelSet._allHaveNodeSideFilterEnabled) {
			updateAllInfo();
		}
		linkPanelSet._enableNodeSideFilterOption.setSelected(linkPanelSet._someHaveNodeSideFilterEnabled, linkPanelSet._allHaveNodeSideFilterEnabled);
	}

	public void updateAllInfo() {
		// Node side filter info
		linkPanelSet.updateAllInfoOnNodeSideFilter();
	}

	/**
	 * Perform an update of the GUI in case the selection has changed or
	 * of the whole panel.
	 */

	public void updateWhenSelect(IlvGraphic graphic) {
		linkPanelSet.updateInfoOnNodeSideFilterWhenSelect(graphic);
	}
}
