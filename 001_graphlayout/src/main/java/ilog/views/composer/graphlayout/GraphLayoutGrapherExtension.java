/*
 * Attaches graph-layout state to one grapher and keeps it matched to where that grapher sits in
 * the grapher nesting. Each instance stores itself as a property on its grapher, so Get hands back
 * the same instance later instead of building another. reinitIfRootChanged either builds a new
 * performer for a grapher with no parent or borrows the parent extension's performer and takes
 * this grapher's adapter from its root adapter. beforeWrite, afterWrite and afterRead handle their
 * own grapher first, then recurse into every nested grapher that has an extension, so one call on
 * the top grapher covers the whole tree. While these steps move layout parameters in and out of
 * named properties, a flag stops notifyNeedsSaving from marking the document modified.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;
import ilog.views.graphlayout.recursive.IlvRecursiveMultipleLayout;

/**
 * This class manages a grapher extension.
 */
public class GraphLayoutGrapherExtension  {

    /**
     * Gives access to parent extensions, the document, messages, save settings and the layout file
     * filter.
     */
    private GraphLayoutExtension _mainExtension;

    private GraphLayoutPerformer _performer;
    private IlvGrapher _grapher;
    private LayoutDescriptionSet _layoutDescriptionSet;
    private IlvGrapherAdapter _grapherAdapter;
    /**
     * Tree lock seen at the last initialisation; when the grapher returns a different object,
     * compared by identity, the performer and adapter are rebuilt.
     */
    private Object _oldTreeRoot;
    
    /**
     * True while write or read steps run, so notifyNeedsSaving returns early; every place that
     * sets it resets it in a finally block.
     */
    private boolean _blockNotifyNeedsSaving = false;

    /**
     * Property key under which the grapher holds its extension, read back by Get.
     */
    private static final String MY_PROPERTY = "__GraphLayoutGrapherExtension";

    /**
     * Constructs a Graph Layout Grapher extension for the given grapher.
     */
    public GraphLayoutGrapherExtension(GraphLayoutExtension mainExtension,
                                       IlvGrapher grapher)
    {
        mainExtension.logDebug("Create Extension for {0}", grapher);
        _mainExtension = mainExtension;
        _grapher = grapher;
        // Registered before reinitIfRootChanged, so a later Get on the same grapher returns this
        // instance instead of constructing a second one.
        _grapher.setProperty(MY_PROPERTY, this);

        _layoutDescriptionSet = new LayoutDescriptionSet(this);
        // Adapter and performer are still null here, so this first call always takes the
        // initialisation branch.
        reinitIfRootChanged();
    }

    public void reinitIfRootChanged() {
        Object treeRoot = _grapher.getTreeLock();
        if (_grapherAdapter == null
            || _performer == null
            || _grapherAdapter.getGrapher() == null
            || treeRoot != _oldTreeRoot)
        {
            _oldTreeRoot = treeRoot;
            IlvGrapher parentGrapher = 
                (IlvGrapher)_grapher.getParent();
            if (parentGrapher == null) {
                /* main grapher */
                _performer = new GraphLayoutPerformer(_mainExtension,
                                                      _grapher);
                _grapherAdapter = _performer.getRootGrapherAdapter();
            }
            else {
                // A nested grapher shares its parent's performer, so the whole nesting works from
                // a single root adapter.
                GraphLayoutGrapherExtension parentExtension = 
                    _mainExtension.getExtension(parentGrapher);
                _performer = parentExtension.getPerformer();
                _grapherAdapter = (IlvGrapherAdapter)
                    _performer
                    .getRootGrapherAdapter()
                    .getGraphModel(_grapher);
            }
            // Layouts are attached to the new adapter before the performer is asked to ensure a
            // current layout for this grapher.
            _layoutDescriptionSet.attachLayouts(_grapherAdapter);
            _performer.ensureCurrentLayout(_grapher);
        }
    }
    
    /**
     * Reuses the extension stored on the grapher and refreshes it in case the tree lock changed;
     * otherwise constructs one, and the constructor registers itself on the grapher.
     */
    static GraphLayoutGrapherExtension Get(GraphLayoutExtension mainX,
                                           IlvGrapher grapher)
    {
        Object prop = grapher.getProperty(MY_PROPERTY);
        if (prop != null) {
            GraphLayoutGrapherExtension gx = 
                (GraphLayoutGrapherExtension)prop;
            
            gx.reinitIfRootChanged();
            return gx;
        }
        return new GraphLayoutGrapherExtension(mainX, grapher);
    }

    public GraphLayoutPerformer getPerformer() {
        return _performer;
    }
    public IlvGrapherAdapter getGrapherAdapter() {
        return _grapherAdapter;
    }
    public LayoutDescriptionSet getLayoutDescriptionSet() {
        return _layoutDescriptionSet;
    }
    public boolean isRootExtension() {
        // Compared by identity: true only when this adapter is the performer's root, which is the
        // case taken for a grapher without a parent.
        return (_grapherAdapter == _performer.getRootGrapherAdapter());
    }

    GraphLayoutExtension getMainExtension() {
        return _mainExtension;
    }

    public void notifyNeedsSaving() {
        if (_blockNotifyNeedsSaving) {
            return;
        }
        GraphLayoutExtension mx = getMainExtension();
        IlvDocument doc = mx.getDocument(_grapher);
        if (doc == null) {
            return;
        }
        mx.logDebug("Needs saving from layout {0}", doc);
        doc.setModified(true);
        enableLayoutFileFilter(doc);
    }

    /**
     * Uses the first template filter accepted by isLayoutFileFilter and creates and adds one only
     * if none matches, so repeated calls add no duplicate filters; the document is then marked as
     * holding layout data and that filter becomes the default.
     */
    private void enableLayoutFileFilter(IlvDocument doc) {
        IlvFileDocumentTemplate tpl = 
            (IlvFileDocumentTemplate)doc.getDocumentTemplate();
        IlvFileFilter filter = null;
        for (int i = 0; i < tpl.getFilterCount(); i++) {
            if (_mainExtension
                .isLayoutFileFilter(tpl.getFilter(i))) 
            {
                filter = tpl.getFilter(i);
                break;
            }
        }
        if (filter == null) {
            filter = _mainExtension.createLayoutFileFilter(tpl);
            tpl.addFilter(filter);
        }
        Utilities.MarkLayoutData(doc);
        tpl.setDefaultFilter(filter);
    }

    public void beforeWrite(IlvDocument doc, boolean isTopLevelApplication) {
        _blockNotifyNeedsSaving = true;
        try {
            _layoutDescriptionSet.beforeWrite(doc, _mainExtension); 
        }
        finally {
            _blockNotifyNeedsSaving = false;
        }
        IlvGraphicEnumeration  en = _grapher.getManagers();
        while (en.hasMoreElements()) {
            IlvGrapher manager = (IlvGrapher)en.nextElement();
            GraphLayoutGrapherExtension 
                gx = _mainExtension.getExtension(manager);
            if (gx != null) {
                gx.beforeWrite(doc, false);
            }
        }
        int saveMode = _mainExtension.getSaveMode();
        // Only the call on the top grapher, and only when the save mode equals 2, copies the main
        // layout's parameters into named properties of the root adapter.
        if (isTopLevelApplication
            && (saveMode == 2))
        {
            _blockNotifyNeedsSaving = true;
            try {
                GraphLayoutPerformer performer = getPerformer();
                performer
                    .getRootGrapherAdapter()
                    .saveParametersToNamedProperties
                    (performer.getMainLayout(),
                     _mainExtension.isSaveDefaultsToFile());
            }
            finally {
                _blockNotifyNeedsSaving = false;
            }
        }
    }

    public void afterWrite(IlvDocument doc) {
        _blockNotifyNeedsSaving = true;
        try {
            _layoutDescriptionSet.afterWrite(doc, _mainExtension); 
            // Removes the named parameter properties from this grapher's adapter once the document
            // has been written.
            _grapherAdapter.removeParametersFromNamedProperties();
        }
        finally {
            _blockNotifyNeedsSaving = false;
        }
        IlvGraphicEnumeration  en = _grapher.getManagers();
        while (en.hasMoreElements()) {
            IlvGrapher manager = (IlvGrapher)en.nextElement();
            GraphLayoutGrapherExtension 
                gx = _mainExtension.getExtension(manager);
            if (gx != null) {
                gx.afterWrite(doc);
            }
        }
    }

    public void afterRead(IlvDocument doc, boolean isTopLevelApplication) {
        GraphLayoutPerformer performer = getPerformer();
        IlvGrapherAdapter rootGrapherAdapter = 
            performer.getRootGrapherAdapter();
        IlvRecursiveMultipleLayout loadingLayout = 
            performer.getLoadingLayout(isTopLevelApplication);


        String currentLayoutCommand;

        _blockNotifyNeedsSaving = true;
        // The previous blocking state is kept and passed back in the finally block, so an
        // auto-layout block already set by a caller is restored rather than cleared.
        boolean alreadyBlocked = performer.setAutoLayoutBlocked(true);
        try {
            if (isTopLevelApplication) {
                // Parameters are loaded into the loading layout only by the top-level call; if
                // that changed anything, the document is marked as holding layout data.
                boolean modified =
                    rootGrapherAdapter
                    .loadParametersFromNamedProperties(loadingLayout);
                if (modified) {
                    Utilities.MarkLayoutData(doc);
                }
            }
            // The command worked out from the loading layout is passed to the description set's
            // afterRead, and the command it returns selects this grapher's layout.
            currentLayoutCommand =
                _layoutDescriptionSet.afterRead
                (doc,
                 _mainExtension,
                 getCurrentLayoutCommandFromLoadingLayout(loadingLayout));
            _performer.setGraphLayout(_grapher, currentLayoutCommand);
            _grapherAdapter.removeParametersFromNamedProperties();
        }
        finally {
            _blockNotifyNeedsSaving = false;
            performer.setAutoLayoutBlocked(alreadyBlocked);
        }

        IlvGraphicEnumeration  en = _grapher.getManagers();
        while (en.hasMoreElements()) {
            IlvGrapher manager = (IlvGrapher)en.nextElement();
            GraphLayoutGrapherExtension
                gx = _mainExtension.getExtension(manager);
            if (gx != null) {
                gx.afterRead(doc, false);
            }
        }
        if (isTopLevelApplication) {
            // Only the top-level call clears and detaches the loading layout, after every nested
            // grapher has been read.
            loadingLayout.setLayout(null, null, false, true);
            loadingLayout.detach();
            if (Utilities.HasLayoutData(doc)) {
                enableLayoutFileFilter(doc);
            }
        }
    }

    private String 
        getCurrentLayoutCommandFromLoadingLayout
        (IlvRecursiveMultipleLayout loadingLayout)
    {
        // Returns "Random" when the loading layout holds no multiple layout for this grapher or
        // its first layout is null. Otherwise the first layout's class selects a description,
        // which takes the sub-layouts and supplies its command.
        String returnedValue = null;
        IlvMultipleLayout layout = 
            (IlvMultipleLayout)loadingLayout.getLayout(_grapher);
        if (layout == null) {
            returnedValue = "Random";
        }
        else {
            if (layout.getFirstGraphLayout() == null) {
                returnedValue = "Random";
            }
            else {
                LayoutDescription desc =
                    _layoutDescriptionSet.getLayoutDescription
                    (layout
                     .getFirstGraphLayout()
                     .getClass());
                desc.setSubLayouts(layout);
                returnedValue = desc.getCommand();
            }
        }
        return returnedValue;
    }

    public String getMessage(String key) {
        return _mainExtension.getMessage(key);
    }
    
    
}
