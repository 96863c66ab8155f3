/*
 * Adapts the mixed selection panel to links, sending each read or write either to a whole layout,
 * the global mode, or to one link within the layout that owns it, the local mode. Every operation
 * first checks that the layout is an instance of _layoutClass and, for per-link calls, that the
 * panel set inspects the link. When a check fails, getters return -4711 and setters do nothing.
 * setMixed and isMixed store and test the mixed state of a layout as _mixedValue through the
 * global mode.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * A mixed selection panel for links. This panel modifies both
 * the local and global (i.e. per graph) properties of the inspected links.
 */
class IlvMixedLinkSelectionPanel
    extends IlvMixedSelectionPanel
{
    // The class of layout whose local properties will be
    // modified by the user of this panel.
    private Class _layoutClass;
    // Indicates how a value of MIXED should be stored for
    // the global property.
    private int _mixedValue;
    
    /**
     * layoutClass limits which layouts this panel reads or changes, and mixedValue is the global
     * mode that setMixed writes and isMixed compares against; the other arguments go unchanged to
     * the base panel.
     */
    public IlvMixedLinkSelectionPanel(IlvLayoutPanelSet panelSet,
                                      IlvLayoutPanel panel,
                                      String panelLabel,
                                      String panelTooltip,
                                      String description,
                                      String[] labels,
                                      int [] buttonIds,
                                      String defaultLabel,
                                      String defaultTooltip,
                                      Class layoutClass,
                                      int mixedValue) {
        
        super(panelSet,
              panel,
              panelLabel,
              panelTooltip,
              description,
              labels,
              buttonIds,
              defaultLabel,
              defaultTooltip);
        
        _layoutClass = layoutClass;
        _mixedValue = mixedValue;
    }
    
    protected void setGlobalMode(IlvGraphLayout layout, int mode) {}
    
    protected int getGlobalMode(IlvGraphLayout layout) {
        return -4711;
    }
    
    protected void setLocalMode(IlvGraphLayout layout, IlvGraphic link, int mode) {}
    
    protected int getLocalMode(IlvGraphLayout layout, IlvGraphic link) {
        return -4711;
    }
    
    protected void setMixed(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout)) {
            setGlobalMode(layout, _mixedValue);
        }
    }
    
    protected boolean isMixed(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout)) {
            // A layout of another class is never reported as mixed.
            return getGlobalMode(layout) == _mixedValue;
        }
        return false;
    }
    
    protected void setGlobalInfo(IlvGraphLayout layout, int mode) {
        if (_layoutClass.isInstance(layout)) {
            // Skipping -4711 means a value that getGlobalInfo or getInfo returned for an
            // unsuitable layout or link can be written back without any effect.
            if (mode != -4711) {
                setGlobalMode(layout, mode);
            }
        }
    }
    
    protected int getGlobalInfo(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout)) {
            return getGlobalMode(layout);
        }
        return -4711;
    }
    
    protected int getInfo(IlvGraphic link) {
        // The inspection check runs before getLayoutOfNodeOrLink, so the layout of a link outside
        // the inspected set is never looked up.
        if (!_panelSet.isInspectedLink(link)) {
            return -4711;
        }
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(link);
        if (!_layoutClass.isInstance(layout)) {
            return -4711;
        }
        return getLocalMode(layout, link);
    }
    
    protected void setInfo(IlvGraphic link, int mode) {
        if (!_panelSet.isInspectedLink(link)) {
            return;
        }
        // The layout owning the link decides whether it matches _layoutClass, so links under other
        // layout classes are left unchanged.
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(link);
        if (!_layoutClass.isInstance(layout)) {
            return;
        }
        setLocalMode(layout, link, mode);
    }
    
} // end IlvMixedLinkSelectionPanel
