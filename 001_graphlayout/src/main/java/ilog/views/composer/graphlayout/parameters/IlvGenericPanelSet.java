/*
 * Builds and drives the inspector panels for graph layout options that many layout kinds share: a
 * property sheet, preserving fixed nodes and links, a graphic filter, a layout region, connected
 * components, link connection box offsets and link clipping. Each option follows the same pattern.
 * A create method builds the Swing controls and wires them to private setters. An update method
 * scans the given layouts into paired "all"/"some" flags and returns false when any layout lacks
 * support. An updateGUI method turns those flags and the selection counts into enabled states and
 * three-state checkboxes. The setters write through to every inspected layout, overwrite the flags
 * to match, and call updateGUI, so the flags are the state that all three kinds of method share.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvLayoutGraphicFilter;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.springembedder.IlvSpringEmbedderLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel set registered per category, holding the generic option panels plus the link connection
 * box and link clip providers it installs on the owner's control block.
 */
public class IlvGenericPanelSet
    extends IlvLayoutPanelSet
{
    private IlvLayoutPropertySheetPanel _propertySheetPanel;
    private IlvLayoutPanel _connectedComponentPanel;
    private JThreeStateCheckBox _preserveFixedNodesOption;
    private JButton _setFixedNodes;
    private JButton _setUnfixedNodes;
    private JButton _showFixedNodes;
    /**
     * Aggregate flags for the fixed-nodes option: "all" starts true and is cleared by any
     * supporting layout that does not preserve fixed nodes, and "some" is set by any that does;
     * for layouts A (preserving) and B (not), all=false and some=true, a mixed state.
     */
    private boolean _allPreserveFixedNodes;
    private boolean _somePreserveFixedNodes;
    private JThreeStateCheckBox _preserveFixedLinksOption;
    private JButton _setFixedLinks;
    private JButton _setUnfixedLinks;
    private JButton _showFixedLinks;
    private boolean _allPreserveFixedLinks;
    private boolean _somePreserveFixedLinks;
    private JThreeStateCheckBox _enableFilterOption;
    private JButton _setAccepted;
    private JButton _setRejected;
    private JButton _showAccepted;
    private boolean _allHaveLayoutGraphicFilterEnabled;
    private boolean _someHaveLayoutGraphicFilterEnabled;
    /**
     * Shared filter instance: enabling the filter installs this same object on each grapher
     * adapter, and acceptance tests for the filter buttons also go through it.
     */
    private IlvLayoutGraphicFilter _layoutFilter = new IlvLayoutFilter(); 
    

    /**
     * Property key that the accept and reject buttons write on selected nodes and links, with this
     * panel set as the value to mark a graphic and null to clear it.
     */
    static final String TO_BE_ACCEPTED_PROPERTY = "_Composer_toBeAcceptedProperty"; 
    
    /**
     * Package-visible and not assigned in this class; updateLayoutRegionPanel dereferences it
     * whenever every layout supports a layout region.
     */
    IlvLayoutRegionEditorPanel _layoutRegionEditorPanel; 

    private IlvLayoutPanel _linkConnectionBoxPanel; 
    private JThreeStateCheckBox _enableLinkConnBoxOption; 
    private JButton _setLinkConnBox; 
    /**
     * Eight offset fields: indexes 0 to 3 hold the radial left, right, top and bottom offsets, and
     * indexes 4 to 7 hold the tangential offsets in the same order.
     */
    private JComfortTextField[] _linkConnBoxTextFields;     
    private JComfortPanel _linkConnSelNodesPanel;     
    /**
     * Same all/some pairing as the other options, but these two start at true and false before the
     * first scan.
     */
    private boolean _allHaveLinkConnectionBoxEnabled = true;
    private boolean _someHaveLinkConnectionBoxEnabled = false;
    
    /**
     * Running common values of the eight offsets across the selected nodes; a valid entry turns
     * false as soon as two selected nodes disagree on that index.
     */
    private float[] _linkConnBoxTextData = new float[8];
    private boolean[] _linkConnBoxTextValid = new boolean[8];     
    /**
     * Whether the cache already holds a first node's values; it decides between copying and
     * comparing in the two refresh methods.
     */
    private boolean _linkConnBoxSomethingSelected = false;
    

    /**
     * Base explanation for the connection box panel; the second variant appends an extra message
     * and is chosen when one of five specific layout kinds is inspected.
     */
    private String _explanation1 = 
        getMessage("glplugin.generic.connbox.message"); 
    private String _explanation2 = getMessage("glplugin.generic.connbox.message")
        +getMessage("glplugin.generic.connbox.add.message"); 
    private IlvLinkConnectionBoxProvider _linkConnBoxProvider; 
    

    private JThreeStateCheckBox _enableLinkClipOption; 
    private JThreeStateCheckBox _clipAllLinkClipOption; 
    private JButton _allowLinkClip; 
    private JButton _forbidLinkClip; 
    private JButton _showLinkClip; 
    private JComfortPanel _linkClipSelNodesPanel;     
    private boolean _allUseLinkClipProvider;
    private boolean _someUseLinkClipProvider;    
    private boolean _allUseClipAll;
    private boolean _someUseClipAll;
    private IlvLinkClipProvider _linkClipProvider; 
    
    /**
     * Explanation pair for the link clip panel, chosen the same way as the connection box pair.
     */
    private String _explanation3 = 
        getMessage("glplugin.generic.clip.message"); 
    private String _explanation4 = getMessage("glplugin.generic.clip.message")
        +getMessage("glplugin.generic.clip.add.message"); 
    

    
    /**
     * The providers receive this panel set and are then handed to the owner's control block, so
     * the same provider objects serve both the panels and the layouts.
     */
    public IlvGenericPanelSet(GraphLayoutExtension owner, String name) { 
        super(owner, name);
        _propertySheetPanel = new IlvLayoutPropertySheetPanel(this);
        _linkConnBoxProvider = new IlvLinkConnectionBoxProvider(this); 
        _linkClipProvider = new IlvLinkClipProvider(this); 
        
        IlvProviderControlBlock cb = owner.getProviderControlBlock();
        cb.setLinkConnectionBoxProvider(_linkConnBoxProvider);
        cb.setLinkClipProvider(_linkClipProvider);
    }

    /**
     * Panels are created lazily on the first update, so fields such as the checkboxes and buttons
     * stay null until then.
     */
    public boolean update() { 
        if (_panels == null) {
            _panels = createPanels();
        }
        // Show only the common parameters when the selected graphers have no reference layout description.
        getPropertySheetPanel().setCommonGraphLayoutParametersOnly(getReferenceLayoutDescriptionOfSelectedGraphers() == null);
        return super.update();
    }

    /**
     * The array order fixes the panel order: property sheet, fixed nodes, fixed links, filter,
     * region, connected components, connection box and link clip.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] result = new IlvLayoutPanel[8];
        // Kept in a field so that propertyChange can refresh this panel on its own.
        _connectedComponentPanel = new IlvConnectedComponentsPropertiesPanel(this);
        result[0] = _propertySheetPanel;   
        result[1] = createPreserveFixedNodesPanel();
        result[2] = createPreserveFixedLinksPanel();
        result[3] = createLayoutGraphicFilterPanel();
        result[4] = createLayoutRegionPanel(this);
        result[5] = _connectedComponentPanel;
        result[6] = createLinkConnectionBoxPanel();
        result[7] = createLinkClipPanel();
        return result;
    }
    
    /**
     * Builds the fixed-nodes panel: one enable checkbox and three buttons stacked in a single grid
     * column, each wired to a private method of this class.
     */
    private IlvLayoutPanel createPreserveFixedNodesPanel() {
        IlvLayoutPanel pNodesPanel = 
            new IlvPreserveFixedNodesPanel(this, 
                                getMessage("glplugin.generic.fixednodes.title"), 
                                getMessage("glplugin.generic.fixednodes.tooltip"), 
                                getMessage("glplugin.generic.fixednodes.message"), 
                                false, 
                                this);
        JPanel pnp = pNodesPanel.getInternalPanel();
        pnp.setLayout(new java.awt.GridBagLayout());
        
        _preserveFixedNodesOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
        _setFixedNodes = new JButton(getMessage("glplugin.generic.setfixed.button"));
        _setUnfixedNodes = new JButton(getMessage("glplugin.generic.clearfixed.button"));
        _showFixedNodes = new JButton(getMessage("glplugin.generic.showfixed.button"));
        
        _preserveFixedNodesOption.setToolTipText(getMessage("glplugin.generic.enablefixednodes.tooltip")); 
        _setFixedNodes.setToolTipText(getMessage("glplugin.generic.setfixednodes.tooltip")); 
        _setUnfixedNodes.setToolTipText(getMessage("glplugin.generic.clearfixednodes.tooltip")); 
        _showFixedNodes.setToolTipText(getMessage("glplugin.generic.showfixednodes.tooltip")); 
        
        Utilities.EnsureSameWidth(_setFixedNodes, _setUnfixedNodes, _showFixedNodes);
        
        // Only SELECTED and DESELECTED events reach the setter; any other state change of the
        // three-state box is ignored.
        _preserveFixedNodesOption.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setPreserveFixedNodes(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setPreserveFixedNodes(false);
            }
        });
        
        _setFixedNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setNodesFixed(true);
            }
        });
        
        _setUnfixedNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setNodesFixed(false);
            }
        });

        _showFixedNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFixedNodes();
            }
        });

        // Each constrain call takes column 0 and the next row, so the controls stack vertically in
        // insertion order.
        int row = 0;
        EasyGridBagConstraints.constrain(pnp, _preserveFixedNodesOption, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _setFixedNodes, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _setUnfixedNodes, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _showFixedNodes, 0, row++, 1, 1);

        return pNodesPanel;
    }
    
    /**
     * Layouts that do not support fixed nodes leave both flags untouched but make the result
     * false; an empty vector leaves all=true, some=false and returns true.
     */
    final boolean updatePreserveFixedNodesPanel(Vector infoOnLayouts) {
        boolean result = true;
        _allPreserveFixedNodes = true;
        _somePreserveFixedNodes = false;
        for (Enumeration en = infoOnLayouts.elements(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            if (l.supportsPreserveFixedNodes()) {
                if (l.isPreserveFixedNodes()) {
                    _somePreserveFixedNodes = true;
                } else    
                    _allPreserveFixedNodes = false;
            }
            else 
                result = false;                
        }
        return result;
    }


    /**
     * Set, clear and show need every layout to preserve fixed nodes, and set and clear also need
     * at least one selected node; the link count and box count are not used here.
     */
    final void updateGUIPreserveFixedNodes(int nbSelectedNodes, 
                                           int nbSelectedLinks,
                                           int nbSelectedBoxes) {

        _showFixedNodes.setEnabled(_allPreserveFixedNodes);
        _setFixedNodes.setEnabled(nbSelectedNodes > 0 && _allPreserveFixedNodes);
        _setUnfixedNodes.setEnabled(nbSelectedNodes > 0 && _allPreserveFixedNodes);
        // The checkbox receives both aggregate flags, so it can reflect a mix of layouts rather
        // than a single boolean.
        _preserveFixedNodesOption.setSelected(_somePreserveFixedNodes, 
                                              _allPreserveFixedNodes);
    }

    /**
     * The flags are overwritten with b before the layouts are written, because after a uniform
     * write every layout agrees; updateGUI then refreshes the buttons from them.
     */
    private void setPreserveFixedNodes(boolean b) {
        _allPreserveFixedNodes = b;
        _somePreserveFixedNodes = b;

        for (Enumeration en = getInspectedLayouts(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            l.setPreserveFixedNodes(b);
        }
        updateGUI();
    }

    /**
     * Each selected object that is an inspected node is fixed in its own layout, so a selection
     * spanning several graphers updates each one's layout; other objects are skipped without any
     * message.
     */
    private void setNodesFixed(boolean b) {
        
        IlvGraphicEnumeration en = getGrapherOfCurrentView().getSelectedObjects(true);
        while (en.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic) en.nextElement();
            if (isInspectedNode(g)) {
                getLayoutOfNodeOrLink(g).setFixed(g, b);
            }
        }

    }
    
    /**
     * Selects every node that its layout reports as fixed, or shows the no-fixed-node message when
     * none is found.
     */
    private void showFixedNodes() {
      showNodesOrLinks(
          new ShowingFilter() {
              public boolean shouldShow(IlvGraphLayout l, IlvGraphModel gm, IlvGraphic g) {
                  return gm.isNode(g) && l.isFixed(g);
              }                            
          },
          "glplugin.generic.nofixednode.message" 
          );          
    }

    
    /**
     * Mirrors the fixed-nodes panel, but its buttons act on links and its option is the layouts'
     * preserve-fixed-links setting.
     */
    private IlvLayoutPanel createPreserveFixedLinksPanel() {
        IlvLayoutPanel pLinksPanel = 
            new IlvPreserveFixedLinksPanel(this, 
                                getMessage("glplugin.generic.fixedlinks.title"), 
                                getMessage("glplugin.generic.fixedlinks.tooltip"), 
                                getMessage("glplugin.generic.fixedlinks.message"), 
                                false, 
                                this);
        JPanel pnp = pLinksPanel.getInternalPanel();
        pnp.setLayout(new java.awt.GridBagLayout());
        
        _preserveFixedLinksOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
        _setFixedLinks = new JButton(getMessage("glplugin.generic.setfixed.button"));
        _setUnfixedLinks = new JButton(getMessage("glplugin.generic.clearfixed.button"));
        _showFixedLinks = new JButton(getMessage("glplugin.generic.showfixed.button"));

        _preserveFixedLinksOption.setToolTipText(getMessage("glplugin.generic.enablefixedlinks.tooltip")); 
        _setFixedLinks.setToolTipText(getMessage("glplugin.generic.setfixedlinks.tooltip")); 
        _setUnfixedLinks.setToolTipText(getMessage("glplugin.generic.clearfixedlinks.tooltip")); 
        _showFixedLinks.setToolTipText(getMessage("glplugin.generic.showfixedlinks.tooltip")); 
        
        Utilities.EnsureSameWidth(_setFixedLinks, _setUnfixedLinks, _showFixedLinks);
        
        _preserveFixedLinksOption.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setPreserveFixedLinks(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setPreserveFixedLinks(false);
            }
        });
        
        _setFixedLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinksFixed(true);
            }
        });
        
        _setUnfixedLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinksFixed(false);
            }
        });

        _showFixedLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFixedLinks();
            }
        });

        int row = 0;
        EasyGridBagConstraints.constrain(pnp, _preserveFixedLinksOption, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _setFixedLinks, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _setUnfixedLinks, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _showFixedLinks, 0, row++, 1, 1);

        return pLinksPanel;
    }
    
    /**
     * Same scan as for fixed nodes: unsupported layouts make the result false but do not affect
     * the flags.
     */
    final boolean updatePreserveFixedLinksPanel(Vector infoOnLayouts) {
        boolean result = true;
        _allPreserveFixedLinks = true;
        _somePreserveFixedLinks = false;
        for (Enumeration en = infoOnLayouts.elements(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            if (l.supportsPreserveFixedLinks()) {
                if (l.isPreserveFixedLinks()) {
                    _somePreserveFixedLinks = true;
                } else 
                    _allPreserveFixedLinks = false;
            }
            else 
                result = false;
        }
        return result;
    }


    /**
     * The set and clear buttons depend on the number of selected links, not nodes.
     */
    final void updateGUIPreserveFixedLinks(int nbSelectedNodes, 
                                           int nbSelectedLinks,
                                           int nbSelectedBoxes) {

        _showFixedLinks.setEnabled(_allPreserveFixedLinks);
        _setFixedLinks.setEnabled(nbSelectedLinks > 0 && _allPreserveFixedLinks);
        _setUnfixedLinks.setEnabled(nbSelectedLinks > 0 && _allPreserveFixedLinks);
        _preserveFixedLinksOption.setSelected(_somePreserveFixedLinks, 
                                              _allPreserveFixedLinks);
    }

    /**
     * Writes b to every inspected layout after setting both flags to b, then refreshes the
     * controls.
     */
    private void setPreserveFixedLinks(boolean b) {
        _allPreserveFixedLinks = b;
        _somePreserveFixedLinks = b;

        for (Enumeration en = getInspectedLayouts(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            l.setPreserveFixedLinks(b);
        }
        updateGUI();
    }

    /**
     * Only inspected links among the selection are changed, each in its own layout.
     */
    private void setLinksFixed(boolean b) {
        IlvGraphicEnumeration en = getGrapherOfCurrentView().getSelectedObjects(true);
        while (en.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic) en.nextElement();
            if (isInspectedLink(g)) {
                getLayoutOfNodeOrLink(g).setFixed(g, b);
            }
        }
    }
    /**
     * Selects links that their layout reports as fixed.
     */
    private void showFixedLinks() {
      showNodesOrLinks(
          new ShowingFilter() {
              public boolean shouldShow(IlvGraphLayout l, IlvGraphModel gm, IlvGraphic g) {
                  return gm.isLink(g) && l.isFixed(g);
              }                            
          },
          "glplugin.generic.nofixedlink.message" 
          );          
    }

    /**
     * Builds the filter panel with the same layout as the fixed-nodes panel: enable checkbox,
     * accept, reject and show buttons.
     */
    private IlvLayoutPanel createLayoutGraphicFilterPanel() {
        IlvLayoutPanel pFilterPanel =  
            new IlvLayoutGraphicFilterPanel(this, 
                                         getMessage("glplugin.generic.filter.title"), 
                                         getMessage("glplugin.generic.filter.tooltip"), 
                                         getMessage("glplugin.generic.filter.message"), 
                                         false, 
                                         this);
        JPanel pnp = pFilterPanel.getInternalPanel();
        pnp.setLayout(new java.awt.GridBagLayout());

        
        _enableFilterOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
        

        _setAccepted = new JButton(getMessage("glplugin.generic.includefilter.button"));
        _setRejected = new JButton(getMessage("glplugin.generic.clearfilter.button"));
        _showAccepted = new JButton(getMessage("glplugin.generic.showfilter.button"));

        _enableFilterOption.setToolTipText(getMessage("glplugin.generic.enablefilter.tooltip")); 
        _setAccepted.setToolTipText(getMessage("glplugin.generic.includefilter.tooltip")); 
        _setRejected.setToolTipText(getMessage("glplugin.generic.clearfilter.tooltip")); 
        _showAccepted.setToolTipText(getMessage("glplugin.generic.showfilter.tooltip")); 
        
        Utilities.EnsureSameWidth(_setAccepted, _setRejected, _showAccepted);
        
        _enableFilterOption.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setLayoutGraphicFilterEnabled(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setLayoutGraphicFilterEnabled(false);
            }
        });
        
        _setAccepted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLayoutGraphicFilterAcceptedObjects(true);
            }
        });
        
        _setRejected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLayoutGraphicFilterAcceptedObjects(false);
            }
        });

        _showAccepted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showLayoutGraphicFilterAcceptedObjects();
            }
        });
        
        int row = 0;
        EasyGridBagConstraints.constrain(pnp, _enableFilterOption, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _setAccepted, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _setRejected, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _showAccepted, 0, row++, 1, 1);
        
        return pFilterPanel;
    }
    
    /**
     * No support check is made here, so the result is always true; every layout counts toward the
     * flags.
     */
    final boolean updateLayoutGraphicFilterPanel(Vector infoOnLayouts) {
        boolean result = true;
        _allHaveLayoutGraphicFilterEnabled = true;
        _someHaveLayoutGraphicFilterEnabled = false;
        for (Enumeration en = infoOnLayouts.elements(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            if (useLayoutGraphicFilter(l)) {
                _someHaveLayoutGraphicFilterEnabled = true;
            } else
                _allHaveLayoutGraphicFilterEnabled = false;
        }
        return result;
    }


    /**
     * Accept and reject depend on the selected box count, unlike the fixed-node and fixed-link
     * panels, which use node or link counts.
     */
    final void updateGUILayoutGraphicFilter(int nbSelectedNodes, 
                                            int nbSelectedLinks,
                                            int nbSelectedBoxes) {

        _setAccepted.setEnabled(_allHaveLayoutGraphicFilterEnabled 
                                && nbSelectedBoxes > 0);
        _setRejected.setEnabled(_allHaveLayoutGraphicFilterEnabled
                                && nbSelectedBoxes > 0);
        _showAccepted.setEnabled(_allHaveLayoutGraphicFilterEnabled);
        _enableFilterOption.setSelected(_someHaveLayoutGraphicFilterEnabled, 
                                        _allHaveLayoutGraphicFilterEnabled);
    }

    /**
     * Treats the layout as filtered when its grapher adapter holds any non-null filter, not only
     * the shared one; the cast requires the graph model to be an IlvGrapherAdapter.
     */
    private boolean useLayoutGraphicFilter(IlvGraphLayout l) {
        return ((IlvGrapherAdapter) l.getGraphModel()).getFilter() != null;
    }

    /**
     * Enabling installs the one shared filter on every inspected layout's adapter, and disabling
     * removes any filter by setting null.
     */
    private void setLayoutGraphicFilterEnabled(boolean b) {
        IlvLayoutGraphicFilter filter = b ? _layoutFilter : null;
        _allHaveLayoutGraphicFilterEnabled = b;
        _someHaveLayoutGraphicFilterEnabled = b;
        for (Enumeration en = getInspectedLayouts(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            ((IlvGrapherAdapter) l.getGraphModel()).setFilter(filter);
        }
        updateGUI();
    }

    /**
     * Marks or clears each selected node or link of an inspected grapher, and signals its graph
     * model only when the shared filter's verdict on it changes.
     */
    private void setLayoutGraphicFilterAcceptedObjects(boolean b) {
        IlvGraphicEnumeration en = getGrapherOfCurrentView().getSelectedObjects(true);
        boolean somethingSelected = false;
        HashMap models = new HashMap();
        while (en.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic) en.nextElement();
            // The layout is looked up before the managed check, but it is used only inside the
            // branch that passes it.
            IlvGraphLayout l = getLayoutOfNodeOrLink(g);
            if (isManagedByInspectedGrapher(g)) {
                IlvGrapher gr = l.getGrapher();
                if (gr.isNodeOrLink(g)) {
                    // Acceptance is sampled before and after the property write, so objects whose
                    // verdict does not change produce no event.
                    boolean wasAccepted = _layoutFilter.accept(g);
                    g.setProperty(TO_BE_ACCEPTED_PROPERTY, b ? this : null);
                    if (wasAccepted != _layoutFilter.accept(g)) {
                        // The acceptance of the object has changed: start an
                        // adjustment on its graph model.
                        IlvGraphModel gm = l.getGraphModel();
                        // The map serves as a set: several changed objects in one model start
                        // several events but get a single adjustmentEnd later; three changed
                        // objects in one grapher give three events and one end call.
                        models.put(gm, gm);
                        gm.fireGraphModelEvent(g, 1, true);
                    }
                    // Any selected node or link counts as selected even when its acceptance did
                    // not change, so the message below appears only when no eligible object was
                    // selected.
                    somethingSelected = true;
                }
            }
        }
        // We now end all the adjustments that have been started
        Iterator it = models.keySet().iterator();
        while (it.hasNext()){
            IlvGraphModel gm = (IlvGraphModel)it.next();
            gm.adjustmentEnd();
        }
        if (!somethingSelected)
            showMsgDialog(getMessage("glplugin.generic.nosel.message"));
    }

    /**
     * Selects every object the shared filter accepts in each inspected grapher.
     */
    private void showLayoutGraphicFilterAcceptedObjects() {
      showNodesOrLinks(
          new ShowingFilter() {
              public boolean shouldShow(IlvGraphLayout l, IlvGraphModel gm, IlvGraphic g) {
                  return _layoutFilter.accept(g);
              }                            
          },
          "glplugin.generic.noaccept.message" 
          );          
    }
    
    /**
     * Creates the region panel; the region editor content is driven through
     * updateLayoutRegionPanel.
     */
    private IlvLayoutPanel createLayoutRegionPanel(IlvLayoutPanelSet layoutInspector) {       
        return new IlvLayoutRegionPanel(this, 
                                     getMessage("glplugin.generic.region.title"), 
                                     getMessage("glplugin.generic.region.tooltip"), 
                                     getMessage("glplugin.generic.region.message"), 
                                     false, 
                                     this);       
    }

    /**
     * The editor is refreshed only when every layout supports a layout region; one unsupported
     * layout returns false and skips the editor update.
     */
    final boolean updateLayoutRegionPanel(Vector infoOnLayouts) {
        boolean result = true;
        for (Enumeration en = infoOnLayouts.elements(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            if (!l.supportsLayoutRegion())
                result = false;
        }
        if (result)
            _layoutRegionEditorPanel.update(infoOnLayouts);
        return result;        
    }
    
    
    /**
     * Builds the connection box panel: an enable checkbox over a bordered sub-panel that holds the
     * radial and tangential offset grids and the apply button.
     */
    private IlvLayoutPanel createLinkConnectionBoxPanel() {
        _linkConnectionBoxPanel = new IlvLinkConnectionBoxPanel(this, 
                                                             getMessage("glplugin.generic.connbox.title"), 
                                                             getMessage("glplugin.generic.connbox.tooltip"), 
                                                             _explanation1, 
                                                             false, 
                                                             this);
        JPanel pnp = _linkConnectionBoxPanel.getInternalPanel();
        pnp.setLayout(new java.awt.GridBagLayout());

        
        _enableLinkConnBoxOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));

        _linkConnBoxTextFields= new JComfortTextField [8];
        for (int i=0; i<8; i++) {
            // Each field uses a decimal number document, starts at "0.0" and is eight columns
            // wide.
            _linkConnBoxTextFields[i] = new JComfortTextField(SwingFactories.createDecimalNumberDocument(true, true),"0.0", 8);
        }
        
        _setLinkConnBox = new JButton(getMessage("glplugin.generic.setoffsets.button"));
        
        JComfortPanel  pRadialPanel = new JComfortPanel();
        JComfortPanel  pTangentPanel = new JComfortPanel();
        pRadialPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.radialoffset.border")));
        pTangentPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.tangentialoffset.border")));
         
        pRadialPanel.setLayout(new java.awt.GridBagLayout());
        pTangentPanel.setLayout(new java.awt.GridBagLayout());

                
        _enableLinkConnBoxOption.setToolTipText(getMessage("glplugin.generic.enableconnbox.tooltip")); 
        _setLinkConnBox.setToolTipText(getMessage("glplugin.generic.setoffsets.tooltip")); 
        pRadialPanel.setToolTipText(getMessage("glplugin.generic.radialoffset.tooltip")); 
        pTangentPanel.setToolTipText(getMessage("glplugin.generic.tangentialoffset.tooltip")); 


        _enableLinkConnBoxOption.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setLinkConnectionBoxProviderEnabled(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setLinkConnectionBoxProviderEnabled(false);
            }
        });

        _setLinkConnBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinkConnectionBox();
            }
        });

        // The same four labels serve both grids, in the index order used by the text field array.
        String[] propName = {
            getMessage("glplugin.generic.offset.left"),
            getMessage("glplugin.generic.offset.right"),
            getMessage("glplugin.generic.offset.top"), 
            getMessage("glplugin.generic.offset.bottom")
        };

        int row;
        // Radial rows take fields 0 to 3 and tangential rows take fields 4 to 7, matching the
        // index layout of the offset cache.
        for (row = 0; row< 4 ; row++) {
            EasyGridBagConstraints.constrain(pRadialPanel, new JLabel(propName[row]), 0, row, 1, 1);
            EasyGridBagConstraints.constrain(pRadialPanel, _linkConnBoxTextFields[row], 1, row, 1, 1);
         }

        for (row = 0; row< 4 ; row++) {
            EasyGridBagConstraints.constrain(pTangentPanel, new JLabel(propName[row]), 0, row, 1, 1);
            EasyGridBagConstraints.constrain(pTangentPanel, _linkConnBoxTextFields[row+4], 1, row, 1, 1);
        }

        pRadialPanel.ensureBorderSize();
        pTangentPanel.ensureBorderSize();
 
        
        // The whole sub-panel is enabled or disabled as a unit by updateGUILinkConnectionBoxPanel.
        _linkConnSelNodesPanel = new JComfortPanel();
        _linkConnSelNodesPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.selnodes.border")));
        _linkConnSelNodesPanel.setLayout(new java.awt.GridBagLayout());
        row = 0;
        EasyGridBagConstraints.constrain(_linkConnSelNodesPanel, pRadialPanel, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(_linkConnSelNodesPanel, pTangentPanel, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(_linkConnSelNodesPanel, _setLinkConnBox, 0, row++, 1, 1);
        _linkConnSelNodesPanel.ensureBorderSize();

        int main_row = 0;
        EasyGridBagConstraints.constrain(pnp, _enableLinkConnBoxOption, 0, main_row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _linkConnSelNodesPanel, 0, main_row++, 1, 1);

        return _linkConnectionBoxPanel;
    }
    
    /**
     * The explanation goes to the panel passed in, not to the field; the longer text is used when
     * any supporting layout is a bus, circular, spring embedder, topological mesh or uniform
     * length edges layout.
     */
    final boolean updateLinkConnectionBoxPanel(Vector infoOnLayouts, IlvLayoutPanel pLinkConnectionBoxPanel) {
        boolean result = true;
        boolean explanation2needed = false;

        _allHaveLinkConnectionBoxEnabled = true;
        _someHaveLinkConnectionBoxEnabled = false;

        for (Enumeration en = infoOnLayouts.elements(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            if (l.supportsLinkConnectionBox()) {
                if (_linkConnBoxProvider.isEnabled(l)) {
                    _someHaveLinkConnectionBoxEnabled = true;
                } else {
                    _allHaveLinkConnectionBoxEnabled = false;
                }
                // Only layouts that support connection boxes can trigger the longer explanation;
                // unsupported ones only make the result false.
                if (l instanceof IlvBusLayout ||
                    l instanceof IlvCircularLayout ||
                    l instanceof IlvSpringEmbedderLayout ||
                    l instanceof IlvTopologicalMeshLayout ||
                    l instanceof IlvUniformLengthEdgesLayout    ) {
                   explanation2needed = true;
                }
            } else
                result = false;
        }

        if (explanation2needed) {
            pLinkConnectionBoxPanel.setExplanation(_explanation2);
        }  else {
            pLinkConnectionBoxPanel.setExplanation(_explanation1);
        }
        return result;        
    }

    final void updateGUILinkConnectionBoxPanel(int nbSelectedNodes, 
                                               int nbSelectedLinks,
                                               int nbSelectedBoxes) {

        // The offset editor needs every layout to have the provider enabled; the apply button also
        // needs a selected node.
        _linkConnSelNodesPanel.setEnabled(_allHaveLinkConnectionBoxEnabled);
        _setLinkConnBox.setEnabled(nbSelectedNodes > 0 && _allHaveLinkConnectionBoxEnabled);
        
        if (_allHaveLinkConnectionBoxEnabled) {
             // Update the radial and tangential offset fields from the
             // collective values of the selected nodes.
             updateAllInfoOnLinkConnectionBox();
        }
                            
        _enableLinkConnBoxOption.setSelected(_someHaveLinkConnectionBoxEnabled, 
                                             _allHaveLinkConnectionBoxEnabled);
    }

    /**
     * When enabling, the offset fields are refreshed from the selection before the controls are
     * updated; disabling leaves the fields as they are.
     */
    private void setLinkConnectionBoxProviderEnabled(boolean b) {
        _allHaveLinkConnectionBoxEnabled = b;
        _someHaveLinkConnectionBoxEnabled = b;

        for (Enumeration en = getInspectedLayouts(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            _linkConnBoxProvider.setEnabled(l, b);
        }
           
        if (b) updateAllInfoOnLinkConnectionBox();       
        updateGUI();
    }

    /**
     * Reads the eight offsets from the fields through the provider and applies the same array to
     * each selected inspected node; the fields are then rewritten from those values with no
     * validity array.
     */
    private void setLinkConnectionBox() {
        float[] pValues = _linkConnBoxProvider.get(_linkConnBoxTextFields);
        boolean somethingSelected = false;
        IlvGraphicEnumeration en = getGrapherOfCurrentView().getSelectedObjects(true);
        while (en.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic) en.nextElement();
            if (isInspectedNode(g)) {
                _linkConnBoxProvider.setConnectionBoxData(g, pValues);
                somethingSelected = true;
            }
        }
        if (!somethingSelected)
            showMsgDialog(getMessage("glplugin.generic.nosel.message"));

        // Show the values that were just applied.
        _linkConnBoxProvider.set(_linkConnBoxTextFields, pValues, null);
     }

    /**
     * Recomputes the common offsets from scratch over the selected inspected nodes; it does
     * nothing unless the sub-panel is enabled and this panel is the selected edition panel.
     */
    private void updateAllInfoOnLinkConnectionBox() {
        if (!_linkConnSelNodesPanel.isEnabled()) return;                
        if (!_linkConnectionBoxPanel.isSelectedEditionPanel()) return;        

        // Every index starts valid, so the first node's values are taken as they are.
        for (int i=0; i< 8; i++) _linkConnBoxTextValid[i] = true;
                
        IlvGraphicEnumeration en = getGrapherOfCurrentView().getSelectedObjects(true);
        _linkConnBoxSomethingSelected = false;
        while (en.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic) en.nextElement();
            if (!isInspectedNode(g)) continue;
            
            float[] pValues = _linkConnBoxProvider.getConnectionBoxData(g);
            boolean someValueValid = false;
            for (int i=0; i<8; i++) {                
                if (!_linkConnBoxSomethingSelected) {
                    _linkConnBoxTextData[i] = pValues[i];
                } else
                    _linkConnBoxTextValid[i] &= (_linkConnBoxTextData[i] == pValues[i]);                
                if (_linkConnBoxTextValid[i]) someValueValid  = true;
            }
            _linkConnBoxSomethingSelected = true;
            // Once all eight indexes are invalid, no further node can make them valid again, so
            // the scan stops early.
            if (!someValueValid) break;                         
         }

        if (_linkConnBoxSomethingSelected) {
            _linkConnBoxProvider.set(_linkConnBoxTextFields, _linkConnBoxTextData, _linkConnBoxTextValid);      
        } else {
            for (int i=0; i< 8; i++) _linkConnBoxTextData[i] = 0.0f;
            _linkConnBoxProvider.set(_linkConnBoxTextFields, _linkConnBoxTextData, null);
        }
     }

    /**
     * Folds one newly selected node into the running cache instead of rescanning the whole
     * selection; it can only narrow validity, and updateAllInfoOnLinkConnectionBox rebuilds it
     * completely.
     */
    private void updateInfoOnLinkConnectionBoxWhenSelect(IlvGraphic g) {        
       if (!_linkConnectionBoxPanel.isSelectedEditionPanel()) return;
       if (!_linkConnSelNodesPanel.isEnabled()) return;
       if (!isInspectedNode(g)) return;
       
       float[] pValues = _linkConnBoxProvider.getConnectionBoxData(g);           
       // When the cache is empty, this node's values seed it and every index becomes valid again.
       if (!_linkConnBoxSomethingSelected) {
           for (int i=0; i<8; i++) {
               _linkConnBoxTextData[i] = pValues[i];
                _linkConnBoxTextValid[i] = true;
           }                                        
       } else {                                     
           for (int i=0; i<8; i++) {                
               _linkConnBoxTextValid[i] &= (_linkConnBoxTextData[i] == pValues[i]);                                
          }
       }             
       _linkConnBoxProvider.set(_linkConnBoxTextFields, _linkConnBoxTextData, _linkConnBoxTextValid);                           
       _linkConnBoxSomethingSelected = true;
    }
    
    /**
     * Builds the clip panel: enable and clip-all checkboxes, then a bordered sub-panel with the
     * allow, forbid and show buttons.
     */
    private IlvLayoutPanel createLinkClipPanel() {
        IlvLayoutPanel pLinkClipPanel = 
            new IlvLinkClipPanel(this, 
                              getMessage("glplugin.generic.clip.title"), 
                              getMessage("glplugin.generic.clip.tooltip"), 
                              _explanation3, 
                              false, 
                              this);

        JPanel pnp = pLinkClipPanel.getInternalPanel();
        pnp.setLayout(new java.awt.GridBagLayout());
        
        _enableLinkClipOption = new JThreeStateCheckBox(getMessage("glplugin.generic.enable.checkbox"));
        _clipAllLinkClipOption = new JThreeStateCheckBox(getMessage("glplugin.generic.clipall.checkbox"));
        _allowLinkClip = new JButton(getMessage("glplugin.generic.allowclip.button"));
        _forbidLinkClip = new JButton(getMessage("glplugin.generic.forbidclip.button"));
        _showLinkClip = new JButton(getMessage("glplugin.generic.showclip.button"));

        _enableLinkClipOption.setToolTipText(getMessage("glplugin.generic.enableclip.tooltip")); 
        _clipAllLinkClipOption.setToolTipText(getMessage("glplugin.generic.clipall.tooltip")); 
        _allowLinkClip.setToolTipText(getMessage("glplugin.generic.allowclip.tooltip")); 
        _forbidLinkClip.setToolTipText(getMessage("glplugin.generic.forbidclip.tooltip")); 
        _showLinkClip.setToolTipText(getMessage("glplugin.generic.showclip.tooltip")); 
        
        Utilities.EnsureSameWidth(_allowLinkClip, _forbidLinkClip, _showLinkClip);

        _enableLinkClipOption.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setLinkClipEnabled(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setLinkClipEnabled(false);
            }
        });

        _clipAllLinkClipOption.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setLinkClipAllEnabled(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setLinkClipAllEnabled(false);
            }
        });

        _allowLinkClip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinkClipAllowed(true);
            }
        });

        _forbidLinkClip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinkClipAllowed(false);
            }
        });

        _showLinkClip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showLinkClipAllowed();
            }
        });

        _linkClipSelNodesPanel = new JComfortPanel();
        _linkClipSelNodesPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.generic.clipsel.border")));
        _linkClipSelNodesPanel.setLayout(new java.awt.GridBagLayout());
 
        int row = 0;
        EasyGridBagConstraints.constrain(pnp, _enableLinkClipOption, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _clipAllLinkClipOption, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(pnp, _linkClipSelNodesPanel, 0, row++, 1, 1);

        // The row counter restarts because these buttons go into the sub-panel's own grid, not the
        // main one.
        row = 0;
        EasyGridBagConstraints.constrain(_linkClipSelNodesPanel, _allowLinkClip, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(_linkClipSelNodesPanel, _forbidLinkClip, 0, row++, 1, 1);
        EasyGridBagConstraints.constrain(_linkClipSelNodesPanel, _showLinkClip, 0, row++, 1, 1);
        _linkClipSelNodesPanel.ensureBorderSize();

        return pLinkClipPanel;
    }
    
    /**
     * A layout counts as using the provider only when its link clip interface is this exact
     * provider object; the clip-all flags are tallied only over those layouts.
     */
    final boolean updateLinkClipPanel(Vector infoOnLayouts, IlvLayoutPanel pLinkConnectionBoxPanel) {
        boolean result = true;
        boolean explanation4needed = false;
        
        _allUseLinkClipProvider = true;
        _someUseLinkClipProvider = false;
        _allUseClipAll = true;
        _someUseClipAll = false;

        for (Enumeration en = infoOnLayouts.elements(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
            if (l.supportsLinkClipping()) {
                if (l.getLinkClipInterface() == _linkClipProvider) {
                    _someUseLinkClipProvider = true;
     
                    if (_linkClipProvider.needsClippingAllNodes(l)) {
                        _someUseClipAll = true;
                    } else {
                        _allUseClipAll = false;
                    }
                } else {
                    // Layouts with another clip interface clear the "all" flag but leave the
                    // clip-all tally alone, so when none use the provider, allUseClipAll stays
                    // true and someUseClipAll stays false.
                    _allUseLinkClipProvider = false;
                }

                if (l instanceof IlvBusLayout ||
                    l instanceof IlvCircularLayout ||
                    l instanceof IlvSpringEmbedderLayout ||
                    l instanceof IlvTopologicalMeshLayout ||
                    l instanceof IlvUniformLengthEdgesLayout    ) {
                    explanation4needed = true;
                }
                
            } else {
                result = false;
            }
        }

        if (explanation4needed) {
            // The explanation goes to the panel passed in, chosen by the same five layout kinds as
            // for connection boxes.
            pLinkConnectionBoxPanel.setExplanation(_explanation4);
        }  else {
            pLinkConnectionBoxPanel.setExplanation(_explanation3);
        }                
        return result;
    }

    final void updateGUILinkClipPanel(int nbSelectedNodes, 
                                      int nbSelectedLinks,
                                      int nbSelectedBoxes) {

        // Per-node editing needs every layout to use the provider and none to clip all nodes; with
        // all layouts using it and none clipping all, the scan gives allUseClipAll=false and
        // someUseClipAll=false, so editing is enabled, while an empty layout set leaves
        // allUseClipAll=true and disables it.
        boolean enableSelection = _allUseLinkClipProvider 
        && !_allUseClipAll
        && !_someUseClipAll;

        _enableLinkClipOption.setSelected(_someUseLinkClipProvider, 
                                          _allUseLinkClipProvider);
        _clipAllLinkClipOption.setSelected(_someUseClipAll, _allUseClipAll);
        // The clip-all checkbox is usable only when every layout uses the provider.
        _clipAllLinkClipOption.setEnabled(_allUseLinkClipProvider);
        _linkClipSelNodesPanel.setEnabled(enableSelection);
        _allowLinkClip.setEnabled(nbSelectedNodes > 0 && enableSelection);
        _forbidLinkClip.setEnabled(nbSelectedNodes > 0 && enableSelection);                    
    }

    /**
     * The clip-all flags are reset and tallied again only while enabling; after disabling they
     * stay at all=true and some=false, so node editing stays disabled.
     */
    private void setLinkClipEnabled(boolean b) {
        _allUseClipAll = true;
        _someUseClipAll = false;
        _allUseLinkClipProvider = b;
        _someUseLinkClipProvider = b;
        
        for (Enumeration en = getInspectedLayouts(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();

            _linkClipProvider.setEnabled(l, b);
            if (b) {
                if (_linkClipProvider.needsClippingAllNodes(l)) {
                    _someUseClipAll = true;
                } else {
                    _allUseClipAll = false;
                }                
            }
        }
        updateGUI();
    }
    
    /**
     * Only layouts whose clip interface is this provider get the clip-all setting, but both flags
     * are set to b regardless.
     */
    private void setLinkClipAllEnabled(boolean b) {
        _allUseClipAll = b;
        _someUseClipAll = b;

        for (Enumeration en = getInspectedLayouts(); en.hasMoreElements();) {
            IlvGraphLayout l = (IlvGraphLayout) en.nextElement();

            if (l.getLinkClipInterface() == _linkClipProvider) {
                _linkClipProvider.setNeedsClippingAllNodes(l, b);
            } 
        }
        updateGUI();
    }

    /**
     * Marks or clears the clipping need on each selected inspected node, with no message when
     * nothing qualifies.
     */
    private void setLinkClipAllowed(boolean b) {
        IlvGraphicEnumeration en = getGrapherOfCurrentView().getSelectedObjects(true);
        while (en.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic) en.nextElement();
            if (isInspectedNode(g)) {
                _linkClipProvider.setNeedsClipping(g, b);
            }
        }
    }
        
    /**
     * Selects nodes that the provider reports as needing clipping.
     */
    private void showLinkClipAllowed() {
      showNodesOrLinks(
          new ShowingFilter() {
              public boolean shouldShow(IlvGraphLayout l, IlvGraphModel gm, IlvGraphic g) {
                  return gm.isNode(g) && _linkClipProvider.needsClipping(g);
              }                            
          },
          "glplugin.generic.noselclip.message" 
          );          
    }

    /**
     * Replaces the current view's selection with every object of each inspected layout's grapher
     * that the filter accepts, and shows the given message when nothing matched.
     */
    private void showNodesOrLinks(ShowingFilter f, String messageKey) {
        IlvGrapher gr = getGrapherOfCurrentView();
        // Selection adjusting is turned on for the bulk change and is turned off in the finally
        // block, so it is restored even when a filter or selection call throws.
        gr.setSelectionAdjusting(true);
        try {
            gr.deSelectAll(true, true);
            Enumeration en = getInspectedLayouts();
            boolean somethingSelected = false;
            while (en.hasMoreElements()) {
                IlvGraphLayout l = (IlvGraphLayout) en.nextElement();
                IlvGraphModel gm = l.getGraphModel();
                // Objects are taken from each layout model's grapher, which can differ from the
                // current view's grapher that was cleared above.
                IlvGrapher grapher = gm.getGrapher();
                IlvGraphicEnumeration siblings = grapher.getObjects();
                while (siblings.hasMoreElements()) {
                    IlvGraphic gs = (IlvGraphic) siblings.nextElement();
                    if (f.shouldShow(l, gm, gs)) {
                        grapher.setSelected(gs, true, true);
                        somethingSelected = true;
                    }
                }

            }
            if (!somethingSelected)
                showMsgDialog(getMessage(messageKey));
        } finally {
            gr.setSelectionAdjusting(false);
        }
    }
    

   /*
    * Alloc creates and installs a IlvGenericPanelSet, ONLY if the
    *  same panel is not already installed.
    */
    public static void Alloc(GraphLayoutExtension owner, String category) {

        if (!IsLayoutPanelSetAllocated(owner, category)) {
            owner.getLayoutInspector().addLayoutPanelSet(category,
                                                         new IlvGenericPanelSet(owner, category));
        }
    }

    /**
     * Returns the property sheet panel created in the constructor, which is also entry 0 of the
     * panel array.
     */
    public IlvLayoutPropertySheetPanel getPropertySheetPanel() {
        return _propertySheetPanel;
    }
    
    /**
     * Rebuilds the offset cache before the inherited refresh runs.
     */
    public void updateAllInfo() {
        updateAllInfoOnLinkConnectionBox();
        super.updateAllInfo(); 
    }

    /**
     * Folds the newly selected graphic into the offset cache before the inherited handling.
     */
    public void updateWhenSelect(IlvGraphic g) {
        updateInfoOnLinkConnectionBoxWhenSelect(g);
        super.updateWhenSelect(g); 
    }

    /**
     * The inherited handling runs first; a change of the connected-components flag then refreshes
     * that panel with a null vector, and the null check covers the time before createPanels has
     * run.
     */
    protected void propertyChange(String propertyName) {
        super.propertyChange(propertyName);
        if (propertyName.equals("layoutOfConnectedComponentsEnabled")) {
            if (_connectedComponentPanel != null) {
               _connectedComponentPanel.update((Vector) null);
            }            
        }
        
     }     

    /**
     * Predicate used by showNodesOrLinks; it receives the layout, its graph model and each graphic
     * of that model's grapher, and returns true to select the graphic.
     */
    private interface ShowingFilter
    {
        boolean shouldShow(IlvGraphLayout l, IlvGraphModel gm, IlvGraphic g);
    }
}
