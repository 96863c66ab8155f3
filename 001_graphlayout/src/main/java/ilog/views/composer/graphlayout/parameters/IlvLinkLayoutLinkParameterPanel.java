package ilog.views.composer.graphlayout.parameters;

class IlvLinkLayoutLinkParameterPanel extends IlvLayoutPanel
{
	private final IlvLinkPanelSet linkPanelSet;



	IlvLinkLayoutLinkParameterPanel(IlvLinkPanelSet owner, String s, String s1, String s2, boolean flag, IlvLayoutPanelSet ilvlayoutpanelset)
	{
		super(s, s1, s2, flag, ilvlayoutpanelset);
		linkPanelSet = owner;
	}
}
