package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.composer.graphlayout.LayoutDescription;
import ilog.views.composer.graphlayout.LayoutDescriptionSet;
import ilog.views.composer.graphlayout.LayoutInspectorView;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.util.psheet.IlvPropertyChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements the parts of the Graph Layout inspector that are common to a 
 * set of panels.
 **/
public abstract class IlvLayoutPanelSet
        implements PropertyChangeListener {
    
    protected GraphLayoutExtension _mainExtension;

    /**
     * Array of all panels in the set.
     **/
    protected IlvLayoutPanel[] _panels;
    /**
     * Subset of panels that have something to display for the current
     * selection set.
     **/
    protected IlvLayoutPanel[] _activePanels; // set by update()

    private boolean _containsCurrentTopOfPane = false; // this panel set is
    // displayed, no panel from another panel set is in front of tab panel.
 
    private boolean _pendingUnselections = false;
    
    // statistics about the number of selected objects
    protected int _numSelectedNodes = 0;
    protected int _numSelectedLinks = 0;
    protected int _numSelectedObjects = 0;
    private boolean _numSelectedUpToDate;
    
    private Vector _mixedSelectionPanels = null;
    static class Entry{
	IlvMixedSelectionPanel panel;
	IlvLayoutPanel owner;
	String propertyName;
	Entry(IlvMixedSelectionPanel panel,
	      IlvLayoutPanel owner,
	      String propertyName){
	    this.panel = panel;
	    this.owner = owner;
	    this.propertyName = propertyName;
	}
    }
    
    /**
     * Creates a panel set.
     * @param mainPanel The extension where the panel set inspects stuff.
     * @param viewType The view type for this panel set.
     **/
    public IlvLayoutPanelSet(GraphLayoutExtension mainPanel,
			     String viewType){
	mainPanel.logDebug("Create IlvLayoutPanelSet for {0}", viewType);
	_mainExtension = mainPanel;
    }
    
    // ------------------------------------------------------------
    /**
     * Updates the panel to reflect the selection of nodes and links in the
     * view.
     **/
    // ------------------------------------------------------------
    public boolean update(){
	
	if(_panels == null){
	    _panels = createPanels();
	}
	Vector panelVec = new Vector();
	
	Vector layouts = getSelectedLayouts();
	if(_panels == null ||
	   layouts == null)
	{
	    return false;
	}
	if(_mixedSelectionPanels != null){
	    Enumeration mixedPanels = _mixedSelectionPanels.elements();
	    while(mixedPanels.hasMoreElements()){
		IlvMixedSelectionPanel panel =
		    ((Entry)mixedPanels.nextElement()).panel;
		panel.update(layouts);
	    }
	}
	for (int i = 0; i < _panels.length; i++) {
	    if(_panels[i].update(layouts)){
		panelVec.addElement(_panels[i]);
	    }
	}
	if(panelVec.size() == 0){
	    return false;
	}
	_activePanels = new IlvLayoutPanel[panelVec.size()];
	for (int i = 0; i < _activePanels.length; i++) {
	    _activePanels[i] = (IlvLayoutPanel)panelVec.elementAt(i);
	}
	
	return true;
    }

    // ------------------------------------------------------------
    /**
     * Create the panels of the set.
     * All parameter panels must be created in this function.
     **/
    // ------------------------------------------------------------
    protected abstract IlvLayoutPanel[] createPanels();

    protected Vector getSelectedLayouts(){
	GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
	if(view == null) return null;
	return view.getSelectedLayouts();
    }
	
    // ------------------------------------------------------------
    /**
     * Method called once the tab counterpart of this panel set is selected.
     **/
    // ------------------------------------------------------------
    public void activate(){
	IlvLayoutPropertySheetPanel panel= getPropertySheetPanel();
	panel.addTargetPropertyChangeListener(this);
	  _numSelectedUpToDate = false;
    }

    // ------------------------------------------------------------
    /**
     * Method called once the tab counterpart of this panel set is deselected.
     **/
    // ------------------------------------------------------------
    public void deactivate(){
	IlvLayoutPropertySheetPanel panel= getPropertySheetPanel();
	panel.removeTargetPropertyChangeListener(this);
	_numSelectedUpToDate = false;
    }

    // ------------------------------------------------------------
    /**
     * The current GraphLayoutViewExtension.
     **/
    // ------------------------------------------------------------
    public GraphLayoutViewExtension getCurrentViewExtension(){
	return _mainExtension.getCurrentViewExtension();
    }
    

    // ------------------------------------------------------------
    /**
     * The active panels for the current selection.
     **/
    // ------------------------------------------------------------
    public IlvLayoutPanel[] getActivePanels(){
	return _activePanels;
    }
    
    // ------------------------------------------------------------
    /**
     * The reference layout description of the selected graphers of the current view.
     **/
    // ------------------------------------------------------------
    protected LayoutDescription getReferenceLayoutDescriptionOfSelectedGraphers(){
	GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
	if(view != null){
	    return view.getReferenceLayoutDescriptionOfSelectedGraphers();
	}
	else return null;
    }
    // ------------------------------------------------------------
    /**
     * The grapher for the current view.
     **/
    // ------------------------------------------------------------
    protected IlvGrapher getGrapherOfCurrentView(){
	GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
	if(view != null){
	    return view.getGrapher();
	}
	else return null;
    }

    // ------------------------------------------------------------
    /**
     * This function returns true if the bag is a grapher inspected by the
     * current view.
     * When _mainExtension.isIndividualSublayoutLayoutAllowed() is false,
     * any grapher is considered inspected as long as there is a current view.
     * When it is true, this function asks the current view whether the
     * grapher is one of its selected graphers.
     **/
    // ------------------------------------------------------------

    protected boolean isInspectedGrapher(Object bag){
	if(!(bag instanceof IlvGrapher)){
	    return false;
	}
	GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
	if(view != null){
	    if(_mainExtension.isIndividualSublayoutLayoutAllowed()){
		return view.isSelectedGrapher(bag);
	    }
	    else{
	        return true;
	        // we return true, even if several layouts are inspected.
	    }
	}
	return false;
    }

    // ------------------------------------------------------------
    /**
     * This function returns true if the graphic lives in one of the areas
     * managed by the current view of the layout inspector.
     **/
    // ------------------------------------------------------------

    protected boolean isManagedByInspectedGrapher(IlvGraphic node){
       return isInspectedGrapher(node.getGraphicBag());
    }

    protected IlvGraphLayout getLayoutOfNodeOrLink(IlvGraphic node){
        IlvGraphicBag bag = node.getGraphicBag();
        if(!(bag instanceof IlvGrapher)){
	    return null;
	}
       return _mainExtension.getCurrentLayoutDescription((IlvGrapher)bag).getGraphLayout();
    }

    protected LayoutDescriptionSet getLayoutDescriptionSetOfGrapher(IlvGrapher grapher)
    {
	return _mainExtension.getLayoutDescriptionSet(grapher);
    }

    protected LayoutDescriptionSet getLayoutDescriptionSetOfNodeOrLink(IlvGraphic node)
    {
        IlvGraphicBag bag = node.getGraphicBag();
        if(!(bag instanceof IlvGrapher)){
	    return null;
	}
	return _mainExtension.getLayoutDescriptionSet((IlvGrapher)bag);
    }

    /**
     * This function returns true if the node lives in one of the areas managed by
     * the current view and if it recognized by the layout of the grapher which 
     * manages this node.
     **/
    protected boolean isInspectedNode(IlvGraphic node){
       if(!isManagedByInspectedGrapher(node)){
	   return false;
       }       
       IlvGraphLayout lay  = getLayoutOfNodeOrLink(node);
       return lay != null ? lay.getGraphModel().isNode(node) : false;
    }
       // ------------------------------------------------------------
       /**
	* This function returns true if the link lives in one of the areas managed by
	* the current view and if it recognized by the layout of the grapher which
	* manages this link.
	**/
       // ------------------------------------------------------------
    protected boolean isInspectedLink(IlvGraphic node){
       if(!isManagedByInspectedGrapher(node)){
           return false;
       }
       IlvGraphLayout lay  = getLayoutOfNodeOrLink(node);
       return lay != null ? lay.getGraphModel().isLink(node) : false;
    }
    
    
    // ------------------------------------------------------------
    /**
     * The layout inspected by the current view of the layout inspector.
     **/
    // ------------------------------------------------------------
    protected Enumeration getInspectedLayouts(){
        GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
        if(view != null){
            return view.getInspectedLayouts();
        }
        else {
            return new Enumeration(){
                public boolean hasMoreElements(){
                    return false;
                }
                public Object nextElement(){
                    return null;
                }
            };
        }
    }

    protected IlvGraphLayout getFirstInspectedLayout(){
        Enumeration layouts = getInspectedLayouts();
        if(layouts.hasMoreElements()){
            return (IlvGraphLayout)layouts.nextElement();
        }
        else return null;
    }

    protected int getNumberOfInspectedLayouts(){
	GraphLayoutViewExtension view = _mainExtension.getCurrentViewExtension();
	if(view != null){
	    return view.getNumberOfInspectedLayouts();
	}
        return 0;
    }
   
    // ------------------------------------------------------------
    /**
     * The node that must be processed by the selected layout.
     **/
    // ------------------------------------------------------------
    final protected IlvGraphic getSelectedNode(){
	
	IlvGrapher grapher = getGrapherOfCurrentView();
	IlvGraphicEnumeration sel = grapher.getSelectedObjects(true);
	if(sel != null && sel.hasMoreElements()){
	    IlvGraphic obj = sel.nextElement();
	    if(sel.hasMoreElements()){
		showMsgDialog(getMessage("glplugin.generic.selsingle.message"));
		return null;
	    }
	    if(isInspectedLink(obj)){
		showMsgDialog(getMessage("glplugin.generic.selnolink.message"));
		return null;
	    }
	    if(!isInspectedNode(obj)){
		showMsgDialog(getMessage("glplugin.generic.selgraphernode.message"));
		return null;
	    }
	    return obj;
	}
	else {
	    showMsgDialog(getMessage("glplugin.generic.selnode.message"));
	    return null;
	}
    }
    public IlvLayoutPropertySheetPanel getPropertySheetPanel(){
	return _mainExtension.getLayoutInspector().getPropertySheetPanel();
    }

    protected static boolean IsLayoutPanelSetAllocated(GraphLayoutExtension mainPanel,
						       String viewType){
	LayoutInspectorView inspector = mainPanel.getLayoutInspector();
	return (inspector != null) && (inspector.getLayoutPanelSet(viewType) != null);
    }
    
    final void notifyExpertMode(boolean expert){
	LayoutInspectorView inspector = _mainExtension.getLayoutInspector();
	inspector.setExpertModeOn(expert);
    }

    public void  setExpertModeOn(boolean expert){
    }

    public void propertyChange(PropertyChangeEvent evt){
	if(evt instanceof IlvPropertyChangeEvent){
	    propertyChange(((IlvPropertyChangeEvent)evt).getPropertyKey());
	}
    }

    protected void propertyChange(String key){
	if(_mixedSelectionPanels != null){
	    Enumeration keys =  _mixedSelectionPanels.elements();
	    while(keys.hasMoreElements()){
		Entry entry = (Entry)keys.nextElement();
		if(key.equals(entry.propertyName)){
		    entry.panel.updateAll();
		    return;
		}
	    }
	}
	if(key.equals("autoLayout")
	   && _mainExtension != null){
	    GraphLayoutPerformer performer = _mainExtension.getCurrentGraphLayoutPerformer();
	    if(performer != null){
		performer.autoLayoutChanged();
	    }
	}
    }

    /**
     * Indicates, with the specified <code>boolean</code> flag, whether the
     * view type panel is the top of the inspector window.
     * @param flag A <code>boolean</code> value.
     */

    public void setSelectedEditionPanelSet(boolean flag) {
	if (_containsCurrentTopOfPane != flag)
	    _numSelectedUpToDate = false;
	_containsCurrentTopOfPane = flag;
    }

    /**
     * Returns true if the view type panel is the top of the inspector
     * window.
     * 
     */

    public boolean isSelectedEditionPanelSet() {
	return _containsCurrentTopOfPane;
    }

    void makeSelectedEditionPanelSet(){
	LayoutInspectorView inspector = _mainExtension.getLayoutInspector();
	inspector.setSelectedEditionPanelSet(this);
    }

    
    // ------------------------------------------------------------
    /**
     * Updates all the panels.
     * This method is called when the tab content is chosen and the selection
     * of nodes and links has changed.
     **/
    // ------------------------------------------------------------
    public void updateAllInfo(){
	if(_mixedSelectionPanels != null){
	    Enumeration panels = _mixedSelectionPanels.elements();
	    while(panels.hasMoreElements()){
		Entry entry = (Entry)panels.nextElement(); 
		entry.panel.updateAllInfo();
	    }
	}
	for (int i = 0; i < _activePanels.length; i++) {
	    if(_activePanels[i].isSelectedEditionPanel()){
		_activePanels[i].updateAllInfo();
	    }
	}
	this.updateGUI();
    }

       // ------------------------------------------------------------
       /**
	* Recalculates _numSelectedNodes, _numSelectedLinks and _numSelectedObjects fields
	* from the current selection of the grapher.
	**/
       // ------------------------------------------------------------

    private void recalcSelectedObjectNumbers(){ 
	this._numSelectedNodes = 0;
	this._numSelectedLinks = 0;
	this._numSelectedObjects = 0;
	IlvGraphicEnumeration selObjs =
	    getGrapherOfCurrentView().getSelectedObjects(true);
	while(selObjs.hasMoreElements()){
	    IlvGraphic sel = selObjs.nextElement();
	    _numSelectedObjects++;
	    if(isInspectedNode(sel)) _numSelectedNodes++;
	    if(isInspectedLink(sel)) _numSelectedLinks++;
	}
	this._numSelectedUpToDate = true;
    }

    // ------------------------------------------------------------
    /**
     * Updates or recomputes the panel set when a node or link is selected.
     * @param node The newly selected node, or link.
     * @see #update()
     **/
    // ------------------------------------------------------------
    public void updateWhenSelect(IlvGraphic node){
	if(_mixedSelectionPanels != null){
	    Enumeration panels = _mixedSelectionPanels.elements();
	    while(panels.hasMoreElements()){
		Entry entry = (Entry)panels.nextElement(); 
		entry.panel.updateWhenSelect(node);
	    }
	}
	for (int i = 0; i < _activePanels.length; i++) {
	    if(_activePanels[i].isSelectedEditionPanel()){
		_activePanels[i].updateWhenSelect(node);
	    }
	}
	if(isManagedByInspectedGrapher(node)) {
	    _numSelectedObjects++;
	}
	if(isInspectedNode(node)) {
	    _numSelectedNodes++;
	}
	if(isInspectedLink(node)) {
	    _numSelectedLinks++;
	}

    }
       // ------------------------------------------------------------
       /**
	* Updates the selection counters when a node or link is deselected.
	* If a counter becomes negative, the counters are recomputed at the
	* next GUI update.
	* @param ig The deselected node or link.
	* @see #update()
	**/
       // ------------------------------------------------------------
    public void updateWhenDeselect(IlvGraphic ig){
        if(isManagedByInspectedGrapher(ig)) _numSelectedObjects--;  
	if(isInspectedNode(ig))
	    _numSelectedNodes--;                 
	if(isInspectedLink(ig))
	_numSelectedLinks--;
        
	if(_numSelectedObjects < 0 || _numSelectedNodes < 0 || _numSelectedLinks < 0)
	    _numSelectedUpToDate = false;
    }
        
    public final void updateGUI(){
	if(!_mainExtension.isGraphLayoutAllowed(true,true)){
	    LayoutInspectorView inspector =  _mainExtension.getLayoutInspector();
	    if(inspector != null) {
		inspector.deactivate();
	    }
	    return;
	}
	if(!_numSelectedUpToDate){
	    recalcSelectedObjectNumbers();
	}
	if(_mixedSelectionPanels != null){
	    Enumeration panels = _mixedSelectionPanels.elements();
	    while(panels.hasMoreElements()){
		Entry entry = (Entry)panels.nextElement(); 
		if(entry.owner.isSelectedEditionPanel()){
		    entry.panel.updateGUI();
		}
	    }
	}
	for (int i = 0; i < _activePanels.length; i++) {
	    if(_activePanels[i].isSelectedEditionPanel()){
		_activePanels[i].updateGUI(_numSelectedNodes, _numSelectedLinks, _numSelectedObjects);
	    }
	}
    }

    // ------------------------------------------------------------
    /**
     * When there is a selection of nodes and links in the view.
     **/
    // ------------------------------------------------------------
    public void selectionChanged(ManagerSelectionChangedEvent sce){
	IlvGraphic node = sce.getGraphic();
	if(node != null){
	    // type 1: the object was added to the selection
	    if(sce.getType() == 1){
		updateWhenSelect(node);
		if(!sce.isAdjusting()){
		   updateGUI();
		}
	    }
	    else{
		updateWhenDeselect(node);
		if(sce.isAdjusting()){
		    _pendingUnselections = true;
		}
		else updateAllInfo();
	    }
	}
	if(sce.isAdjustmentEnd()){
	    if(_pendingUnselections){
		updateAllInfo();
		_pendingUnselections = false;
	    }   
	    else {
		updateGUI();
	    }
	}
    }

    // ------------------------------------------------------------
    /**
     * Shows a message dialog with the specified string.
     **/
    // ------------------------------------------------------------
    public void showMsgDialog(String msg){
	_mainExtension.showMsgDialog(msg);
    }
    
    // ------------------------------------------------------------
    /**
     * Shows an error message dialog with the specified string.
     **/
    // ------------------------------------------------------------
    public void showErrorDialog(String msg){
	_mainExtension.showErrorDialog(msg);
    }
    
    // ------------------------------------------------------------
    /**
     * Shows a confirm dialog with the specified string.
     **/
    // ------------------------------------------------------------
    public int showConfirmDialog(String msg,
				 String title,
				 int mode){
	return _mainExtension.showConfirmDialog(msg, title, mode);
    }

    public void registerMixedSelectionPanel(IlvMixedSelectionPanel panel,
					    IlvLayoutPanel owner,
					    String propertyName){
	if(_mixedSelectionPanels == null){
	    _mixedSelectionPanels = new Vector();
	}
	_mixedSelectionPanels.addElement(new Entry(panel, owner, propertyName));
    }

    public String getMessage(String key)
    {
	return _mainExtension.getMessage(key) ;
    }
    
    public String getMessage(String key, String arg1)
    {
	return _mainExtension.getMessage(key, arg1);
    }
    
    public String getMessage(String key, String arg1, String arg2)
    {
	return _mainExtension.getMessage(key, arg1, arg2);
    }
    
    public String getMessage(String key, String arg1, String arg2, String arg3)
    {
	return _mainExtension.getMessage(key, arg1, arg2, arg3);
    }
    
    public String getMessage(String key, 
			     String arg1, 
			     String arg2, 
			     String arg3, 
			     String arg4)
    {
	return _mainExtension.getMessage(key, arg1, arg2, arg3, arg4);
    }
}
