package ilog.views.composer.graphlayout.parameters;

/**
 * Holds the link connection box, link clip, node box and
 * node side filter providers.
 */
public class IlvProviderControlBlock {

    private IlvLinkConnectionBoxProvider _linkConnBoxProvider;
    private IlvLinkClipProvider _linkClipProvider;
    private IlvNodeBoxProvider _nodeBoxProvider;
    private IlvNodeSideFilterProvider _nodeSideFilterProvider;


    void setLinkConnectionBoxProvider(IlvLinkConnectionBoxProvider linkConnBoxProvider) {
        _linkConnBoxProvider = linkConnBoxProvider;
    }

    /**
     * Gets the link connection box provider.
     * @return the link connection box provider
     */
    public IlvLinkConnectionBoxProvider getLinkConnectionBoxProvider() {
        return _linkConnBoxProvider;
    }

    void setLinkClipProvider(IlvLinkClipProvider linkClipProvider) {
        _linkClipProvider = linkClipProvider;
    }

    /**
     * Gets the link clip provider.
     * @return the link clip provider
     */
    public IlvLinkClipProvider getLinkClipProvider() {
        return _linkClipProvider;
    }

    void setNodeBoxProvider(IlvNodeBoxProvider nodeBoxProvider) {
        _nodeBoxProvider = nodeBoxProvider;
    }

    /**
     * Gets the node box provider.
     * @return the node box provider
     */
    public IlvNodeBoxProvider getNodeBoxProvider() {
        return _nodeBoxProvider;
    }

    void setNodeSideFilterProvider(IlvNodeSideFilterProvider nodeSideFilterProvider) {
        _nodeSideFilterProvider = nodeSideFilterProvider;
    }

    /**
     * Gets the node side filter provider.
     * @return the node side filter provider
     */
    public IlvNodeSideFilterProvider getNodeSideFilterProvider() {
        return _nodeSideFilterProvider;
    }
}
