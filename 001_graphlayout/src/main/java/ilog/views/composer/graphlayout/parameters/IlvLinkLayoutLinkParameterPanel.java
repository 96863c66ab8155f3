package ilog.views.composer.graphlayout.parameters;

/**
 * An IlvLayoutPanel that only hands its labels and flag to the superclass and keeps the owning
 * IlvLinkPanelSet.
 */
class IlvLinkLayoutLinkParameterPanel extends IlvLayoutPanel
{
	private final IlvLinkPanelSet linkPanelSet;



	IlvLinkLayoutLinkParameterPanel(IlvLinkPanelSet owner, String title, String tooltip, String explanation, boolean globalPanel, IlvLayoutPanelSet panelSet)
	{
		super(title, tooltip, explanation, globalPanel, panelSet);
		linkPanelSet = owner;
	}
}
