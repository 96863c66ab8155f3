package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvLayoutGraphicFilter;

public class IlvLayoutFilter extends IlvLayoutGraphicFilter {
    @Override
    public boolean accept(IlvGraphic graphic) {
	// Only objects marked by Composer take part in the layout

	if (graphic.getProperty("_Composer_toBeAcceptedProperty") == null) {
	    return false;
	}
	if (graphic instanceof IlvLinkImage) {
	    IlvLinkImage linkImage = (IlvLinkImage)graphic;
	    IlvGrapherAdapter grapherAdapter = getGrapherAdapter();
	    IlvGraphic from = linkImage.getVisibleFrom();
	    IlvGraphic to = linkImage.getVisibleTo();
	    IlvGraphModel model1 = from.getGraphicBag() == linkImage.getGraphicBag() ? grapherAdapter : grapherAdapter.getGraphModel(
		from.getGraphicBag());
	    IlvGraphModel model2 = to.getGraphicBag()
		== linkImage.getGraphicBag() ? grapherAdapter : grapherAdapter.getGraphModel(to.getGraphicBag());

	    // a link is accepted only if both visible ends are nodes of their graph models
	    return model1.isNode(from) && model2.isNode(to);
	}
	return true;
    }
}
