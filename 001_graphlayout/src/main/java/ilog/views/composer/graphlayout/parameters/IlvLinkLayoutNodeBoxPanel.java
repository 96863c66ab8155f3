package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.Enumeration;
import java.util.Vector;

class IlvLinkLayoutNodeBoxPanel extends IlvLayoutPanel
{
	private final IlvLinkPanelSet linkPanelSet;



	IlvLinkLayoutNodeBoxPanel(IlvLinkPanelSet owner, String title, String tooltip, String explanation, boolean globalPanel, IlvLayoutPanelSet panelSet)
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
		linkPanelSet._allHaveNodeBoxEnabled = true;
		linkPanelSet._someHaveNodeBoxEnabled = false;
		for (Enumeration enumeration = layouts.elements(); enumeration.hasMoreElements();) {
			IlvGraphLayout layout = (IlvGraphLayout)enumeration.nextElement();
			if (linkPanelSet._nodeBoxProvider.isEnabled(layout)) {
				linkPanelSet._someHaveNodeBoxEnabled = true;
			} else {
				linkPanelSet._allHaveNodeBoxEnabled = false;
			}
		}

		return true;
	}

	/**
	 * Update the information held in the GUI.
	 */

	public void updateGUI(int nbSelected, int nbNodes, int nbLinks) {
		linkPanelSet._nodeBoxSelNodesPanel.setEnabled(linkPanelSet._allHaveNodeBoxEnabled);
		linkPanelSet._setNodeBox.setEnabled(nbSelected > 0 && linkPanelSet._allHaveNodeBoxEnabled);
		linkPanelSet._setNodeBox.setEnabled(linkPanelSet._allHaveNodeBoxEnabled);
		if (linkPanelSet._allHaveNodeBoxEnabled) {
			updateAllInfo();
		}
		linkPanelSet._enableNodeBoxOption.setSelected(linkPanelSet._someHaveNodeBoxEnabled, linkPanelSet._allHaveNodeBoxEnabled);
	}

	public void updateAllInfo() {
		// Connection box info
		linkPanelSet.updateAllInfoOnNodeBox();
	}

	/**
	 * Perform an update of the GUI in case the selection has changed or
	 * of the whole panel.
	 */

	public void updateWhenSelect(IlvGraphic graphic) {
		linkPanelSet.updateInfoOnNodeBoxWhenSelect(graphic);
	}
}
