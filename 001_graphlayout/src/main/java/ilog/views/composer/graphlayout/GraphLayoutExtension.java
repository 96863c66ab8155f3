package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.swing.IlvDockingBarArea;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerExtensionAdapter;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.event.ComposerApplicationEvent;
import ilog.views.composer.graphlayout.action.PerformLayoutAction;
import ilog.views.composer.graphlayout.action.SelectLayoutAction;
import ilog.views.composer.graphlayout.action.ShowLayoutUtilitiesAction;
import ilog.views.composer.graphlayout.action.ShowStatisticsAction;
import ilog.views.composer.graphlayout.parameters.IlvGenericPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvProviderControlBlock;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.util.logging.Level;
import ilog.views.util.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.UndoManager;

/**
 * Graph layout extension.
 */
public class GraphLayoutExtension
        extends ComposerExtensionAdapter
        implements ApplicationListener, ActionHandler {

    public static final int NO_TRACE       = 0;
    public static final int FINAL_TRACE    = 1;
    public static final int SHORT_TRACE    = 2;
    public static final int DETAILED_TRACE = 3;

    static String[] TRACE_MODE_ITEMS;
    static final int[] TRACE_MODE_VALUES = {
        FINAL_TRACE,
        SHORT_TRACE,
        DETAILED_TRACE,
        NO_TRACE
    };


    public static final int CHECK_AND_SILENT_REPLACE   = 0;
    public static final int CHECK_AND_ASK_CONFIRMATION = 1;
    public static final int NO_CHECK                   = 2;

    static String[] INAPPROPRIATE_LC_MODE_ITEMS;
    static final int[] INAPPROPRIATE_LC_MODE_VALUES = {
        CHECK_AND_SILENT_REPLACE,
        CHECK_AND_ASK_CONFIRMATION,
        NO_CHECK
    };

    public static final int SAVE_ALL_LAYOUTS      = 0;
    public static final int SAVE_CURRENT_LAYOUTS  = 1;
    public static final int SAVE_RECURSIVE_LAYOUT = 2;

    static String[] FILE_MODE_ITEMS;
    static final int[] FILE_MODE_VALUES = {
        SAVE_ALL_LAYOUTS,
        SAVE_CURRENT_LAYOUTS,
        SAVE_RECURSIVE_LAYOUT
    };

    private static final Level FATAL_ERROR = Level.FINE;


    private static final String FILE_FILTER_EXT = "*.ivl";

    private static final String FILE_FILTER_DESC = 
        "ILOG JViews Files (*.ivl) [with layout parameters]";

    public static final Cursor BUSY_CURSOR =
		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);



    //----------------------------------------------
    //attributes


    private Logger               _logger;



    //application
    private IlvApplication                 _application;
    private GraphLayoutSettingsPanelSet     _settingsPanelSet;
    private GraphLayoutViewExtension        _currentViewExtension;

    private LayoutInspectorView            _layoutInspector;
    private LayoutUtilitiesView            _layoutUtilities;

    private IlvProviderControlBlock        _providerControlBlock;

    private boolean                        _isGraphLayoutAllowed = true;

    private Vector                         _disableWhenBusyComponents =
        new Vector(8, 2);
    private int                            _numberOfBusyPerformers = 0;

    //layout process parameters
    private int                     _traceMode = FINAL_TRACE;
    private boolean                 _progressBarEnabled = true;
    private boolean                 _fitToViewAllowed = true;
    private boolean                 _forceLayout = false;
    private boolean                 _showStackTraceAllowed = false;

    private boolean                 _sublayoutLayoutAllowed = false;

    private boolean                 _multiThreadEnabled = false;
    private int                     _multiThreadTimeSlice = 50;


    //inappropriates links & link connectors issues
    private int                     _inappropriateLinkMode =
        CHECK_AND_SILENT_REPLACE;
    private int                     _inappropriateLinkConnectorMode =
        CHECK_AND_SILENT_REPLACE;

    //layout action settings
    Color                           _defaultSelectedSubgraphColor =
        new Color(0xFF, 0xC8, 0xB4);
    private Color                   _selectedSubgraphColor =
        _defaultSelectedSubgraphColor;


    //options settings
    private boolean                 _saveDefaultsToFile = false;

    private int                     _saveMode = SAVE_ALL_LAYOUTS;

    private boolean                 _sloppyAutoLayout = false;



    private boolean                 _duringCurrentViewExtensionUpdate = false;

    // Option selected in the last extended dialog
    private int                     _selectedOption;

    public GraphLayoutExtension() {
        _settingsPanelSet = new GraphLayoutSettingsPanelSet(this);
        _providerControlBlock = new IlvProviderControlBlock();

        _logger = Logger.getLogger("ilog.views.composer.graphlayout");
    }

    //----------------------------------------------------------------------
    /**
     * Plugin initialization.
     */
    public void install(IlvApplication application, IlvPlugin plugin)  {
	_application = application;
	initGUIStrings();
	_settingsPanelSet.initSettings(application);

	//let the GraphLayoutExtension track application events
	application.addApplicationListener(this);

	//let the GraphLayoutExtension track actions stuff
	application.addActionHandler((ActionHandler)this);

	//create and register actions


	application.addActionHandler(new SelectLayoutAction(this));

	application.addActionHandler(new PerformLayoutAction(this));

	application.addActionHandler(new ShowLayoutUtilitiesAction(this));

	application.addActionHandler(new ShowStatisticsAction(this));

	//show/hide action for the graph layout toolbar

	application.addActionHandler(getDockingBarArea().getBarVisibilityActionHandler
				      ("GraphLayoutToolbar",
				       "GraphLayout.ShowHideGraphLayoutBar"));


	//create property panels for layout parameters editing.
	_layoutInspector = new LayoutInspectorView(this);
	IlvGenericPanelSet.Alloc(this, "__IlvGraphLayout");

	//create a view for graph layout utilities
	_layoutUtilities = new LayoutUtilitiesView(this);
    }

    public JPanel[] getResourcesPanels(IlvApplication application) {
	_settingsPanelSet.init(application);
	return _settingsPanelSet.getPanels();
    }

    /**
     * The GraphLayout plugin should disable some of its components (like the GraphLayout DockingBar) when a performer is running.
     * Use this method to specify these components that are dynamically added.
     * @param component that should be disabled when a performer is running
     */
    public synchronized void addDisableWhenBusyComponent(Component component){
	_disableWhenBusyComponents.addElement(component);
	if (isBusy()) {
	    component.setEnabled(false);
	}
    }

    private void disableComponentsWhenBusy(boolean busy){
	Enumeration t = _disableWhenBusyComponents.elements();
	while (t.hasMoreElements()) {
	    ((Component)t.nextElement()).setEnabled(!busy);
	}
    }

    /**
     * There are several performers in one Composer and a
     * GraphLayout action shouldn't be executed when a performer is
     * already running.
     * Use this method to notify that a performer went busy.
     */
    public synchronized void addBusyPerformerCounter(int increment) {
	_numberOfBusyPerformers += increment;
	if (_numberOfBusyPerformers == 0 || _numberOfBusyPerformers == 1){
	    disableComponentsWhenBusy(_numberOfBusyPerformers > 0);
	}
    }

    /**
     * There are several performers in one Composer and a
     * GraphLayout action shouldn't be executed when a performer is
     * already running.
     * Use this method to check if a performer is busy.
     */
    public boolean isBusy(){
	return _numberOfBusyPerformers > 0;
    }


    private void initGUIStrings() {
        //the application needs to be initialized
        if (_application == null)
            throw new RuntimeException("initGUIStrings must be called after initializing the application.");

        TRACE_MODE_ITEMS = new String[4];

        TRACE_MODE_ITEMS[0] = getMessage("glplugin.traceitem.final");
        TRACE_MODE_ITEMS[1] = getMessage("glplugin.traceitem.short");
        TRACE_MODE_ITEMS[2] = getMessage("glplugin.traceitem.detailed");
        TRACE_MODE_ITEMS[3] = getMessage("glplugin.traceitem.notrace");

        INAPPROPRIATE_LC_MODE_ITEMS = new String[3];

        INAPPROPRIATE_LC_MODE_ITEMS[0] = getMessage("glplugin.lcmode.silent");
        INAPPROPRIATE_LC_MODE_ITEMS[1] = getMessage("glplugin.lcmode.ask");
        INAPPROPRIATE_LC_MODE_ITEMS[2] = getMessage("glplugin.lcmode.nocheck");

        FILE_MODE_ITEMS = new String[3];

        FILE_MODE_ITEMS[0] = getMessage("glplugin.savemode.savealllayouts");
        FILE_MODE_ITEMS[1] = getMessage("glplugin.savemode.savecurlayouts");
        FILE_MODE_ITEMS[2] = getMessage("glplugin.savemode.savereclayout");
    }

    //----------------------------------------------------------------------
    //settings methods

    /**
     * Set performer debug trace mode.
     */
    public void setTraceMode(final int traceMode) {
	if (isBusy()){
	    return;
	}

        if (Utilities.IndexFromArray(traceMode, TRACE_MODE_VALUES) == -1) {
            throw new IllegalArgumentException("Illegal trace mode "+traceMode);
        }

        _traceMode = traceMode;
    }

    /**
     * Performer debug trace mode.
     */
    public int getTraceMode() {
	if (isMultiThreadEnabled()) {
	    return NO_TRACE;
	}
        return _traceMode;
    }

    /**
     * Set progress bar parameter.
     */
    public void setProgressBarEnabled(final boolean enabled) {
	if (isBusy()){
	    return;
	}
        _progressBarEnabled = enabled;
    }

    /**
     * Progress bar parameter.
     */
    public boolean isProgressBarEnabled() {
        return _progressBarEnabled;
    }

    /**
     * Set fit-to-view option at the end of layouts parameter.
     */
    public void setFitToViewAllowed(final boolean allowed) {
	if (isBusy()){
	    return;
	}

        _fitToViewAllowed = allowed;
    }

    /**
     * Fit-to-view option at the end of layouts.
     */
    public boolean isFitToViewAllowed() {
        return _fitToViewAllowed;
    }

    /**
     * Force option on the layout action.
     */
    public void setForceLayout(final boolean forceLayout) {
	if (isBusy()){
	    return;
	}

        _forceLayout = forceLayout;
    }

    /**
     * Force option on the layout action.
     */
    public boolean isForceLayout() {
        return _forceLayout;
    }


    /**
     * Set trace of exceptions in user console (or not, just cumulated in log)
     */
    public void setShowStackTraceAllowed(final boolean allowed) {
	if (isBusy()){
	    return;
	}

        _showStackTraceAllowed = allowed;
    }

    /**
     * Exception trace option.
     */
    public boolean isShowStackTraceAllowed() {
        return _showStackTraceAllowed;
    }


    public void setIndividualSublayoutLayoutAllowed(
        final boolean sublayoutLayoutAllowed) {
	if (isBusy()){
	    return;
	}

        if (_sublayoutLayoutAllowed != sublayoutLayoutAllowed) {
            _sublayoutLayoutAllowed = sublayoutLayoutAllowed;
            GraphLayoutViewExtension extension = getCurrentViewExtension();
            if (extension != null) {
                extension.update();
            }
        }
    }

    public boolean isIndividualSublayoutLayoutAllowed() {
        return _sublayoutLayoutAllowed;
    }


    /**
     * Set multi-thread execution of layout algorithm parameter.
     */
    public void setMultiThreadEnabled(final boolean multiThreadEnabled) {
	if (isBusy()){
	    return;
	}

        // multi-threaded execution is always kept disabled
        _multiThreadEnabled = false;
    }

    /**
     * Multi-thread execution of layout algorithm parameter.
     */
    public boolean isMultiThreadEnabled() {
        return _multiThreadEnabled;
    }

    /**
     * Set multi-threading time slice.
     */
    public void setMultiThreadTimeSlice(final int millis) {
	if (isBusy()){
	    return;
	}

        _multiThreadTimeSlice = millis;
    }

    /**
     * Multi-threading time slice.
     * @return time slice in milliseconds
     */
    public int getMultiThreadTimeSlice() {
        return _multiThreadTimeSlice;
    }


    /**
     * Set the way to process inappropriate links.
     */
    public void setInappropriateLinksMode(final int mode) {
	if (isBusy()){
	    return;
	}

        if (Utilities.IndexFromArray(mode, INAPPROPRIATE_LC_MODE_VALUES) == -1){
            throw new IllegalArgumentException("Illegal InappropriateLinksMode "+mode);
        }
        _inappropriateLinkMode = mode;
    }

    /**
     * The way to process inappropriate links.
     * @see ilog.views.composer.graphlayout.GraphLayoutExtension#setInappropriateLinksMode
     */
    public int getInappropriateLinksMode() {
        return _inappropriateLinkMode;
    }

    /**
     * Is the inappropriate links check required ?
     * @return inappropriateLinkMode != NO_CHECK
     */
    public boolean needInappropriateLinksCheck() {
        return _inappropriateLinkMode != NO_CHECK;
    }


    /**
     * Set the way to process inappropriate LinkConnectors.
     */
    public void setInappropriateLinkConnectorsMode(final int mode) {
	if (isBusy()){
	    return;
	}

        if (Utilities.IndexFromArray(mode, INAPPROPRIATE_LC_MODE_VALUES) == -1)
            throw new IllegalArgumentException("Illegal InappropriateLinkConnectorsMode "+mode);
        _inappropriateLinkConnectorMode = mode;
    }

    /**
     * The way to process inappropriate LinkConnectors.
     */
    public int getInappropriateLinkConnectorsMode() {
        return _inappropriateLinkConnectorMode;
    }

    /**
     * Is the inappropriate link connectors check required ?
     * @return inappropriateLinkConnectorMode != NO_CHECK
     */
    public boolean needInappropriateLinkConnectorsCheck() {
        return _inappropriateLinkConnectorMode != NO_CHECK;
    }


    /**
     * Set color for Select Subgraph action.
     */
    public void setSelectedSubgraphColor(Color color) {
	if (isBusy()){
	    return;
	}

	if (color == null) {
	    return;
	}

	if (!color.equals(_selectedSubgraphColor)) {
	    _selectedSubgraphColor = color;
	    GraphLayoutViewExtension extension = getCurrentViewExtension();
	    if (extension != null) {
		extension.update();
	    }
	}
    }

    /**
     * Color for Select Subgraph action.
     */
    public Color getSelectedSubgraphColor() {
	return _selectedSubgraphColor;
    } 


    /**
     * Set save defaults parameter.
     */
    public void setSaveDefaultsToFile(final boolean saveDefaults) {
	if (isBusy()){
	    return;
	}

        _saveDefaultsToFile = saveDefaults;
    }

    /**
     * Save defaults parameter.
     */
    public boolean isSaveDefaultsToFile() {
        return _saveDefaultsToFile;
    }


    /**
     * Set save mode parameter.
     */
    public void setSaveMode(final int saveMode) {
	if (isBusy()){
	    return;
	}

        if (Utilities.IndexFromArray(saveMode, FILE_MODE_VALUES) == -1){
            throw new IllegalArgumentException("Illegal save mode "+saveMode);
	}
        _saveMode = saveMode;
    }

    /**
     * Save mode parameter.
     */
    public int getSaveMode() {
        return _saveMode;
    }


    /**
     * Set sloppy auto-layout parameter.
     */
    public void setSloppyAutoLayout(final boolean sloppy) {
	if (isBusy()){
	    return;
	}

        _sloppyAutoLayout = sloppy;
    }

    /**
     * Sloppy auto-layout parameter.
     */
    public boolean isSloppyAutoLayout() {
        return _sloppyAutoLayout;
    }




    //----------------------------------------------------------------------
    /**
     * Return the current grapher.
     */
    public IlvGrapher getCurrentGrapher() {
	if (isBusy()){
	    return null;
	}

	GraphLayoutViewExtension extension = getCurrentViewExtension();
        //check the presence of this extension to the view
	if (extension != null) {
	    IlvJDocumentManagerView view = extension.getView();
	    if (view != null) {
		IlvDocument document = view.getDocument();
		if (document instanceof IlvGrapherDocument) {
		    if (isGraphLayoutAllowed((IlvGrapherDocument) document,
					     false,
					     false)) {
			return extension.getGrapher();
		    }
		}
	    }
	}

	return null;
    }

    /**
     * Return the current graph layout performer.
     */
    public GraphLayoutPerformer getCurrentGraphLayoutPerformer() {
	if (isBusy()){
	    return null;
	}

        return getGraphLayoutPerformer(getCurrentGrapher());
    }



    /**
     * Return the current view extension.
     */
    public GraphLayoutViewExtension getCurrentViewExtension() {
	if (isBusy()){
	    return null;
	}
	updateCurrentViewExtension();
        return _currentViewExtension;
    }

    private void updateCurrentViewExtension() {
	if (isBusy()){
	    return;
	}

	//guard against recursive calls
	if (_duringCurrentViewExtensionUpdate) return;

	IlvDocumentView activeView = getApplication().getActiveView(true);

	GraphLayoutViewExtension newGraphExtension = getExtension(activeView);

	if (newGraphExtension != _currentViewExtension) {

	    _duringCurrentViewExtensionUpdate = true;
	    try {
		if (newGraphExtension == null) {
		    if (_currentViewExtension != null) {
			_currentViewExtension.deactivate();

			LayoutInspectorView inspector = getLayoutInspector();
			if (inspector != null) {
			    inspector.deactivate();
			}
		    }
		    _currentViewExtension = null;
		} else {

		    if (_currentViewExtension != null) {
			_currentViewExtension.deactivate();
		    }

		    LayoutInspectorView inspector = getLayoutInspector();
		    if (inspector != null) {
			inspector.deactivate();
		    }

		    _currentViewExtension = newGraphExtension;
		    resetGraphLayoutAllowedFlag();

		    if (_currentViewExtension != null) {
			_currentViewExtension.activate();
		    }
		    if (inspector != null) {
			inspector.activate();
		    }
		}

	    } finally {
		_duringCurrentViewExtensionUpdate = false;
	    }
	}
    }


    /**
     * Return the view extension of a view.
     */
    public GraphLayoutViewExtension getExtension(IlvDocumentView view) {
        if (view == null)
            return null;

        if (!(view instanceof IlvJDocumentManagerView))
            return null;

        return GraphLayoutViewExtension.Get(this, (IlvJDocumentManagerView) view);
    }

    /**
     * Return the extension of a grapher.
     */
    public GraphLayoutGrapherExtension getExtension(IlvGrapher grapher) {
        if (grapher == null) {
	    return null;
	}
	return GraphLayoutGrapherExtension.Get(this, grapher);
    }

    /**
     * Return the document of a grapher.
     */
    public IlvDocument getDocument(IlvGrapher grapher) {
        if (grapher == null) {
	    return null;
	}
        IlvDocument currentDocument = getApplication().getActiveDocument(true);
        if (isAssociated(currentDocument, grapher)) {
	    return currentDocument;
	}

        IlvDocument[] documents = getApplication().getOpenDocuments();
        for (int i = 0; i < documents.length; i++) {
            if (isAssociated(documents[i], grapher)) {
                return documents[i];
            }
        }

	return null;
    }

    private boolean isAssociated(
	IlvDocument document,
	IlvGrapher grapher) {

        if (document == null) {
	    return false;
	}

	//the grapher is associated if it is the document grapher
	//or one of its subgraphs.

	IlvGrapher documentGrapher = Utilities.GetGrapher(document);
	if (documentGrapher != null) {

	    if (documentGrapher.getTreeLock() == grapher.getTreeLock()) {
		while (grapher != null) {
		    if (grapher == documentGrapher) {
			return true;
		    }
		    grapher = (IlvGrapher)grapher.getParent();
		}
	    }
	}

	return false;
    }


    /**
     * Return the curent application.
     */
    public IlvApplication getApplication() {
        return _application;
    }

    /**
     * Return the graph layout performer of a grapher.
     */
    public GraphLayoutPerformer getGraphLayoutPerformer(IlvGrapher grapher) {
        if (grapher == null) {
	    return null;
	}
        GraphLayoutGrapherExtension extension = getExtension(grapher);
        return (extension != null) ? extension.getPerformer() : null;
    }

    /**
     * Return the layout description set of a grapher.
     */
    public LayoutDescriptionSet getLayoutDescriptionSet(IlvGrapher grapher) {
        if (grapher == null) {
	    return null;
	}
        GraphLayoutGrapherExtension extension = getExtension(grapher);
        return (extension != null) ? extension.getLayoutDescriptionSet() : null;
    }


    /**
     * Return the current layout description of a grapher.
     */
    public LayoutDescription getCurrentLayoutDescription(IlvGrapher grapher) {
        if (grapher == null) {
	    return null;
	}

	if (isIndividualSublayoutLayoutAllowed()) {
	    LayoutDescriptionSet layoutDescriptionSet =
		getLayoutDescriptionSet(grapher);
	    return layoutDescriptionSet.getCurrentLayoutDescription();
	} else {

	    //individual layout deactivated: currentLayoutDescription must be fetched
	    //either in current graph layout extension or its rootGrapher.

	    GraphLayoutGrapherExtension extension =
		getExtension(grapher);
	    LayoutDescriptionSet layoutDescriptionSet =
		(extension != null) ? extension.getLayoutDescriptionSet() : null;
	    if (extension != null && layoutDescriptionSet != null) {

		IlvGrapher rootGrapher =
		    extension.getPerformer().getRootGrapher();

		if (rootGrapher == grapher) {
		    return layoutDescriptionSet.getCurrentLayoutDescription();
		} else {

		    LayoutDescriptionSet rootLayoutDescriptionSet =
			getLayoutDescriptionSet(rootGrapher);

		    LayoutDescription layoutDescription = rootLayoutDescriptionSet.
			getCurrentLayoutDescription();

		    Class layoutClass =  layoutDescription.getGraphLayout().getClass();

		    //returns the description for this layout class
		    //from the current extension descriptions set
		    layoutDescription =
			layoutDescriptionSet.getLayoutDescription(layoutClass);

		    //update the extension layout description,
		    //to match the same as the root graph.
		    layoutDescriptionSet.setCurrentLayoutDescription(layoutDescription);

		    return layoutDescription;
		}
	    } else {
		// extension or layoutDescriptionSet is null.
		return null;
	    }
	}
    }

    /**
     * Return the layout inspector.
     */
    public LayoutInspectorView getLayoutInspector() {
        return _layoutInspector;
    }


    /**
     * Return the layout utilities view.
     */
    public LayoutUtilitiesView getLayoutUtilities() {
	return _layoutUtilities;
    }


    /**
     * Return the provider control block.
     */
    public IlvProviderControlBlock getProviderControlBlock() {
        return _providerControlBlock;
    }



    /**
     * Return true if graph layouts are allowed.
     */
    public boolean isGraphLayoutAllowed(
	IlvGrapherDocument document,
	boolean refresh,
	boolean allowDialogs) {

        if (document == null) {
	    return false;
	}

	if (refresh) {
	    _isGraphLayoutAllowed = document.isGraphLayoutAllowed();
	    if (!_isGraphLayoutAllowed) {
		updateLayoutActions();
		if (allowDialogs) {
		    showExtendedMsgDialog("glplugin.performer.layoutnotallowed");
		}
	    }
	}
	return _isGraphLayoutAllowed;
    }

    public void resetGraphLayoutAllowedFlag() {
	_isGraphLayoutAllowed = true;
    }


    /**
     * Return true if graph layouts are allowed.
     */
    public boolean isGraphLayoutAllowed(
	IlvGrapher grapher,
	boolean refresh,
	boolean allowDialogs) {

        IlvDocument document = getDocument(grapher);
        if ((document instanceof IlvGrapherDocument) == false){
	    logError("Document must be IlvGrapherDocument or subclass: "+
		     (document == null ? null : document.getClass()));
	}
	return isGraphLayoutAllowed((IlvGrapherDocument) document,
				    refresh, allowDialogs);
    }


    /**
     * Return true if graph layouts are allowed on the current grapher's document.
     */
    public boolean isGraphLayoutAllowed(boolean refresh, boolean allowDialogs) {

	if (refresh)
	    resetGraphLayoutAllowedFlag();

	updateCurrentViewExtension();

	return isGraphLayoutAllowed(getActiveGrapherDocument(),
				    refresh, allowDialogs);
    }


    private IlvGrapherDocument getActiveGrapherDocument() {

	IlvApplication app = getApplication();
        if (app == null) {
            return null;
	}

        IlvDocument document = app.getActiveDocument(true);
        if (document == null) {
            return null;
	}

        if ((document instanceof IlvGrapherDocument) == false){
	    logError("Active document must be IlvGrapherDocument or subclass: "+document.getClass());
	    return null;
	}

        IlvGrapherDocument grapherDocument = (IlvGrapherDocument) document;
	if (!isGraphLayoutAllowed(grapherDocument, false, false)) {
	    return null;
	}

	return grapherDocument;
    }

    //----------------------------------------------------------------------
    /**
     * Discard all edits of the active undo manager.
     */
    public void discardUndoEdits() {
        IlvApplication application = getApplication();
        if (application instanceof Composer.Application) {
            UndoManager undoManager =
                ((Composer.Application)application).getActiveUndoManager();
            if (undoManager != null) {
                undoManager.discardAllEdits();
            }
        }
    }

    //----------------------------------------------------------------------
    //ApplicationListener interface

    //ApplicationListener implementation
    public void applicationEventReceived(ApplicationEvent event) {
        //view created and closed

        int eventID = event.getID();

        switch (eventID) {
	default:
	    break;
	
            // common events
        case 108: // DOCUMENT_VIEW_CREATED
            logDebug("DOCUMENT_VIEW_CREATED");

	    //Initialize at the opening of a new viewer
            resetGraphLayoutAllowedFlag();
            break;


        case 112: // DOCUMENT_VIEW_ACTIVATED
            logDebug("DOCUMENT_VIEW_ACTIVATED");
     	    break;
            
        case 110: // DOCUMENT_VIEW_CLOSING
            logDebug("DOCUMENT_VIEW_CLOSING");

            break;

        case 111: // DOCUMENT_VIEW_CLOSED
            logDebug("DOCUMENT_VIEW_CLOSED");
            viewClosed(event.getDocument(), event.getView());
     	    break;

        case 113: // DOCUMENT_VIEW_DEACTIVATED
            logDebug("DOCUMENT_VIEW_DEACTIVATED");
     	    break;


            // Composer specific events
        case 2679: // BEFORE_DOCUMENT_LOADED
            logDebug("BEFORE_DOCUMENT_LOADED: {0}",
		     ((ComposerApplicationEvent)event).getFileURL());

	    //Initialize at the reading of a new document

            resetGraphLayoutAllowedFlag();
	    break;

        case 2680: // AFTER_DOCUMENT_LOADED
            logDebug("AFTER_DOCUMENT_LOADED");

	    afterRead(event.getDocument());
	
            break;

        case 2681: // BEFORE_DOCUMENT_SAVED
            logDebug("BEFORE_DOCUMENT_SAVED: {0}",
		     ((ComposerApplicationEvent)event).getFileURL());

	    beforeWrite(event.getDocument(),
			((ComposerApplicationEvent)event).
			getSelectedFileFilter());

            break;

        case 2682: // AFTER_DOCUMENT_SAVED
            logDebug("AFTER_DOCUMENT_SAVED");

	    afterWrite(event.getDocument(),
		       ((ComposerApplicationEvent)event
			).getSelectedFileFilter());

            break;

        }
    }


    private void viewClosed(IlvDocument document,
			    IlvDocumentView view) {

        logDebug("D={0} V={1}", document, view);
        GraphLayoutViewExtension viewExtension = getExtension(view);
        if (viewExtension != null && viewExtension == _currentViewExtension) {

	    // clear the current view extension
	    _currentViewExtension.deactivate();

	    LayoutInspectorView inspector = getLayoutInspector();
	    if (inspector != null) {
		inspector.deactivate();
	    }

	    _currentViewExtension = null;
	    viewExtension.dispose();
        }
    }

    private void afterRead(IlvDocument document) {

	boolean isModified  = document.isModified();
	IlvGrapher grapher = Utilities.GetGrapher(document);
        logDebug("G={0} D={1}", grapher, document);

	GraphLayoutGrapherExtension grapherExtension = getExtension(grapher);
	if (grapherExtension != null) {
	    grapherExtension.afterRead(document, true);
	    document.setModified(isModified);
	}
    }

    private void beforeWrite(IlvDocument document, IlvFileFilter filter) {

	boolean isModified = document.isModified();
	IlvGrapher grapher = Utilities.GetGrapher(document);

	logDebug("G={0} D={1} F={2}",
		 grapher, 
		 document, 
		 filter.getDescription());

	if (isLayoutFileFilter(filter)) {
	    logDebug("Prepare saving layout parameters");
	    GraphLayoutGrapherExtension grapherExtension = getExtension(grapher);
	    GraphLayoutViewExtension viewExtension = getCurrentViewExtension();
	    if (grapherExtension != null) {

		// the view extension is deactivated while writing,
		// and activated again in afterWrite

		if (viewExtension != null) viewExtension.deactivate();

		grapherExtension.beforeWrite(document, true);
		document.setModified(isModified);
	    }
	}
    }

    private void afterWrite(IlvDocument document, IlvFileFilter filter) {

	boolean isModified = document.isModified();

	IlvGrapher grapher = Utilities.GetGrapher(document);
	logDebug("G={0} D={1} F={2}",
		 grapher, 
		 document, 
		 filter.getDescription());

	if (isLayoutFileFilter(filter)) {
	    GraphLayoutGrapherExtension grapherExtension = getExtension(grapher);
	    GraphLayoutViewExtension viewExtension = getCurrentViewExtension();
	    if (grapherExtension != null) {

		if (viewExtension != null) viewExtension.activate();
		grapherExtension.afterWrite(document);
		document.setModified(isModified);
	    }
	} else { // not a layout file filter

	    // tell the user that the document has layout data
	    if (Utilities.HasLayoutData(document)) {
		showExtendedMsgDialog("glplugin.haveLayoutData.message");
	    }
	}
    }


    public boolean isLayoutFileFilter(IlvFileFilter filter) {
        if (filter == null) return false;
        if (filter.getDescription() == null) return false;
        return filter.getDescription().equals(FILE_FILTER_DESC);
    }


    public IlvFileFilter createLayoutFileFilter(IlvFileDocumentTemplate template) {

        IlvFileFilter filter = new IlvFileFilter(template, FILE_FILTER_EXT, FILE_FILTER_DESC);
	filter.setAccessMode(2);
	return filter;
    }


    //----------------------------------------------------------------------
    //ActionHandler interface

    //ActionHandler implementation
    public boolean isProcessingAction(String  actionName) {
       if(actionName.equals("DoubleClick"))
	   return true;
       return false;
   }
    
   public boolean updateAction(Action action){
       return false;
   }
    public void actionPerformed(ActionEvent actionEvent) {
	logDebug("DOUBLE_CLICK");
	GraphLayoutViewExtension viewExtension = getCurrentViewExtension();
	if (viewExtension != null) {
	    viewExtension.notifyDoubleClick(actionEvent.getModifiers());
	}
    }


    /**
     * Ask application for updating the enabled state of the layout actions.
     */
    public void updateLayoutActions() {
	_application.updateActionsByCategory("Action.Category.Layouts");
    }


    //----------------------------------------------------------------------
    //misc

    public IlvDockingArea getDockingArea() {
	return((Composer.Application)_application).getDockingArea();
    }

    public IlvDockingBarArea getDockingBarArea() {
	return((Composer.Application)_application).getDockingBarArea();
    }

    /**
     * Register static view (dock area view) in Composer
     */
    public void registerStaticView(String id, IlvDocumentView view) {
	((Composer.Application)_application).registerStaticView(id, view);
    }


    //----------------------------------------------------------------------
    //internationalization

    /**
     * For internal use only! you don't need that.
     */
    public void message(String key){
	rawMessage(getMessage(key));
    }
    /**
     * For internal use only! you don't need that.
     */
    public void rawMessage(String message){
	_logger.info(message);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void addMessage(String key, boolean newLine, boolean append) {
	addRawMessage(getMessage(key), newLine, append);
    }
    /**
     * For internal use only! you don't need that.
     */
    public void addRawMessage(String message, boolean newLine, boolean append) {
	if (newLine) {
	    message += "\n";
	}
       	((Composer.Application)_application).getMessageConsole().
	    addMessage(message, append);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void logError(String message){
	_logger.log(FATAL_ERROR, "###ERROR: "+message);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void logDebug(String message){
	_logger.finer(message);
    }
    /**
     * For internal use only! you don't need that.
     */
    public void logDebug(String fmt, int value){
    	if (_logger.isLoggable(Level.FINER)) {
	    logDebug(fmt, new Integer(value));
    	}
    }
    /**
     * For internal use only! you don't need that.
     */
    public void logDebug(String fmt, Object value){
	_logger.log(Level.FINER, fmt, value);
    }
    /**
     * For internal use only! you don't need that.
     */
    public void logDebug(String fmt, Object value1, Object value2){
    	if (_logger.isLoggable(Level.FINER)) {
	    _logger.log(Level.FINER, fmt, new Object[] { value1, value2 });
    	}
    }
    /**
     * For internal use only! you don't need that.
     */
    public void logDebug(String fmt, Object value1, Object value2, Object value3){
    	if (_logger.isLoggable(Level.FINER)) {
	    _logger.log(Level.FINER, fmt, new Object[] { value1, value2, value3 });
    	}
    }
    /**
     * For internal use only! you don't need that.
     */
    public void logDebug(String fmt, Object[] values){
   	_logger.log(Level.FINER, fmt, values);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void logException(String message, Throwable exception) {
	_logger.log(Level.FINER, message, exception);
    }


    /**
     * For internal use only! you don't need that.
     */
    public void logLayoutException(String message, Throwable exception) {
	if (isShowStackTraceAllowed()) {
	    _logger.log(Level.INFO, message, exception);
	} else {
	    _logger.log(Level.FINER, message, exception);
	}
    }


    /**
     * For internal use only! you don't need that.
     */
    public void showMsgDialog(String message){
	JOptionPane.showMessageDialog(
				      (Component) _application.getMainWindow(),
				      message,
				      getMessage("glplugin.message"),
				      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void showErrorDialog(String message){
	JOptionPane.showMessageDialog(
				      (Component) _application.getMainWindow(),
				      message,
				      getMessage("glplugin.error0"),
				      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * For internal use only! you don't need that.
     */
    public int showConfirmDialog(String message,
				 String category,
				 int optionType) {

	return JOptionPane.
	    showConfirmDialog((Component) _application.getMainWindow(),
			      message,
			      category,
			      optionType);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void showExtendedMsgDialog(String messagekey) {

	if (_settingsPanelSet.
	    queryBooleanSetting(messagekey + ".showAgain")) {

	    boolean notAgain =
		showExtendedDialogInternal(
					   getMessage(messagekey),
					   getMessage("glplugin.message"),
					   JOptionPane.INFORMATION_MESSAGE,
					   JOptionPane.DEFAULT_OPTION);

	    _settingsPanelSet.storeBooleanSetting(messagekey + ".showAgain",
						  !notAgain);
	}
    }

    /**
     * For internal use only! you don't need that.
     */
    public boolean[] showExtendedConfirmDialog(String messagekey, 
					       String titlekey) {

	boolean notAgain = showExtendedDialogInternal(
							  getMessage(messagekey),
							  getMessage(titlekey),
					    JOptionPane.QUESTION_MESSAGE,
					    JOptionPane.OK_CANCEL_OPTION);

	return new boolean[] {notAgain, _selectedOption == JOptionPane.OK_OPTION};
    }

    /**
     * Shows a dialog with a "do not show again" check box.
     * @return true if the check box was selected
     */
    private boolean showExtendedDialogInternal(String   message,
					String   title,
					int      dialogType,
					int      optionType) {

	JOptionPane pane = new JOptionPane(message, 
					   dialogType,
					   optionType,
					   null);
	pane.setInitialValue(null);

	Component   compo   = (Component) _application.getMainWindow(); 
	pane.setComponentOrientation(compo.getComponentOrientation());  
	
	final JCheckBox notAgain = new JCheckBox(getMessage("glplugin.notAgain.message"), 
						 false);
	

	JDialog dialog = pane.createDialog(compo, title);
	
	dialog.getContentPane().add(notAgain, BorderLayout.SOUTH);
	
	pane.selectInitialValue();
	dialog.pack();
	dialog.show();
	dialog.dispose();
	
	_selectedOption = JOptionPane.CLOSED_OPTION;
	Object selectedValue = pane.getValue();
	if (selectedValue instanceof Integer) {
	   _selectedOption = (Integer) selectedValue;
	}
	
	return notAgain.isSelected();

    }

    /**
     * For internal use only! you don't need that.
     */
    public Frame getMainFrame(){
	return ((Composer.Application)getApplication()).getMainFrame();
    }

    /**
     * For internal use only! you don't need that.
     */
    public void setBusyCursor(){
	setCursor(BUSY_CURSOR);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void setCursor(Cursor cursor){
	getApplication().setCursor(cursor);
    }

    /**
     * For internal use only! you don't need that.
     */
    public void restoreCursor(){
	getApplication().restoreCursor();
    }

    /**
     * For internal use only! you don't need that.
     */
    public String getMessage(String key){
	return _application.getString(key);
    }
    /**
     * For internal use only! you don't need that.
     */
    public String getMessage(String key, String value1){
	return _application.getFormattedString(key, new Object[] {value1});
    }
    /**
     * For internal use only! you don't need that.
     */
    public String getMessage(String key, String value1, String value2){
	return _application.getFormattedString(key,
					       new Object[] {value1, value2});
    }
    /**
     * For internal use only! you don't need that.
     */
    public String getMessage(String key,
			     String value1, String value2, String value3){
	return _application.getFormattedString(key,
					       new Object[] {value1, value2, value3});
    }
    /**
     * For internal use only! you don't need that.
     */
    public String getMessage(String key,
			     String value1, String value2, String value3, String value4){
	return _application.getFormattedString(key,
					       new Object[] {value1, value2, value3, value4});
    }


}
