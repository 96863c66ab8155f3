/*
 * Runs graph layouts over a root grapher and all graphers nested in it, both when the user asks
 * and as auto layout. One recursive multiple layout is attached to an adapter on the root grapher.
 * Before each run, the current layout description of each grapher is installed into it as that
 * grapher's sub layout, and view and link-check settings are applied. Each manual run is wrapped
 * with progress and trace listeners. Inappropriate link exceptions lead to a user confirmation and
 * a repair, after which the layout is tried again. Auto layout requests either run at once or, in
 * sloppy mode, are counted per layout object and flushed together later on the Swing event thread.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.appframe.util.IlvProgressMonitor;
import ilog.views.graphlayout.GraphLayoutEvent;
import ilog.views.graphlayout.GraphLayoutEventListener;
import ilog.views.graphlayout.IlvAutoLayoutHandler;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphLayoutUtil;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvInappropriateGraphException;
import ilog.views.graphlayout.IlvInappropriateLinkException;
import ilog.views.graphlayout.labellayout.IlvDefaultLabelingModel;
import ilog.views.graphlayout.labellayout.IlvLabelLayout;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;
import ilog.views.graphlayout.labellayout.IlvLabelingModel;
import ilog.views.graphlayout.labellayout.LabelLayoutEvent;
import ilog.views.graphlayout.labellayout.LabelLayoutEventListener;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;
import ilog.views.graphlayout.recursive.IlvRecursiveMultipleLayout;
import ilog.views.graphlayout.recursive.IlvSubgraphCorrectionBarycenterFixed;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayoutReport;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayoutReport;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Serves as the progress listener on the main layout while a manual layout runs, and as the auto
 * layout handler; the inner trace listener separately turns sub layout events into messages.
 */
public class GraphLayoutPerformer
    implements GraphLayoutEventListener, IlvAutoLayoutHandler {

    /**
     * Supplies settings, layout descriptions, dialogs and messages; dispose sets it to null, so
     * any later call that reaches it fails.
     */
    private GraphLayoutExtension _mainExtension;
    /**
     * The layout used for both manual and auto layout; the root grapher's sub layout is stored
     * under the null key, each subgrapher's under the subgrapher itself.
     */
    private IlvRecursiveMultipleLayout _mainLayout;
    /**
     * Created only on demand by getLoadingLayout and attached to the same root adapter as the main
     * layout.
     */
    private IlvRecursiveMultipleLayout _loadingLayout;
    /**
     * Adapter on the root grapher; a null value marks the performer as disposed, which both
     * dispose and the queued auto layout runner check.
     */
    private IlvGrapherAdapter _rootGrapherAdapter;
    /**
     * Non-null only between activateProgressMonitor and deactivateProgressMonitor, and only when
     * the progress bar is enabled in the extension.
     */
    private IlvProgressMonitor _progressMonitor;
    /**
     * A single trace listener reused across runs: it is reinitialised with the trace mode at each
     * activation and registered on the sub layouts only for trace modes 2 and 3.
     */
    private TraceMessageEventListener _tracer;
    /**
     * While true, performAutoLayout drops requests outright; handleInappropriateLinks sets it
     * around its link repair, so requests arriving during the repair are ignored.
     */
    private boolean _autoLayoutBlocked;

    // Pending auto layouts
    // Contains graph layouts, mapped to integers,
    // which say how many times an auto-layout has been requested
    // since last layout.
    private HashMap _pendingAutoLayouts = new HashMap();
    // True while a runnable that performs all pending auto layouts
    // is scheduled. Used for sloppy auto layout.
    private boolean _pendingAutoLayoutRunner = false;

    /**
     * Constructor.
     */
    public GraphLayoutPerformer(GraphLayoutExtension mainExtension,
                                IlvGrapher graphAttach) {
        mainExtension.logDebug("Create Performer for root {0}", graphAttach);
        // A non-root grapher is only logged as an error; construction goes on and treats that
        // grapher as the root.
        if (graphAttach.getParent() != null) {
            mainExtension.logError("Create GraphLayoutPerformer for nonroot grapher");
        }
        _mainExtension = mainExtension;
        _mainLayout = new IlvRecursiveMultipleLayout();
        // Installs the barycenter-fixed subgraph correction on the recursive layout before it is
        // attached.
        _mainLayout.setSubgraphCorrectionInterface(new IlvSubgraphCorrectionBarycenterFixed());
        _rootGrapherAdapter = new IlvGrapherAdapter(graphAttach);
        // Attaching to the root adapter lets the recursive layout reach every grapher nested under
        // the root, which the per-grapher setLayout calls below rely on.
        _mainLayout.attach(getRootGrapherAdapter());
        _tracer = new TraceMessageEventListener();
        this._autoLayoutBlocked = false;
    }

    /**
     * Dispose. Removes referenced objects for garbage collection.
     */
    public void dispose() {
        // A second call returns at once, because the adapter is set to null below.
        if (_rootGrapherAdapter == null) {
            return; // already disposed
        }
        // The layout is detached before the adapter it is attached to is disposed.
        _mainLayout.detach();
        _rootGrapherAdapter.dispose();
        _mainExtension = null;
        _mainLayout = null;
        _rootGrapherAdapter = null;
    }

    public IlvGrapherAdapter getRootGrapherAdapter() {
        return _rootGrapherAdapter;
    }

    public IlvGrapher getRootGrapher() {
        // Fails after dispose, because the adapter is then null.
        return _rootGrapherAdapter.getGrapher();
    }

    /**
     * Returns main layout that is used as a layout service
     */
    public IlvRecursiveMultipleLayout getMainLayout() {
        return _mainLayout;
    }

    /**
     * Returns the loading layout.
     * The loading layout is attached to the same root grapher adapter.
     * @param create when false the layout is not created.
     * @return loading layout if any.
     */
    public IlvRecursiveMultipleLayout getLoadingLayout(boolean create) {
        // Each call with true builds a fresh loading layout and replaces the previous one; false
        // only returns the current one, which stays null until the first creation.
        if (create) {
            // no check, if already present
            _loadingLayout = new IlvRecursiveMultipleLayout();
            _loadingLayout.attach(getRootGrapherAdapter());
        }
        return _loadingLayout;
    }

    /**
     * @return the multiple layout of the grapher.
     */
    private IlvMultipleLayout getMultipleLayout(IlvGrapher grapher) {
        // The root is looked up under the null key, matching how ensureCurrentLayout stores it.
        if (grapher == getRootGrapher()) {
            return (IlvMultipleLayout) getMainLayout().getLayout(null);
        } else {
            return (IlvMultipleLayout) getMainLayout().getLayout(grapher);
        }
    }

    /**
     * Set current layout description of a certain graph.
     */
    public void setGraphLayout(IlvGrapher grapher,
                               String description) {
        // Stores the selection in the grapher's description set. It then notifies the view, marks
        // the grapher as needing saving, and finally installs the chosen description's layout into
        // the main layout so the next run uses it.
        LayoutDescriptionSet set = _mainExtension.getLayoutDescriptionSet(grapher);
        set.setCurrentLayoutDescription(description);
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        if (view != null) {
            view.notifySelectedLayoutDescriptionChanged();
        }
        notifyNeedsSaving(grapher);
        ensureCurrentLayout(grapher);
    }


    /**
     * Notify grapher that is has layout modifications and need to be saved.
     */
    private void notifyNeedsSaving(IlvGrapher grapher) {
        // A grapher without an extension is skipped silently.
        GraphLayoutGrapherExtension grapherExtension = _mainExtension.getExtension(grapher);
        if (grapherExtension != null) {
            grapherExtension.notifyNeedsSaving();
        }
    }

    /**
     * Set layout description of a certain grapher as
     * current graph layout into the sub layout.
     */
    void ensureCurrentLayout(IlvGrapher g) {
        // Replaces this grapher's sub layout in the main layout with its current description's
        // multiple layout; every run calls this first, so a changed selection takes effect before
        // laying out.
        LayoutDescription d = _mainExtension.getCurrentLayoutDescription(g);
        IlvMultipleLayout multipleLayout = d.getMultipleLayout();
        IlvRecursiveMultipleLayout mainLayout = getMainLayout();
        if (g == getRootGrapher()) {
            mainLayout.setLayout(null, multipleLayout, false, false);
        }
         else {
            mainLayout.setLayout(g, multipleLayout, false, false);
        }
    }

    /**
     * Set layout description of a certain grapher and its subgraphers as
     * current graph layout into the sub layout.
     */
    void ensureCurrentLayoutRecursively(IlvGrapher g) {
        // Depth first: the grapher itself, then every nested grapher; each manager from
        // getManagers is cast to IlvGrapher.
        ensureCurrentLayout(g);
        IlvGraphicEnumeration e = g.getManagers();
        while (e.hasMoreElements()) {
            ensureCurrentLayoutRecursively((IlvGrapher) e.nextElement());
        }

    }

    /**
     * Layout a graph with a busy cursor.
     * The view extension may be null.
     */
    public void performLayout(IlvGrapher grapher, GraphLayoutViewExtension ve) {
        // When the extension refuses the layout, nothing runs and the cursor is left unchanged.
        if (!_mainExtension.isGraphLayoutAllowed(grapher, true, true)) {
            return;
        }

        // Start busy
        _mainExtension.setBusyCursor();
        // The finally restores the cursor even if something escapes the handlers inside
        // performLayoutInternal.
        try {
            // Do the layout, ensured that cursor is restored
            performLayoutInternal(grapher, ve);
        } finally {
            // Stop busy
            _mainExtension.restoreCursor();
        }
    }

    /**
     * Perform actual layout procedure: one layout call for
     * the graph and all subgraphs.
     *
     * @param grapher grapher to layout
     * @param ve current view extension
     */
    private void performLayoutInternal(IlvGrapher grapher,
                                       GraphLayoutViewExtension ve) {
        IlvRecursiveMultipleLayout ml = getMainLayout();
        boolean grapherIsRoot = grapher == getRootGrapher();
        // The same force flag is passed to every performLayout call in the retry loop below.
        boolean force = _mainExtension.isForceLayout();
        // Check the top description always
        LayoutDescription d = _mainExtension.getCurrentLayoutDescription(getRootGrapher());

        // Deactivate the main layout parts when a subgraph is laid out
        if (!grapherIsRoot) {
            // For a subgraph run, the root's own three parts are switched off for the duration of
            // the run; prepareBeforeLayout activates the subgraph's own parts, and the outer
            // finally switches these back on.
            ml.setFirstGraphLayoutActive(false);
            ml.setSecondGraphLayoutActive(false);
            ml.setLabelLayoutActive(false);
        }

        _mainExtension.discardUndoEdits();
        // Prepares recursively and passes the root description d, so nested descriptions can copy
        // its parameters when individual sub layouts are not allowed.
        prepareBeforeLayout(grapher, ve, d, grapherIsRoot, true);
        // The loop runs only if the pre-check passed or the user accepted a repair; a cancelled
        // repair returns false, so no layout runs at all.
        boolean fixInappropriateLinks = checkInappropriateLinks(false);
        int layoutCount = 0;
        try {
            // Each pass is one full recursive layout; a new pass happens only when a link
            // exception was caught and the user accepted the repair.
            while (fixInappropriateLinks) {
                fixInappropriateLinks = false;
                ++layoutCount;
                // Limits the number of passes, e.g. on the eleventh attempt an error is logged and
                // the loop stops without laying out.
                if (layoutCount > 10) {
                    _mainExtension.logError("EnsureInappropriateLinks may go in endless loop");
                    break;
                }
                // Listeners and the monitor are added at the start of each pass and removed in the
                // inner finally, so they never outlive a pass.
                activateProgressMonitor();
                try {
                    IlvGraphLayoutReport report = ml.performLayout(force, true);
                    _mainExtension.logDebug("Layout done: {0}",
                                            report.codeToString(report.getCode()));
                    // A non-zero trace mode makes afterLayout also print the top-level summary and
                    // duration.
                    afterLayout(grapher,
                                ve,
                                report,
                                _mainExtension.getTraceMode() != 0);
                }
                catch (IlvInappropriateLinkException ex) {
                    // Only this handler can ask for another pass; the handlers below show an error
                    // and leave the flag false, which ends the loop.
                    fixInappropriateLinks = handleInappropriateLinks(ex, false);
                }
                // other exceptions cancel layout loop
                catch (IlvInappropriateGraphException iigex) {
                    showException(
                        new StringBuffer().append(getMessage("glplugin.performer.error.inappropriatelayout",
                                                             iigex.getGraphLayout().getClass().getName()))
                        .append(getMessage("glplugin.performer.error.exceptionthrown",
                                           iigex.getClass().getName()))
                        .append(iigex.getMessage()).toString(), iigex);
                }
                catch (IlvGraphLayoutException exx) {
                    showException(
                        new StringBuffer().append(getMessage("glplugin.performer.error.exceptionthrown",
                                                             exx.getClass().getName())).append(exx.getMessage()).toString(),
                        exx);
                }
                catch (Throwable thr) {
                    // Show any exception with its class name and message.
                    showException
                        (new StringBuffer().append(getMessage("glplugin.performer.error.exceptionthrown",
                                                              thr.getClass().getName()))
                         .append(thr.getMessage()).toString(), thr);
                }
                finally {
                    deactivateProgressMonitor();
                }
            }
        }
        finally {
            // Runs whether the loop ends normally, by break, by cancel or by exception, so the
            // root parts switched off above are always restored for later root layouts.
            cleanupAfterLayout(grapher, d, grapherIsRoot, true);
            if (!grapherIsRoot) {
                ml.setFirstGraphLayoutActive(true);
                ml.setSecondGraphLayoutActive(true);
                ml.setLabelLayoutActive(true);
            }
        }
    }

    /**
     * Set current layout description of a certain grapher as
     * current graph layout into the sub layout.
     */
    private void prepareBeforeLayout(IlvGrapher grapher,
                                     GraphLayoutViewExtension ve,
                                     LayoutDescription d,
                                     boolean grapherIsRoot,
                                     boolean recursive) {
        // The grapher's sub layout is installed first, so the description layout configured below
        // is the one that will run.
        ensureCurrentLayout(grapher);
        GraphLayoutGrapherExtension ge = _mainExtension.getExtension(grapher);
        // The check settings go onto the grapher's own adapter; a grapher without an extension or
        // adapter keeps its earlier flags.
        if (ge != null && ge.getGrapherAdapter() != null) {
            // Configure link checking as global settings.
            // Check problems in subgraphs too
            ge.getGrapherAdapter().setLinkCheckEnabled(_mainExtension.needInappropriateLinksCheck());
            // Configure link connector checking as global settings.
            // Check problems in subgraphs too
            ge.getGrapherAdapter().setConnectionPointCheckEnabled(_mainExtension.needInappropriateLinkConnectorsCheck());

            int animMode = _mainExtension.isMultiThreadEnabled() ? 0 : 1;
            ge.getGrapherAdapter().setAnimationRedrawMode(animMode);
        }
        LayoutDescription sd = _mainExtension.getCurrentLayoutDescription(grapher);
        if (ve != null) {
            // The cast expects the description's graph layout to be attached to an
            // IlvGrapherAdapter.
            IlvGraphLayout g = sd.getGraphLayout();
            IlvGrapherAdapter ga = (IlvGrapherAdapter) g.getGraphModel();
            IlvManagerView view = ve.getView().getView();
            // Fit to view in layout region
            if (g.supportsLayoutRegion()) {
                // The view becomes the layout region only if the layout supports regions, has
                // fit-to-view set, and a view exists.
                if (g.isFitToView() && view != null) {
                    g.setLayoutRegion(view);
                }
            }
            // The reference view is replaced only when it differs, so repeated runs in the same
            // view leave the adapter untouched.
            if (ga.getReferenceView() != view) {
                ga.setReferenceView(view);
            }
        }
        // When sub layouts may not differ, each nested description copies the root description's
        // parameters; the root itself is skipped because there sd is the same object as d.
        if (!_mainExtension.isIndividualSublayoutLayoutAllowed() &&
            sd != d) {
            sd.getMultipleLayout().copyParameters(d.getMultipleLayout());
        }

        // Activate all parts of the grapher's own multiple layout
        if (!grapherIsRoot) {
            // For subgraph runs this switches on the grapher's own three parts, complementing the
            // root parts switched off in performLayoutInternal; the grapherIsRoot flag is passed
            // unchanged to nested calls.
            sd.getMultipleLayout().setFirstGraphLayoutActive(true);
            sd.getMultipleLayout().setSecondGraphLayoutActive(true);
            sd.getMultipleLayout().setLabelLayoutActive(true);
        }
        if (recursive) {
            // Nested calls receive the same view extension, so every nested layout gets the same
            // reference view and region handling.
            IlvGraphicEnumeration e = grapher.getManagers();
            while (e.hasMoreElements()) {
                prepareBeforeLayout((IlvGrapher) e.nextElement(),
                                    ve, d,
                                    grapherIsRoot,
                                    recursive);
            }
        }
    }

    /**
     * Cleanup after initial layout or a later modified inappropriate link state.
     */
    private void cleanupAfterLayout(IlvGrapher grapher,
                                    LayoutDescription d,
                                    boolean grapherIsRoot,
                                    boolean recursive) {
    }

    /**
     * Marks the grapher as modified, fits the view and reports the result.
     */
    private void afterLayout(IlvGrapher grapher,
                             GraphLayoutViewExtension ve,
                             IlvGraphLayoutReport report,
                             boolean topGraph) {
        // Report codes 1 and 4 leave the save state untouched; any other code, including the
        // exception code 10, marks the grapher as needing saving.
        int reportCode = report.getCode();
        // 1: empty graph, 4: layout not needed
        if (reportCode != 4 &&
            reportCode != 1) {
            notifyNeedsSaving(grapher);
        }
        // Fitting to content is skipped when fitting is not allowed, when there is no view
        // extension (as for auto layouts), or when the grapher's first layout is a link layout.
        if (_mainExtension.isFitToViewAllowed() && ve != null && !(getMultipleLayout(grapher).getFirstGraphLayout() instanceof IlvLinkLayout)) {
            IlvManagerView mview = ve.getView().getView();
            // Now fit whole graph into view
            mview.fitTransformerToContent();
            // don't forget to repaint the view
            mview.repaint();
        }
        // Refresh the layout inspector panels
        _mainExtension.getLayoutInspector().updateAllInfoOnCurrentLayoutPanelSets();
        // Only manual runs with tracing on pass true. The duration divides the layout time by
        // 1000.0, so a time of 2500 prints as 2.5, followed by the raw and the translated code.
        if (topGraph) {
            message("glplugin.performer.report.toplevel");
            message("glplugin.performer.report.duration",
                    report.getLayoutTime() / 1000.0 + "",
                    report.getCode() + "",
                    getTranslatedCode(report));

        }
    }

    /**
     * Sets auto layout blocked. Blocked auto layout requests are ignored.
     * @return old auto layout blocked state.
     */
    boolean setAutoLayoutBlocked(boolean block) {
        // Returns the old value so callers can restore it in a finally, as
        // handleInappropriateLinks does; this keeps nested blocking intact.
        boolean oldBlocked = _autoLayoutBlocked;
        _autoLayoutBlocked = block;
        return oldBlocked;
    }

    /**
     * Automatically layout a certain layout.
     * Only graph layout objects are laid out.
     *
     * @param layoutObject The changed layout to be computed automatically (an IlvGraphLayout object)
     * @param changes A vector of change notifications. It may be null.
     * @see #performAutoLayoutImmediate
     */
    public void performAutoLayout(final Object layoutObject, final Vector changes) {
        // A blocked request is not queued for later; it is simply lost.
        if (_autoLayoutBlocked) {
            return;
        }
        
        _mainExtension.logDebug("trigger autoLayout {0}", layoutObject);
        // In sloppy mode the request is only counted and deferred; otherwise it runs now, and the
        // runner flag is cleared afterwards.
        if(_mainExtension.isSloppyAutoLayout()) {
            performAutoLayoutSloppy(layoutObject, changes);
        } else {
            performAutoLayoutImmediate(layoutObject, changes);
            _pendingAutoLayoutRunner = false;
        }
    }

    /** 
     * Auto layout with a minimal number of pending auto layouts.
     * See {@link #performAutoLayout}. 
     */ 
    public void performAutoLayoutSloppy(final Object layoutObject, final Vector changes) {
        // Increment pending layout number
        Object i = _pendingAutoLayouts.get(layoutObject);
        // Increments the count for this layout object, e.g. three requests before the runner fires
        // store 1, then 2, then 3.
        i = new Integer(1 + (i == null ? 0 : ((Integer)i).intValue()));
        _pendingAutoLayouts.put(layoutObject, i);
        
        // At most one runnable is queued at a time; further requests only raise counts until it
        // runs and clears the flag.
        if (!_pendingAutoLayoutRunner) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        handlePendingAutoLayouts();
                    }
                });
            _pendingAutoLayoutRunner = true;
        }
    }

    /**
     * Runnable scheduled by {@link #performAutoLayoutSloppy} calls this
     * at the root level, descendants iterate on all sub layouts.
     */
    private void handlePendingAutoLayouts() {
        // If dispose happens before the queued runnable runs, nothing is laid out and the pending
        // entries stay in the map.
        if (_rootGrapherAdapter != null) { // skipped after dispose
            handlePendingAutoLayouts(getRootGrapher());
        }
        // Cleared after the flush, so the next request schedules a new runner.
        _pendingAutoLayoutRunner = false;
    }

    /**
     * Performs the pending auto layouts of the grapher and its subgraphers.
     */
    public void handlePendingAutoLayouts(IlvGrapher grapher) {
        // Nested graphers are flushed before their parent, so inner layouts are computed before
        // the enclosing ones.
        for (IlvGraphicEnumeration e = grapher.getManagers(); e.hasMoreElements();) {
            handlePendingAutoLayouts((IlvGrapher)e.nextElement());
        }

        // Only the first and second graph layouts of each grapher are looked up here; map entries
        // under any other key are not flushed by this method.
        IlvGraphLayout tml = _mainLayout.getFirstGraphLayout(grapher);
        if (tml != null) {
            Object triggered = _pendingAutoLayouts.get(tml);
            if (triggered != null) {
                _mainExtension.logDebug("Auto layout that has been triggered {0} times", triggered);
                // Runs once however many requests were counted, then removes the entry so it is
                // not run again.
                performAutoLayoutImmediate(tml, null);
                _pendingAutoLayouts.remove(tml);
            }
        }

        IlvGraphLayout ulel = _mainLayout.getSecondGraphLayout(grapher);
        if (ulel != null) {
            Object triggered = _pendingAutoLayouts.get(ulel);
            if (triggered != null) {
                _mainExtension.logDebug("Auto layout that has been triggered {0} times", triggered);
                performAutoLayoutImmediate(ulel, null);
                _pendingAutoLayouts.remove(ulel);
            }
        }
    }

    /**
     * Automatically layout a certain layout.
     * Only graph layout objects are laid out.
     *
     * @param layoutObject The changed layout to be computed automatically (an IlvGraphLayout object)
     * @param changes A vector of change notifications. It may be null.
     * @see #performAutoLayout
     */
    public void performAutoLayoutImmediate(final Object layoutObject,
                                           final Vector changes) {
        // Any object that is not an IlvGraphLayout is ignored.
        if (!(layoutObject instanceof IlvGraphLayout)) {
            return;
        }
        _mainExtension.logDebug("performAutoLayout {0}", layoutObject);

        IlvGraphLayout layout = (IlvGraphLayout) layoutObject;
        // The grapher comes from the layout itself, so only the grapher that layout is attached to
        // is prepared and laid out.
        IlvGrapher grapher = layout.getGrapher();
        LayoutDescription d = _mainExtension.getCurrentLayoutDescription(getRootGrapher());
        // Don't layout uneditable graphers
        if (!_mainExtension.isGraphLayoutAllowed(grapher, true, false)) {
            return;
        }
        // Prepares without recursion and with grapherIsRoot false, so this grapher's own parts are
        // activated even when it is the root.
        prepareBeforeLayout(grapher, null, d, false, false);
        try {
            // Auto layout always passes true as the force flag, unlike manual layout, which uses
            // the extension's setting.
            IlvGraphLayoutReport report = layout.performLayout(true, true);
            _mainExtension.logDebug("Auto Layout done: {0}",
                                    report.codeToString(report.getCode()));
            afterLayout(grapher, null, report, false);
        }
        catch (IlvInappropriateLinkException e) {
            // After an accepted repair the layout is retried exactly once; an exception on that
            // retry goes to the inner catch and is only logged.
            if (handleInappropriateLinks(e, true)) {
                try {
                    IlvGraphLayoutReport r = layout.performLayout(true, true);
                    _mainExtension.logDebug("Auto Layout done: {0}",
                                            r.codeToString(r.getCode()));
                    afterLayout(grapher, null, r, false);
                }
                catch (Throwable thr) {
                    showAutoLayoutException
                        (new StringBuffer().append(getMessage("glplugin.performer.error.exceptionthrown",
                                                              thr.getClass().getName()))
                         .append(thr.getMessage()).toString(), thr);
                }
            }
        }
        catch (Throwable thr) {
            // Auto layout errors are only logged or printed by showAutoLayoutException, never
            // shown in a dialog as manual layout errors are.
            showAutoLayoutException
                (new StringBuffer().append(getMessage("glplugin.performer.error.exceptionthrown",
                                                      thr.getClass().getName()))
                 .append(thr.getMessage()).toString(), thr);
        }
        finally {
            cleanupAfterLayout(grapher, d, false, false);
        }
    }

    // IlvAutoLayoutHandler implementation

    /**
     * Auto layout handler interface implementation.
     * When auto layout mode changes, all auto layout
     * flags are updated to be equal.
     */
    public void autoLayoutChanged() {
        // When individual sub layouts are allowed, each grapher keeps its own auto layout flag and
        // nothing is copied.
        if (!_mainExtension.isIndividualSublayoutLayoutAllowed()) {
            IlvGrapher grapher = getRootGrapher();
            if (grapher == null) {
                return;
            }
            LayoutDescription description =
                _mainExtension.getCurrentLayoutDescription(grapher);
            // Update auto layout flag of the subgraphs of the root grapher
            copyAutoLayoutFlag(grapher, grapher, description);
        }
    }

    /**
     * Called only when individual sub layout layout not allowed.
     * Copies the auto layout flag to the graph layouts of all subgraphers.
     */
    private void copyAutoLayoutFlag(IlvGrapher grapher,
                                    IlvGrapher root,
                                    LayoutDescription description) {
        if (grapher == null) {
            return;
        }
        // The root is skipped, because its description is the source of the flag.
        if (grapher != root) {
            LayoutDescription d = _mainExtension.getCurrentLayoutDescription(grapher);
            IlvGraphLayout sourceMultiLayout = description.getGraphLayout();
            IlvGraphLayout targetMultiLayout = d.getGraphLayout();
            if (sourceMultiLayout != null && targetMultiLayout != null) {
                // The setter is called only when the flags differ, so unchanged layouts are not
                // touched.
                if (sourceMultiLayout.isAutoLayout() != targetMultiLayout.isAutoLayout()) {
                    targetMultiLayout.setAutoLayout(sourceMultiLayout.isAutoLayout());
                }
            }
        }
        // Recurses through all nested graphers, passing the same root and root description down.
        IlvGraphicEnumeration e = grapher.getManagers();
        while (e.hasMoreElements()) {
            IlvGrapher subgrapher = (IlvGrapher) e.nextElement();
            copyAutoLayoutFlag(subgrapher, root, description);
        }
    }

    // Inappropriate links

    /**
     * Check the model for inappropriate links.
     *
     * @return true, when inappropriate
     * links are removed from a the model or no problem occurred.
     */
    private boolean checkInappropriateLinks(boolean framework) {
        // With both checks disabled, the check is skipped and true lets the layout go ahead.
        if (!_mainExtension.needInappropriateLinksCheck() &&
            !_mainExtension.needInappropriateLinkConnectorsCheck()) {
            return true;
        }
        try {
            // Check all graphers
            _mainLayout.checkAppropriateLinks();
            return true;
        }
        catch (IlvInappropriateLinkException e) {
            // The framework argument becomes handleInappropriateLinks' individual flag, which
            // decides whether undo edits are discarded before a repair.
            return handleInappropriateLinks(e, framework);
        }
    }

    /**
     * All exceptions having net links or
     * connectors.
     */
    private static final int EXCEPTION_LINK_MASK = 27;

    private static final int EXCEPTION_CONNECTOR_MASK = 4;

    /**
     * Ask user for repair and do it.
     * @return true, when user chooses repair
     */
    private boolean handleInappropriateLinks(IlvInappropriateLinkException ex,
                                             boolean individual) {
        boolean links = false;
        boolean connectors = false;

        // Walks the chain of exceptions linked by getNext and stops early once both kinds have
        // been seen.
        RuntimeException x = ex;
        while (x != null) {
            if (x instanceof IlvInappropriateLinkException) {
                int type = ((IlvInappropriateLinkException) x).getType();
                if ((type & EXCEPTION_LINK_MASK) != 0) {
                    links = true;
                }
                if ((type & EXCEPTION_CONNECTOR_MASK) != 0) {
                    connectors = true;
                }
                if (connectors && links) {
                    break;
                }
            }
            // The cast expects every element of the chain to be an IlvGraphLayoutException.
            x = ((IlvGraphLayoutException) x).getNext();
        }
        // No link or connector problem found
        if (!links && !connectors) {
            // If neither kind was flagged, true is returned without asking the user or repairing
            // anything.
            return true;
        }

        // Ask the user for fixing inappropriate links
        // ------------------------------------------------------------------------
        boolean replaceLinks = links &&
            (_mainExtension.getInappropriateLinksMode() == 1);

        boolean replaceConnectors = connectors &&
            (_mainExtension.getInappropriateLinkConnectorsMode() == 1);

        // The default answer, false then true, passes both checks below, so the repair proceeds.
        boolean[] answer = new boolean[] {false, true};
        if (replaceLinks && replaceConnectors) {
            answer = _mainExtension.showExtendedConfirmDialog("glplugin.performer.bothrepldialog.message",
                                                               "glplugin.performer.bothrepldialog.title");
        }
        else if (replaceLinks) {
            answer = _mainExtension.showExtendedConfirmDialog("glplugin.performer.linkrepldialog.message",
                                                               "glplugin.performer.linkrepldialog.title");
        }
        else if (replaceConnectors) {
            answer = _mainExtension.showExtendedConfirmDialog("glplugin.performer.connectorrepldialog.message",
                                                               "glplugin.performer.connectorrepldialog.title");
        }

        // A true first answer sets both modes to 0, so later problems skip the dialog and go
        // straight to repair.
        if (answer[0] == true) {
            // Switch link and connector repair mode off
            _mainExtension.setInappropriateLinksMode(0);
            _mainExtension.setInappropriateLinkConnectorsMode(0);
        }

        // Both answers false means cancel: a message is shown, and false stops the caller's layout
        // or retry.
        if (answer[0] == false && answer[1] == false) {
            // cancel
            _mainExtension.showExtendedMsgDialog("glplugin.performer.layoutcancelled.message");
            return false;
        }

        // Only auto layout repairs discard undo edits here; manual layout has already discarded
        // them before preparing.
        if (individual) {
            // Discard undo edits before repairing for an auto layout
            _mainExtension.discardUndoEdits();
        }
        // Auto layout is blocked while the links are repaired, and the previous state is restored
        // even if the repair throws.
        boolean blocked = setAutoLayoutBlocked(true);
        try {
            IlvGraphLayoutUtil.EnsureAppropriateLinks(ex);
        }
        finally {
            setAutoLayoutBlocked(blocked);
        }
        return true;
    }

    // Progress Bar handling
    // --------------------------------------------------------------------

    /**
     * Show progress monitor and prepare tracing.
     */
    private void activateProgressMonitor() {
        // For progress bar
        _mainLayout.addGraphLayoutEventListener(this);
        // For trace messages
        int traceMode = _mainExtension.getTraceMode();
        // Trace mode 2 reports finished sub layouts only; mode 3 also reports each iteration, as
        // handled in TraceMessageEventListener.
        if (traceMode == 2 ||
            traceMode == 3) {

            // Show for all sub graphers
            _mainLayout.addSubLayoutEventListener(_tracer);
            _mainLayout.addSubLabelLayoutEventListener(_tracer);
            _tracer.init(traceMode);
        }
        // The monitor's range runs from 0 to the estimate computed from the root grapher.
        if (_mainExtension.isProgressBarEnabled()) {
            IlvGrapher grapher = getRootGrapher();
            _progressMonitor =
                new IlvProgressMonitor(_mainExtension.getApplication(),
                                       getMessage("glplugin.title"),
                                       null,
                                       0,
                                       getMaxProgressEstimate(grapher));
        }
    }

    /**
     * Finds out how many sublayouts should be asked for progress info.
     */
    private int getMaxProgressEstimate(IlvGrapher grapher) {
        // Only a grapher with no nested graphers gets a finer estimate; any grapher with nested
        // graphers gets 100.
        if (grapher.getManagersCount() == 0) {
            IlvMultipleLayout multi = getMultipleLayout(grapher);
            if (multi != null) {
                // max counts the parts that are present, and posMax those expected to do work: a
                // first layout always counts, a second layout only with inter-graph links, a label
                // layout only with labels.
                int max = 0;
                int posMax = 0;
                if (multi.getFirstGraphLayout() != null) {
                    max++;
                    posMax++;
                }
                if (multi.getSecondGraphLayout() != null) {
                    max++;
                    // Inter graph links of this model ?
                    IlvGraphModel ulelModel = multi.getSecondGraphLayout().getGraphModel();
                    if (ulelModel != null && ulelModel.getInterGraphLinksCount() > 0) {
                        posMax++;
                    }
                }
                if (multi.getLabelLayout() != null) {
                    max++;
                    IlvLabelingModel lm = multi.getLabelLayout().getLabelingModel();
                    if (lm != null && lm.getLabelsCount() > 0) {
                        posMax++;
                    }
                }
                // Example: a first layout, a second layout without inter-graph links and a label
                // layout with labels give max 3 and posMax 2, so 100 * 2 / 3 = 66 with integer
                // division.
                return 100 * posMax / max;
            }
        }
        return 100;
    }

    /**
     * Hide progress monitor and remove tracing.
     */
    private void deactivateProgressMonitor() {
        // All three listeners are removed unconditionally, including trace listeners that were
        // never added in other trace modes.
        _mainLayout.removeGraphLayoutEventListener(this);
        _mainLayout.removeSubLayoutEventListener(_tracer);
        _mainLayout.removeSubLabelLayoutEventListener(_tracer);
        if (_progressMonitor != null) {
            _progressMonitor.close();
        }
        _progressMonitor = null;
    }

    /**
     * Called several times during layout.
     * Show in progress via monitor.
     */
    public void layoutStepPerformed(GraphLayoutEvent e) {
        // Progress is the report's percentage complete; events without a report or a source are
        // ignored, and nothing happens while the progress bar is disabled.
        IlvGraphLayoutReport layoutReport = e.getLayoutReport();
        IlvGraphLayout layout = (IlvGraphLayout) e.getSource();
        if (layoutReport != null && layout != null) {
            if (_progressMonitor != null) {
                _progressMonitor.setProgress(layoutReport.getPercentageComplete());
            }
        }
    }

    // HELPER
    // ---------------------------------------------------------------

    /**
     * Shortcut to GraphLayoutExtension.addMessage().
     */
    private void message(String key) {
        // The key alone is passed to addMessage, while the parameter variants below format the
        // message first and add the result as raw text.
        _mainExtension.addMessage(key, true, false);
    }

    /**
     * This one-parameter variant formats through this class's getMessage; the longer variants call
     * the extension directly.
     */
    private void message(String key, String nameParameter1) {
        _mainExtension.addRawMessage(getMessage(key, nameParameter1), true, false);
    }

    private void message(String key, String nameParameter1, String nameParameter2) {
        _mainExtension.addRawMessage(_mainExtension.getMessage(key, nameParameter1, nameParameter2), true, false);
    }

    private void message(String key, String nameParameter1, String nameParameter2, String nameParameter3) {
        _mainExtension.addRawMessage(_mainExtension.getMessage(key, nameParameter1, nameParameter2, nameParameter3), true, false);
    }

    private void message(String key, String nameParameter1, String nameParameter2, String nameParameter3, String nameParameter4) {
        _mainExtension.addRawMessage(_mainExtension.getMessage(key, nameParameter1, nameParameter2, nameParameter3, nameParameter4), true, false);
    }

    /**
     * Shortcut to GraphLayoutExtension.getMessage().
     */
    public String getMessage(String key) {
        return _mainExtension.getMessage(key);
    }

    /**
     * Shortcut to GraphLayoutExtension.getMessage().
     */
    public String getMessage(String key,
                             String parameter) {
        return _mainExtension.getMessage(key, parameter);
    }

    /** Returns an interpretation of the error codes. */
    private String getTranslatedCode(IlvGraphLayoutReport report) {
        // Maps report codes to message keys; codes 2 and 3, and any code not listed, fall through
        // to the unknown-code message.
        switch (report.getCode()) {
        case 0:
            return getMessage("glplugin.performer.report.initialcode");

        case 1:
            return getMessage("glplugin.performer.report.emptygraph");

        case 4:
            return getMessage("glplugin.performer.report.notneeded");

        case 5:
            return getMessage("glplugin.performer.report.layoutdone");

        case 6:
            return getMessage("glplugin.performer.report.stopped&valid");

        case 7:
            return getMessage("glplugin.performer.report.stopped&invalid");

        case 8:
            return getMessage("glplugin.performer.report.layoutstarted");

        case 9:
            return getMessage("glplugin.performer.report.layoutfinished");

        case 10:
            return getMessage("glplugin.performer.report.exception");

        default:
            return getMessage("glplugin.performer.report.unknowncode");
        }
    }

    /** Returns an interpretation of the error codes. */
    private String getTranslatedCode(IlvLabelLayoutReport report) {
        // The same mapping as for graph layout reports, except that code 1 reads as no labels
        // instead of an empty graph.
        switch (report.getCode()) {
        case 0:
            return getMessage("glplugin.performer.report.initialcode");

        case 1:
            return getMessage("glplugin.performer.report.nolabels");

        case 4:
            return getMessage("glplugin.performer.report.notneeded");

        case 5:
            return getMessage("glplugin.performer.report.layoutdone");

        case 6:
            return getMessage("glplugin.performer.report.stopped&valid");

        case 7:
            return getMessage("glplugin.performer.report.stopped&invalid");

        case 8:
            return getMessage("glplugin.performer.report.layoutstarted");

        case 9:
            return getMessage("glplugin.performer.report.layoutfinished");

        case 10:
            return getMessage("glplugin.performer.report.exception");

        default:
            return getMessage("glplugin.performer.report.unknowncode");
        }
    }

    /**
     * Logs the exception and opens an error dialog.
     */
    public final void showException(String msg, Throwable ex) {
        // Manual layout errors are both logged and shown to the user in an error dialog.
        _mainExtension.logLayoutException(msg, ex);
        _mainExtension.showErrorDialog(msg);
    }

    /**
     * Logs the exception, or only the message when stack traces
     * are not allowed.
     */
    public final void showAutoLayoutException(String msg, Throwable ex) {
        // When stack traces are not allowed, only the message text is output, without the
        // exception.
        if (_mainExtension.isShowStackTraceAllowed()) {
            _mainExtension.logLayoutException(msg, ex);
        } else {
            _mainExtension.rawMessage(msg);
        }
    }

    /**
     * Listens to graph layout ending and shows sub layout informations
     */
    private class TraceMessageEventListener
        implements GraphLayoutEventListener, LabelLayoutEventListener {

        /**
         * The trace mode copied from the extension at activation; modes other than 2 and 3 produce
         * no trace output.
         */
        private int _traceMode;
        /**
         * Records whether an iteration line has been output since init, so that the extra empty
         * message is added only before the first one.
         */
        private boolean _haveIterationMessages;
        
        TraceMessageEventListener() {
        }

        void init(int mode) {
            _traceMode = mode;
            _haveIterationMessages = false;
        }

        public void layoutStepPerformed(GraphLayoutEvent e) {
            IlvGraphLayoutReport layoutReport = e.getLayoutReport();
            IlvGraphLayout layout = (IlvGraphLayout) e.getSource();
            // Mode 2 reports only finished sub layouts; mode 3 reports finished ones the same way
            // and adds one line per intermediate step.
            switch (_traceMode) {
            case 0:
                break;
            case 2:
                if (e.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                }
                break;
            case 3:
                if (e.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                }
                else {
                    showIterationReport(layout, layoutReport);
                }
                break;
            }
        }

        public void layoutStepPerformed(LabelLayoutEvent e) {
            IlvLabelLayoutReport layoutReport = e.getLayoutReport();
            IlvLabelLayout layout = (IlvLabelLayout) e.getSource();
            switch (_traceMode) {
            case 0:
                break;
            case 2:
                if (e.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                }
                break;
            case 3:
                if (e.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                }
                else {
                    showIterationReport(layout, layoutReport);
                }
                break;
            }
        }

        private void showIterationReport(Object layout,
                                         Object layoutReport) {
            if (layoutReport == null) {
                return;
            }
            if (!_haveIterationMessages) {
                // An empty message is added once, before the first iteration line after init.
                message("");
            }
            // The report is cast according to the layout's class, so a mesh or
            // uniform-length-edges layout is expected to deliver its own report type.
            if (layout instanceof IlvTopologicalMeshLayout) {
                showIterationReport((IlvTopologicalMeshLayoutReport) layoutReport);
            }
            else if (layout instanceof IlvUniformLengthEdgesLayout) {
                showIterationReport((IlvUniformLengthEdgesLayoutReport) layoutReport);
            }
            else {
                message("glplugin.performer.trace.step");
            }
            _haveIterationMessages = true;
        }

        private void showIterationReport(IlvTopologicalMeshLayoutReport r) {
            message("glplugin.performer.trace.tml.step",
                    r.getNumberOfOptimizationIterations() + "",
                    r.getCurrentCost() + "",
                    r.getCurrentBestCost() + "");
        }

        private void showIterationReport(IlvUniformLengthEdgesLayoutReport r) {
            message("glplugin.performer.trace.ule.step",
                    r.getNumberOfIterations() + "",
                    r.getMaxMovePerIteration() + "");
        }

        private void showSublayoutFinishedReport(IlvGraphLayout layout,
                                                 IlvGraphLayoutReport report) {
            if (report == null) {
                return;
            }
            // 10: exception
            if (report.getCode() == 10) {
                // A sub layout that ended with an exception produces no trace lines at all.
                return;
            }
            message("");
            String layoutName = layout.getClass().getName();
            // The description is null for models other than a grapher adapter or the default
            // labeling model, which selects the shorter message without a graph part.
            String graphDescription = getGraphDescription(layout.getGraphModel());
            if (graphDescription != null) {
                message("glplugin.performer.report1.description", layoutName, graphDescription);
            }
            else {
                message("glplugin.performer.report2.description", layoutName);
            }
            message("glplugin.performer.report.duration",
                    report.getLayoutTime() / 1000.0 + "",
                    report.getCode() + "",
                    getTranslatedCode(report));

            // Mode 2 stops after the summary; mode 3 goes on to add algorithm-specific statistics
            // and the connected components report.
            if (_traceMode == 2) {
                return;
            }
            if (report instanceof IlvTopologicalMeshLayoutReport) {
                showSublayoutFinishedReport((IlvTopologicalMeshLayoutReport) report);
            }
            else if (report instanceof IlvUniformLengthEdgesLayoutReport) {
                showSublayoutFinishedReport((IlvUniformLengthEdgesLayoutReport) report);
            }

            // A non-null sub report adds a line naming the connected components layout's class,
            // followed by its own duration line.
            IlvGraphLayoutReport subReport = layout.getLayoutOfConnectedComponentsReport();
            if (subReport != null) {
                String subLayoutName = layout.getLayoutOfConnectedComponents().getClass().getName();
                message("glplugin.performer.report.connectedcomponents", subLayoutName);
                message("glplugin.performer.report.duration",
                        subReport.getLayoutTime() / 1000.0 + "",
                        subReport.getCode() + "",
                        getTranslatedCode(subReport));
            }
        }

        private void showSublayoutFinishedReport(IlvLabelLayout layout,
                                                 IlvLabelLayoutReport report) {
            if (report == null) {
                return;
            }
            // 10: exception
            if (report.getCode() == 10) {
                return;
            }
            message("");
            String layoutName = layout.getClass().getName();
            String labels = getGraphDescription(layout.getLabelingModel());
            if (labels != null) {
                message("glplugin.performer.report1.description", layoutName, labels);
            }
            else {
                message("glplugin.performer.report2.description", layoutName);
            }
            message("glplugin.performer.report.duration",
                    report.getLayoutTime() / 1000.0 + "",
                    report.getCode() + "",
                    getTranslatedCode(report));
        }

        private void showSublayoutFinishedReport(IlvTopologicalMeshLayoutReport report) {
            // Each phase, topological and numerical, is reported with its time and iteration
            // count, or with a not-run message when its iteration count is zero.
            if (report.getNumberOfOptimizationIterations() > 0) {
                message("glplugin.performer.report.tml.topologicalstep",
                        report.getOptimizationTime() / 1000.0 + "",
                        report.getNumberOfOptimizationIterations() + "",
                        report.getInitialCost() + "",
                        report.getFinalCost() + "");
            }
            else {
                message("glplugin.performer.report.tml.notopologicalstep");
            }
            if (report.getNumberOfNodesPlacementIterations() > 0) {
                message("glplugin.performer.report.tml.numericalstep",
                        report.getNodesPlacementTime() / 1000.0 + "",
                        report.getNumberOfNodesPlacementIterations() + "");
            }
            else {
                message("glplugin.performer.report.tml.nonumericalstep");
            }
        }

        private void showSublayoutFinishedReport(IlvUniformLengthEdgesLayoutReport report) {
            message("glplugin.performer.report.ule",
                    report.getNumberOfIterations() + "");
        }

        private String getGraphDescription(Object graphlayoutmodel) {
            IlvManager manager = null;
            // Only these two model types give a manager to describe; any other model yields null.
            if (graphlayoutmodel instanceof IlvGrapherAdapter) {
                manager = ((IlvGrapherAdapter) graphlayoutmodel).getGrapher();
            }
            else if (graphlayoutmodel instanceof IlvDefaultLabelingModel) {
                manager = ((IlvDefaultLabelingModel) graphlayoutmodel).getManager();
            }
            else {
                return null;
            }
            String namePart = getManagerName(manager);
            // A manager inside a graphic bag is described as a subgraph, one without a bag as the
            // top graph.
            if (manager.getGraphicBag() != null) {
                return new StringBuffer().append(getMessage("glplugin.performer.subgraph"))
                    .append(namePart).toString();
            }
            return new StringBuffer().append(getMessage("glplugin.performer.topgraph"))
                .append(namePart).toString();
        }

        private String getManagerName(IlvManager manager) {
            String s = manager.getName();
            // A null or empty name gives an empty suffix; otherwise the name follows a translated
            // label inside square brackets.
            if (s != null && s.length() > 0) {
                return new StringBuffer().append(" [").append(getMessage("glplugin.performer.graphername"))
                    .append(s).append("]").toString();
            }
            return "";
        }
    }// TraceMessageEventListener
}
