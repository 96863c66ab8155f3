/*
 * Builds the two option panels that the layout inspector shows for the topological mesh layout,
 * and connects their buttons to actions on the inspected layouts. The first panel sets, clears or
 * selects the starting node of each selected node's layout. The second panel moves the exterior
 * cycle id of every inspected layout to the first, previous, next or last value and reruns the
 * layout, or selects the exterior nodes. Each action reads the current view's grapher or calls
 * getInspectedLayouts when the button is clicked, so no selection state is kept between clicks.
 * Alloc registers at most one instance per layout class name with the layout inspector.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvInappropriateGraphException;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class IlvMeshPanelSet
    extends IlvLayoutPanelSet
{
    // Used to lay out the buttons in both panels.
    private GridBagLayout _gridbag = new GridBagLayout();
    
    /**
     * Passes its arguments unchanged to the base panel set; the panels themselves are built in
     * createPanels.
     */
    public IlvMeshPanelSet(GraphLayoutExtension mainExtension,
                           String layoutClassName) {
        super(mainExtension, layoutClassName);
    }
    
    /**
     * Returns the starting-node panel at index 0 and the exterior cycle panel at index 1; both use
     * the shared _gridbag for their button grids.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel [] panels = new IlvLayoutPanel[2];
        panels[0] = createStartingNodePanel(this);
        panels[1] = createOuterCyclePanel(this);
        return panels;
    }
    
    /**
     * Builds a panel with three stacked buttons: set and clear call addOrRemoveStartingNodes with
     * true or false, and show calls showStartingNodes.
     */
    private IlvLayoutPanel createStartingNodePanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel
            = new IlvLayoutPanel(getMessage("glplugin.tmloptions.startnode.title"),
                                 getMessage("glplugin.tmloptions.startnode.tooltip"),
                                 getMessage("glplugin.tmloptions.startnode.message"),
                                 false,
                                 this) {};
        
        JPanel internalPanel = panel.getInternalPanel();
        // The page-axis box layout stacks children vertically; only one child, the button grid, is
        // added at the end.
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));
        // Create the GUI components.
        JButton set = new JButton(getMessage("glplugin.tmloptions.startnode.set.button"));
        JButton clear = new JButton(getMessage("glplugin.tmloptions.startnode.clear.button"));
        JButton show = new JButton(getMessage("glplugin.tmloptions.startnode.show.button"));
        
        // Gives set, clear and show one common width so the stacked column lines up whatever the
        // lengths of the translated labels.
        SameSizeJComponents sizeEqualizer = new SameSizeJComponents();
        sizeEqualizer.addElement(set);
        sizeEqualizer.addElement(clear);
        sizeEqualizer.addElement(show);
        sizeEqualizer.ensureSameWidth();
        
        set.setToolTipText(getMessage("glplugin.tmloptions.startnode.set.tooltip"));
        clear.setToolTipText(getMessage("glplugin.tmloptions.startnode.clear.tooltip"));
        show.setToolTipText(getMessage("glplugin.tmloptions.startnode.show.tooltip"));
        
        set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addOrRemoveStartingNodes(true);
            }
        });
        
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addOrRemoveStartingNodes(false);
            }
        });
        
        show.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showStartingNodes();
            }
        });
        
        
        // Layout the buttons.
        JPanel flowPanel = new JPanel();
        flowPanel.setLayout(_gridbag);
        
        // One column with rows 0 to 2, each cell one by one, so the buttons sit top to bottom in
        // set, clear, show order.
        EasyGridBagConstraints.constrain(flowPanel, set,   0, 0, 1, 1);
        EasyGridBagConstraints.constrain(flowPanel, clear, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(flowPanel, show,  0, 2, 1, 1); 
        
        internalPanel.add(flowPanel);
        
        return panel;       
    } // end createStartingNodePanel
    
    // If <i>add</i> is true, each selected node becomes the starting node
    // of its layout; otherwise, the starting node of its layout is cleared.
    private void addOrRemoveStartingNodes(boolean add) {
        // Works on the selection in the grapher of the current view, unlike showStartingNodes,
        // which selects in each layout's own grapher.
        IlvGrapher grapher = getGrapherOfCurrentView();
        
        // Loop through the set of selected objects in the grapher.
        IlvGraphicEnumeration selectedObjects
            = grapher.getSelectedObjects(true);
        while (selectedObjects.hasMoreElements()) {
            IlvGraphic aGraphic = selectedObjects.nextElement();
            // Selected objects that are not inspected nodes, such as links, are skipped without
            // any message.
            if (isInspectedNode(aGraphic)) {
                // Update the starting node information.
                IlvTopologicalMeshLayout aLayout =
                    (IlvTopologicalMeshLayout) getLayoutOfNodeOrLink(aGraphic);
                // Passing null clears the starting node; when add is true and several selected
                // nodes share one layout, the node enumerated last becomes the starting node.
                aLayout.setStartingNode(add ? aGraphic : null);
            }
        } // end while()
    }
        
    /**
     * Clears the current view's selection, then selects the starting node of each inspected layout
     * that has a usable one.
     */
    private void showStartingNodes() {
        IlvGrapher grapher = getGrapherOfCurrentView();
        // First deselect all graphics.
        grapher.deSelectAll(true, true);
        
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvTopologicalMeshLayout aLayout =
                (IlvTopologicalMeshLayout) layouts.nextElement();
            
            // The selection is made in the grapher that this layout is attached to, which is why
            // grapher is reassigned for each layout.
            grapher = aLayout.getGrapher();
            IlvGraphic aNode = null;
            try {
                // getStartingNode can throw IlvGraphLayoutException, which is handled below; a
                // result that is not an IlvGraphic, null included because instanceof is false for
                // null, is only logged.
                Object o = aLayout.getStartingNode();
                if (o instanceof IlvGraphic) {
                    aNode = (IlvGraphic) o;
                } else {
                    _mainExtension.logDebug("Found object which is not an IlvGraphic: "
                          + o + " within " + aLayout.getGraphModel());
                }
            } catch (IlvGraphLayoutException ex) {
                // Just don't show a starting node for that layout object.
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.error.nostartnode",
                                 ex.getClass().getName() + " on "
                                 + aLayout.getGraphModel(),
                                 ex.getMessage()));
            }
            
            // aNode is still null after either failure path, so a layout without a usable starting
            // node adds nothing to the selection.
            if (aNode != null) {
                 grapher.setSelected(aNode, true, true);
            }
        } 
	 }
    
    /**
     * Creates the exterior cycle selection panel and the GUI components
     * that it contains.
     */
        
    private IlvLayoutPanel createOuterCyclePanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel
            = new IlvLayoutPanel(getMessage("glplugin.tmloptions.cycle.title"),
                                 getMessage("glplugin.tmloptions.cycle.tooltip"),
                                 getMessage("glplugin.tmloptions.cycle.message"),
                                 false,
                                 this) {};
        
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));
        
        // Create the Select Nodes button.
        JButton selectNodes =
            new JButton(getMessage("glplugin.tmloptions.cycle.select.button"));
        selectNodes.setToolTipText(getMessage("glplugin.tmloptions.cycle.select.tooltip"));
        
        // Add the listener.
        selectNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showExteriorNodes();
            }
        });

        // row and column place the grid cells: column++ puts the four navigation buttons in
        // columns 0 to 3 of row 0, and the select button then spans those four columns on row 1.
        int row = 0;
        int column = 0;
        JPanel jp = new JPanel();
        jp.setLayout(_gridbag);

        // Create and layout the "Go to First Cycle" button.
        JButton firstCycle = new JButton(getImageIcon("images/first.gif"));
        // Each navigation button is a fixed 22 by 22 pixels with no border, margin or focus ring,
        // so the icon alone fills it; the other three buttons repeat these settings.
        firstCycle.setSize(22, 22);
        firstCycle.setPreferredSize(new Dimension(22, 22));
        firstCycle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstCycle.setFocusPainted(false);
        firstCycle.setMargin(new Insets(0, 0, 0, 0));
        firstCycle.setToolTipText(getMessage("glplugin.tmloptions.cycle.first.tooltip"));
		// column++ uses 0 for this button and leaves 1 for the previous-cycle button.
		EasyGridBagConstraints.constrain(jp, firstCycle, column++, row, 1, 1);
        firstCycle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                goToFirstCycle();
            }
        });
        
        // Create and layout the "Go to Previous Cycle" button.
        JButton previousCycle = new JButton(getImageIcon("images/previous.gif"));
        previousCycle.setSize(22, 22);
        previousCycle.setPreferredSize(new Dimension(22, 22));
        previousCycle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        previousCycle.setFocusPainted(false);
        previousCycle.setMargin(new Insets(0, 0, 0, 0));
        previousCycle.setToolTipText(getMessage("glplugin.tmloptions.cycle.previous.tooltip"));

        EasyGridBagConstraints.constrain(jp, previousCycle, column++, row, 1, 1);
        previousCycle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                goToPreviousCycle();
            }
        });
        
        // Create and layout the "Go to Next Cycle" button.
        JButton nextCycle = new JButton(getImageIcon("images/next.gif"));
        nextCycle.setSize(22, 22);
        nextCycle.setPreferredSize(new Dimension(22, 22));
        nextCycle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        nextCycle.setFocusPainted(false);
        nextCycle.setMargin(new Insets(0, 0, 0, 0));
        nextCycle.setToolTipText(getMessage("glplugin.tmloptions.cycle.next.tooltip"));
        EasyGridBagConstraints.constrain(jp, nextCycle, column++, row, 1, 1);
        nextCycle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                goToNextCycle();
            }
        });

        // Create and layout the "Go to Last Cycle" button.
        JButton lastCycle = new JButton(getImageIcon("images/last.gif"));
        lastCycle.setSize(22, 22);
        lastCycle.setPreferredSize(new Dimension(22, 22));
        lastCycle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        lastCycle.setFocusPainted(false);
        lastCycle.setMargin(new Insets(0, 0, 0, 0));
        lastCycle.setToolTipText(getMessage("glplugin.tmloptions.cycle.last.tooltip"));
        EasyGridBagConstraints.constrain(jp, lastCycle, column++, row, 1, 1);
        lastCycle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                goToLastCycle();
            }
        });
        
        // Add the select nodes button, filling four columns.
        column = 0;
        row++;
        // A width of 4 makes this button span the same four columns as the navigation row above
        // it.
        EasyGridBagConstraints.constrain(jp, selectNodes, column, row, 4, 1);

        row++;
        
        internalPanel.add(jp);
        
        return panel;
	 }

    /**
     * Selects all exterior nodes of the inspected layouts.
     * Called when the select nodes button is pressed.
     */
        
    private void showExteriorNodes() {
        // Clears the current view's selection first, so that afterwards only the exterior nodes
        // found below are selected.
        IlvGrapher grapher = getGrapherOfCurrentView();
        // First deselect all graphics.
        grapher.deSelectAll(true, true);
        
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvTopologicalMeshLayout aLayout =
                (IlvTopologicalMeshLayout) layouts.nextElement();
            
            grapher = aLayout.getGrapher();
            Enumeration exteriorNodes = aLayout.getExteriorNodes();
            // A layout that reports no exterior nodes gets an error log entry and is skipped; the
            // remaining layouts are still processed.
            if (!exteriorNodes.hasMoreElements()) {
                _mainExtension.logError(
                    getMessage("glplugin.tmloptions.error.nocycle"));
                continue;
            }
            
            while (exteriorNodes.hasMoreElements()) {
                IlvGraphic aGraphic = (IlvGraphic) exteriorNodes.nextElement();
                // Selection happens in the layout's own grapher, as in showStartingNodes.
                grapher.setSelected(aGraphic, true, true);
            }
        }
        
    }
    
	 /**
     * Goes to the first exterior cycle and performs layout.
     * (Called when the first cycle button is pressed.)
     */
        
    private void goToFirstCycle() {
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvTopologicalMeshLayout aLayout =
                (IlvTopologicalMeshLayout) layouts.nextElement();
            // A negative id is treated as a layout with no current exterior cycle, and that layout
            // is only logged.
            int index = aLayout.getExteriorCycleId();
            if (index < 0) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")
                      + " for " + aLayout + " on " + aLayout.getGrapher());
            } else if (index != 0) {
                aLayout.setExteriorCycleId(0);
                performLayout(aLayout);
                _mainExtension.logDebug("First exterior cycle (the longer) chosen.");
            } else {
                _mainExtension.logDebug("First exterior cycle was already chosen.");
            }
        }
    }
    
	 /**
     * Goes to the previous exterior cycle and performs layout.
     * (Called when the previous cycle button is pressed.)
     */
        
    private void goToPreviousCycle() {
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvTopologicalMeshLayout aLayout =
                (IlvTopologicalMeshLayout) layouts.nextElement();
            int index = aLayout.getExteriorCycleId();
            if (index < 0) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")
                      + " for " + aLayout + " on " + aLayout.getGrapher());
            } else {
                // Steps one id down and stops at 0: id 2 becomes 1 and the layout is rerun, while
                // at id 0 only a message is logged.
                if (index - 1 >= 0) {
                    aLayout.setExteriorCycleId(index - 1);
                    performLayout(aLayout);
                    _mainExtension.logDebug("Previous exterior cycle (longer) chosen.");
                } else {
                    _mainExtension.logDebug("The first exterior cycle was already chosen.");
                }
            }
        }
    }
    
    /**
     * Valid ids run from 0 to getNumberOfPossibleExteriorCycles minus one, and each inspected
     * layout steps up by one within that range.
     */
    private void goToNextCycle() {
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvTopologicalMeshLayout aLayout =
                (IlvTopologicalMeshLayout) layouts.nextElement();
            int indexCurrent = aLayout.getExteriorCycleId();
            int indexMax = aLayout.getNumberOfPossibleExteriorCycles();
            // A negative current id or a negative cycle count is handled like the negative id in
            // goToFirstCycle: the layout is only logged.
            if (indexCurrent < 0 || indexMax < 0) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")
                      + " for " + aLayout + " on " + aLayout.getGrapher());
            } else {
                // With 3 possible cycles, id 1 becomes 2 and the layout is rerun; at id 2 the test
                // 3 <= 2 fails and only a message is logged.
                if (indexCurrent + 1 <= indexMax - 1 ) {
                    aLayout.setExteriorCycleId(indexCurrent + 1);
                    performLayout(aLayout);
                    _mainExtension.logDebug("Next exterior cycle (shorter) chosen.");
                } else {
                    _mainExtension.logDebug("The last exterior cycle was already chosen.");  
                }
            }
        }
    }
    
	 /**
     * Goes to the last exterior cycle and performs layout.
     * (Called when the last cycle button is pressed.)
     */
        
    private void goToLastCycle() {
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvTopologicalMeshLayout aLayout =
                (IlvTopologicalMeshLayout) layouts.nextElement();
            int indexCurrent = aLayout.getExteriorCycleId();
            int indexMax = aLayout.getNumberOfPossibleExteriorCycles();
            if (indexCurrent < 0 || indexMax < 0) {
                _mainExtension.logDebug(getMessage("glplugin.tmloptions.cycle.nolayout.message")
                      + " for " + aLayout + " on " + aLayout.getGrapher());
            } else {
                
                // With 3 possible cycles the last id is 2; the id is set and the layout rerun only
                // when it is not already 2.
                if (indexCurrent != indexMax -1) {
                    aLayout.setExteriorCycleId(indexMax - 1);
                    performLayout(aLayout);
                    _mainExtension.logDebug("Last exterior cycle (shorter) chosen.");
                } else {
                    _mainExtension.logDebug("The last exterior cycle was already chosen.");  
                }
            }
        }
    }
    
    /**
     * Loads the specified image, returning an ImageIcon. If the image could
     * not be loaded, an error is logged and null is returned.
     */
    private ImageIcon getImageIcon(String name) {
        // The application resolves the name; a null result is logged but still returned, and the
        // JButton built from it then shows no image.
        ImageIcon icon = _mainExtension.getApplication().getImageIcon(name);
        if (icon == null) {
            _mainExtension.logError("Couldn't find image " + name);
        }
        return icon;
    }
    
    
    
    /**
     * Runs one layout and turns every failure into a log entry, so the button listeners that call
     * this method never receive an exception.
     */
    private void performLayout(IlvGraphLayout layout) {
        try {
            layout.performLayout();
        } catch (IlvInappropriateGraphException ex) {
            // For this message the layout class comes before the exception class; the general
            // message below takes them in the opposite order and appends the exception text.
            _mainExtension.logLayoutException(getMessage("glplugin.tmloptions.error.wronggraph",
                                                          layout.getClass().getName(),
                                                          ex.getClass().getName()),
                                              ex);
        } catch (IlvGraphLayoutException ex) {
            _mainExtension.logLayoutException(getMessage("glplugin.tmloptions.error.general",
                                                         ex.getClass().getName(),
                                                         layout.getClass().getName())
                                              + ex.getMessage(),
                                              ex);
            
        } catch (Throwable ex) {
            // Any other error or runtime exception is logged with the same general message as a
            // layout exception.
            _mainExtension.logLayoutException(getMessage("glplugin.tmloptions.error.general",
                                                         ex.getClass().getName(),
                                                         layout.getClass().getName())
                                              + ex.getMessage(),
                                              ex);
        }
    }
    
    public static void Alloc(GraphLayoutExtension mainExtension,
                             String layoutClassName) {
        // Creates and registers a panel set only when none is allocated yet for this extension and
        // class name, so repeated calls do not add duplicates.
        if (!IsLayoutPanelSetAllocated(mainExtension,
                                       layoutClassName)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(
                layoutClassName,
                new IlvMeshPanelSet(mainExtension,
                                    layoutClassName));
        }
    }
    
} // end IlvMeshPanelSet
