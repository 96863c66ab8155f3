/*
 * Shows a dockable tabbed panel for editing the parameters of the layout tied to the graphers
 * selected in the current view. update reads the selection's reference layout description,
 * rebuilds the tabbed pane from panel sets registered by layout command (the generic set plus,
 * when it differs, the command's own set), then restores the previous tab and sets the dockable
 * title. The two current panel sets are kept in fields so that activation, expert mode, selection
 * and refresh calls reach them until the next rebuild or deactivation. initializeView switches
 * between activate and deactivate when the document changes, and viewClosing clears the document.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.DockingEvent;
import ilog.views.appframe.swing.docking.DockingListener;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanel;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvLayoutPropertySheetPanel;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTabbedPane;

/**
 * The Inspector Window (dockable) to show the selected layout and to edit
 * layout parameters.
 * The information shown depends on the selected graphers. The layout
 * description can be the description of the top level layout or the
 * description of a sub layout.
 */
public class LayoutInspectorView extends IlvPanelView {
    private static final String MY_NAME = "GraphLayoutInspector";
    private static final String MY_COMMAND = "GraphLayout.InspectParameters";
    /**
     * Key of the panel set that is always looked up first, and the only one looked up when the
     * selection has no single reference layout description.
     */
    final static String GENERIC_LAYOUT = "__IlvGraphLayout";
    /**
     * Static, so it is shared by all instances and overwritten by each constructor call with the
     * localized default title.
     */
    static String DEFAULT_TITLE;

    private GraphLayoutExtension _mainExtension;
    private IlvDockingArea _dockingArea;
    private IlvManagerDocument _document;

    private JTabbedPane _tabbedPane;
    /**
     * Maps a layout command string to its IlvLayoutPanelSet; putting the same command again
     * replaces the earlier set.
     */
    private HashMap _layoutPanelSets = new HashMap();
    /**
     * Set 1 is the generic set and set 2 the command-specific one, or null when the command is the
     * generic one; both are reset to null whenever the current sets are deactivated.
     */
    private IlvLayoutPanelSet _layoutPanelSet1, _layoutPanelSet2;

    /**
     * Last property sheet panel met while adding tabs; it is not cleared on rebuild, so it can
     * still refer to a panel from an earlier selection.
     */
    private IlvLayoutPropertySheetPanel _propertySheetPanel;

    /**
     * Construct the Layout Inspector view.
     */
    public LayoutInspectorView(GraphLayoutExtension mainExtension) {
        _mainExtension = mainExtension;
        _mainExtension.logDebug("Create LayoutInspectorView");
        setLayout(new BorderLayout());
        _dockingArea = _mainExtension.getDockingArea();
        // MY_NAME is the single key used for registration, the visibility check in update and the
        // title property in setTitle.
        _mainExtension.registerStaticView(MY_NAME, this);
        _dockingArea.setDockableComponent(MY_NAME, this);
        _dockingArea.setDockableVisibilityAction(MY_NAME, MY_COMMAND);
        DEFAULT_TITLE = _mainExtension.getMessage("glplugin.inspector.title");

        _tabbedPane = SwingFactories.createTabbedPane();
        add(_tabbedPane, BorderLayout.CENTER);

        _dockingArea.addDockingListener(new DockingListener() {
            public void dockingEventReceived(DockingEvent e) {
                // Only docking events with ID 103 that name this dockable trigger a refresh, and
                // update(false) still checks visibility itself.
                if(e.getID() == 103 && e.getDockableName().equals(MY_NAME)) {
                    LayoutInspectorView.this.update(false);
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // Interface of ActionHandler
    // ---------------------------------------------------------------------

    public void setEnabled(boolean condition) {
        // The enabling is not at component level
        if (_tabbedPane != null) {
            // Only the current tabbed pane is toggled; the null check covers calls made before the
            // constructor has created the pane.
            _tabbedPane.setEnabled(condition);
        }
    }

    public boolean isProcessingAction(String actionCommand) {
        return false;
    }

    public boolean updateAction(Action action) {
        return false;
    }

    public void actionPerformed(ActionEvent event) {
        _mainExtension.logDebug("LayoutInspectorView actionPerformed {0}", event.getActionCommand());
    }

    public void receiveMessage(MessageEvent event) {
    }

    public void viewClosing() {
        // Passing null clears the document and deactivates, but only if a document was set;
        // otherwise initializeView does nothing.
        initializeView(null);
        _mainExtension.logDebug("LayoutInspectorView viewClosing");
    }

    public void viewClosed() {
        _mainExtension.logDebug("LayoutInspectorView viewClosed");
        // Deactivation runs here on every close, even when viewClosing has already deactivated
        // through initializeView.
        deactivate();
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------

    /**
     * Sets the document shown by the view, activating the view when a
     * document is given and deactivating it otherwise.
     * @param doc The manager document.
     */
    public void initializeView(IlvDocument doc) {
        _mainExtension.logDebug("LayoutInspectorView initializeView");
        // Identity comparison, so passing the same document again neither re-activates nor
        // rebuilds the tabs.
        if (doc != _document) {
            // Any non-null document must be an IlvManagerDocument, otherwise this cast throws
            // ClassCastException.
            _document = (IlvManagerDocument)doc;
            if (_document == null) {
                deactivate();
            }
            else {
                activate();
            }
        }
    }

    /**
     * Call this method to update the inspector view.
     * @param forceUpdate If set to true, the update is made even if the
     * inspector is not visible.
     */
    public void update(boolean forceUpdate) {
        GraphLayoutViewExtension viewExtension = _mainExtension.getCurrentViewExtension();
        LayoutDescription description = null;

        _mainExtension.logDebug("LayoutInspectorView.update (isVisible = " + 
                                _dockingArea.isDockableVisible(MY_NAME) +
                                " force = " + forceUpdate +
                                " view = " + viewExtension + ")");

        // The rebuild happens only when the dockable is visible or the caller forces it, and a
        // current view extension exists; otherwise only the title is set, with a null description.
        if((_dockingArea.isDockableVisible(MY_NAME) || (forceUpdate == true)) && (viewExtension != null)) {

            // When layout is not allowed the view is deactivated, which sets the default title,
            // and the method returns before the final setTitle call.
            if(_mainExtension.isGraphLayoutAllowed(true, true) == false) {
                deactivate();
                return;
            }
            if(_tabbedPane.isVisible() == false) {
                _tabbedPane.setVisible(true);
            }
            // Remembered so the same tab can be reselected if this component appears again in the
            // rebuilt pane.
            Component selectedComp = _tabbedPane.getSelectedComponent();

            try {
                // Clearing the selection on the old pane while the panels are still registered as
                // its change listeners lets them see the deselection before they are detached; an
                // out-of-range exception is ignored.
                _tabbedPane.setSelectedIndex(-1);
            }
            catch(ArrayIndexOutOfBoundsException ex) {
            }

            // A null description selects the generic panel set alone and, in setTitle, the
            // multi-selection title.
            description = viewExtension.getReferenceLayoutDescriptionOfSelectedGraphers();
            if (description == null) {
                updateLayoutEditionPanels(GENERIC_LAYOUT);
            }
            else {
                updateLayoutEditionPanels(description.getCommand());
            }

            try {
                // indexOfComponent returns -1 when the old component is absent or null, so the
                // first tab is chosen; on an empty pane selecting index 0 throws and the exception
                // is swallowed.
                int index = _tabbedPane.indexOfComponent(selectedComp);
                if(index >= 0) {
                    _tabbedPane.setSelectedComponent(selectedComp);
                }
                else {
                    _tabbedPane.setSelectedIndex(0);
                }
            }
            catch(IndexOutOfBoundsException ex) {
            }

            // Stays -1 when the rebuilt pane has no tabs, which skips both blocks below.
            int selectedIndex = _tabbedPane.getSelectedIndex();
            if(selectedIndex >= 0) {
                Component comp = _tabbedPane.getComponentAt(selectedIndex);
                if(comp.isVisible() == false) {
                    comp.setVisible(true);
                }
            }

            if(_tabbedPane.getTabCount() > 0 && selectedIndex >= 0) {
                // The cast holds because tabs are only added from panel set panels in
                // getUpdatedLayoutPanelSet; the panel is activated only when it is not already the
                // selected edition panel.
                IlvLayoutPanel activePanel = (IlvLayoutPanel) _tabbedPane.getComponentAt(selectedIndex);
                if(activePanel.isSelectedEditionPanel() == false) {
                    activePanel.activate();
                }
            }
        }
        // Runs on every path except the early return above, so the title follows the current view
        // and description even when no rebuild happened.
        setTitle(viewExtension, description);
    }

    /**
     * Picks the title: default with no view, multi-selection with no description, otherwise
     * depends on whether individual sublayouts are allowed. Example: with sublayouts allowed and
     * one selected layout whose grapher is the view's own grapher, the top-graph title is used; on
     * a nested grapher named "G" the sub-graph title gets the localized brackets around "G"; two
     * or more selected layouts give the plural sub-graphs title.
     */
    private void setTitle(GraphLayoutViewExtension view, LayoutDescription description) {
        String title = "";
        GraphLayoutExtension mainE = _mainExtension;

        if(view == null) {
            title = DEFAULT_TITLE;
        }
        else {
            if(description == null) {
                title = mainE.getMessage("glplugin.inspector.multiselect.title");
            }
            else {
                if(mainE.isIndividualSublayoutLayoutAllowed()) {
                    Vector v = view.getSelectedLayouts();
                    if ((v == null) || (v.size() == 0)) {
                        title = DEFAULT_TITLE;
                    }
                    else {
                        String layoutName = description.getLongName();
                        if(v.size() == 1) {
                            // Assumes the selected-layouts vector holds IlvGraphLayout objects.
                            IlvGraphLayout l = (IlvGraphLayout) v.firstElement();
                            IlvGrapher g = l.getGrapher();
                            if(g == view.getGrapher()) {
                                title = mainE.getMessage("glplugin.inspector.topgraph.title", layoutName);
                            }
                            else {
                                String graphName = g.getName();
                                if((graphName != null) && (graphName.length() > 0)) {
                                    graphName = new StringBuffer().append(mainE.getMessage("glplugin.general.openbracket")).append(graphName).append(mainE.getMessage("glplugin.general.closebracket")).toString();
                                }
                                else {
                                    // An unnamed nested grapher contributes an empty string, so
                                    // the title shows only the layout name.
                                    graphName = "";
                                }
                                title = mainE.getMessage("glplugin.inspector.subgraph.title", layoutName, graphName);
                            }
                        }
                        else {
                            title = mainE.getMessage("glplugin.inspector.subgraphs.title", layoutName);
                        }
                    }
                }
                else {
                    // When sublayouts cannot be laid out individually, the title always names the
                    // description's layout as the top layout.
                    title = mainE.getMessage("glplugin.inspector.toplayout.title", description.getLongName());
                }
            }
        }
        setTitle(title);
    }

    private void setTitle(String title) {
        _dockingArea.setDockableProperty(MY_NAME, "title", title);
    }

    /**
     * Activate the view.
     *
     * @see #deactivate
     */
    public void activate() {
        // Refreshes without forcing first, so the tabs are rebuilt only if the dockable is
        // visible, then makes the pane visible.
        update(false);
        activateView();
    }

    /**
     * Deactivate the view.
     *
     * @see #activate
     */
    public void deactivate() {
        // Detaches and deactivates the current panel sets before resetting the title and hiding
        // the pane.
        deactivateCurrentLayoutPanelSets();
        setTitle(DEFAULT_TITLE);
        deactivateView();
    }

    // Private stuff

    private void activateView() {
        if((_tabbedPane != null) && (_tabbedPane.isVisible() == false)) {
            _tabbedPane.setVisible(true);
        }
    }

    private void deactivateView() {
        if((_tabbedPane != null) && (_tabbedPane.isVisible() == true)) {
            _tabbedPane.setVisible(false);
        }
        // Clears the view's "Document" property as part of hiding.
        setProperty("Document", null);
    }

    /**
     * Add a layout panel set to the inspector.
     * @param layoutName The name of the layout, as the name of the plugin
     * (command).
     * @param panelSet The set of panels for parameter edition, related to this
     * layout.
     */
    public void addLayoutPanelSet(String layoutName, IlvLayoutPanelSet panelSet) {
        // A newly registered set only shows up at the next rebuild in updateLayoutEditionPanels.
        _layoutPanelSets.put(layoutName, panelSet);
    }

    /**
     * Return the set of panels for parameter edition of a layout, given its
     * name.
     * @param layoutName The name of the layout panel set we want to get.
     */
    public IlvLayoutPanelSet getLayoutPanelSet(String layoutName) {
        return (IlvLayoutPanelSet) _layoutPanelSets.get(layoutName);
    }

    private void updateLayoutEditionPanels(String layoutName) {
        // Clear the tab pane
        deactivateCurrentLayoutPanelSets();

        // Locks the pane being discarded while it is removed, emptied and replaced by a new pane
        // created through the same factory.
        synchronized(_tabbedPane) {
            remove(_tabbedPane);

            try {
                _tabbedPane.removeAll();
            }
            catch(ArrayIndexOutOfBoundsException exc) {
            }
            _tabbedPane = SwingFactories.createTabbedPane();

            add(_tabbedPane, BorderLayout.CENTER);

            _layoutPanelSet1 = getUpdatedLayoutPanelSet(GENERIC_LAYOUT);
            // Skips a second lookup of the generic set, so its tabs are never added twice.
            if (!layoutName.equals(GENERIC_LAYOUT))
                _layoutPanelSet2 = getUpdatedLayoutPanelSet(layoutName);
            else
                _layoutPanelSet2 = null;
        }
        // Registers the new tabs as change listeners and activates the new sets, the mirror of the
        // deactivation at the start.
        activateCurrentLayoutPanelSets();
    }

    /**
     * Looks up the set by command and adds its active panels as tabs only when the set's update()
     * returns true; the set is returned either way, so a set that added no tabs is still activated
     * and deactivated.
     */
    private IlvLayoutPanelSet getUpdatedLayoutPanelSet(String layoutCommand) {
        IlvLayoutPanelSet layoutPanelSet = getLayoutPanelSet(layoutCommand);
        if (layoutPanelSet == null) {
            _mainExtension.logDebug("Missing panel set for {0}", layoutCommand);
        }
        if ((layoutPanelSet != null) && layoutPanelSet.update()) {
            IlvLayoutPanel[] panels = layoutPanelSet.getActivePanels();
            for (int i=0; i<panels.length; i++) {
                // If several property sheet panels are found, the last one wins.
                if( panels[i] instanceof  IlvLayoutPropertySheetPanel) {
                    _propertySheetPanel =  (IlvLayoutPropertySheetPanel) panels[i];
                }
                try {
                    _tabbedPane.addTab(panels[i].getTitle(), null,
                                      panels[i], panels[i].getTooltip());
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    // A failing addTab is logged with the panel index, title and tab count, and
                    // the loop goes on with the next panel.
                    _mainExtension.logDebug("Panel " + i + " " +panels[i].getTitle() + " " + _tabbedPane.getTabCount());
                    e.printStackTrace();
                }
            }
        }
        return layoutPanelSet;
    }

    /**
     * Set this method to choose the current panel set edition.
     * @param panelSet The current panels for parameter edition for the
     * selected layout.
     */
    public void setSelectedEditionPanelSet(IlvLayoutPanelSet panelSet) {
        // Identity comparison marks at most one of the two current sets as the selected edition
        // set; passing null unmarks both.
        if (_layoutPanelSet1 != null) {
            _layoutPanelSet1.setSelectedEditionPanelSet(panelSet == _layoutPanelSet1);
        }
        if (_layoutPanelSet2 != null) {
            _layoutPanelSet2.setSelectedEditionPanelSet(panelSet == _layoutPanelSet2);
        }
    }

    private void activateCurrentLayoutPanelSets() {
        // Each tab's panel listens to the pane's changes; deactivateCurrentLayoutPanelSets removes
        // exactly these listeners so they do not pile up across rebuilds.
        for(int i = 0; i < _tabbedPane.getTabCount(); i++) {
            IlvLayoutPanel panel = (IlvLayoutPanel) _tabbedPane.getComponentAt(i);
            _tabbedPane.addChangeListener(panel);
        }
        
        if (_layoutPanelSet1 != null) {
            _layoutPanelSet1.activate();
        }
        if (_layoutPanelSet2 != null) {
            _layoutPanelSet2.activate();
        }
    }

    private void deactivateCurrentLayoutPanelSets() {
        for(int i = 0; i < _tabbedPane.getTabCount(); i++) {
            IlvLayoutPanel panel = (IlvLayoutPanel) _tabbedPane.getComponentAt(i);
            _tabbedPane.removeChangeListener(panel);
        }
        
        if (_layoutPanelSet1 != null) {
            _layoutPanelSet1.deactivate();
        }
        if (_layoutPanelSet2 != null) {
            _layoutPanelSet2.deactivate();
        }
        // With both fields null, expert mode, selection and refresh calls become no-ops until the
        // next rebuild.
        _layoutPanelSet1 = null;
        _layoutPanelSet2 = null;
    }

    /**
     * Update all the layout information for the current panel editions.
     */
    public void updateAllInfoOnCurrentLayoutPanelSets() {
        // Only a set marked as the selected edition set refreshes its information.
        if ((_layoutPanelSet1 != null) && _layoutPanelSet1.isSelectedEditionPanelSet()) {
            _layoutPanelSet1.updateAllInfo();
        }

        if ((_layoutPanelSet2 != null) && _layoutPanelSet2.isSelectedEditionPanelSet()) {
            _layoutPanelSet2.updateAllInfo();
        }
    }

    /**
    * To notify editors of change in expert mode.
    */
    public void setExpertModeOn(boolean mode) {
        // Unlike selection and refresh calls, expert mode reaches both current sets whether or not
        // they are selected.
        if (_layoutPanelSet1 != null) {
            _layoutPanelSet1.setExpertModeOn(mode);
        }
        if (_layoutPanelSet2 != null) {
            _layoutPanelSet2.setExpertModeOn(mode);
        }
    }

    /**
    * To notify editors of change in selection.
    */
    public void selectionChanged(ManagerSelectionChangedEvent event) {
        if ((_layoutPanelSet1 != null) && _layoutPanelSet1.isSelectedEditionPanelSet()) {
            _layoutPanelSet1.selectionChanged(event);
        }
        if ((_layoutPanelSet2 != null) && _layoutPanelSet2.isSelectedEditionPanelSet()) {
            _layoutPanelSet2.selectionChanged(event);
        }
    }

    public IlvLayoutPropertySheetPanel getPropertySheetPanel(){
    	// Null until a property sheet panel has been added as a tab.
    	return _propertySheetPanel;
    }
}
