/*
 * Pairs one node layout with an optional link layout inside an IlvMultipleLayout, labels them with
 * a command and two names, and switches their auto-layout on or off depending on whether the
 * description is current. activate and deactivate add or remove this object as parameter listener
 * and install the extension's performer as auto-layout handler. While the description is inactive,
 * the wanted auto-layout state sits in a field and the layouts stay off. Session I/O runs
 * beforeWrite and afterWrite as a pair, and afterRead loads named properties from an
 * IlvGrapherAdapter model and runs four providers under the command key and a "Link$" key.
 */
package ilog.views.composer.graphlayout;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.graphlayout.parameters.IlvLinkClipProvider;
import ilog.views.composer.graphlayout.parameters.IlvLinkConnectionBoxProvider;
import ilog.views.composer.graphlayout.parameters.IlvNodeBoxProvider;
import ilog.views.composer.graphlayout.parameters.IlvNodeSideFilterProvider;
import ilog.views.composer.graphlayout.parameters.IlvProviderControlBlock;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.GraphLayoutParameterEvent;
import ilog.views.graphlayout.GraphLayoutParameterEventListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;

/**
 * Each layout description encapsulates one graph layout and one link layout.
 */
public final class LayoutDescription implements GraphLayoutParameterEventListener {

    /**
     * The main proxy layout. It manages two actual layouts.
     */
    private IlvMultipleLayout _multipleLayout;

    /**
     * The command name.
     */
    private String _command;

    /**
     * A descriptive name.
     */
    private String _longName;

    /**
     * A short descriptive name.
     */
    private String _shortName;
    /**
     * Auto-layout state to apply on activation; while active the layouts hold the live state, and
     * deactivate, setSubLayouts and afterRead copy the graph layout's flag back here.
     */
    private boolean _autoLayout;
    /**
     * Supplies the auto-layout performer and receives save notifications; activate and
     * parametersUpToDate dereference it, so setExtension has to run before either.
     */
    private GraphLayoutGrapherExtension _extension;
    /**
     * Makes activate and deactivate idempotent, so the listener is not added twice and the saved
     * state is not overwritten; beforeWrite and afterRead check it to leave an active
     * description's live flags alone.
     */
    private boolean _activated = false;

    // CTOR

    /**
     * Create a new layout description
     * 
     * @param layout
     *            the actual graph layout to use
     * @param command
     *            its name associated to this command
     * @param longName
     *            its descriptive name
     * @param shortName
     *            its short descriptive name
     * @param linkLayout
     *            the link layout to use, may be <code>null</code>
     * @param autoLayout
     *            the auto layout state
     */
    public LayoutDescription(IlvGraphLayout layout, String command, String longName, String shortName,
            IlvGraphLayout linkLayout, boolean autoLayout) {
        // Only the node layout is required; a null link layout leaves the second sub-layout null,
        // and the null checks below then skip it.
        if (layout == null) {
            throw new IllegalArgumentException("No layout");
        }

        // Names are interned; a null command or name fails here with a NullPointerException.
        _command = command.intern();
        _longName = longName.intern();
        _shortName = shortName.intern();
        _autoLayout = autoLayout;
        _multipleLayout = new IlvMultipleLayout(layout, linkLayout, null);
    }

    /**
     * Attach intern layouts to the given graph model
     * 
     * @param model
     *            The graph model to which the layouts should be attached.
     * @see IlvMultipleLayout#attach
     **/
    public void attachLayouts(IlvGraphModel model) {
        if (_multipleLayout != null) {
            _multipleLayout.attach(model);
        }
    }

    /**
     * Activate the layout<br>
     * Add the listener and the event handler and set the auto-layout parameter
     * in both layouts.
     * 
     * @see #deactivate
     */
    public void activate() {
        if (_activated) {
            return;
        }

        // Both sub-layouts get the same stored state, listener and handler; a link layout shared
        // with other descriptions is rewired for whichever description was activated last.
        IlvGraphLayout layout = getGraphLayout();
        if (layout != null) {
            layout.setAutoLayout(_autoLayout);
            layout.addGraphLayoutParameterEventListener(this);
            layout.setAutoLayoutHandler(_extension.getPerformer());
        }

        layout = getLinkLayout();
        if (layout != null) {
            layout.setAutoLayout(_autoLayout);
            layout.addGraphLayoutParameterEventListener(this);
            layout.setAutoLayoutHandler(_extension.getPerformer());
        }

        _activated = true;
    }

    /**
     * Deactivate the current layout. The reverse method of activate.
     * 
     * @see #activate
     **/
    public void deactivate() {
        if (!_activated) {
            return;
        }

        IlvGraphLayout layout = getGraphLayout();
        if (layout != null) {
            // Only the graph layout's flag is kept, so the next activate gives the link layout the
            // graph layout's last value rather than its own.
            _autoLayout = layout.isAutoLayout();

            layout.removeGraphLayoutParameterEventListener(this);
            // With auto-layout off and no handler, an inactive description stops reacting to graph
            // changes although its layouts stay attached to the model.
            layout.setAutoLayout(false);
            layout.setAutoLayoutHandler(null);
        }

        layout = getLinkLayout();
        if (layout != null) {
            layout.removeGraphLayoutParameterEventListener(this);
            layout.setAutoLayout(false);
            layout.setAutoLayoutHandler(null);
        }

        _activated = false;
    }

    /**
     * @return the multiple layout that encapsulates two layouts<br>
     *         One of the returned layouts may be <code>null</code>.
     */
    public IlvMultipleLayout getMultipleLayout() {
        return _multipleLayout;
    }

    /**
     * @return the graph layout<br>
     *         This is the layout that really lays out the graph's nodes.
     */
    public IlvGraphLayout getGraphLayout() {
        // The constructor always supplies a non-null first layout, but setSubLayouts can replace
        // it with whatever the given multiple layout holds.
        return _multipleLayout.getFirstGraphLayout();
    }

    /**
     * @return the link layout
     */
    public IlvGraphLayout getLinkLayout() {
        // Null when built without a link layout, as for the Random or Mesh entries of
        // LayoutDescriptionSet.
        return _multipleLayout.getSecondGraphLayout();
    }

    /**
     * @return the command's name
     */
    public String getCommand() {
        return _command;
    }

    /**
     * @return a descriptive name
     */
    public String getLongName() {
        return _longName;
    }

    /**
     * @return a short descriptive name
     */
    public String getShortName() {
        return _shortName;
    }

    /**
     * LayoutDescriptionSet calls this for every entry right after building the list and before the
     * first activate.
     */
    void setExtension(GraphLayoutGrapherExtension extension) {
        _extension = extension;
    }

    void setSubLayouts(IlvMultipleLayout layout) {
        IlvMultipleLayout mlayout = getMultipleLayout();

        // Only the sub-layouts are copied across; both multiple layouts must already use the same
        // graph model, otherwise a RuntimeException naming both models is thrown.
        if (layout.getGraphModel() != mlayout.getGraphModel()) {
            throw new RuntimeException("Inconsistency in graph models\n" + layout.getGraphModel() + " is not the same as "
                    + mlayout.getGraphModel());
        }

        mlayout.setFirstGraphLayout(layout.getFirstGraphLayout());
        mlayout.setSecondGraphLayout(layout.getSecondGraphLayout());
        mlayout.setLabelLayout(layout.getLabelLayout());

        // The incoming first layout's flag becomes the stored state and is then switched off, as
        // is the second's, so the new sub-layouts start in the inactive form until activate
        // applies _autoLayout.
        if (layout.getFirstGraphLayout() != null) {
            _autoLayout = layout.getFirstGraphLayout().isAutoLayout();
            layout.getFirstGraphLayout().setAutoLayout(false);
        }

        if (layout.getSecondGraphLayout() != null) {
            layout.getSecondGraphLayout().setAutoLayout(false);
        }
    }

    /**
     * Set while this listener itself changes the link layout's flag, so an event that change
     * raises back here is ignored instead of recursing.
     */
    private boolean _duringParametersUpToDate = false;

    /**
     * Called when the parameters of one of the layouts are updated
     */
    public void parametersUpToDate(GraphLayoutParameterEvent evt) {
        // Acts only on events reporting parameters that are no longer up to date.
        if (!_duringParametersUpToDate && !evt.isParametersUpToDate()) {
            IlvGraphLayout layout = getGraphLayout();
            IlvGraphLayout llayout = getLinkLayout();

            // Keeps the link layout's flag equal to the graph layout's: turning auto-layout on for
            // the graph layout turns it on for the link layout too. Skipped when either is missing
            // or both are one object.
            if (layout != null && llayout != null && layout != llayout) {

                if (layout.isAutoLayout() != llayout.isAutoLayout()) {
                    _duringParametersUpToDate = true;
                    try {
                        llayout.setAutoLayout(layout.isAutoLayout());
                    } finally {
                        _duringParametersUpToDate = false;
                    }
                }
            }
            // Any such change marks the session as needing saving, whether or not the flags had to
            // be synchronized.
            _extension.notifyNeedsSaving();
        }
    }

    //
    // serialization
    //

    /**
     * Interface with the session file.
     * 
     * @param document
     *            the session document
     * @param saveAllLayouts
     *            true if the layout parameters are saved to named properties
     * @param current
     *            true if the save is currently done for the current layout
     */
    public void beforeWrite(IlvDocument document, IlvProviderControlBlock pcb, boolean saveAllLayouts,
            boolean saveDefaults, boolean current) {
        IlvGraphLayout layout = getGraphLayout();
        IlvGraphLayout llayout = getLinkLayout();

        // Current flags are remembered for afterWrite; an inactive description's layouts are off,
        // so the stored _autoLayout is applied for the duration of the write and the file records
        // the user's choice, not the forced off state.
        if (layout != null) {
            _oldAutoGraphLayout = layout.isAutoLayout();
            if (!_activated) {
                layout.setAutoLayout(_autoLayout);
            }
        }

        if (llayout != null) {
            _oldAutoLinkLayout = llayout.isAutoLayout();
            if (!_activated) {
                llayout.setAutoLayout(_autoLayout);
            }
        }

        if (saveAllLayouts) {
            IlvGraphModel model = getMultipleLayout().getGraphModel();
            if (model instanceof IlvGrapherAdapter) {
                IlvGrapherAdapter adapter = (IlvGrapherAdapter) model;
                // Fallback used only to name the link layout's properties when there is no graph
                // layout.
                String prefix = "A$1";
                if (layout != null) {
                    // The adapter returns the prefix it saved the graph layout under; for the
                    // current description this becomes the preferred prefix that afterRead
                    // compares to find the selected layout.
                    prefix = adapter.saveParametersToNamedProperties(layout, saveDefaults);
                    if (current) {
                        adapter.setPreferredLayoutPropertyPrefix(prefix);
                    }
                }

                if (llayout != null) {
                    // The link layout's properties are named "LINK" plus whatever follows the last
                    // '$' in the graph layout's prefix; for the fallback "A$1" that gives "LINK1".
                    // afterRead rebuilds the same name from the loaded prefix.
                    int idx = prefix.lastIndexOf('$');
                    adapter.saveParametersToNamedProperties(llayout, "LINK" + prefix.substring(idx + 1, prefix.length()),
                            saveDefaults);
                }
            }
        }

        // Each provider gets the graph layout under the command key and the link layout under
        // "Link$" plus the command, for example "Tree" and "Link$Tree"; afterWrite and afterRead
        // use the same keys. The link layout is passed even when it is null.
        IlvLinkConnectionBoxProvider connectionBoxProvider = pcb.getLinkConnectionBoxProvider();
        connectionBoxProvider.beforeWrite(getGraphLayout(), getCommand());
        connectionBoxProvider.beforeWrite(getLinkLayout(), "Link$" + getCommand());

        IlvLinkClipProvider clipProvider = pcb.getLinkClipProvider();
        clipProvider.beforeWrite(getGraphLayout(), getCommand());
        clipProvider.beforeWrite(getLinkLayout(), "Link$" + getCommand());

        IlvNodeBoxProvider nodeBoxProvider = pcb.getNodeBoxProvider();
        nodeBoxProvider.beforeWrite(getGraphLayout(), getCommand());
        nodeBoxProvider.beforeWrite(getLinkLayout(), "Link$" + getCommand());

        IlvNodeSideFilterProvider nodeSideProvider = pcb.getNodeSideFilterProvider();
        nodeSideProvider.beforeWrite(getGraphLayout(), getCommand());
        nodeSideProvider.beforeWrite(getLinkLayout(), "Link$" + getCommand());

    }

    /**
     * Flags captured by beforeWrite and restored by afterWrite; they only mean something between
     * those two calls.
     */
    private boolean _oldAutoGraphLayout;
    private boolean _oldAutoLinkLayout;

    /**
     * Interface with the session file.
     * 
     * @param document
     *            the document
     */
    public void afterWrite(IlvDocument document, IlvProviderControlBlock pcb) {
        IlvGraphLayout layout = getGraphLayout();
        IlvGraphLayout llayout = getLinkLayout();

        // Restores the flags seen before the write, undoing the temporary switch made for inactive
        // descriptions.
        if (layout != null) {
            layout.setAutoLayout(_oldAutoGraphLayout);
        }

        if (llayout != null) {
            llayout.setAutoLayout(_oldAutoLinkLayout);
        }

        IlvLinkConnectionBoxProvider connectionBoxProvider = pcb.getLinkConnectionBoxProvider();
        connectionBoxProvider.afterWrite(getGraphLayout(), getCommand());
        connectionBoxProvider.afterWrite(getLinkLayout(), "Link$" + getCommand());

        IlvLinkClipProvider clipProvider = pcb.getLinkClipProvider();
        clipProvider.afterWrite(getGraphLayout(), getCommand());
        clipProvider.afterWrite(getLinkLayout(), "Link$" + getCommand());

        IlvNodeBoxProvider nodeBoxProvider = pcb.getNodeBoxProvider();
        nodeBoxProvider.afterWrite(getGraphLayout(), getCommand());
        nodeBoxProvider.afterWrite(getLinkLayout(), "Link$" + getCommand());

        IlvNodeSideFilterProvider nodeSideProvider = pcb.getNodeSideFilterProvider();
        nodeSideProvider.afterWrite(getGraphLayout(), getCommand());
        nodeSideProvider.afterWrite(getLinkLayout(), "Link$" + getCommand());

    }

    /**
     * Interface with the session file.
     * 
     * @param document
     * @return true if the description was selected by default
     */
    public boolean afterRead(IlvDocument document, IlvProviderControlBlock pcb) {
        // active reports whether this description's prefix matches the preferred one in the file;
        // markLayout records whether any load or provider reported data.
        boolean active = false;
        boolean markLayout = false;

        IlvGraphLayout layout = getGraphLayout();
        IlvGraphLayout llayout = getLinkLayout();

        IlvGraphModel model = getMultipleLayout().getGraphModel();
        if (model instanceof IlvGrapherAdapter) {
            IlvGrapherAdapter adapter = (IlvGrapherAdapter) model;
            String prefix = null;
            if (layout != null) {
                // When the graph layout has no prefix, the link layout's parameters are not
                // loaded, since their property name is derived from that prefix.
                prefix = adapter.getLayoutPropertyPrefix(layout);
                String ppp = adapter.getPreferredLayoutPropertyPrefix();
                if (ppp != null && prefix != null && ppp.equals(prefix)) {
                    active = true;
                }

                if (adapter.loadParametersFromNamedProperties(layout)) {
                    markLayout = true;
                }
            }

            if (prefix != null && llayout != null) {
                int idx = prefix.lastIndexOf('$');
                if (adapter.loadParametersFromNamedProperties(llayout,
                        "LINK" + prefix.substring(idx + 1, prefix.length()))) {
                    markLayout = true;
                }
            }
        }

        // Loading may have switched auto-layout on; for an inactive description that state moves
        // into _autoLayout and both layouts go off, so only the active description lays out
        // automatically.
        if (!_activated) {
            if (layout != null) {
                _autoLayout = layout.isAutoLayout();
                layout.setAutoLayout(false);
            }

            if (llayout != null) {
                llayout.setAutoLayout(false);
            }
        }

        // Every provider call runs regardless of earlier results, and any one returning true sets
        // markLayout.
        IlvLinkConnectionBoxProvider connectionBoxProvider = pcb.getLinkConnectionBoxProvider();
        if (connectionBoxProvider.afterRead(getGraphLayout(), getCommand())) {
            markLayout = true;
        }

        if (connectionBoxProvider.afterRead(getLinkLayout(), "Link$" + getCommand())) {
            markLayout = true;
        }

        IlvLinkClipProvider clipProvider = pcb.getLinkClipProvider();
        if (clipProvider.afterRead(getGraphLayout(), getCommand())) {
            markLayout = true;
        }

        if (clipProvider.afterRead(getLinkLayout(), "Link$" + getCommand())) {
            markLayout = true;
        }

        IlvNodeBoxProvider nodeBoxProvider = pcb.getNodeBoxProvider();
        if (nodeBoxProvider.afterRead(getGraphLayout(), getCommand())) {
            markLayout = true;
        }

        if (nodeBoxProvider.afterRead(getLinkLayout(), "Link$" + getCommand())) {
            markLayout = true;
        }

        IlvNodeSideFilterProvider nodeSideProvider = pcb.getNodeSideFilterProvider();
        if (nodeSideProvider.afterRead(getGraphLayout(), getCommand())) {
            markLayout = true;
        }

        if (nodeSideProvider.afterRead(getLinkLayout(), "Link$" + getCommand())) {
            markLayout = true;
        }

        if (markLayout) {
            Utilities.MarkLayoutData(document);
        }

        // Reports the preferred-prefix match, not whether anything was loaded.
        return active;
    }
}
