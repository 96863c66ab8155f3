package ilog.views.composer.graphlayout;

import ilog.views.IlvApplyObject;
import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerFrame;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvMakeLinkInteractor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class manages all layout information associated with a View of the Diagrammer 
 * application. This is mainly information about selected {@link IlvGrapher}
 * objects.
 * <p>
 * When individual layouting of sub-Graphers is allowed, sub-Graphers can be
 * selected by double clicking (shift double click adds to the selection).
 * The selection is recorded here, so that a layout can be applied to
 * <em>all</em> selected Graphers.
 * If no sub-Grapher is selected, the Grapher of the view is used.
 * 
 *  This information for example is needed in
 *  {@link LayoutInspectorView} and {@link GraphLayoutExtension}.
 */
public class GraphLayoutViewExtension implements ManagerSelectionListener, InteractorListener {

	// --------------------------------------------------------------------------
	// instance members

	private GraphLayoutExtension		_mainExtension;
	private IlvJDocumentManagerView	_view;
	private IlvGrapher				_grapher;	// the Grapher that belongs to this view
	private boolean				_activated;

	private IlvGraphic				_lastSelectedGraphic;
	private IlvGraphic				_lastSelectedGraphicShiftDown;
	private HashMap				_selectedGraphers;
	private Color					_prvSelSubgraphColor;
	private boolean				_prvIndividualSublayoutLayoutAllowed;

	private LayoutDescription	_referenceLayoutDescription;
	private boolean				_referenceLayoutDescriptionUpToDate;
	private	Vector				_selectedLayouts;
	private	boolean				_selectedLayoutsUpToDate;
	private	Vector				_inspectedLayouts;
	private	boolean				_inspectedLayoutsUpToDate;
	
	private boolean				_suppressSelectionEvents;

	// view property under which the extension of a view is stored
	private static final String MY_PROPERTY = "__GraphLayoutViewExtension";

	// --------------------------------------------------------------------------

	/**
	 * Creates a LayoutViewExtension. This is bound to a view and managed centrally by
	 * {@link GraphLayoutExtension}.
	 */
	public GraphLayoutViewExtension(GraphLayoutExtension mainExtension, IlvJDocumentManagerView view) {
		mainExtension.logDebug("Create Extension for {0}", view);

		_mainExtension = mainExtension;

		_view = view;
		_view.setProperty(MY_PROPERTY, this);
		_grapher = Utilities.GetGrapher(view.getDocument());

		_activated = false;

		_prvSelSubgraphColor = mainExtension.getSelectedSubgraphColor();
		_prvIndividualSublayoutLayoutAllowed = mainExtension.isIndividualSublayoutLayoutAllowed();

		_referenceLayoutDescriptionUpToDate = false;
		_selectedLayoutsUpToDate = false;
		_inspectedLayoutsUpToDate = false;
		
		_suppressSelectionEvents = false;		
	}

	public void dispose() {
		removeListeners();

		_mainExtension = null;
		if (_view != null)
			_view.setProperty(MY_PROPERTY, null);
		_view = null;
		_grapher = null;

		_lastSelectedGraphic = null;
		_lastSelectedGraphicShiftDown = null;

		_selectedGraphers = null;
		_prvSelSubgraphColor = null;

		_referenceLayoutDescription = null;

		_selectedLayouts = null;
		_inspectedLayouts = null;
	}

	// --------------------------------------------------------------------------

	/**
	 * Activates the extension work on the view.
	 * Adds listeners and shows the selected subgraphs.
	 * Calls {@link #update()}
	 */
	public void activate() {
		if (_activated)
			return;

		// selection events are ignored while the make-link interactor is active
		if (_view != null) {
			_suppressSelectionEvents = _view.getView().getInteractor() instanceof IlvMakeLinkInteractor;
		}
		
		addListeners();
		update();
		showGrapherSelection();
		_activated = true;
	}

	/**
	 * Deactivates the extension work on the view.
	 * Removes listeners and hides the selected subgraphs.
	 * The selected graphers are still kept, though!
	 */
	public void deactivate() {
		if (!_activated)
			return;

		removeListeners();
		_lastSelectedGraphic = null;
		_lastSelectedGraphicShiftDown = null;
		hideGrapherSelection();

		_activated = false;
	}

	// --------------------------------------------------------------------------
	// listeners

	/**
	 * Adds the selection listener to the grapher and the interactor listener to the view.
	 */
	private void addListeners() {
		if (_grapher != null) {
			_grapher.addManagerTreeSelectionListener(this);
		}
		if (_view != null) {
			_view.getView().addInteractorListener(this);
		}
	}

	/**
	 * Removes the  listeners
	 */
	private void removeListeners() {
		if (_grapher != null) {
			_grapher.removeManagerTreeSelectionListener(this);
		}
		if (_view != null) {
			_view.getView().removeInteractorListener(this);
		}
	}

	/**
	 * Updates the state after changes of the preferences and
	 * recalculates the selected layouts.
	 */
	public void update() {
		// selection color or 'multi layout allowed' changed in preferences
		boolean bMultiLayout = _mainExtension.isIndividualSublayoutLayoutAllowed();
		if (_prvIndividualSublayoutLayoutAllowed != bMultiLayout) {
			// relevant preference has changed -> ensure layout descriptions are clean
			GraphLayoutPerformer perf = _mainExtension.getCurrentGraphLayoutPerformer();
			if (perf != null)
				perf.ensureCurrentLayoutRecursively(getGrapher());

			// no more individual layouting: forget previously selected grapers
			if (!bMultiLayout)
				unselectAllGraphers(false);

			// update prv value
			_prvIndividualSublayoutLayoutAllowed = bMultiLayout;
		}

		// selection color changed in preferences
		if (!_prvSelSubgraphColor.equals(_mainExtension.getSelectedSubgraphColor()))
			showGrapherSelection();

		// re-calculate other attributed based on the above
		notifySelectedLayoutDescriptionChanged();
	}

	// --------------------------------------------------------------------------

	/**
	 * Retrieves the LayoutViewExtension assigned to the view, or creates it.
	 * Each view must have one such extension object.
	 * The interface is defined in this way to emphasize that these instances are unique 
	 * for the view.
	 * @param view the view where this extension works
	 * @return The LayoutViewExtension assigned to the view.
	 */
	static GraphLayoutViewExtension Get(GraphLayoutExtension mainExtension, IlvJDocumentManagerView view) {
		Object ext = view.getProperty(MY_PROPERTY);
		if (ext != null) {
			return (GraphLayoutViewExtension) ext;
		}

		// extension not found? create and return it
		return new GraphLayoutViewExtension(mainExtension, view);
	}

	
	// --------------------------------------------------------------------------

	/**
	 * Returns the grapher of the view where this extension works
	 */
	public IlvGrapher getGrapher() {
		return _grapher;
	}

	/**
	 * Returns the view where this extension works
	 */
	public IlvJDocumentManagerView getView() {
		return _view;
	}
	
	/**
	 * Returns the selected sub Graphers, or the main Grapher
	 * if no sub Grapher is selected.
	 */
	public Iterator getSelectedGraphers() {
		if (_selectedGraphers == null || _selectedGraphers.isEmpty()) {
			return new Iterator() {
				boolean _empty = false;
				public boolean hasNext() { return !_empty;	}
				public Object next() {
					_empty = true;
					return getGrapher();
				}
				public void remove() { throw new IllegalStateException(); }
			};
		}
				
		return _selectedGraphers.keySet().iterator();
	}

	/**
	 * Gets the layouts of the view that can apply to the current selection.
	 * If no grapher is selected, the layout of the current grapher is returned.
	 * Otherwise the layouts of all selected graphers are returned.
	 * @return every layout that can be applied to the view
	 */
	public Vector getSelectedLayouts() {
		if (_selectedLayoutsUpToDate) {
			return _selectedLayouts;
		}
		
		_selectedLayouts = new Vector();
				
		if (_selectedGraphers == null || _selectedGraphers.isEmpty()) {
			LayoutDescription ld = _mainExtension.getCurrentLayoutDescription(getGrapher());
			_selectedLayouts.addElement(ld.getGraphLayout());
			_selectedLayoutsUpToDate = true;
			return _selectedLayouts;
		}
		
		Iterator iter = getSelectedGraphers();
		while (iter.hasNext()) {
			IlvGrapher grapher = (IlvGrapher) iter.next();
			LayoutDescription currentLD = _mainExtension.getCurrentLayoutDescription(grapher);
			_selectedLayouts.addElement(currentLD.getGraphLayout());
		}
				
		_selectedLayoutsUpToDate = true;
		return _selectedLayouts;
	}

	public Enumeration getInspectedLayouts() {
		if (_mainExtension.isIndividualSublayoutLayoutAllowed())
			return getSelectedLayouts().elements();

		if (_inspectedLayoutsUpToDate) {
			return _inspectedLayouts.elements();
		}
		
		_inspectedLayouts = new Vector();
		addInspectedLayoutsRecursively(_inspectedLayouts, getGrapher());
		return _inspectedLayouts.elements();
	}

	private void addInspectedLayoutsRecursively(Vector vect, IlvGrapher grapher) {
		vect.addElement(_mainExtension.getCurrentLayoutDescription(grapher).getGraphLayout());
		IlvGraphicEnumeration managers = grapher.getManagers();
		while (managers.hasMoreElements()) {
			addInspectedLayoutsRecursively(vect, (IlvGrapher) managers.nextElement());
		}
	}

	public int getNumberOfInspectedLayouts() {
		if (_mainExtension.isIndividualSublayoutLayoutAllowed())
			return getSelectedLayouts().size();

		if (_inspectedLayoutsUpToDate) {
			return _inspectedLayouts.size();
		}
		
		_inspectedLayouts = new Vector();
		addInspectedLayoutsRecursively(_inspectedLayouts, getGrapher());
		return _inspectedLayouts.size();
	}

	
	/**
	 * Get the layout description the selected graphers are based on.
	 * This is only defined if all selected graphers use the same layout,
	 * which does not necessarily be the case if more than 1 grapher is selected.
	 */
	public LayoutDescription getReferenceLayoutDescriptionOfSelectedGraphers() {
		if (!_referenceLayoutDescriptionUpToDate) {
			_referenceLayoutDescription = calcReferenceLayoutDescription();
			_referenceLayoutDescriptionUpToDate = true;
		}
		return _referenceLayoutDescription;
	}
	
	/**
	 * Computes the LayoutDescription to be used as reference.
	 * @return The layout reference LayoutDescription if all sublayouts are the same.
	 *         null otherwize.
	 */
	private LayoutDescription calcReferenceLayoutDescription() {
		if (_selectedGraphers == null || _selectedGraphers.isEmpty())
			return _mainExtension.getCurrentLayoutDescription(getGrapher());
				
		Iterator iter = getSelectedGraphers();
		LayoutDescription result = null;
		while (iter.hasNext()) {
			IlvGrapher grapher = (IlvGrapher) iter.next();
			LayoutDescription currentLD = _mainExtension.getCurrentLayoutDescription(grapher);
			if (result == null)
				result = currentLD;
			else 
				if (!result.getCommand().equals(currentLD.getCommand()))
					return null;
		}
		return result;
	}
	
	
	
	
	/**
	 * Tells whether the node is a selected grapher.
	 * If no grapher is selected, only the grapher of the view counts as selected.
	 */
	public boolean isSelectedGrapher(Object node) {
		if (_selectedGraphers == null || _selectedGraphers.isEmpty()) {
			return (node == getGrapher());
		} else {
			return _selectedGraphers.get(node) != null;
		}
	}

	/**
	 * Tells whether the object is contained in a selected grapher.
	 */
	public boolean isManagedBySelectedGrapher(IlvGraphic obj) {
		return isSelectedGrapher(obj.getGraphicBag());
	}

	/**
	 * When an object of the Grapher, this extension belongs to, is selected,
	 * remember it for a following double click and pass the event to the layout inspector.
	 * Implementing ManagerSelectionListener.
	 */
	public void selectionChanged(ManagerSelectionChangedEvent e) {
		if (_suppressSelectionEvents) {
	        return;
		}
		IlvGraphic elem = e.getGraphic();
		if (e.getType() == 1)	// object was selected
			_lastSelectedGraphicShiftDown = _lastSelectedGraphic = elem;
		else {
			_lastSelectedGraphic = null;
			if (elem != _lastSelectedGraphicShiftDown)
				_lastSelectedGraphicShiftDown = null;
		}				
		
		LayoutInspectorView inspector = _mainExtension.getLayoutInspector();
		if (inspector != null)
			inspector.selectionChanged(e);	// make sure the layout inspector view handles its own stuff
	}

    /**
     * Selection events are ignored while the make-link interactor is active.
     */
	public void interactorChanged(InteractorChangedEvent e) {
		_suppressSelectionEvents = e.getNewValue() instanceof IlvMakeLinkInteractor; 
	}
    
	
	/**
	 * Handles a double click in the view: selects the grapher of the last
	 * selected object, or toggles it if shift is down.
	 */
	public void notifyDoubleClick(int modifiers) {
	    if (_suppressSelectionEvents) {
	        return;
	    }
		if (!_mainExtension.isIndividualSublayoutLayoutAllowed())
			return;
		
		boolean shiftDown = (modifiers & 1) != 0;	// shift modifier
		
		if (shiftDown && _lastSelectedGraphicShiftDown != null) {
			toggleGrapherSelection(_lastSelectedGraphicShiftDown);
		} else if (_lastSelectedGraphic != null) {
			unselectAllGraphers(false);
			toggleGrapherSelection(_lastSelectedGraphic);
		} else if (getGrapher().getSelectedObjectsCount(true) == 0) {
			// no selection: doubleClick resets selection.
			unselectAllGraphers(true);
		}
		_lastSelectedGraphic = null;
		_lastSelectedGraphicShiftDown = null;
	}
	
	// --------------------------------------------------------------------------

	private void toggleGrapherSelection(IlvGraphic graphic) {
		if (_selectedGraphers == null)
			_selectedGraphers = new HashMap();
			
		Color selSubgraphColor = _mainExtension.getSelectedSubgraphColor();
		
		IlvGrapher bag = (IlvGrapher) graphic.getGraphicBag();
		
		// deselect the double clicked object
		bag.setSelected(graphic, false, true);

		IlvGrapher newGrapher = null;
		// if a grapher is selected, deal with if
		if (graphic instanceof IlvGrapher)
			newGrapher = (IlvGrapher) graphic;
		else if (bag != getGrapher())
			newGrapher = bag;

		if (newGrapher != null) {
			// if a grapher is selected, deal with if
			SelectedGrapherData oldGrapher = (SelectedGrapherData) _selectedGraphers.get(newGrapher);

			if (oldGrapher == null) {	// -->  select as a graper, change color
				_selectedGraphers.put(newGrapher, new SelectedGrapherData(newGrapher, selSubgraphColor));
			} else {	// --> unselect as a graper, restore color
				oldGrapher.markUnselected(newGrapher);
				_selectedGraphers.remove(newGrapher);
			}
		}
		notifySelectedLayoutDescriptionChanged();
	}

	private void unselectAllGraphers(boolean updateMenus) {
		if (_selectedGraphers == null)
			return;
		hideGrapherSelection();
		_selectedGraphers.clear();
		if (updateMenus)
			notifySelectedLayoutDescriptionChanged();
	}
	
	/**
	 * Shows the actual subgraphs selection
	 */
	private void showGrapherSelection() {
		if (_selectedGraphers == null)
			return;
		Color color = _mainExtension.getSelectedSubgraphColor();
		Map.Entry entry;
		for (Iterator e = _selectedGraphers.entrySet().iterator(); e.hasNext(); ) {
			entry = (Map.Entry) e.next();
			SelectedGrapherData data = (SelectedGrapherData)entry.getValue();
			data.markSelected((IlvGrapher)entry.getKey(), color);
		}
		_prvSelSubgraphColor = color;
	}
	
	/**
	 * Hides the actual subgraphs selection
	 */
	private void hideGrapherSelection() {
		if (_selectedGraphers == null)
			return;
		Map.Entry entry;
		for (Iterator e = _selectedGraphers.entrySet().iterator(); e.hasNext(); ) {
			entry = (Map.Entry) e.next();
			SelectedGrapherData data = (SelectedGrapherData)entry.getValue();
			data.markUnselected((IlvGrapher)entry.getKey());
		}
	}

	/**
	 * Call this if something needing an update did happen,
	 * for example a change of the selected graphers or of the preferences.
	 */
	void notifySelectedLayoutDescriptionChanged() {
		_referenceLayoutDescriptionUpToDate = false;
		_selectedLayoutsUpToDate = false;
		_inspectedLayoutsUpToDate = false; 
		
		_mainExtension.updateLayoutActions();
		
		IlvDocumentView view = _mainExtension.getApplication().getActiveView(true);
		LayoutInspectorView layoutInspector = _mainExtension.getLayoutInspector();
		if (layoutInspector != null && view instanceof IlvJDocumentManagerView)
			layoutInspector.setProperty("Document", view.getDocument());
		if (layoutInspector != null)
			layoutInspector.update(false);
	}


	// --------------------------------------------------------------------------

	/**
	 * Class storing for a Grapher selected as "grapher to use for multi layout" 
	 * the last color/opaque values of the frame (to restore it) and applying the
	 * selection color to the frame.
	 */
	static class SelectedGrapherData implements IlvApplyObject {
		private boolean _wasOpaque;
		private Paint _background;

		SelectedGrapherData(IlvGrapher grapher, Color selectionColor) {
			IlvDefaultManagerFrame frame = getFrame(grapher);
			if (frame != null) {
				_wasOpaque = frame.isOpaque();
				_background = frame.getBackground();
			}
			markSelected(grapher, selectionColor);
		}

		void markSelected(IlvGrapher grapher, Color selectionColor) {
			IlvDefaultManagerFrame frame = getFrame(grapher);
			if (frame != null) {
				IlvGrapher bag = (IlvGrapher) grapher.getGraphicBag();
				if (bag != null) {
					bag.applyToObject(grapher, this, selectionColor, true);
				} else {
					frame.setOpaque(true);
					frame.setBackground(selectionColor);
				}
			}
		}

		void markUnselected(IlvGrapher grapher) {
			IlvDefaultManagerFrame frame = getFrame(grapher);
			if (frame != null) {
				IlvGrapher bag = (IlvGrapher) grapher.getGraphicBag();
				if (bag != null) {
					bag.applyToObject(grapher, this, null, true);
				} else {
					frame.setOpaque(_wasOpaque);
					frame.setBackground(_background);
				}
			}
		}
		
			private IlvDefaultManagerFrame getFrame(IlvGrapher grapher) {
				IlvManagerFrame frame = grapher.getFrame();
				if (frame != null && frame instanceof IlvDefaultManagerFrame)
					return (IlvDefaultManagerFrame) frame;
				return null;
			}

		public void apply(IlvGraphic obj, Object arg) {
			IlvDefaultManagerFrame frame = getFrame((IlvGrapher) obj);
			if (frame != null) {
				if (arg != null) {
					frame.setOpaque(true);
					frame.setBackground((Paint) arg);
				} else {
					frame.setOpaque(_wasOpaque);
					frame.setBackground(_background);
				}
			}
		}
	}
	
}
