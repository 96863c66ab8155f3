/*
 * Builds the three tree-layout tabs of a layout inspector: node parameters (alignment and
 * neighboring), link parameters (link style and link categorizing) and root selection.
 * createPanels builds each tab, and its buttons act on two things: the objects selected in the
 * current view's grapher, and the IlvTreeLayout instances returned by getInspectedLayouts. The
 * flags _allCategorizingLinks and _someCategorizingLinks are filled by updateLinkParameterPanel or
 * setCategorizingLinks. calcTreeCategories and updateGUILinkParameterPanel read them later, so
 * they must be refreshed first or the category buttons show stale state. The static value and
 * message-key arrays at the end feed the two mixed-selection panel classes, which resolve the
 * IlvTreeLayout class lazily by reflection.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.util.swing.SwingFactories;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IlvTreePanelSet extends IlvLayoutPanelSet
{
    /**
     * Enabled and disabled only by updateGUINodeParameterPanel; their listeners call makeNeighbors
     * and removeNeighbors.
     */
    private JButton            _makeNeighbors;
    private JButton            _removeNeighbors;
    /**
     * Each show button stays disabled unless calcTreeCategories found at least one calculated link
     * of its category.
     */
    private JButton            _showFTreeLinks;
    private JButton            _showBTreeLinks;
    private JButton            _showNTreeLinks;
    /**
     * Shows the link-categorizing state of the inspected layouts: selected when some categorize,
     * fully set when all do.
     */
    private JThreeStateCheckBox _categorizeLinks;

    /**
     * Summary over the inspected layouts, recomputed by updateLinkParameterPanel. With no
     * inspected layouts, "all" stays true and "some" stays false.
     */
    private boolean _allCategorizingLinks;
    private boolean _someCategorizingLinks;
    /**
     * Reset to false at the start of every calcTreeCategories call and set only while "all" is
     * true.
     */
    private boolean _haveForwardTreeLinks;
    private boolean _haveBackwardTreeLinks;
    private boolean _haveNonTreeLinks;

    /**
     * Root-tab buttons, created in createRootSelectionPanel.
     */
    JButton            _addRoot;
    JButton            _clearRoot;
    private JButton            _showSpecRoot;
    private JButton            _showCalcRoot;

    /**
     * @param owner GraphLayoutExtension
     * @param name String
     */
    public IlvTreePanelSet(GraphLayoutExtension owner, String name)
    {
        super(owner, name);
    }
    
    /**
     * Create the panels specific to this panel set.
     */
    protected IlvLayoutPanel[] createPanels()
    {
        // The array holds exactly three panels, in the order node parameters, link parameters,
        // root selection.
        IlvLayoutPanel [] result = new IlvLayoutPanel[3];
        result[0] = createNodeParameterPanel(this);
        result[1] = createLinkParameterPanel(this);
        result[2] = createRootSelectionPanel(this);
        return result;
    }


    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet owner)
    {
        IlvLayoutPanel result;

        result = new IlvTreeNodeParameterPanel(
            this,
            getMessage("glplugin.tree.selnodes.title"),
            getMessage("glplugin.tree.selnodes.tooltip"),
            getMessage("glplugin.tree.selnodes.message"),
            false,
            this
        );

        JPanel panelInternal = result.getInternalPanel();
	// Stacks the children vertically, so the alignment panel sits above the neighboring box added
	// below.
	panelInternal.setLayout(new BoxLayout(panelInternal, SwingFactories
            .getBoxLayoutPageAxis()));

        IlvAlignmentPanel alignmentPanel =
            new IlvAlignmentPanel(this, owner, result);
        panelInternal.add(alignmentPanel);
        // The key "globalAlignment" matches the property name given to the IlvAlignmentPanel
        // constructor.
        registerMixedSelectionPanel(alignmentPanel, result, "globalAlignment");

        JComfortPanel neighbourPanel = new JComfortPanel();
        neighbourPanel.setLayout(new GridBagLayout());
        neighbourPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.tree.neighboring.border")));
        panelInternal.add(neighbourPanel);

        _makeNeighbors = new JButton(getMessage("glplugin.tree.neighboring.make.button"));
        _removeNeighbors = new JButton(getMessage("glplugin.tree.neighboring.remove.button"));
        _makeNeighbors.setToolTipText(getMessage("glplugin.tree.neighboring.make.tooltip"));
        _removeNeighbors.setToolTipText(getMessage("glplugin.tree.neighboring.remove.tooltip"));
        Utilities.EnsureSameWidth(_makeNeighbors, _removeNeighbors);
        _makeNeighbors.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
             */
            public void actionPerformed(ActionEvent event)
            {
                makeNeighbors();
            }
        });
        _removeNeighbors.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
             */
            public void actionPerformed(ActionEvent event)
            {
                removeNeighbors();
            }
        });
        
        // Each constrain call takes the next row in column 0. The remove label and button use rows
        // 0 and 1, the make label and button rows 2 and 3.
        int index = 0;
        EasyGridBagConstraints.constrain(neighbourPanel,
            new JLabel(getMessage("glplugin.tree.neighboring.allselected.label")), 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(neighbourPanel, 
            _removeNeighbors, 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(neighbourPanel,
            new JLabel(getMessage("glplugin.tree.neighboring.twoselected.label")),
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(neighbourPanel,
            _makeNeighbors, 
            0, index++, 1, 1);
        neighbourPanel.ensureBorderSize();

        return result;
    }

    /**
     * @param selected int
     * @param selectedNodes int
     * @param selectedLinks int
     */
    final void updateGUINodeParameterPanel(int selected,
                                           int selectedNodes,
                                           int selectedLinks)
    {
        // Make is enabled only for exactly two selected objects that are both inspected nodes in
        // the same graphic bag. For example, with one node and one link selected (selected == 2),
        // getSecondSelectedNode returns null and the button stays disabled.
        if (selected == 2)
        {
            IlvGraphic node1 = getFirstSelectedNode();
            IlvGraphic node2 = getSecondSelectedNode();
            _makeNeighbors.setEnabled(node1 != null && node2 != null &&
                                      node1.getGraphicBag() == node2.getGraphicBag());
        }
        else
        {
            _makeNeighbors.setEnabled(false);
        }
        // Removing neighbors needs only some selection; removeNeighbors itself skips anything that
        // is not an inspected node.
        _removeNeighbors.setEnabled(selected > 0);
    }


    private void makeNeighbors()
    {
        IlvGraphic node1 = getFirstSelectedNode();
        IlvGraphic node2 = getSecondSelectedNode();
        IlvGraphLayout layout1 = getLayoutOfNodeOrLink(node1);
        IlvGraphLayout layout2 = getLayoutOfNodeOrLink(node2);
        // Pairs the nodes only when one IlvTreeLayout instance governs both. Otherwise the click
        // has no effect and no message is shown.
        if (layout1 == layout2 && layout1 instanceof IlvTreeLayout)
        {
            IlvTreeLayout treeLayout = (IlvTreeLayout) layout1;
            treeLayout.setEastWestNeighboring(node1, node2);
        }
    }


    private void removeNeighbors()
    {
        for(IlvGraphicEnumeration graphicsEnumeration = getGrapherOfCurrentView().getSelectedObjects(true);
            graphicsEnumeration.hasMoreElements();)
        {
            // Selected links and other graphics are filtered out by isInspectedNode below.
            IlvGraphic node = graphicsEnumeration.nextElement();
	    if (isInspectedNode(node))
	    {
		IlvGraphLayout graphLayout = getLayoutOfNodeOrLink(node);
		if (graphLayout instanceof IlvTreeLayout)
		{
		    IlvTreeLayout treeLayout = (IlvTreeLayout) graphLayout;
		    // The first call clears any pairing in which the node is the first argument, the
		    // second any in which it is the second, so it ends up with no partner on either side.
		    treeLayout.setEastWestNeighboring(node, null);
		    treeLayout.setEastWestNeighboring(null, node);
		}
	    }
        }
    }


    /**
     * Returns the first selected graphic that isInspectedNode accepts, or null if none does, in
     * the order of getSelectedObjects.
     */
    private IlvGraphic getFirstSelectedNode()
    {
        IlvGraphicEnumeration selections =
            getGrapherOfCurrentView().getSelectedObjects(true);
        while (selections.hasMoreElements())
        {
            IlvGraphic graphic = selections.nextElement();
	    if (isInspectedNode(graphic))
	    {
		return graphic;
	    }
        }
        return null;
    }


    private IlvGraphic getSecondSelectedNode()
    {
	// The counter starts at 1. The first inspected node moves it to 0 and is skipped, and the
	// second moves it to -1 and is returned. With fewer than two inspected nodes selected the
	// method returns null.
	int index = 1;
        IlvGraphicEnumeration selections =
            getGrapherOfCurrentView().getSelectedObjects(true);
        while (selections.hasMoreElements())
        {
            IlvGraphic graphic = selections.nextElement();
	    if (isInspectedNode(graphic))
	    {
		if (--index < 0)
                {
		    return graphic;
	    }
        }
        }
        return null;
    }


    private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet owner)
    {
        IlvLayoutPanel result;

        result = new IlvTreeLinkParameterPanel(
            this,
            getMessage("glplugin.tree.sellinks.title"),
            getMessage("glplugin.tree.sellinks.tooltip"),
            getMessage("glplugin.tree.sellinks.message"),
            false,
            this
        );

	JPanel panelInternal = result.getInternalPanel();
	panelInternal.setLayout(new BoxLayout(panelInternal, SwingFactories
            .getBoxLayoutPageAxis()));

	IlvLinkStylePanel linkStylePanel =
            new IlvLinkStylePanel(this, owner, result);
	panelInternal.add(linkStylePanel);
	// The key "globalLinkStyle" matches the property name given to the IlvLinkStylePanel
	// constructor.
	registerMixedSelectionPanel(linkStylePanel, result, "globalLinkStyle");

        JComfortPanel categorizePanel = new JComfortPanel();
	categorizePanel.setLayout(new GridBagLayout());
        categorizePanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.tree.categorize.border")));
	panelInternal.add(categorizePanel);

        _categorizeLinks = new JThreeStateCheckBox(getMessage("glplugin.tree.categorize.checkbox"));
        _showFTreeLinks = new JButton(getMessage("glplugin.tree.categorize.forward.button"));
        _showBTreeLinks = new JButton(getMessage("glplugin.tree.categorize.backward.button"));
        _showNTreeLinks = new JButton(getMessage("glplugin.tree.categorize.nontree.button"));
        _categorizeLinks.setToolTipText(getMessage("glplugin.tree.categorize.tooltip"));
        _showFTreeLinks.setToolTipText(getMessage("glplugin.tree.categorize.forward.tooltip"));
        _showBTreeLinks.setToolTipText(getMessage("glplugin.tree.categorize.backward.tooltip"));
        _showNTreeLinks.setToolTipText(getMessage("glplugin.tree.categorize.nontree.tooltip"));
        Utilities.EnsureSameWidth(_showFTreeLinks, _showBTreeLinks, _showNTreeLinks);
        _categorizeLinks.addItemListener(new ItemListener()
        {
            /**
             * @param event ItemEvent
             */
            public void itemStateChanged(ItemEvent event)
            {
                // Only SELECTED and DESELECTED change the layouts; any other state-change code
                // from the three-state box is ignored.
                if (event.getStateChange() == ItemEvent.SELECTED)
                    setCategorizingLinks(true);
                else if (event.getStateChange() == ItemEvent.DESELECTED)
                    setCategorizingLinks(false);
            }
        });
        // Each of the three show buttons passes exactly one true flag, which picks the link
        // category in showTreeLinkCategories.
        _showFTreeLinks.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
            */
            public void actionPerformed(ActionEvent event)
            {
                showTreeLinkCategories(true, false, false);
            }
        });
        _showBTreeLinks.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
            */
            public void actionPerformed(ActionEvent event)
            {
                showTreeLinkCategories(false, true, false);
            }
        });
        _showNTreeLinks.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
            */
            public void actionPerformed(ActionEvent event)
            {
                showTreeLinkCategories(false, false, true);
            }
        });
        
        // Rows 0 to 4 of column 0: checkbox, hint label, then the forward, backward and non-tree
        // buttons.
        int index = 0;
        EasyGridBagConstraints.constrain(categorizePanel, 
            _categorizeLinks, 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(categorizePanel, 
            new JLabel(getMessage("glplugin.tree.categorize.ifenabled.label")), 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(categorizePanel, 
            _showFTreeLinks,
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(categorizePanel, 
            _showBTreeLinks, 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(categorizePanel, 
            _showNTreeLinks, 
            0, index++, 1, 1);
        categorizePanel.ensureBorderSize();

        return result;
    }


    /**
     * Always returns true. It scans the given vector, or getInspectedLayouts when the vector is
     * null, and casts each element to IlvTreeLayout. For example, with two layouts of which only
     * one categorizes, it ends with some = true and all = false.
     */
    final boolean updateLinkParameterPanel(Vector inspectedLayouts)
    {
        boolean result = true;

        _allCategorizingLinks = true;
        _someCategorizingLinks = false;
        for(Enumeration layouts = ((inspectedLayouts != null)
	    ? inspectedLayouts.elements() : getInspectedLayouts());
            layouts.hasMoreElements();)
        {
            IlvTreeLayout treeLayout = (IlvTreeLayout) layouts.nextElement();
	    if (treeLayout.isCategorizingLinks())
            {
		_someCategorizingLinks = true;
	    }
            else
            {
		_allCategorizingLinks = false;
	    }
        }

        return result;
    }


    final void updateGUILinkParameterPanel(final int selected,
					   final int selectedNodes,
					   final int selectedLinks)
    {
        // Must run before the setEnabled calls below, because it rewrites the three _have flags
        // they read.
        calcTreeCategories();
        // Enable buttons conditional on what we detect:
        _showFTreeLinks.setEnabled(_haveForwardTreeLinks);
        _showBTreeLinks.setEnabled(_haveBackwardTreeLinks);
        _showNTreeLinks.setEnabled(_haveNonTreeLinks);
    
        // Make sure correct status shows up.
        _categorizeLinks.setSelected(_someCategorizingLinks, _allCategorizingLinks);
    }
    

    private void setCategorizingLinks(boolean doIt)
    {
        // Set the flag in all selected layouts:
        _allCategorizingLinks = doIt;
        _someCategorizingLinks = doIt;
        // Writing both summary flags first keeps them consistent with the layouts without
        // rescanning, so the following updateGUI sees the new state.
        for(Enumeration layouts = getInspectedLayouts(); layouts.hasMoreElements();)
        {
            IlvTreeLayout treeLayout = (IlvTreeLayout) layouts.nextElement();
	    treeLayout.setCategorizingLinks(doIt);
	}
        // Refreshes the "categorizingLinks" property-sheet cell so it shows the value just written
        // to the layouts.
        getPropertySheetPanel().refreshCell("categorizingLinks");
        updateGUI();
    }


    /**
     * Leaves all three flags false unless every inspected layout categorizes links. Otherwise a
     * flag becomes true as soon as any layout returns a non-empty enumeration for that category.
     */
    private void calcTreeCategories()
    {
        _haveForwardTreeLinks = false;
        _haveBackwardTreeLinks = false;
        _haveNonTreeLinks = false;
        if (!_allCategorizingLinks)
        {
            return;
        }

        for(Enumeration layouts = getInspectedLayouts(); 
            layouts.hasMoreElements();)
        {
            IlvTreeLayout treeLayout = (IlvTreeLayout) layouts.nextElement();
            if (treeLayout.getCalcForwardTreeLinks().hasMoreElements())
            {
                _haveForwardTreeLinks = true;
            }
            if (treeLayout.getCalcBackwardTreeLinks().hasMoreElements())
            {
                _haveBackwardTreeLinks = true;
            }
            if (treeLayout.getCalcNonTreeLinks().hasMoreElements())
            {
                _haveNonTreeLinks = true;
            }
        }
    }
    

    /**
     * Clears the current selection, then selects every link of one category in each inspected
     * layout's grapher. forward takes precedence over backward, and any other call falls through
     * to non-tree. A message dialog appears if no link at all was selected.
     */
    private void showTreeLinkCategories(boolean forward, boolean backward, boolean nontree)
    {
        getGrapherOfCurrentView().deSelectAll(true, true);
        boolean foundLinks = false;
        for(Enumeration layouts = getInspectedLayouts(); 
            layouts.hasMoreElements();)
        {
            IlvTreeLayout treeLayout = (IlvTreeLayout) layouts.nextElement();
            // Selection goes through the grapher the layout reports, not through the current
            // view's grapher cleared above.
            IlvGrapher grapher = treeLayout.getGrapher();
            Enumeration links;
            if (forward)
            {
                links = treeLayout.getCalcForwardTreeLinks();
            }
            else if (backward)
            {
                links = treeLayout.getCalcBackwardTreeLinks();
            }
            else // nontree
            {
                links = treeLayout.getCalcNonTreeLinks();
            }
            while (links.hasMoreElements())
            {
                grapher.setSelected((IlvGraphic) links.nextElement(), true, true);
                foundLinks = true;
            }
        }
        // foundLinks is true once any layout yielded a link, so the dialog appears only when every
        // layout gave an empty enumeration.
        if (!foundLinks)
	{
	    showMsgDialog(getMessage("glplugin.tree.nocategory.message"));
        }
    }


    /**
     * Unlike the other two tabs, the four root buttons go straight into the internal grid panel,
     * without a bordered sub-panel or labels.
     */
    private IlvLayoutPanel createRootSelectionPanel(IlvLayoutPanelSet owner)
    {
        IlvLayoutPanel result;

        result = new IlvTreeRootSelectionPanel(
            this,
            getMessage("glplugin.tree.root.title"),
            getMessage("glplugin.tree.root.tooltip"),
            getMessage("glplugin.tree.root.message"),
            false,
            this
        );

        JPanel panelInternal = result.getInternalPanel();
        panelInternal.setLayout(new GridBagLayout());

        _addRoot = new JButton(getMessage("glplugin.tree.root.add.button"));
        _clearRoot = new JButton(getMessage("glplugin.tree.root.clear.button"));
        _showSpecRoot = new JButton(getMessage("glplugin.tree.root.showspec.button"));
        _showCalcRoot = new JButton(getMessage("glplugin.tree.root.showcalc.button"));
        _addRoot.setToolTipText(getMessage("glplugin.tree.root.add.tooltip"));
        _clearRoot.setToolTipText(getMessage("glplugin.tree.root.clear.tooltip"));        
        _showSpecRoot.setToolTipText(getMessage("glplugin.tree.root.showspec.tooltip"));  
        _showCalcRoot.setToolTipText(getMessage("glplugin.tree.root.showcalc.tooltip"));  
        Utilities.EnsureSameWidth(_addRoot, _clearRoot, _showSpecRoot, _showCalcRoot);

        // Listeners:
        _addRoot.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
             */
            public void actionPerformed(ActionEvent event)
            {
                addOrRemoveRoots(true);
            }
        });
        _clearRoot.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
             */
            public void actionPerformed(ActionEvent event)
            {
                addOrRemoveRoots(false);
            }
        });
        _showSpecRoot.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
             */
            public void actionPerformed(ActionEvent event)
            {
                showSpecOrCalcRoots(true);
            }
        });
        _showCalcRoot.addActionListener(new ActionListener()
        {
            /**
             * @param event ActionEvent
             */
            public void actionPerformed(ActionEvent event)
            {
                showSpecOrCalcRoots(false);
            }
        });

        // Rows 0 to 3 of column 0, in the order add, clear, show specified, show calculated.
        int index = 0;
        EasyGridBagConstraints.constrain(panelInternal, 
            _addRoot, 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(panelInternal, 
            _clearRoot, 
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(panelInternal, 
            _showSpecRoot,
            0, index++, 1, 1);
        EasyGridBagConstraints.constrain(panelInternal, 
            _showCalcRoot,
            0, index++, 1, 1);

        return result;
    }


    /**
     * Acts on each selected graphic that isInspectedNode accepts. Add calls setRoot on the node's
     * layout; clear calls setRootPreference with -1. The layout is cast to IlvTreeLayout without
     * an instanceof check, unlike removeNeighbors.
     */
    private void addOrRemoveRoots(boolean addem)
    {
        for(IlvGraphicEnumeration selections = getGrapherOfCurrentView().getSelectedObjects(true);
	    selections.hasMoreElements();)
        {
            IlvGraphic candidate = selections.nextElement();
	    if (isInspectedNode(candidate))
	    {
		IlvTreeLayout layout = (IlvTreeLayout) getLayoutOfNodeOrLink(candidate);
		if (addem)
                {
		    layout.setRoot(candidate);
		}
                else
                {
		    layout.setRootPreference(candidate, -1);
		}
	    }
        }
    }


    /**
     * Same pattern as showTreeLinkCategories: clear the selection, then select the specified roots
     * (getSpecRoots) or the calculated roots (getCalcRoots) of every inspected layout. The dialog
     * text depends on which kind was asked for.
     */
    private void showSpecOrCalcRoots(boolean specifiedRoots)
    {
        getGrapherOfCurrentView().deSelectAll(true, true);
        boolean foundRoots = false;
        for(Enumeration layouts = getInspectedLayouts(); 
            layouts.hasMoreElements();)
        {
            IlvTreeLayout treeLayout = (IlvTreeLayout) layouts.nextElement();
	    IlvGrapher grapher = treeLayout.getGrapher();
	    Enumeration roots = (specifiedRoots) ? treeLayout.getSpecRoots()
				    : treeLayout.getCalcRoots();
	    while (roots.hasMoreElements())
	    {
		grapher.setSelected((IlvGraphic) roots.nextElement(), true, true);
		foundRoots = true;
	    }
	}
        if (!foundRoots)
	{
	    // Tailor messages to what we were asked for.
	    showMsgDialog((specifiedRoots) ? 
			  getMessage("glplugin.tree.root.nospecroot.message") : 
			  getMessage("glplugin.tree.root.nocalcroot.message"));
        }
    }


    /**
     * Creates a new panel set to the specified tab if it has not already been
     * created.
     *
     * @param owner GraphLayoutExtension
     * @param tabName String
     */
    public static void Alloc(GraphLayoutExtension owner, String tabName)
    {
	// Allocation is guarded per tab name, so repeated calls for the same owner and tab add the
	// panel set only once.
	if (!IsLayoutPanelSetAllocated(owner, tabName))
        {
	    owner.getLayoutInspector().addLayoutPanelSet(tabName,
                new IlvTreePanelSet(owner, tabName));
	}
    }
    

    /**
     * Hook called when the property is about to change in the panels.
     * @param propName Name of the property
     */
    protected void propertyChange(String propName)
    {
        // When categorizingLinks changes, the summary flags are recomputed from
        // getInspectedLayouts (the null argument), then updateAllInfo runs before the superclass
        // handles the property.
        if (propName.equals("categorizingLinks"))
        {
	    updateLinkParameterPanel(null);	    
	    updateAllInfo();
	}
        super.propertyChange(propName);
    }
    
    // Local statics: option values and their message keys
    static int [] _alignmentValues = { 0,
	5,
	6,
	7,
	10,
	11 };
    /**
     * Parallel to _alignmentValues index by index; the switch in
     * IlvAlignmentPanel.updateMixedToolTip pairs the same values, e.g. 0 with center and 11 with
     * tipover on both sides.
     */
    static String [] _alignmentItems = { "glplugin.tree.align.center",
	"glplugin.tree.align.bordercenter",
	"glplugin.tree.align.east",
	"glplugin.tree.align.west",
	"glplugin.tree.align.tipover",
	"glplugin.tree.align.tipoverbothsides" };
    /**
     * Parallel to _linkStyleItems: 1 straight, 2 orthogonal, 0 no reshape, the same pairs the
     * IlvLinkStylePanel tooltip switch uses.
     */
    static int [] _linkStyleValues = { 1,
	2,
	0 };
    static String [] _linkStyleItems = { "glplugin.tree.linkstyle.straight", 
	"glplugin.tree.linkstyle.orthogonal", 
	"glplugin.tree.linkstyle.noreshape" };
    
    
    /*
    ** Inner class providing the global link style panel with meaning
    ** and behavior.
    */
    static final class IlvLinkStylePanel extends IlvMixedLinkSelectionPanel
    {
        /**
         * Used only to look up tooltip messages in updateMixedToolTip.
         */
        private final IlvTreePanelSet owner;

        IlvLinkStylePanel(IlvTreePanelSet owner, 
			  IlvLayoutPanelSet parent,
                          IlvLayoutPanel container)
        {
            // The IlvTreeLayout class is resolved on first construction and cached in the shared
            // static, which IlvAlignmentPanel also fills.
            super(parent, container,
                  parent.getMessage("glplugin.tree.linkstyle.title"),
                  parent.getMessage("glplugin.tree.linkstyle.globallabel"),
                  parent.getMessage("glplugin.tree.linkstyle.locallabel"), 
                  _linkStyleItems, 
                  _linkStyleValues, 
                  parent.getMessage("glplugin.tree.linkstyle.tooltip"),
                  "globalLinkStyle",
                  (ilvTreeLayoutClass == null) ?
                  (ilvTreeLayoutClass = IlvTreePanelSet.classForName("ilog.views.graphlayout.tree.IlvTreeLayout")) :
                  ilvTreeLayoutClass,
                  99);
	    this.owner = owner;
        }

        /**
         * The global setter applies one style to the whole layout; setLocalMode and getLocalMode
         * below use the per-object setLinkStyle and getLinkStyle calls.
         */
        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvTreeLayout) layout).setGlobalLinkStyle(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return((IlvTreeLayout) layout).getGlobalLinkStyle();
        }

        protected void setLocalMode(IlvGraphLayout layout,
				    IlvGraphic node,
                                    int mode)
        {
            ((IlvTreeLayout) layout).setLinkStyle(node, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic node)
        {
            return ((IlvTreeLayout) layout).getLinkStyle(node);
        }

        /**
         * For a uniform mode the checkbox tooltip names that style, and -4711 gets the generic
         * text. An unlisted uniform mode leaves the previous tooltip in place. A non-uniform
         * selection always gets the mixed text.
         */
        protected void updateMixedToolTip(boolean uniform, int mode)
        {
            if (uniform)
            {
		switch (mode)
                {
		case -4711: 
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.linkstyle.generic.tooltip"));
		    break;
		case 1:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.linkstyle.straight.tooltip"));
		    break;
		case 2:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.linkstyle.orthogonal.tooltip"));
		    break;
		case 0:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.linkstyle.noreshape.tooltip"));
		    break;
		default:
		    // do nothing
		}
            }
            else
            {
		_mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.linkstyle.mixed.tooltip"));
            }
        }
    }


    /*
    ** Inner class providing the global alignment panel with meaning
    ** and behavior.
    */
    static final class IlvAlignmentPanel extends IlvMixedNodeSelectionPanel
    {
        /**
         * Used only to look up tooltip messages in updateMixedToolTip.
         */
        private final IlvTreePanelSet owner;

        IlvAlignmentPanel(IlvTreePanelSet owner, 
			  IlvLayoutPanelSet parent,
                          IlvLayoutPanel container)
        {
            // Shares the cached ilvTreeLayoutClass with IlvLinkStylePanel; whichever panel is
            // built first triggers the lookup.
            super(parent,
                  container,
                  parent.getMessage("glplugin.tree.align.title"),
                  parent.getMessage("glplugin.tree.align.globallabel"),
                  parent.getMessage("glplugin.tree.align.locallabel"),
                  _alignmentItems, 
                  _alignmentValues, 
                  parent.getMessage("glplugin.tree.align.tooltip"),
                  "globalAlignment",
                  (ilvTreeLayoutClass == null) ?
                  (ilvTreeLayoutClass = IlvTreePanelSet.classForName("ilog.views.graphlayout.tree.IlvTreeLayout")) :
                  ilvTreeLayoutClass,
                  99);
	    this.owner = owner;
        }

        /**
         * The global setter applies one alignment to the whole layout; the local pair below reads
         * and writes the alignment of a single node.
         */
        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvTreeLayout) layout).setGlobalAlignment(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return((IlvTreeLayout) layout).getGlobalAlignment();
        }

        protected void setLocalMode(IlvGraphLayout layout,
				    IlvGraphic node,
                                    int mode)
        {
            ((IlvTreeLayout) layout).setAlignment(node, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic node)
        {
            return ((IlvTreeLayout) layout).getAlignment(node);
        }

        /**
         * Same scheme as the link-style panel: uniform values 0, 5, 6, 7, 10 and 11 each get their
         * own tooltip, and -4711 gets the generic one. Other uniform values keep the current
         * tooltip, and mixed selections get the mixed text.
         */
        protected void updateMixedToolTip(boolean uniform, int mode)
        {
            if (uniform)
            {
		switch (mode)
                {
		case -4711: 
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.generic.tooltip"));
		    break;
		case 0:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.center.tooltip"));
		    break;
		case 5:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.bordercenter.tooltip"));
		    break;
		case 6:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.east.tooltip"));
		    break;
		case 7:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.west.tooltip"));
		    break;
		case 10:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.tipover.tooltip"));
		    break;
		case 11:
		    _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.tipoverbothsides.tooltip"));
		    break;
		default:
		    break;
		}
            }
            else
            {
		_mixedCheckBox.setToolTipText(owner.getMessage("glplugin.tree.align.mixed.tooltip"));
            }
        }
    }
    
    // Cached IlvTreeLayout class, resolved on first use.
    static Class ilvTreeLayoutClass = null;

    /*
    ** Get the class given its name, converting exception to err.
    */
    static Class classForName(String name)
    {
        // Throwing an Error instead of the checked ClassNotFoundException lets the lookup sit
        // inside the super(...) argument expressions above, where no try block is allowed.
        try
        {
            return(Class.forName(name));
        }
        catch (ClassNotFoundException exc)
        {
            throw (new NoClassDefFoundError(exc.getMessage()));
        }
    }
}
