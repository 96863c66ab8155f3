/*
 * Adapts the mixed selection panel to nodes, applying each change either to a whole layout as its
 * global mode or to one node within the layout that owns it as a local mode. Each call is first
 * filtered by _layoutClass and, for per-node calls, by whether the panel set inspects the node.
 * When a filter rejects the call, getters return -4711 and setters return without changing
 * anything. The mixed state of a layout is written and tested as the global mode value
 * _mixedValue.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * A mixed selection panel for nodes. This panel modifies both
 * the local and global (i.e. per graph) properties of the inspected nodes.
 */
class IlvMixedNodeSelectionPanel
    extends IlvMixedSelectionPanel
{
    /**
     * Only layouts that are instances of this class are read or changed; for any other layout the
     * getters return -4711 and the setters do nothing.
     */
    private Class _layoutClass;
    // Indicates how a value of MIXED should be stored when adjusting
    // the global property.
    private int _mixedValue;
    
    /**
     * The last two arguments are kept by this class; all the others are passed unchanged to the
     * base panel.
     */
    public IlvMixedNodeSelectionPanel(IlvLayoutPanelSet panelSet,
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
    
    protected void setLocalMode(IlvGraphLayout layout, IlvGraphic node, int mode) {}
    
    protected int getLocalMode(IlvGraphLayout layout, IlvGraphic node) {
        return -4711;
    }
    
    protected void setMixed(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout)) {
            setGlobalMode(layout, _mixedValue);
        }
    }
    
    protected boolean isMixed(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout)) {
            // Layouts outside _layoutClass always give false here.
            return getGlobalMode(layout) == _mixedValue;
        }
        return false;
    }
    
    protected void setGlobalInfo(IlvGraphLayout layout, int mode) {
        if (_layoutClass.isInstance(layout)) {
            // A mode of -4711, the value the getters return for rejected objects, is never
            // written, so it can be passed back without effect.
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
    
    protected int getInfo(IlvGraphic node) {
        // Nodes that the panel set does not inspect are rejected before their layout is looked up.
        if (!_panelSet.isInspectedNode(node)) {
            return -4711;
        }
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(node);
        if (!_layoutClass.isInstance(layout)) {
            return -4711;
        }
        return getLocalMode(layout, node);
    }
    
    protected void setInfo(IlvGraphic node, int mode) {
        if (!_panelSet.isInspectedNode(node)) {
            return;
        }
        // The node's own layout, not the panel's, decides whether the class filter passes.
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(node);
        if (!_layoutClass.isInstance(layout)) {
            return;
        }
        setLocalMode(layout, node, mode);
    }
    
} // end IlvMixedNodeSelectionPanel
