package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.composer.graphlayout.LayoutDescription;
import ilog.views.composer.graphlayout.LayoutDescriptionSet;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.io.IlvSingleValueNamedProperty;

import java.util.Enumeration;

/**
 *  Abstract base class for link connection box providers, link clip providers,
 *  node box providers and node side filter providers.
 */
public abstract class IlvProvider {

    protected IlvLayoutPanelSet _panelSet;

    /**
     * Constructor
     * @param panelSet the panel set to which this provider is attached
     */
    public IlvProvider(IlvLayoutPanelSet panelSet) {
        _panelSet = panelSet;
    }

    /**
     * Check whether provider has been applied to layout or not.
     * @param layout a graph layout
     */
    public abstract boolean isEnabled(IlvGraphLayout layout);

    /**
     * Apply or not provider to layout.
     * @param layout a graph layout
     * @param enableIt whether to apply this provider to the layout
     */
    public abstract void setEnabled(IlvGraphLayout layout, boolean enableIt);

    /**
     * Get the name of the property to enable the provider.
     * @param linkLayoutName the name of the link layout on which this provider
     * is applied.
     */
    protected abstract String getEnabledPropertyName(String linkLayoutName);

    /**
     * Set parameters out of date in the layoutDescriptionSet.
     * @param layoutDescriptionSet set of layout description
     */
    protected void setParametersOutOfDate(LayoutDescriptionSet layoutDescriptionSet) {
        if (layoutDescriptionSet == null)
            return;
        Enumeration layoutDescriptions = layoutDescriptionSet.elements();
        while (layoutDescriptions.hasMoreElements()) {
            LayoutDescription layoutDescription =
                (LayoutDescription)layoutDescriptions.nextElement();
            IlvGraphLayout originalGraphLayout =
                layoutDescription.getGraphLayout();
            if (originalGraphLayout != null &&
                originalGraphLayout.getGraphModel() != null) {
                if (isEnabled(originalGraphLayout))
                    originalGraphLayout.setParametersUpToDate(false);
            }
            IlvGraphLayout originalLinkLayout = layoutDescription.getLinkLayout();
            if (originalLinkLayout != null &&
                originalLinkLayout.getGraphModel() != null) {
                if (isEnabled(originalLinkLayout))
                    originalLinkLayout.setParametersUpToDate(false);
            }
        }
    }

    /**
     * Stores on the grapher whether the provider is enabled, before the
     * grapher is saved.
     * @param linkLayout the link layout
     * @param linkLayoutName the name of this link layout.
     */
    public void beforeWrite(IlvGraphLayout linkLayout,
                            String linkLayoutName) {
        if (linkLayout == null)
            return;
        IlvGrapher grapher = linkLayout.getGrapher();
        if (grapher == null)
            return;
        if (isEnabled(linkLayout)) {
            String prop =
                getEnabledPropertyName(linkLayoutName);
            grapher.setNamedProperty(new
                                     IlvSingleValueNamedProperty(prop,
                                                                 true));
        }
    }

    /**
     * Removes the property stored by beforeWrite, after the grapher is saved.
     * @param linkLayout the link layout
     * @param linkLayoutName the name of this link layout.
     */
    public void afterWrite(IlvGraphLayout linkLayout,
                           String linkLayoutName) {
        if (linkLayout == null)
            return;
        IlvGrapher grapher = linkLayout.getGrapher();
        if (grapher == null)
            return;
        if (isEnabled(linkLayout)) {
            String prop =
                getEnabledPropertyName(linkLayoutName);
            grapher.removeNamedProperty(prop);
        }
    }

    /**
     * Read the provider of the grapher.
     * @param linkLayout the link layout
     * @param linkLayoutName the name of this link layout.
     */
    public boolean afterRead(IlvGraphLayout linkLayout,
                             String linkLayoutName) {
        if (linkLayout == null)
            return false;
        IlvGrapher grapher = linkLayout.getGrapher();
        if (grapher == null)
            return false;
        String prop = getEnabledPropertyName(linkLayoutName);
        IlvSingleValueNamedProperty namedProp =
            (IlvSingleValueNamedProperty)grapher.getNamedProperty(prop);
        if (namedProp != null) {
            setEnabled(linkLayout, namedProp.booleanValue());
            grapher.removeNamedProperty(prop);
            return true;
        }
        return false;
    }
}
