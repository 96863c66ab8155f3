/*
 * Builds the inspector pages for bus layouts, made of one page of buttons for the bus node and one
 * page for vertical alignment. The set button makes each selected polyline the bus of the layout
 * that holds it. The show button selects the current bus of every inspected layout. The alignment
 * page reuses the generic mixed node selection panel; it maps its global and per-node modes onto
 * the bus layout's vertical alignment methods and picks the choices from two parallel static
 * arrays. Alloc registers one instance per extension and layout name.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.util.swing.SwingFactories;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * <P>
 * A set panel showing the available properties defined
 * in the IlvBusLayout class.
 * @see ilog.views.graphlayout.bus.IlvBusLayout
 */
public class IlvBusPanelSet extends IlvLayoutPanelSet {

  // panel layout management
    private GridBagLayout _gridbag = new GridBagLayout();

    public IlvBusPanelSet(GraphLayoutExtension ext, String layoutName) {
	super(ext, layoutName);
    }

    protected IlvLayoutPanel[] createPanels() {
	// The array order fixes the order of the pages: bus node first, then node parameters.
	IlvLayoutPanel[] panels = new IlvLayoutPanel[2];
	panels[0] = createBusNodePanel(this);
	panels[1] = createNodeParameterPanel(this);
	return panels;
    }

    private IlvLayoutPanel createBusNodePanel(final IlvLayoutPanelSet busPanelSet) {
	IlvLayoutPanel busPanel =
	    new IlvLayoutPanel(getMessage("glplugin.busoptions.busnode.title"),
			       getMessage("glplugin.busoptions.busnode.tooltip"),
			       getMessage("glplugin.busoptions.busnode.message"),
			       false, this) { };
	JPanel contentPanel = busPanel.getInternalPanel();
	contentPanel.setLayout(new BoxLayout(contentPanel, SwingFactories.getBoxLayoutPageAxis()));
	JButton setBusNodesButton = new JButton(getMessage("glplugin.busoptions.busnode.set.button"));
	JButton showBusNodesButton = new JButton(getMessage("glplugin.busoptions.busnode.show.button"));
	// Gives the two buttons the same width so that they line up in the grid column below.
	SameSizeJComponents sizer = new SameSizeJComponents();
	sizer.addElement(setBusNodesButton);
	sizer.addElement(showBusNodesButton);
	sizer.ensureSameWidth();
	setBusNodesButton.setToolTipText(getMessage("glplugin.busoptions.busnode.set.tooltip"));
	showBusNodesButton.setToolTipText(getMessage("glplugin.busoptions.busnode.show.tooltip"));
	setBusNodesButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setBusNodes();
		}
	    });
	showBusNodesButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    showBusNodes();
		}
	    });
	JPanel panel = new JPanel();
	panel.setLayout(_gridbag);
	// Both buttons go in column 0, set in row 0 and show in row 1, inside a nested grid panel that
	// the page-axis box holds.
	EasyGridBagConstraints.constrain(panel, setBusNodesButton,  0, 0, 1, 1);
	EasyGridBagConstraints.constrain(panel, showBusNodesButton, 0, 1, 1, 1);
	contentPanel.add(panel);
	return busPanel;
    }

    /**
     * Works in two passes over the selection. The first only checks the selection, so that nothing
     * is changed unless every selected inspected node can be a bus. The second sets each such node
     * as the bus of its own layout.
     */
    private void setBusNodes() {
	IlvGrapher grapher = getGrapherOfCurrentView();
	// check if all selected nodes can be bus nodes
	boolean usePolylines = true;
	for (IlvGraphicEnumeration selection = grapher.getSelectedObjects(true);
	     selection.hasMoreElements(); ) {
	    IlvGraphic selected = selection.nextElement();
	    // Selected objects that are not inspected nodes are ignored in both passes.
	    if (isInspectedNode(selected)) {
		if (! (selected instanceof IlvPolyPointsInterface)) {
		    usePolylines = false;
		    break;
		}
	    }
	}
	if (! usePolylines) {
	    showErrorDialog(getMessage("glplugin.busoptions.usepolyline.message"));
	    return;
	}
	// set the bus node on all inspected layouts which contain a selected node
	// as bus node
	for (IlvGraphicEnumeration selection = grapher.getSelectedObjects(true);
	     selection.hasMoreElements(); ) {
	    IlvGraphic selected = selection.nextElement();
	    if (isInspectedNode(selected)) {
		// The cast assumes that every inspected layout in this panel set is a bus layout.
		IlvBusLayout layout = (IlvBusLayout) getLayoutOfNodeOrLink(selected);
		if (selected instanceof IlvPolyPointsInterface) {
		    try {
			layout.setBus((IlvPolyPointsInterface) selected);
		    } catch (Exception exc) {
			// The first failing setBus stops the loop, so buses already set earlier in this pass
			// stay set.
			showErrorDialog(getMessage("glplugin.busoptions.inapprbusexception.message",
						   exc.getClass().getName(),
						   exc.getMessage()));
			return;
		    }
		} else {
		    showErrorDialog(getMessage("glplugin.busoptions.usepolyline.message"));
		    return;
		}
	    }
	}
    }

    private void showBusNodes() {
	// The whole selection is cleared first, so afterwards only bus nodes are selected.
	getGrapherOfCurrentView().deSelectAll(true, true);
	for (Enumeration layouts = getInspectedLayouts();
	     layouts.hasMoreElements(); ) {
	    IlvBusLayout layout = (IlvBusLayout) layouts.nextElement();
	    IlvGrapher grapher = layout.getGrapher();
	    IlvGraphic busNode = null;
	    try {
		IlvPolyPointsInterface bus = layout.getBus();
		// A layout whose bus is null is skipped. A bus that is not a graphic, or any exception
		// from getBus, ends the loop with an error dialog, leaving later layouts unvisited.
		if (bus instanceof IlvGraphic) {
		    busNode = (IlvGraphic) bus;
		} else if (bus != null) {
		    showErrorDialog("Found object which is not an "+
				    "IlvGraphic: "+bus+" within "+
				    layout.getGraphModel());
		    return;
		} else {
		    continue;
		}
	    } catch (Exception e) {
		showErrorDialog(getMessage("glplugin.busoptions.invalidbusexception.message",
					   e.getClass().getName(),
					   e.getMessage()));
		return;
	    }
	    if (busNode != null) {
		// Selects the bus in the layout's own grapher, which may differ from the grapher of the
		// current view that was cleared above.
		grapher.setSelected(busNode, true, true);
	    }
	    
	}
    }

    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet busPanelSet) {
	IlvLayoutPanel setParametersPanel =
	    new IlvLayoutPanel(getMessage("glplugin.busoptions.selnodes.title"),
			       getMessage("glplugin.busoptions.selnodes.tooltip"),
			       getMessage("glplugin.busoptions.selnodes.message"),
			       false, this) { };
	JPanel contentPanel = setParametersPanel.getInternalPanel();
	contentPanel.setLayout(new BoxLayout(contentPanel, SwingFactories.getBoxLayoutPageAxis()));
	// Create a panel to set the vertical alignment
	// on the selected nodes and register it as a mixed
	// selection panel for the global vertical alignment.
	VerticalAlignmentPanel verticalAlignmentPanel = new VerticalAlignmentPanel(this, busPanelSet, setParametersPanel);
	registerMixedSelectionPanel(verticalAlignmentPanel, setParametersPanel, "globalVerticalAlignment");
	contentPanel.add(verticalAlignmentPanel);
	return setParametersPanel;
    }

    /**
     * Connects the generic mixed-selection panel to bus layouts: global mode maps to the global
     * vertical alignment and local mode to each node's alignment.
     */
    private static class VerticalAlignmentPanel extends IlvMixedNodeSelectionPanel {

	private final IlvBusPanelSet busPanelSet;

	VerticalAlignmentPanel(IlvBusPanelSet busPanelSet,
			       IlvLayoutPanelSet layoutPanelSet,
			       IlvLayoutPanel setParametersPanel) {
	    // The bus layout class is loaded on the first construction and cached in the static field,
	    // so later panels reuse it.
	    super(layoutPanelSet,
		  setParametersPanel,
		  layoutPanelSet.getMessage("glplugin.busoptions.align.title"),
		  layoutPanelSet.getMessage("glplugin.busoptions.align.globallabel"),
		  layoutPanelSet.getMessage("glplugin.busoptions.align.locallabel"),
		  _verticalAlignmentItems, _verticalAlignmentValues,
		  layoutPanelSet.getMessage("glplugin.busoptions.align.tooltip"),
		  "globalVerticalAlignment",
		  busLayoutClass == null ?
		    (busLayoutClass = loadClass("ilog.views.graphlayout.bus.IlvBusLayout"))
		      : busLayoutClass,
		  99);
	    this.busPanelSet = busPanelSet;
	}

	protected void setGlobalMode(IlvGraphLayout layout, int mode) {
	    ((IlvBusLayout) layout).setGlobalVerticalAlignment(mode);
	}
	protected int getGlobalMode(IlvGraphLayout layout) {
	    return ((IlvBusLayout) layout).getGlobalVerticalAlignment();
	}
	protected void setLocalMode(IlvGraphLayout layout, IlvGraphic node, int mode) {
	    ((IlvBusLayout) layout).setVerticalAlignment(node, mode);
	}
	protected int getLocalMode(IlvGraphLayout layout, IlvGraphic node) {
	    return ((IlvBusLayout) layout).getVerticalAlignment(node);
	}

	/**
	 * When all values agree, the tooltip follows that value; values not in the switch leave the
	 * tooltip unchanged. When values differ, the mixed tooltip is shown.
	 */
	protected void updateMixedToolTip(boolean always, int value) {
	    if (always) {
		switch (value) {
		    case -4711:
			_mixedCheckBox.setToolTipText(busPanelSet.getMessage("glplugin.busoptions.align.generic.tooltip"));
			break;
		    case 0:
			_mixedCheckBox.setToolTipText(busPanelSet.getMessage("glplugin.busoptions.align.center.tooltip"));
			break;
		    case 3:
			_mixedCheckBox.setToolTipText(busPanelSet.getMessage("glplugin.busoptions.align.top.tooltip"));
			break;
		    case 4:
			_mixedCheckBox.setToolTipText(busPanelSet.getMessage("glplugin.busoptions.align.bottom.tooltip"));
			break;
		}
	    } else {
		_mixedCheckBox.setToolTipText(busPanelSet.getMessage("glplugin.busoptions.align.mixed.tooltip"));
	    }
	}
    }

    /**
     * Index i here matches index i of _verticalAlignmentItems: 0 is centre, 3 is top, 4 is bottom.
     */
    private static int[] _verticalAlignmentValues = {
	0,
	3,
	4,
    };
    private static String[] _verticalAlignmentItems = {
	"glplugin.busoptions.align.center",
	"glplugin.busoptions.align.top",
	"glplugin.busoptions.align.bottom",
    };

    // lazily resolved class of the bus layout
    static Class busLayoutClass;

    public static void Alloc(GraphLayoutExtension ext, String layoutName) {
	// Does nothing if a panel set is already allocated for this extension and layout name, so
	// repeated calls register at most one set.
	if (! IlvLayoutPanelSet.IsLayoutPanelSetAllocated(ext, layoutName)) {
	    ext.getLayoutInspector().addLayoutPanelSet(layoutName,
						       new IlvBusPanelSet(ext, layoutName));
	}
    }
  
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException ex) {
            // A missing class becomes an error rather than a checked exception, so the constructor
            // that calls this needs no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
