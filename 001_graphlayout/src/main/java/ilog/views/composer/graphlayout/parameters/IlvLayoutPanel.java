package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.util.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The base class for most of the editing panels in the Graph Layout
 * inspector panel.
 **/
public class IlvLayoutPanel
    extends JPanel
    implements ChangeListener
{
    private String _title;
    private String _tooltip;
    private JTextArea _explanationArea;
    protected IlvLayoutPanelSet _panelSet;
    protected boolean _isTopOfPane; 	// in its pane
    protected JPanel _internalPanel;

    // ------------------------------------------------------------
    /**
     * Costructs a new object.
     * @param title The short description of the panel to be displayed in
     * the tab.
     * @param tooltip The description of the panel to be displayed in the
     * tooltip.
     * @param explanation The long description of the panel.
     * @param globalPanel True to add the internal panel directly, false to
     * wrap it in a scroll pane.
     * @param panelSet The panel set that contains this panel.
     **/
    // ------------------------------------------------------------
    public IlvLayoutPanel(String title,
			  String tooltip,
			  String explanation,
			  boolean				globalPanel,
			  IlvLayoutPanelSet panelSet) {
	_isTopOfPane = false;
	_title = title;
	_tooltip = tooltip;
	_panelSet = panelSet;
	setLayout(new BorderLayout(0, 0));
	fillPanel(explanation, globalPanel, panelSet);
    }

    // ------------------------------------------------------------
    /**
     * Creates the internal panel.
     **/
    // ------------------------------------------------------------
    protected JPanel createInternalPanel(IlvLayoutPanelSet panelSet)
    {
	JPanel panel = new JPanel();
	panel.setBorder(BorderFactory.createEmptyBorder());
	return panel;
    }

    // ------------------------------------------------------------
    /**
     * Fill the panel with the components.
     **/
    // ------------------------------------------------------------
    protected void fillPanel(String explanation,
			     boolean	globalPanel,
			     IlvLayoutPanelSet 	panelSet)
    {
	setBorder(BorderFactory.createEmptyBorder());

	if (explanation != null && explanation.length() > 0) {
	    _explanationArea = new JTextArea(explanation);
	    _explanationArea.setLineWrap(true);
	    _explanationArea.setWrapStyleWord(true);
	    _explanationArea.setEditable(false);
	    _explanationArea.setBackground(getBackground());
	    add(_explanationArea, BorderLayout.NORTH);
	}

	_internalPanel = createInternalPanel(panelSet);

	JComponent component = null;
	if (globalPanel) {
	    component = _internalPanel;
	} else {
	    // Create scroller and add to global panel.
	    JPanel imageFrame = new JPanel();
	    imageFrame.setBorder(BorderFactory.createEmptyBorder());
	    imageFrame.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
	    imageFrame.add(_internalPanel);
	    component = new JScrollPane(imageFrame);
	}
	add(component, BorderLayout.CENTER);
    }

    // ------------------------------------------------------------
    /**
     * get the internal panel where the concrete panel should insert components.
     **/
    // ------------------------------------------------------------
    protected JPanel getInternalPanel(){
	return _internalPanel;
    }

    // ------------------------------------------------------------
    /**
     * the title of the panel.
     **/
    // ------------------------------------------------------------
    public String getTitle()
    {
	return _title;
    }

    // ------------------------------------------------------------
    /**
     * The tooltip of the panel.
     **/
    // ------------------------------------------------------------
    public String getTooltip()
    {
	return _tooltip;
    }

    /**
     * Returns the panel set that contains this panel.
     **/
    public IlvLayoutPanelSet getPanelSet()
    {
	return _panelSet;
    }

    /**
     * Sets the explanatory text at the top of the panel.
     **/
    public void setExplanation(String explanation)
    {
	_explanationArea.setText(explanation);
    }

    // ------------------------------------------------------------
    /**
     * Updates the panel to reflect the current view selection state.
     * Returns true when the panel is active for the given layouts.
     **/
    // ------------------------------------------------------------
    public boolean update(Vector layouts)
    {
	return true;
    }

    /**
     * Returns true when the panel can edit the given layout.
     **/
    protected boolean isLayoutAccepted(IlvGraphLayout layout)
    {
	return true;
    }

    // ------------------------------------------------------------
    /**
     * Returns true when this panel is the selected tab.
     **/
    // ------------------------------------------------------------
    public boolean isSelectedEditionPanel()
    {
	return _isTopOfPane;
    }

    // ------------------------------------------------------------
    /**
     * Method called once the tab counterpart of this panel is selected.
     **/
    // ------------------------------------------------------------
    public void activate()
    {
	Logger.getLogger("ilog.views.composer.graphlayout").finer("Activate "+getTitle());
	_isTopOfPane = true;
	_panelSet.makeSelectedEditionPanelSet();	
	_panelSet.updateAllInfo();
    }

    /**
     * Updates the panel when the selection changes.
     *
     * You can override this method in your own edition panels to implement
     * dynamic updates of your panel when the selection changes.
     *
     * @param numSelectedNodes The number of the nodes that are selected.
     * @param numSelectedLinks The number of the links that are selected.
     * @param numSelectedObjects The number of the objects that are selected.
     * @see #updateWhenSelect(IlvGraphic)
     **/
    // ------------------------------------------------------------
    public void updateGUI(int numSelectedNodes,
			  int numSelectedLinks,
			  int numSelectedObjects)
    {
    }

    /**
     * Updates all the information shown by the panel.
     * This method is called by the panel set, for example when the panel
     * is activated or when objects are deselected.
     **/
    public void updateAllInfo()
    {
    }

    /**
     * Updates the panel when one node or link is selected.
     *
     * If several nodes or links are selected at once, this method is
     * called once for each of them.
     *
     * You can override this method in your own edition panels to implement
     * dynamic updates of your panel when the selection changes.
     *
     * @param node The node or link that is selected.
     * @see #update(Vector)
     **/
    public void updateWhenSelect(IlvGraphic node)
    {
    }

    // ------------------------------------------------------------
    /**
     * Method called once the tab counterpart of this panel is deselected.
     **/
    // ------------------------------------------------------------
    public void deactivate()
    {
	Logger.getLogger("ilog.views.composer.graphlayout").finer("Activate "+getTitle());
	_isTopOfPane = false;
    }

    // ------------------------------------------------------------
    /**
     * When selection changed.
     **/
    // ------------------------------------------------------------
    public void stateChanged(ChangeEvent ce)
    {
	JTabbedPane tabPane = (JTabbedPane)ce.getSource();
	if(tabPane.getSelectedComponent() == this){
	    if(!_isTopOfPane){
		activate();
	    }
	} 
	else {
	    if(_isTopOfPane){
		deactivate();
	    }
	}
    }
}
