/*
 * Builds and drives the hierarchical-layout parameter panels of a graph-layout inspector: a node
 * tab, a link tab and a constraint tab holding eight constraint sub-tabs. Text fields and combo
 * boxes push edits into the IlvHierarchicalLayout of each selected node or link when they fire,
 * then refresh the whole set through updateAllInfo. The update...Info and ...WhenSelect methods
 * work the other way: they fill the widgets from the layouts and use isNonUniform or -1 indices to
 * track whether the selection disagrees. Constraint tabs gather selected nodes and typed values
 * into fields of this object, and their Add buttons add a constraint to the first inspected
 * layout. The shared _blockRecursion flag lets code change widgets without their listeners writing
 * back into a layout.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.hierarchical.IlvExtremityConstraint;
import ilog.views.graphlayout.hierarchical.IlvGroupSpreadConstraint;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.hierarchical.IlvLevelRangeConstraint;
import ilog.views.graphlayout.hierarchical.IlvNodeGroup;
import ilog.views.graphlayout.hierarchical.IlvRelativeLevelConstraint;
import ilog.views.graphlayout.hierarchical.IlvRelativePositionConstraint;
import ilog.views.graphlayout.hierarchical.IlvSameLevelConstraint;
import ilog.views.graphlayout.hierarchical.IlvSideBySideConstraint;
import ilog.views.graphlayout.hierarchical.IlvSwimLaneConstraint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Panel set for the hierarchical layout, registered under a title through Alloc. createPanels
 * supplies its three tabs, and the remaining methods are either listener targets that write into
 * layouts or update methods that read layouts back into widgets. Many widget fields are
 * package-visible rather than private, so other classes in this package can reach them.
 */
public class IlvHierarchicalPanelSet extends IlvLayoutPanelSet
{

    /**
     * Calls the superclass constructor first, then caches the translated "unspecified" text. That
     * text is the starting and reset content of the level range, group spread and swim lane size
     * and position fields. Because Integer.parseInt fails on it, those fields read back as -1,
     * which this class treats as "no value entered".
     */
    public IlvHierarchicalPanelSet(GraphLayoutExtension extension, String title)
    {
        super(extension, title);
        _unspecifiedMsg = extension.getMessage("glplugin.hierarchical.unspecified");
    }

    /**
     * Returns the three top-level tabs in fixed order: node parameters at index 0, link parameters
     * at index 1 and constraints at index 2. Each builder also assigns the widget fields of this
     * object, so every update method below needs this to have run before it touches a field.
     */
    protected IlvLayoutPanel[] createPanels()
    {
        IlvLayoutPanel[] result = new IlvLayoutPanel[3];
        result[0] = createNodeParameterPanel(this);
        result[1] = createLinkParameterPanel(this);
        result[2] = createConstraintsPanel(this);
        return result;
    }

    /**
     * Builds the node tab from four bordered boxes stacked in one column: port counts per side,
     * level index, position index and incremental-layout buttons. Each box puts labels in column 0
     * and fields in column 1. The row counter i restarts at 0 for each box and advances only in
     * the field call, so a label and its field share a row.
     */
    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvHierarchicalNodeParameterPanel(this,
            getMessage("glplugin.hierarchical.selnodes.title"),
            getMessage("glplugin.hierarchical.selnodes.tooltip"),
            getMessage("glplugin.hierarchical.selnodes.message"),
            false, this);
        JPanel internalPanel = panel.getInternalPanel();
        int i;

        GridBagLayout gbl = new GridBagLayout();
        internalPanel.setLayout(gbl);

        _nodePortPanel = new JComfortPanel();
        _nodePortPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.numports.border")));
        _nodePortPanel.setLayout(gbl);
        // Each port-count field starts at "0", is five columns wide and takes its document from
        // SwingFactories.createDecimalNumberDocument(false, true). Whatever that document lets
        // through is still parsed with Integer.parseInt when the field fires, and text that does
        // not parse is ignored there.
        _numberOfNorthPortsField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _numberOfSouthPortsField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _numberOfEastPortsField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _numberOfWestPortsField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _numberOfNorthPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.north.tooltip"));
        _numberOfSouthPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.south.tooltip"));
        _numberOfEastPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.east.tooltip"));
        _numberOfWestPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.west.tooltip"));
        // Each side field passes its own side code to setNumberOfPorts: 8 for north, 9 for south,
        // 6 for east and 7 for west. These are the same codes that _linkPortSideValues pairs with
        // those side names and that the extremity chooser assigns, so all three places must change
        // together.
        _numberOfNorthPortsField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setNumberOfPorts(8, e);
                    }
                });
        _numberOfSouthPortsField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setNumberOfPorts(9, e);
                    }
                });
        _numberOfEastPortsField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setNumberOfPorts(6, e);
                    }
                });
        _numberOfWestPortsField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setNumberOfPorts(7, e);
                    }
                });
        // Rows 0 to 3 of the port box hold north, south, east and west in that order. The same
        // label-then-field pattern with i++ in the field call is repeated for every two-column box
        // in this file.
        i = 0;
        EasyGridBagConstraints.constrain(
            _nodePortPanel,
            new JLabel(getMessage("glplugin.hierarchical.sides.north.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel, _numberOfNorthPortsField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel,
            new JLabel(getMessage("glplugin.hierarchical.sides.south.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel, _numberOfSouthPortsField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel,
            new JLabel(getMessage("glplugin.hierarchical.sides.east.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel, _numberOfEastPortsField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel,
            new JLabel(getMessage("glplugin.hierarchical.sides.west.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePortPanel, _numberOfWestPortsField, 1, i++, 1, 1);
        _nodePortPanel.ensureBorderSize();

        _nodeLevelPanel = new JComfortPanel();
        _nodeLevelPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.levelindex.border")));
        _nodeLevelPanel.setLayout(gbl);
        // The specified level can be edited. The calculated level field is read-only and only
        // shows what getCalcNodeLevelIndex returns when the update methods run.
        _specLevelField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _calcLevelField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _calcLevelField.setEditable(false);
        _specLevelField.setToolTipText(getMessage(
            "glplugin.hierarchical.levelindex.tooltip"));
        // Only the specified level field has a listener; the calculated field is filled only by
        // updateAllNodeParameterPanelInfo and updateNodeParameterPanelWhenSelect.
        _specLevelField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setLevelIndex(e);
                    }
                });
        i = 0;
        EasyGridBagConstraints.constrain(
            _nodeLevelPanel,
            new JLabel(getMessage("glplugin.hierarchical.specified.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodeLevelPanel, _specLevelField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodeLevelPanel,
            new JLabel(getMessage("glplugin.hierarchical.calculated.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodeLevelPanel, _calcLevelField, 1, i++, 1, 1);
        _nodeLevelPanel.ensureBorderSize();

        _nodePositionPanel = new JComfortPanel();
        _nodePositionPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.posindex.border")));
        _nodePositionPanel.setLayout(gbl);
        // The position box follows the same pattern as the level box. The specified index can be
        // edited and goes through setPositionIndex; the calculated index is shown read-only.
        _specPositionField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _calcPositionField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _calcPositionField.setEditable(false);
        _specPositionField.setToolTipText(getMessage(
            "glplugin.hierarchical.posindex.tooltip"));
        _specPositionField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setPositionIndex(e);
                    }
                });
        i = 0;
        EasyGridBagConstraints.constrain(
            _nodePositionPanel,
            new JLabel(
                getMessage("glplugin.hierarchical.specified.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePositionPanel, _specPositionField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePositionPanel,
            new JLabel(
                getMessage("glplugin.hierarchical.calculated.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _nodePositionPanel, _calcPositionField, 1, i++, 1, 1);
        _nodePositionPanel.ensureBorderSize();

        _incrementalNodePanel = new JComfortPanel();
        _incrementalNodePanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.incremental.border")));
        _incrementalNodePanel.setLayout(gbl);
        _markForIncrementalButton = new JButton(
            getMessage("glplugin.hierarchical.markforincr.button"));
        _storeIncrementalNodeBoxForExpandButton = new JButton(
            getMessage("glplugin.hierarchical.expandbox.button"));
        Utilities.EnsureSameWidth(_markForIncrementalButton,
                        _storeIncrementalNodeBoxForExpandButton);
        _markForIncrementalButton.setToolTipText(
            getMessage("glplugin.hierarchical.markforincr.tooltip"));
        _storeIncrementalNodeBoxForExpandButton.setToolTipText(
            getMessage("glplugin.hierarchical.expandbox.tooltip"));
        // Marking for incremental and storing expand boxes act on the selection at click time.
        // Unlike the field setters, neither action calls updateAllInfo afterwards.
        _markForIncrementalButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        markSelectedNodesForIncremental();
                    }
                });
        _storeIncrementalNodeBoxForExpandButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        storeSelectedNodeBoxesForExpandAndIncremental();
                    }
                });
        i = 0;
        EasyGridBagConstraints.constrain(
            _incrementalNodePanel, _markForIncrementalButton, 0, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _incrementalNodePanel, _storeIncrementalNodeBoxForExpandButton,
            0, i++, 1, 1);
        _incrementalNodePanel.ensureBorderSize();

        // The four bordered boxes fill rows 0 to 3 of column 0 in the tab's internal panel, in the
        // order ports, level, position, incremental.
        i = 0;
        EasyGridBagConstraints.constrain(internalPanel, _nodePortPanel,
            0, i++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _nodeLevelPanel,
            0, i++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _nodePositionPanel,
            0, i++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _incrementalNodePanel,
            0, i++, 1, 1);
        return panel;
    }

    /**
     * Reads the count from the field that fired the event rather than from a stored field, so one
     * method serves all four sides. Input rejected by Integer.parseInt, such as an empty field,
     * ends the call with no change. Otherwise every selected inspected node gets the count for the
     * given side. For example, Enter on "3" in the south field calls setNumberOfPorts(obj, 9, 3)
     * on each such node. updateAllInfo runs only if at least one node was changed.
     */
    private void setNumberOfPorts(int side, ActionEvent e)
    {
        // When _blockRecursion is true the event is ignored, so code that sets the flag around
        // widget changes keeps those changes from being written into the layout.
        if (_blockRecursion)
            return;
        int currentSideIndex = -1;
        int num = 0;
        try
        {
            num = Integer.parseInt(
                ((JComfortTextField)e.getSource()).getText().trim());
        }
        catch (Exception ex)
        {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        boolean isSet = false;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            // The cast requires getLayoutOfNodeOrLink to return an IlvHierarchicalLayout for every
            // object that passes isInspectedNode. Selected objects that fail the test are skipped.
            if (isInspectedNode(obj))
            {
                ((IlvHierarchicalLayout)
                 getLayoutOfNodeOrLink(obj)).setNumberOfPorts(obj, side, num);
                isSet = true;
            }
        }
        if (isSet)
            updateAllInfo();
    }

    /**
     * Applies the typed specified level index to every selected inspected node, following the same
     * steps as setNumberOfPorts. Unparsable text returns before any node is touched, and
     * updateAllInfo follows only when at least one node received the index.
     */
    private void setLevelIndex(ActionEvent e)
    {
        if (_blockRecursion)
            return;
        int index = -1;
        try
        {
            index = Integer.parseInt(
                ((JComfortTextField)e.getSource()).getText().trim());
        }
        catch (Exception ex)
        {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        boolean isSet = false;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedNode(obj))
            {
                ((IlvHierarchicalLayout)
                 getLayoutOfNodeOrLink(obj)).setSpecNodeLevelIndex(obj, index);
                isSet = true;
            }
        }
        if (isSet)
            updateAllInfo();
    }

    /**
     * Same flow as setLevelIndex, but writes the specified position index through
     * setSpecNodePositionIndex. The value comes from the field that fired the event.
     */
    private void setPositionIndex(ActionEvent e)
    {
        if (_blockRecursion)
            return;
        int positionIndex = -1;
        try
        {
            positionIndex = Integer.parseInt(
                ((JComfortTextField)e.getSource()).getText().trim());
        }
        catch (Exception ex)
        {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        boolean isSet = false;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedNode(obj))
            {
                ((IlvHierarchicalLayout)
                 getLayoutOfNodeOrLink(obj)).setSpecNodePositionIndex(obj,
                                                                      positionIndex);
                isSet = true;
            }
        }
        if (isSet)
            updateAllInfo();
    }

    /**
     * Calls markForIncremental on each selected inspected node. Being private, it is reached only
     * from its button. It neither checks _blockRecursion nor refreshes the panels.
     */
    private void markSelectedNodesForIncremental()
    {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedNode(obj))
            {
                ((IlvHierarchicalLayout)
                 getLayoutOfNodeOrLink(obj)).markForIncremental(obj);
            }
        }
    }

    /**
     * Stores, for each selected inspected node, the bounding box obtained with a null transformer
     * as that node's incremental box for expand, using the node's geometry at the moment of the
     * click.
     */
    private void storeSelectedNodeBoxesForExpandAndIncremental()
    {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedNode(obj))
            {
                ((IlvHierarchicalLayout)
                 getLayoutOfNodeOrLink(obj)).setIncrementalNodeBoxForExpand(
                    obj,
                    obj.boundingBox(null));
            }
        }
    }

    /**
     * Refills the eight node fields from the whole current selection and does nothing when no
     * grapher is shown. All fields are emptied first, so a selection with no inspected node leaves
     * them blank. The first inspected node is written with a false flag, because likeFirst is
     * still true. Every later node is written with true, and each field is then asked
     * isNonUniform.
     */
    final void updateAllNodeParameterPanelInfo()
    {
        final IlvGrapher grapher = getGrapherOfCurrentView();
        if (grapher != null)
        {
            IlvGraphicEnumeration selObjects =
                grapher.getSelectedObjects(true);
            IlvGraphic obj;
            boolean likeFirst = true;

            _numberOfNorthPortsField.setText("");
            _numberOfSouthPortsField.setText("");
            _numberOfEastPortsField.setText("");
            _numberOfWestPortsField.setText("");
            _specLevelField.setText("");
            _calcLevelField.setText("");
            _specPositionField.setText("");
            _calcPositionField.setText("");
            while (selObjects.hasMoreElements())
            {
                obj = selObjects.nextElement();
                if (isInspectedNode(obj))
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                    int np = 0;

                    np = layout.getNorthNumberOfPorts(obj);
                    _numberOfNorthPortsField.setText("" + np, !likeFirst);
                    np = layout.getSouthNumberOfPorts(obj);
                    _numberOfSouthPortsField.setText("" + np, !likeFirst);
                    np = layout.getEastNumberOfPorts(obj);
                    _numberOfEastPortsField.setText("" + np, !likeFirst);
                    np = layout.getWestNumberOfPorts(obj);
                    _numberOfWestPortsField.setText("" + np, !likeFirst);

                    np = layout.getSpecNodeLevelIndex(obj);
                    _specLevelField.setText("" + np, !likeFirst);
                    np = layout.getCalcNodeLevelIndex(obj);
                    _calcLevelField.setText("" + np, !likeFirst);

                    np = layout.getSpecNodePositionIndex(obj);
                    _specPositionField.setText("" + np, !likeFirst);
                    np = layout.getCalcNodePositionIndex(obj);
                    _calcPositionField.setText("" + np, !likeFirst);

                    // Once all eight fields report isNonUniform, the method returns without
                    // visiting the rest of the selection. Any remaining node would only be written
                    // into fields that already count as mixed, so a large mixed selection does not
                    // query every layout.
                    if (_numberOfNorthPortsField.isNonUniform()   &&
                        _numberOfSouthPortsField.isNonUniform()   &&
                        _numberOfEastPortsField.isNonUniform()  &&
                        _numberOfWestPortsField.isNonUniform()    &&
                        _specLevelField.isNonUniform() &&
                        _calcLevelField.isNonUniform() &&
                        _specPositionField.isNonUniform() &&
                        _calcPositionField.isNonUniform())
                        return;
                    // Cleared only after an inspected node has been handled, so selected objects
                    // that fail isInspectedNode before it do not count as the first.
                    likeFirst = false;
                }
            }
        }
    }

    /**
     * Merges a single selected object into the node fields without rescanning the selection. The
     * flag passed to each setText is _numSelectedNodes > 0, which plays the part of !likeFirst in
     * updateAllNodeParameterPanelInfo. With no node counted yet, the values are written as the
     * first ones.
     */
    final void updateNodeParameterPanelWhenSelect(IlvGraphic obj)
    {
        if (isInspectedNode(obj))
        {
            IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                getLayoutOfNodeOrLink(obj);
            int np = 0;

            np = layout.getNorthNumberOfPorts(obj);
            _numberOfNorthPortsField.setText("" + np,
                                             _numSelectedNodes > 0);
            np = layout.getSouthNumberOfPorts(obj);
            _numberOfSouthPortsField.setText("" + np,
                                             _numSelectedNodes > 0);
            np = layout.getEastNumberOfPorts(obj);
            _numberOfEastPortsField.setText("" + np,
                                            _numSelectedNodes > 0);
            np = layout.getWestNumberOfPorts(obj);
            _numberOfWestPortsField.setText("" + np,
                                            _numSelectedNodes > 0);

            np = layout.getSpecNodeLevelIndex(obj);
            _specLevelField.setText("" + np, _numSelectedNodes > 0);
            np = layout.getCalcNodeLevelIndex(obj);
            _calcLevelField.setText("" + np, _numSelectedNodes > 0);

            np = layout.getSpecNodePositionIndex(obj);
            _specPositionField.setText("" + np, _numSelectedNodes > 0);
            np = layout.getCalcNodePositionIndex(obj);
            _calcPositionField.setText("" + np, _numSelectedNodes > 0);
        }
    }


    /**
     * Builds the link tab as a vertical BoxLayout stack in this order: link style chooser,
     * priority row, from-port box, to-port box, origin point mode chooser and destination point
     * mode chooser. The three chooser panels are inner classes of this file whose global and
     * per-link getters and setters forward to IlvHierarchicalLayout.
     */
    private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet panelSet)
    {
        final IlvLayoutPanelSet s = panelSet;
        IlvLayoutPanel panel = new IlvHierarchicalLinkParameterPanel(this,
            getMessage("glplugin.hierarchical.sellinks.title"),
            getMessage("glplugin.hierarchical.sellinks.tooltip"),
            getMessage("glplugin.hierarchical.sellinks.message"),
            false, this);

        GridBagLayout gbl = new GridBagLayout();
        int i;

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        // Link style panel

        IlvLinkStylePanel linkSD = new IlvLinkStylePanel(this, s, panel);
        internalPanel.add(linkSD);
        // The property name registered here, "globalLinkStyle", is the same string that
        // IlvLinkStylePanel passes to its superclass. The point mode panels below follow the same
        // pairing, with "globalOriginPointMode" and "globalDestinationPointMode".
        registerMixedSelectionPanel(linkSD, panel, "globalLinkStyle");


        //
        // Priority
        //
        _linkPriorityPanel = new JComfortPanel();
        _linkPriorityPanel.setLayout(gbl);
        internalPanel.add(_linkPriorityPanel);
        // Priority takes a decimal number and starts at "1.0", unlike the integer fields of this
        // tab. setLinkPriority parses it with Float.valueOf.
        _linkPriorityField =
            new JComfortTextField(SwingFactories.createDecimalNumberDocument(true, false),
                                  "1.0", 5);
        _linkPriorityField.setToolTipText(
            getMessage("glplugin.hierarchical.priority.tooltip"));
        // Unlike the index setters, the priority listener ignores the event and lets
        // setLinkPriority read _linkPriorityField itself.
        _linkPriorityField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setLinkPriority();
                    }
                });
        i = 0;
        EasyGridBagConstraints.constrain(
            _linkPriorityPanel,
            new JLabel(getMessage("glplugin.hierarchical.priority.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _linkPriorityPanel, _linkPriorityField, 1, i++, 1, 1);

        //
        // Port labels and values
        //

        if (!_linkPortSideItemsInternationalized)
        {
            // The keys are replaced in place by their translated text when the first link tab is
            // built. The static flag set next stops later instances from passing
            // already-translated text back to getMessage as if it were a key.
            for (i = 0; i < _linkPortSideItems.length; i++)
                _linkPortSideItems[i] = getMessage(_linkPortSideItems[i]);
            _linkPortSideItemsInternationalized = true;
        }
        _fromPortPanel = new JComfortPanel();
        _fromPortPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.fromport.border")));
        _fromPortPanel.setLayout(gbl);
        internalPanel.add(_fromPortPanel);
        _toPortPanel= new JComfortPanel();
        _toPortPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.toport.border")));
        _toPortPanel.setLayout(gbl);
        internalPanel.add(_toPortPanel);
        // From and to port indices are integers that start at "0" and are parsed with
        // Integer.parseInt in setPortIndex.
        _linkFromPortIndexField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        _linkToPortIndexField =
            new JComfortTextField(
                SwingFactories.createDecimalNumberDocument(false, true), "0", 5);
        // Both boxes receive the five entries in _linkPortSideItems order, so a box item's
        // position is also its index into _linkPortSideValues. Index 0 is the "unspecified" entry,
        // which pairs with -1.
        _linkFromPortSideBox = new JComboBox();
        _linkToPortSideBox = new JComboBox();
        for (i = 0; i < _linkPortSideItems.length; i++)
        {
            _linkFromPortSideBox.addItem(_linkPortSideItems[i]);
            _linkToPortSideBox.addItem(_linkPortSideItems[i]);
        }
        _linkFromPortIndexField.setToolTipText(
            getMessage("glplugin.hierarchical.fromport.number.tooltip"));
        _linkToPortIndexField.setToolTipText(
            getMessage("glplugin.hierarchical.toport.number.tooltip"));
        _linkFromPortSideBox.setToolTipText(
            getMessage("glplugin.hierarchical.fromport.side.tooltip"));
        _linkToPortSideBox.setToolTipText(
            getMessage("glplugin.hierarchical.toport.side.tooltip"));
        // Both index fields share setPortIndex; the boolean picks the from side (true) or the to
        // side (false).
        _linkFromPortIndexField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setPortIndex(e, true);
                    }
                });
        _linkToPortIndexField.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setPortIndex(e, false);
                    }
                });
        // Only SELECTED events are handled. A JComboBox change also fires DESELECTED for the
        // previous item, and handling both would apply a side twice.
        _linkFromPortSideBox.addItemListener(
            new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        if (e.getStateChange() == ItemEvent.SELECTED)
                        {
                            setPortSide(e, true);
                        }

                    }
                });
        _linkToPortSideBox.addItemListener(
            new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        if (e.getStateChange() == ItemEvent.SELECTED)
                        {
                            setPortSide(e, false);
                        }

                    }
                });
        // The from and to boxes each have two rows: port number in row 0 and port side in row 1.
        i = 0;
        EasyGridBagConstraints.constrain(
            _fromPortPanel,
            new JLabel(getMessage("glplugin.hierarchical.portnumber.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _fromPortPanel, _linkFromPortIndexField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _fromPortPanel,
            new JLabel(getMessage("glplugin.hierarchical.portside.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _fromPortPanel, _linkFromPortSideBox, 1, i++, 1, 1);
        i = 0;
        EasyGridBagConstraints.constrain(
            _toPortPanel,
            new JLabel(getMessage("glplugin.hierarchical.portnumber.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _toPortPanel, _linkToPortIndexField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            _toPortPanel,
            new JLabel(getMessage("glplugin.hierarchical.portside.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            _toPortPanel, _linkToPortSideBox, 1, i++, 1, 1);
        _fromPortPanel.ensureBorderSize();
        _toPortPanel.ensureBorderSize();

        // PointModePanel

        IlvOriginPointModePanel originPointModePanel =
            new IlvOriginPointModePanel(this, s, panel);
        internalPanel.add(originPointModePanel);
        registerMixedSelectionPanel(originPointModePanel, panel, "globalOriginPointMode");

        IlvDestinationPointModePanel destinationPointModePanel =
            new IlvDestinationPointModePanel(this, s, panel);
        internalPanel.add(destinationPointModePanel);
        registerMixedSelectionPanel(destinationPointModePanel, panel,  "globalDestinationPointMode");

        return panel;
    }

    /**
     * Shared by the from and to index fields; fromPort selects setFromPortIndex or setToPortIndex.
     * Text that fails Integer.parseInt, such as an empty field, aborts with no change. Each
     * selected inspected link then gets the index, and updateAllInfo runs if at least one did.
     */
    private void setPortIndex(ActionEvent e, boolean fromPort)
    {
        if (_blockRecursion)
            return;
        int index = -1;
        try
        {
            index = Integer.parseInt(
                ((JComfortTextField)e.getSource()).getText().trim());
        }
        catch (Exception ex)
        {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        boolean isSet = false;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedLink(obj))
            {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                    getLayoutOfNodeOrLink(obj);
                if (fromPort)
                    layout.setFromPortIndex(obj,
                                            index);
                else
                    layout.setToPortIndex(obj,
                                          index);
                isSet = true;
            }
        }
        if (isSet)
            updateAllInfo();
    }

    /**
     * Turns the chosen combo item into a side value through the parallel arrays. The item's
     * position in _linkPortSideItems indexes _linkPortSideValues, so the item at index 1 gives
     * side 8 and the item at index 0 gives -1. The chosen index is stored in the matching
     * box-index field before any link is changed. Any exception during this lookup, such as an
     * index outside the value array, ends the call quietly.
     */
    private void setPortSide(ItemEvent e, boolean fromPort)
    {
        if (_blockRecursion)
            return;
        int side = -1;
        try
        {
            final int index = Utilities.IndexFromArray(e.getItem(), _linkPortSideItems);
            side = _linkPortSideValues[index];
            if (fromPort) _linkFromPortSideBoxIndex = index;
            else _linkToPortSideBoxIndex = index;
        }
        catch (Exception ex)
        {
            return;
        }

        // The layout is looked up for each link rather than once. Objects that fail
        // isInspectedLink, including any nodes in the selection, are skipped.
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        boolean isSet = false;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedLink(obj))
            {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                    getLayoutOfNodeOrLink(obj);
                if (fromPort)
                    layout.setFromPortSide(obj, side);
                else
                    layout.setToPortSide(obj, side);
                isSet = true;
            }
        }
        if (isSet)
            updateAllInfo();
    }

    /**
     * Applies the typed priority to every selected inspected link. Float.valueOf rejects empty or
     * malformed text, and that case returns early. A value such as "2.5" reaches setLinkPriority
     * as 2.5f for each link, followed by updateAllInfo.
     */
    private void setLinkPriority()
    {
        if (_blockRecursion)
            return;
        float priority = -1;
        try
        {
            priority = Float.valueOf(_linkPriorityField.getText().trim());
        }
        catch (Exception ex)
        {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration selObjects = grapher.getSelectedObjects(true);
        IlvGraphic obj;
        boolean isSet = false;
        while (selObjects.hasMoreElements())
        {
            obj = selObjects.nextElement();
            if (isInspectedLink(obj))
            {
                ((IlvHierarchicalLayout)
                 getLayoutOfNodeOrLink(obj)).setLinkPriority(obj,
                                                             priority);
                isSet = true;
            }
        }
        if (isSet)
            updateAllInfo();
    }

    /**
     * Rebuilds the link widgets' state from the whole selection, in the same way as the node
     * version. The priority and index fields are emptied and both side indices reset to -1, so
     * with no inspected link they stay blank and -1. The side indices are plain ints: the first
     * link sets them, and any later link whose lookup differs turns them to -1. For example,
     * from-side lookups of 2 then 2 keep 2, while 2 then 1 give -1.
     */
    final void updateAllLinkParameterPanelInfo()
    {
        final IlvGrapher grapher = getGrapherOfCurrentView();
        if (grapher != null)
        {
            float priority = -1;
            int portIndex = -1;

            IlvGraphicEnumeration selObjects =
                grapher.getSelectedObjects(true);
            IlvGraphic obj;
            boolean likeFirst = true;

            _linkPriorityField.setText("");
            _linkFromPortIndexField.setText("");
            _linkToPortIndexField.setText("");
            _linkFromPortSideBoxIndex = -1;
            _linkToPortSideBoxIndex = -1;
            while (selObjects.hasMoreElements())
            {
                obj = selObjects.nextElement();
                if (isInspectedLink(obj))
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);

                    priority = layout.getLinkPriority(obj);
                    _linkPriorityField.setText("" + priority,
                                               !likeFirst);

                    portIndex = layout.getFromPortIndex(obj);
                    _linkFromPortIndexField.setText("" + portIndex,
                                                    !likeFirst);
                    portIndex = layout.getToPortIndex(obj);
                    _linkToPortIndexField.setText("" + portIndex,
                                                  !likeFirst);

                    int sideIndex = Utilities.IndexFromArray(layout.getFromPortSide(obj),
                                                   _linkPortSideValues);
                    if (likeFirst)
                        _linkFromPortSideBoxIndex = sideIndex;
                    else if (_linkFromPortSideBoxIndex !=
                             sideIndex)
                        _linkFromPortSideBoxIndex = -1;

                    sideIndex = Utilities.IndexFromArray(layout.getToPortSide(obj),
                                               _linkPortSideValues);
                    if (likeFirst)
                        _linkToPortSideBoxIndex = sideIndex;
                    else if (_linkToPortSideBoxIndex !=
                             sideIndex)
                        _linkToPortSideBoxIndex = -1;

                    // The loop stops once all three fields are mixed and both side indices are -1.
                    // From then on no remaining link can change what is shown, so the rest of the
                    // selection is not visited.
                    if (_linkPriorityField.isNonUniform()   &&
                        _linkFromPortIndexField.isNonUniform()    &&
                        _linkToPortIndexField.isNonUniform()  &&
                        _linkFromPortSideBoxIndex == -1 &&
                        _linkToPortSideBoxIndex == -1)
                        return;
                    likeFirst = false;
                }
            }
        }
    }

    /**
     * Merges a single selected link. With _numSelectedLinks at 0 or below, its values are taken as
     * the first ones. Otherwise a side whose lookup differs from the stored index sets that index
     * to -1, which matches the likeFirst rule of updateAllLinkParameterPanelInfo.
     */
    final void updateLinkParameterPanelWhenSelect(IlvGraphic obj)
    {
        if (isInspectedLink(obj))
        {
            IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                getLayoutOfNodeOrLink(obj);
            int portIndex = 0;

            float priority = layout.getLinkPriority(obj);
            _linkPriorityField.setText("" + priority,
                                       _numSelectedLinks > 0);

            portIndex = layout.getFromPortIndex(obj);
            _linkFromPortIndexField.setText("" + portIndex,
                                            _numSelectedLinks > 0);
            portIndex = layout.getToPortIndex(obj);
            _linkToPortIndexField.setText("" + portIndex,
                                          _numSelectedLinks > 0);
            int sideIndex =
                Utilities.IndexFromArray(layout.getFromPortSide(obj), _linkPortSideValues);
            if (_numSelectedLinks <= 0)
                _linkFromPortSideBoxIndex = sideIndex;
            else if (_linkFromPortSideBoxIndex != sideIndex)
                _linkFromPortSideBoxIndex = -1;

            sideIndex =
                Utilities.IndexFromArray(layout.getToPortSide(obj), _linkPortSideValues);
            if (_numSelectedLinks <= 0)
                _linkToPortSideBoxIndex = sideIndex;
            else if (_linkToPortSideBoxIndex != sideIndex)
                _linkToPortSideBoxIndex = -1;
        }
    }

    /**
     * Builds the constraint tab. A bordered header at North holds the constraint count label and
     * the Remove all and Remove last buttons, and a tabbed pane at Center has one sub-tab per
     * constraint kind. Each sub-tab's Add action works on getFirstInspectedLayout, so with several
     * inspected layouts only the first receives constraints.
     */
    private IlvLayoutPanel createConstraintsPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvHierarchicalConstraintsPanel(this,
            getMessage("glplugin.hierarchical.cstr.title"),
            getMessage("glplugin.hierarchical.cstr.tooltip"),
            getMessage("glplugin.hierarchical.cstr.message"),false, this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BorderLayout(0, 0));
        _generalConstraintPanel = new JComfortPanel();
        _generalConstraintPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.cstrmgr.border")));
        _generalConstraintPanel.setLayout(new GridLayout(2, 1));
        _numberOfConstraintsText = getMessage(
            "glplugin.hierarchical.cstr.number.label");
        // The count label starts as the translated prefix followed by 0. _numberOfConstraintsText
        // keeps the prefix apart from the number.
        _numberOfConstraints = new JLabel(
            _numberOfConstraintsText + 0);
        _removeAllConstraintsButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.removeall.button"));
        _removeLastConstraintsButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.removelast.button"));
        _removeAllConstraintsButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.removeall.tooltip"));
        _removeLastConstraintsButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.removelast.tooltip"));

        // Both remove buttons act only on the layout returned by getFirstInspectedLayout and then
        // call updateGUI.
        _removeAllConstraintsButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                               getFirstInspectedLayout();
                        layout.removeAllConstraints();
                        updateGUI();
                    }
                });

        _removeLastConstraintsButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                               getFirstInspectedLayout();
                        layout.removeConstraint();
                        updateGUI();
                    }
                });

        _generalConstraintPanel.add(_numberOfConstraints);
        JComfortPanel mPanel = new JComfortPanel();
        _generalConstraintPanel.add(mPanel);
        _generalConstraintPanel.ensureBorderSize();

        mPanel.setLayout(new GridLayout(1, 2));
        mPanel.add(_removeAllConstraintsButton);
        mPanel.add(_removeLastConstraintsButton);

        _selectOnlyOneGraphPanel = new JPanel();
        _selectOnlyOneGraphPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.cstr.expl.border")));
        _selectOnlyOneGraphPanel.setLayout(new BorderLayout());
        _selectOnlyOneGraphTextArea = new JTextArea(
            getMessage("glplugin.hierarchical.cstr.selone.message"));
        _selectOnlyOneGraphTextArea.setLineWrap(true);
        _selectOnlyOneGraphTextArea.setWrapStyleWord(true);
        _selectOnlyOneGraphTextArea.setEditable(false);
        _selectOnlyOneGraphTextArea.setBackground(internalPanel.getBackground());
        _selectOnlyOneGraphPanel.add("Center", _selectOnlyOneGraphTextArea);

        // Array order fixes tab order: relative level, relative position, same level, level range,
        // group spread, side by side, extremity, swim lane.
        _constraintPanels = new IlvLayoutPanel[8];
        _constraintPanels[0] = createRelativeLevelConstraintTab(panelSet);
        _constraintPanels[1] = createRelativePositionConstraintTab(panelSet);
        _constraintPanels[2] = createSameLevelConstraintTab(panelSet);
        _constraintPanels[3] = createLevelRangeConstraintTab(panelSet);
        _constraintPanels[4] = createGroupSpreadConstraintTab(panelSet);
        _constraintPanels[5] = createSideBySideConstraintTab(panelSet);
        _constraintPanels[6] = createExtremityConstraintTab(panelSet);
        _constraintPanels[7] = createSwimLaneConstraintTab(panelSet);

        _constraintTabbedPane = SwingFactories.createTabbedPane();
        for (int i = 0; i < _constraintPanels.length; i++)
        {
            _constraintTabbedPane.addTab(_constraintPanels[i].getTitle(),
                                        null,
                                        _constraintPanels[i],
                                        _constraintPanels[i].getTooltip());
            // Every sub-panel is added as a change listener of the whole pane, so each tab is told
            // about every tab switch, not only switches to itself.
            _constraintTabbedPane.addChangeListener(_constraintPanels[i]);
        }


        // Right after building, the pane's selected component is the first tab added. It is
        // activated unless it already counts as the selected edition panel, so the tab shown first
        // is set up without a click.
        IlvLayoutPanel firstPanel =
            (IlvLayoutPanel)_constraintTabbedPane.getSelectedComponent();
        if (!firstPanel.isSelectedEditionPanel())
            firstPanel.activate();
        internalPanel.add("North", _generalConstraintPanel);
        internalPanel.add("Center", _constraintTabbedPane);
        _constraintTabbedPaneVisible = true;
        return panel;
    }

    /**
     * Makes the read-only, word-wrapped, black-bordered message areas that sit beside the buttons
     * of the relative level and relative position tabs. row and col give their preferred size in
     * text rows and columns.
     */
    private JTextArea createConstraintTextArea(int row, int col)
    {
        JTextArea ta = new JTextArea(row, col);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setBorder(BorderFactory.createLineBorder(Color.black));
        return ta;
    }

    /**
     * Replaces the contents of the given vector with the selected inspected nodes, in the order
     * the grapher lists them. The grapher comes from the first inspected layout, not from the
     * current view. When that layout has no grapher, the vector is left empty. Callers pass either
     * a vector kept across clicks (the relative constraint tabs) or a new one per click.
     */
    private void retrieveSelectedNodes(Vector nodes)
    {
        nodes.removeAllElements();
        IlvGrapher grapher = ((IlvHierarchicalLayout)getFirstInspectedLayout()).getGrapher();
        if (grapher == null) return;
        IlvGraphicEnumeration e = grapher.getSelectedObjects(false);
        IlvGraphic selObj;
        while (e.hasMoreElements())
        {
            selObj = e.nextElement();
            if (isInspectedNode(selObj)) nodes.addElement(selObj);
        }
    }


    /**
     * Lays out three rows: capture lower-level nodes, capture higher-level nodes, and add the
     * constraint, each a button beside a message area. The captured nodes live in two Vectors of
     * this object, so they persist across selection changes until Add or a new capture replaces
     * them.
     */
    IlvLayoutPanel createRelativeLevelConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvRelativeLevelConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.rellevel.title"),
            getMessage("glplugin.hierarchical.cstr.rellevel.tooltip"),
            getMessage("glplugin.hierarchical.cstr.rellevel.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BorderLayout());
        JPanel upperPanel = new JPanel();
        JPanel middlePanel = new JPanel();
        JPanel lowerPanel = new JPanel();
        internalPanel.add(upperPanel, "North");
        internalPanel.add(middlePanel, "Center");
        internalPanel.add(lowerPanel, "South");

        // Lower and higher areas are two rows high; the Add area below is three rows, for its
        // longer messages.
        _lowerLevelButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.lowerlevel.button"));
        _lowerLevelButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.lowerlevel.tooltip"));
        _lowerLevelTextArea = createConstraintTextArea(2, 17);

        upperPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        upperPanel.add(_lowerLevelButton);
        upperPanel.add(_lowerLevelTextArea);

        _higherLevelButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.higherlevel.button"));
        _higherLevelButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.higherlevel.tooltip"));
        _higherLevelTextArea = createConstraintTextArea(2, 17);

        middlePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        middlePanel.add(_higherLevelButton);
        middlePanel.add(_higherLevelTextArea);

        _relLvlConAddButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.add.button"));
        _relLvlConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.rellevel.tooltip"));
        _relLvlConAddTextArea = createConstraintTextArea(3, 17);


        lowerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        lowerPanel.add(_relLvlConAddButton);
        lowerPanel.add(_relLvlConAddTextArea);


        Utilities.EnsureSameWidth(_lowerLevelButton, _higherLevelButton,
                        _relLvlConAddButton);
        Utilities.EnsureSameWidth(_lowerLevelTextArea, _higherLevelTextArea,
                        _relLvlConAddTextArea);
        Utilities.EnsureSameHeight(_lowerLevelButton, _lowerLevelTextArea);
        Utilities.EnsureSameHeight(_higherLevelButton, _higherLevelTextArea);
        Utilities.EnsureSameHeight(_relLvlConAddButton, _relLvlConAddTextArea);

        // A capture replaces the stored lower nodes with the current selection. Pressing it when
        // the selection has no inspected node empties the stored set.
        _lowerLevelButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        retrieveSelectedNodes(_relLevelConstraintLowerNodes);
                        updateGUI();
                    }
                });
        _higherLevelButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        retrieveSelectedNodes(_relLevelConstraintHigherNodes);
                        updateGUI();
                    }
                });
        _relLvlConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();
                        // Each side is passed as the node itself when exactly one was captured,
                        // and as an IlvNodeGroup otherwise. The constant 1000 is the last
                        // argument. Both stored sets are then cleared, so the next constraint
                        // starts from nothing.
                        layout.addConstraint(
                            new IlvRelativeLevelConstraint(
                                _relLevelConstraintLowerNodes.size() == 1 ?
                                _relLevelConstraintLowerNodes.firstElement() :
                                new IlvNodeGroup(_relLevelConstraintLowerNodes),
                                _relLevelConstraintHigherNodes.size() == 1 ?
                                _relLevelConstraintHigherNodes.firstElement() :
                                new IlvNodeGroup(_relLevelConstraintHigherNodes),
                                1000)
                            );
                        _relLevelConstraintLowerNodes.removeAllElements();
                        _relLevelConstraintHigherNodes.removeAllElements();
                        updateGUI();
                    }
                });
        return panel;
    }

    /**
     * The capture buttons are enabled whenever anything is selected, even links only; in that case
     * a capture stores an empty set. Each message area shows a prompt for zero nodes, a one-node
     * text, or a count for more; for example, three lower nodes give the nodes message with "3".
     * Add is enabled only when both sets are non-empty, and its message names whichever side is
     * still missing.
     */
    final void updateRelativeLevelConstraintGUI(int nbSelectedObjects,
                                                int nbSelectedNodes,
                                                int nbSelectedLinks)
    {
        _lowerLevelButton.setEnabled(nbSelectedObjects > 0);
        _higherLevelButton.setEnabled(nbSelectedObjects > 0);

        if (_relLevelConstraintLowerNodes.size() == 0)
            _lowerLevelTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.lowerlevel.message"));
        else if (_relLevelConstraintLowerNodes.size() == 1)
            _lowerLevelTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.onenode.message"));
        else
            _lowerLevelTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.nodes.message",
                           _relLevelConstraintLowerNodes.size() + ""));

        if (_relLevelConstraintHigherNodes.size() == 0)
            _higherLevelTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.higherlevel.message"));
        else if (_relLevelConstraintHigherNodes.size() == 1)
            _higherLevelTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.onenode.message"));
        else
            _higherLevelTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.nodes.message",
                           _relLevelConstraintHigherNodes.size() + ""));


        if (_relLevelConstraintLowerNodes.size() != 0)
        {
            if (_relLevelConstraintHigherNodes.size() != 0)
            {
                _relLvlConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.general.message"));
                _relLvlConAddButton.setEnabled(true);
            }
            else
            {
                _relLvlConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.selhigherlevel.message"));
                _relLvlConAddButton.setEnabled(false);
            }
        }
        else
        {
            if (_relLevelConstraintHigherNodes.size() != 0)
            {
                _relLvlConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.sellowerlevel.message"));
                _relLvlConAddButton.setEnabled(false);
            }
            else
            {
                _relLvlConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.selbothlevel.message"));
                _relLvlConAddButton.setEnabled(false);
            }
        }

    }

    /**
     * Same structure and rules as the relative level tab, but with its own pair of node vectors
     * and an IlvRelativePositionConstraint, so nodes captured in one tab never appear in the
     * other.
     */
    IlvLayoutPanel createRelativePositionConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvRelativePositionConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.relpos.title"),
            getMessage("glplugin.hierarchical.cstr.relpos.tooltip"),
            getMessage("glplugin.hierarchical.cstr.relpos.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BorderLayout());
        JPanel upperPanel = new JPanel();
        JPanel middlePanel = new JPanel();
        JPanel lowerPanel = new JPanel();
        internalPanel.add(upperPanel, "North");
        internalPanel.add(middlePanel, "Center");
        internalPanel.add(lowerPanel, "South");

        _lowerPositionButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.lowerpos.button"));
        _lowerPositionButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.lowerpos.tooltip"));
        _lowerPositionTextArea = createConstraintTextArea(2, 17);

        upperPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        upperPanel.add(_lowerPositionButton);
        upperPanel.add(_lowerPositionTextArea);

        _higherPositionButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.higherpos.button"));
        _higherPositionButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.higherpos.tooltip"));
        _higherPositionTextArea = createConstraintTextArea(2, 17);

        middlePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        middlePanel.add(_higherPositionButton);
        middlePanel.add(_higherPositionTextArea);

        _relPosConAddButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.add.button"));
        _relPosConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.relpos.tooltip"));
        _relPosConAddTextArea = createConstraintTextArea(3, 17);


        lowerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        lowerPanel.add(_relPosConAddButton);
        lowerPanel.add(_relPosConAddTextArea);


        Utilities.EnsureSameWidth(_lowerPositionButton, _higherPositionButton,
                        _relPosConAddButton);
        Utilities.EnsureSameWidth(_lowerPositionTextArea, _higherPositionTextArea,
                        _relPosConAddTextArea);
        Utilities.EnsureSameHeight(_lowerPositionButton, _lowerPositionTextArea);
        Utilities.EnsureSameHeight(_higherPositionButton, _higherPositionTextArea);
        Utilities.EnsureSameHeight(_relPosConAddButton, _relPosConAddTextArea);

        _lowerPositionButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        retrieveSelectedNodes(_relPositionConstraintLowerNodes);
                        updateGUI();
                    }
                });
        _higherPositionButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        retrieveSelectedNodes(_relPositionConstraintHigherNodes);
                        updateGUI();
                    }
                });
        _relPosConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();
                        // Single captured nodes are passed directly and larger sets as an
                        // IlvNodeGroup, again with 1000 as the last argument. The stored sets are
                        // emptied afterwards.
                        layout.addConstraint(
                            new IlvRelativePositionConstraint(
                                _relPositionConstraintLowerNodes.size() == 1 ?
                                _relPositionConstraintLowerNodes.firstElement() :
                                new IlvNodeGroup(_relPositionConstraintLowerNodes),
                                _relPositionConstraintHigherNodes.size() == 1 ?
                                _relPositionConstraintHigherNodes.firstElement() :
                                new IlvNodeGroup(_relPositionConstraintHigherNodes),
                                1000)
                            );
                        _relPositionConstraintLowerNodes.removeAllElements();
                        _relPositionConstraintHigherNodes.removeAllElements();
                        updateGUI();
                    }
                });
        return panel;
    }

    /**
     * Mirrors updateRelativeLevelConstraintGUI over the position vectors and prompts. For example,
     * an empty lower set and a higher set of one node show the lower prompt, the one-node text,
     * the ask-for-lower message and a disabled Add.
     */
    final void updateRelativePositionConstraintGUI(int nbSelectedObjects,
                                                int nbSelectedNodes,
                                                int nbSelectedLinks)
    {
        _lowerPositionButton.setEnabled(nbSelectedObjects > 0);
        _higherPositionButton.setEnabled(nbSelectedObjects > 0);

        if (_relPositionConstraintLowerNodes.size() == 0)
            _lowerPositionTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.lowerpos.message"));
        else if (_relPositionConstraintLowerNodes.size() == 1)
            _lowerPositionTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.onenode.message"));
        else
            _lowerPositionTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.nodes.message",
                           _relPositionConstraintLowerNodes.size() + ""));

        if (_relPositionConstraintHigherNodes.size() == 0)
            _higherPositionTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.higherpos.message"));
        else if (_relPositionConstraintHigherNodes.size() == 1)
            _higherPositionTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.onenode.message"));
        else
            _higherPositionTextArea.setText(
                getMessage("glplugin.hierarchical.cstr.nodes.message",
                           _relPositionConstraintHigherNodes.size() + ""));


        if (_relPositionConstraintLowerNodes.size() != 0)
        {
            if (_relPositionConstraintHigherNodes.size() != 0)
            {
                _relPosConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.general.message"));
                _relPosConAddButton.setEnabled(true);
            }
            else
            {
                _relPosConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.selhigherpos.message"));
                _relPosConAddButton.setEnabled(false);
            }
        }
        else
        {
            if (_relPositionConstraintHigherNodes.size() != 0)
            {
                _relPosConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.sellowerpos.message"));
                _relPosConAddButton.setEnabled(false);
            }
            else
            {
                _relPosConAddTextArea.setText(
                        getMessage("glplugin.hierarchical.cstr.add.selbothpos.message"));
                _relPosConAddButton.setEnabled(false);
            }
        }

    }

    /**
     * A single Add button that reads the selection at click time instead of storing it.
     */
    IlvLayoutPanel createSameLevelConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvSameLevelConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.samelevel.title"),
            getMessage("glplugin.hierarchical.cstr.samelevel.tooltip"),
            getMessage("glplugin.hierarchical.cstr.samelevel.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new FlowLayout());
        _smeLvlConAddButton = new JButton(
                getMessage("glplugin.hierarchical.cstr.add.button"));
        _smeLvlConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.samelevel.tooltip"));
        internalPanel.add(_smeLvlConAddButton);
        _smeLvlConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();

                        // With two nodes, the first and last elements are the pair given to
                        // IlvSameLevelConstraint.
                        Vector nodes = new Vector(2, 2);
                        retrieveSelectedNodes(nodes);
                        // more than two nodes: a group spread of 0 keeps them all on one level
                        if (nodes.size() > 2)
                            layout.addConstraint(
                                new IlvGroupSpreadConstraint(
                                    new IlvNodeGroup(nodes),
                                    0)
                                    );
                        else
                            layout.addConstraint(
                                new IlvSameLevelConstraint(
                                    nodes.firstElement(),
                                    nodes.lastElement()));
                        // Set so that the next updateSameLevelConstraintGUI call disables the
                        // button even though the selection has not changed.
                        _smeLvlConWasAdded = true;
                        updateGUI();
                    }
                });
        return panel;
    }

    /**
     * Set only by the Add action and cleared by every updateSameLevelConstraintGUI call, so it
     * affects one refresh.
     */
    private boolean _smeLvlConWasAdded = false;

    /**
     * Enables Add when more than one object is selected and no constraint was just added. After an
     * Add, the next call leaves the button off and clears the flag. The call after that enables it
     * again if two or more objects are still selected.
     */
    final void updateSameLevelConstraintGUI(int nbSelectedObjects,
                                            int nbSelectedNodes,
                                            int nbSelectedLinks)
    {
        _smeLvlConAddButton.setEnabled(
            (nbSelectedObjects > 1) &&  ! _smeLvlConWasAdded);
        _smeLvlConWasAdded = false;

    }


    /**
     * Minimum and maximum level fields have no document (null) and start with the unspecified
     * text. Add turns the selection into one node or a group and adds an IlvLevelRangeConstraint
     * with the parsed bounds.
     */
    IlvLayoutPanel createLevelRangeConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvLevelRangeConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.levelrange.title"),
            getMessage("glplugin.hierarchical.cstr.levelrange.tooltip"),
            getMessage("glplugin.hierarchical.cstr.levelrange.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel p = new JComfortPanel();
        p.setLayout(new GridBagLayout());

        _lvlRngMinField = new JComfortTextField(null,
                                                _unspecifiedMsg, 8, this);
        _lvlRngMaxField = new JComfortTextField(null,
                                                _unspecifiedMsg, 8, this);
        _lvlRngConAddButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.add.button"));
        _lvlRngMinField.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.minrange.tooltip"));
        _lvlRngMaxField.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.maxrange.tooltip"));
        _lvlRngConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.levelrange.tooltip"));

        _lvlRngConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Values are parsed again at click time, so text typed since the last
                        // refresh is used. An unparsable bound is passed as -1.
                        updateLevelRangeConstraintValues();
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();
                        Vector tmp = new Vector(2, 2);
                        retrieveSelectedNodes(tmp);

                        layout.addConstraint(
                            new IlvLevelRangeConstraint(
                                tmp.size() == 1 ? tmp.firstElement() :
                                new IlvNodeGroup(tmp),
                                _lvlRngMin,
                                _lvlRngMax)
                            );
                        // Both bounds return to the unspecified text after each addition, so every
                        // range is entered fresh.
                        _lvlRngMinField.setText(_unspecifiedMsg);
                        _lvlRngMaxField.setText(_unspecifiedMsg);
                        updateGUI();
                    }
                });

        int i = 0;
        EasyGridBagConstraints.constrain(
            p,
            new JLabel(getMessage("glplugin.hierarchical.cstr.minrange.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _lvlRngMinField, 1, i++, 1, 1);

        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.hierarchical.cstr.maxrange.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _lvlRngMaxField, 1, i++, 1, 1);

        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.general.shortspace")),
            0, i, 1, 1);


        internalPanel.add(p);
        internalPanel.add(_lvlRngConAddButton);
        return panel;
    }

    /**
     * Last parsed bounds. -1 stands for a field whose text is not an integer, including the
     * unspecified placeholder.
     */
    private int _lvlRngMin = -1;
    private int _lvlRngMax = -1;

    /**
     * If both bounds parse and min exceeds max, the min field is rewritten to show the max. For
     * example, min 7 with max 3 leaves the field showing "3" while _lvlRngMin stays 7 until the
     * next parse. Negative or unparsable bounds are shown as the unspecified text. Add needs a
     * selection and at least one bound of 0 or more; min "2" with an unspecified max is enough.
     */
    final void updateLevelRangeConstraintGUI(int nbSelectedObjects,
                                             int nbSelectedNodes,
                                             int nbSelectedLinks)
    {
        updateLevelRangeConstraintValues();

        if ((_lvlRngMin > _lvlRngMax) && (_lvlRngMax >= 0))
            _lvlRngMinField.setText(_lvlRngMax + "");
        if (_lvlRngMin < 0)
            _lvlRngMinField.setText(_unspecifiedMsg);
        if (_lvlRngMax < 0)
            _lvlRngMaxField.setText(_unspecifiedMsg);

        _lvlRngConAddButton.setEnabled((nbSelectedObjects > 0) &&
                                       ((_lvlRngMin >= 0) ||
                                        (_lvlRngMax >= 0)));
    }

    /**
     * Resets both bounds to -1 before parsing, so a failed parse never keeps an older value. Each
     * failure is swallowed, which leaves that bound at -1.
     */
    private void updateLevelRangeConstraintValues()
    {
        _lvlRngMin = -1;
        _lvlRngMax = -1;
        try
        {
            _lvlRngMin = Integer.parseInt(_lvlRngMinField.getText().trim());
        }
        catch (Exception e)
        {
        }
        try
        {
            _lvlRngMax = Integer.parseInt(_lvlRngMaxField.getText().trim());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * One spread field and an Add button. The selected nodes are always wrapped in an
     * IlvNodeGroup, even a single node, together with the parsed spread.
     */
    IlvLayoutPanel createGroupSpreadConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvGroupSpreadConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.groupspread.title"),
            getMessage("glplugin.hierarchical.cstr.groupspread.tooltip"),
            getMessage("glplugin.hierarchical.cstr.groupspread.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel p = new JComfortPanel();
        p.setLayout(new GridBagLayout());

        _grpSpdConField = new JComfortTextField(null,
                                                _unspecifiedMsg, 8, this);
        _grpSpdConAddButton = new JButton(getMessage("glplugin.hierarchical.cstr.add.button"));
        _grpSpdConField.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.spread.tooltip"));
        _grpSpdConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.groupspread.tooltip"));

        _grpSpdConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The spread is parsed again at click time, so text typed since the last
                        // refresh is what the constraint receives.
                        updateGroupSpreadConstraintValues();
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();
                        Vector tmp = new Vector(2, 2);
                        retrieveSelectedNodes(tmp);

                        layout.addConstraint(
                            new IlvGroupSpreadConstraint(
                                    new IlvNodeGroup(tmp),
                                _grpSpdVal)
                            );
                        _grpSpdConField.setText(_unspecifiedMsg);
                        updateGUI();
                    }
                });

        int i = 0;
        EasyGridBagConstraints.constrain(
            p,
            new JLabel(getMessage("glplugin.hierarchical.cstr.spread.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _grpSpdConField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.general.shortspace")),
            0, 2, 1, 1);

        internalPanel.add(p);
        internalPanel.add(_grpSpdConAddButton);
        return panel;
    }

    /**
     * -1 when the spread field does not hold an integer.
     */
    private int _grpSpdVal = -1;

    /**
     * Puts the placeholder back when the spread is missing or negative; for example, "-2" is
     * replaced by the unspecified text. Add is enabled only for a non-empty selection with a
     * spread of 0 or more.
     */
    final void updateGroupSpreadConstraintGUI(int nbSelectedObjects,
                                              int nbSelectedNodes,
                                              int nbSelectedLinks)
    {
        updateGroupSpreadConstraintValues();

        if (_grpSpdVal < 0)
            _grpSpdConField.setText(_unspecifiedMsg);

        _grpSpdConAddButton.setEnabled((nbSelectedObjects > 0) &&
                                          (_grpSpdVal >= 0));
    }

    private void updateGroupSpreadConstraintValues()
    {
        _grpSpdVal = -1;
        try
        {
            _grpSpdVal = Integer.parseInt(_grpSpdConField.getText().trim());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Add puts all currently selected inspected nodes into one IlvNodeGroup for an
     * IlvSideBySideConstraint, with the constant 10000 as second argument.
     */
    IlvLayoutPanel createSideBySideConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvSideBySideConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.sidebyside.title"),
            getMessage("glplugin.hierarchical.cstr.sidebyside.tooltip"),
            getMessage("glplugin.hierarchical.cstr.sidebyside.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new FlowLayout());
        _sideBySideConAddButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.add.button"));
        _sideBySideConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.sidebyside.tooltip"));
        internalPanel.add(_sideBySideConAddButton);

        _sideBySideConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout) getFirstInspectedLayout();
                        Vector nodes = new Vector(2, 2);
                        retrieveSelectedNodes(nodes);
                        layout.addConstraint(
                            new IlvSideBySideConstraint(new IlvNodeGroup(nodes),
                                10000)
                        );
                        _sideBySideConWasAdded = true;
                        updateGUI();
                    }
                });
        return panel;
    }

    /**
     * Same one-refresh flag as _smeLvlConWasAdded, used by the side-by-side tab.
     */
    private boolean _sideBySideConWasAdded = false;

    /**
     * Enables Add for two or more selected objects unless a constraint was just added, then clears
     * the flag so only one call is affected.
     */
    final void updateSideBySideConstraintGUI(int nbSelectedObjects,
                                            int nbSelectedNodes,
                                            int nbSelectedLinks)
    {
        _sideBySideConAddButton.setEnabled((nbSelectedObjects > 1) &&
                                          ! _sideBySideConWasAdded);

        _sideBySideConWasAdded = false;
    }

    /**
     * The chooser starts with no selection (index -1) and _extremitySide is -1, so Add does
     * nothing until a side is picked.
     */
    IlvLayoutPanel createExtremityConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvExtremityConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.extremity.title"),
            getMessage("glplugin.hierarchical.cstr.extremity.tooltip"),
            getMessage("glplugin.hierarchical.cstr.extremity.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel p = new JComfortPanel();
        p.setLayout(new GridBagLayout());

        _extremitySideChooser = new JComboBox();
        // The items are listed north, south, west, east, which is not the link side box order. The
        // listener matches by translated text, so this order does not affect the side codes.
        _extremitySideChooser.addItem(
            getMessage("glplugin.hierarchical.sides.north"));
        _extremitySideChooser.addItem(
            getMessage("glplugin.hierarchical.sides.south"));
        _extremitySideChooser.addItem(
            getMessage("glplugin.hierarchical.sides.west"));
        _extremitySideChooser.addItem(
            getMessage("glplugin.hierarchical.sides.east"));
        _extremitySideChooser.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.extremity.set.tooltip"));
        _extremitySideChooser.setSelectedIndex(-1);
        _extremityConAddButton = new JButton(
            getMessage("glplugin.hierarchical.cstr.add.button"));
        _extremityConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.extremity.tooltip"));

        internalPanel.add(_extremityConAddButton);

        _extremitySideChooser.addItemListener(
            new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        // Ignores events caused while _blockRecursion is set, such as the reset in
                        // updateExtremityConstraintGUI.
                        if (_blockRecursion) return;
                        if (e.getStateChange() == ItemEvent.SELECTED)
                        {
                            // The selected text is compared with each translated side name and
                            // mapped to the node port side codes: north 8, south 9, east 6, west
                            // 7. Text matching none leaves _extremitySide unchanged.
                            if (e.getItem().equals(
                                getMessage("glplugin.hierarchical.sides.north")))
                                _extremitySide = 8;
                            if (e.getItem().equals(
                                getMessage("glplugin.hierarchical.sides.south")))
                                _extremitySide = 9;
                            if (e.getItem().equals(
                                getMessage("glplugin.hierarchical.sides.east")))
                                _extremitySide = 6;
                            if (e.getItem().equals(
                                getMessage("glplugin.hierarchical.sides.west")))
                                _extremitySide = 7;
                            updateGUI();
                        }
                    }
                }
            );

        _extremityConAddButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Guards against Add with no side picked. One IlvExtremityConstraint is added
                    // per selected node, all on the same side. The side is then reset to -1, so
                    // another addition needs a new choice.
                    if (_extremitySide >= 0)
                    {
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();

                        Vector nodes = new Vector(2, 2);
                        retrieveSelectedNodes(nodes);
                        Enumeration en = nodes.elements();
                        while (en.hasMoreElements())
                            layout.addConstraint(
                                new IlvExtremityConstraint(
                                en.nextElement(),
                                _extremitySide));
                        _extremitySide = -1;

                        updateGUI();
                    }
                }
            });


        int i = 0;
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.hierarchical.cstr.extremity.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _extremitySideChooser, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.general.shortspace")),
            0, 2, 1, 1);

        internalPanel.add(p);
        internalPanel.add(_extremityConAddButton);
        return panel;
    }

    /**
     * -1 until a side is chosen, and again after each Add.
     */
    private int _extremitySide = -1;
    private JComboBox _extremitySideChooser;

    /**
     * Enables Add for a non-empty selection with a chosen side. It then clears the chooser's
     * visible selection while _blockRecursion mutes its listener, so _extremitySide keeps the
     * choice even though the box shows none.
     */
    final void updateExtremityConstraintGUI(int nbSelectedObjects,
                                            int nbSelectedNodes,
                                            int nbSelectedLinks)
    {
        _extremityConAddButton.setEnabled((nbSelectedObjects > 0) &&
                                          (_extremitySide >= 0));

        _blockRecursion = true;
        _extremitySideChooser.setSelectedIndex(-1);
        _blockRecursion = false;
    }

    /**
     * Relative size and position fields have no document and start with the placeholder. The
     * margin field uses a decimal document and starts at "0.0".
     */
    IlvLayoutPanel createSwimLaneConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvSwimLaneConstraintPanel(this,
            getMessage("glplugin.hierarchical.cstr.swimlane.title"),
            getMessage("glplugin.hierarchical.cstr.swimlane.tooltip"),
            getMessage("glplugin.hierarchical.cstr.swimlane.message"), this);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel p = new JComfortPanel();
        p.setLayout(new GridBagLayout());
        _swimLaneRelSizeField = new JComfortTextField(null,
                                                      _unspecifiedMsg, 8, this);
        _swimLaneRelPosField = new JComfortTextField(null,
                                                    _unspecifiedMsg, 8, this);
        _swimLaneMinMarginField = new JComfortTextField(SwingFactories.createDecimalNumberDocument(true, false),
                                              "0.0" , 8, this);
        _swimLaneConAddButton = new JButton(getMessage("glplugin.hierarchical.cstr.add.button"));
        _swimLaneRelSizeField.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.swimlanesize.tooltip"));
        _swimLaneRelPosField.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.swimlanepos.tooltip"));
        _swimLaneMinMarginField.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.swimlanemargin.tooltip"));
        _swimLaneConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.swimlane.tooltip"));

        _swimLaneConAddButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        updateSwimLaneConstraintValues();
                        IlvHierarchicalLayout layout =
                            (IlvHierarchicalLayout)
                                getFirstInspectedLayout();
                        Vector tmp = new Vector(2, 2);
                        retrieveSelectedNodes(tmp);

                        // The constraint gets a group of all selected nodes and the three parsed
                        // values: -1 for an unparsable size or position, and a margin clamped to 0
                        // or more. Afterwards the fields return to their starting texts, and
                        // _swimLaneConWasAdded disables Add for one refresh.
                        layout.addConstraint(
                            new IlvSwimLaneConstraint(
                                    new IlvNodeGroup(tmp),
                                _swimLaneRelSizeVal,
                                _swimLaneRelPosVal,
                                _swimLaneMinMarginVal)
                            );
                        _swimLaneRelSizeField.setText(_unspecifiedMsg);
                        _swimLaneRelPosField.setText(_unspecifiedMsg);
                        _swimLaneMinMarginField.setText("0.0");
                        _swimLaneConWasAdded = true;
                        updateGUI();
                    }
                });

        int i = 0;
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.hierarchical.cstr.swimlanesize.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _swimLaneRelSizeField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.hierarchical.cstr.swimlanepos.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _swimLaneRelPosField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.hierarchical.cstr.swimlanemargin.label")),
            0, i, 1, 1);
        EasyGridBagConstraints.constrain(
            p, _swimLaneMinMarginField, 1, i++, 1, 1);
        EasyGridBagConstraints.constrain(
            p, new JLabel(getMessage("glplugin.general.shortspace")),
            0, i, 1, 1);

        internalPanel.add(p);
        internalPanel.add(_swimLaneConAddButton);
        return panel;
    }

    /**
     * Last parsed swim lane values. Size and position use -1 for "not an integer"; the margin is
     * never below 0.
     */
    private int _swimLaneRelSizeVal = -1;
    private int _swimLaneRelPosVal= -1;
    private float _swimLaneMinMarginVal = 0;
    private boolean _swimLaneConWasAdded = false;

    /**
     * Rewrites the fields to what was parsed: " 4 " becomes "4", and non-numbers or negatives
     * become the placeholder for size and position. The margin shows its clamped float, so "-2.5"
     * becomes "0.0" and "3" becomes "3.0". Add is enabled for a non-empty selection unless a
     * constraint was just added.
     */
    final void updateSwimLaneConstraintGUI(int nbSelectedObjects,
                                           int nbSelectedNodes,
                                           int nbSelectedLinks)
    {
        updateSwimLaneConstraintValues();

        if (_swimLaneRelSizeVal < 0)
            _swimLaneRelSizeField.setText(_unspecifiedMsg);
        else
            _swimLaneRelSizeField.setText(_swimLaneRelSizeVal + "");

        if (_swimLaneRelPosVal < 0)
            _swimLaneRelPosField.setText(_unspecifiedMsg);
        else
            _swimLaneRelPosField.setText(_swimLaneRelPosVal + "");

        _swimLaneMinMarginField.setText(_swimLaneMinMarginVal + "");

        _swimLaneConAddButton.setEnabled((nbSelectedObjects > 0) &&
                                         ! _swimLaneConWasAdded );

        _swimLaneConWasAdded = false;
    }

    /**
     * Resets the three values first, so failures fall back to -1, -1 and 0.0. A negative margin,
     * whether typed or not, ends up as 0.0.
     */
    private void updateSwimLaneConstraintValues()
    {
        _swimLaneRelSizeVal = -1;
        _swimLaneRelPosVal = -1;
        _swimLaneMinMarginVal = 0.0f;
        try
        {
            _swimLaneRelSizeVal = Integer.parseInt(_swimLaneRelSizeField.
                                                   getText().trim());
        }
        catch (Exception e)
        {
        }
        try
        {
            _swimLaneRelPosVal = Integer.parseInt(_swimLaneRelPosField.
                                                   getText().trim());
        }
        catch (Exception e)
        {
        }
        try
        {
            _swimLaneMinMarginVal = Float.valueOf(
                _swimLaneMinMarginField.getText().trim());
        }
        catch (Exception e)
        {
        }
        if (_swimLaneMinMarginVal < 0.0f)
            _swimLaneMinMarginVal = 0.0f;
    }

    /**
     * Skips the inherited refresh while _panels is null. Every setter above ends here, so in that
     * state their layout changes are applied without a widget refresh.
     */
    public void updateAllInfo()
    {
        if (_panels == null) return;
        super.updateAllInfo();
    }


    /**
     * While true, each field and combo setter of this class and the extremity chooser listener
     * return at once. Being package-visible, it can also be set by other classes in this package.
     */
    boolean _blockRecursion = false;
    /**
     * Placeholder text for optional numeric constraint fields; it is set in the constructor and
     * never parses as a number.
     */
    private String _unspecifiedMsg;
    private JComfortTextField _numberOfNorthPortsField;
    private JComfortTextField _numberOfSouthPortsField;
    private JComfortTextField _numberOfEastPortsField;
    private JComfortTextField _numberOfWestPortsField;
    JComfortPanel _nodePortPanel;
    private JComfortTextField _specLevelField;
    private JComfortTextField _calcLevelField;
    private JComfortTextField _specPositionField;
    private JComfortTextField _calcPositionField;
    JComfortPanel _nodeLevelPanel;
    JComfortPanel _nodePositionPanel;
    private JButton _markForIncrementalButton;
    private JButton _storeIncrementalNodeBoxForExpandButton;
    JComfortPanel _incrementalNodePanel;
    private JComfortTextField _linkPriorityField;
    JComfortPanel _linkPriorityPanel;
    private JComfortTextField _linkFromPortIndexField;
    private JComfortTextField _linkToPortIndexField;
    JComboBox _linkFromPortSideBox;
    JComboBox _linkToPortSideBox;
    JComfortPanel _fromPortPanel;
    JComfortPanel _toPortPanel;
    /**
     * Indices into the port-side arrays for the from and to side boxes, or -1 when there is no
     * inspected link or the links disagree. Written by setPortSide and by both link update
     * methods.
     */
    int _linkFromPortSideBoxIndex;
    int _linkToPortSideBoxIndex;
    /**
     * Static, so _linkPortSideItems is translated once for all instances of this class.
     */
    private static boolean _linkPortSideItemsInternationalized = false;
    /**
     * Holds message keys until the first link tab is built and translated text from then on. Both
     * side boxes and setPortSide use the translated form.
     */
    private static String[] _linkPortSideItems =
        new String[]
    {
        "glplugin.hierarchical.unspecified",
        "glplugin.hierarchical.sides.north",
        "glplugin.hierarchical.sides.south",
        "glplugin.hierarchical.sides.east",
        "glplugin.hierarchical.sides.west"
    };
    // port side values, parallel to _linkPortSideItems
    private static final int[] _linkPortSideValues =
    {
        -1,
        8,
        9,
        6,
        7
    };
    String _numberOfConstraintsText;
    JLabel _numberOfConstraints;
    JButton _removeAllConstraintsButton;
    JButton _removeLastConstraintsButton;
    JComfortPanel _generalConstraintPanel;
    IlvLayoutPanel[] _constraintPanels;
    JTabbedPane _constraintTabbedPane;
    boolean _constraintTabbedPaneVisible;
    JPanel _selectOnlyOneGraphPanel;
    JTextArea _selectOnlyOneGraphTextArea;
    private JButton _lowerLevelButton;
    private JButton _higherLevelButton;
    private JButton _relLvlConAddButton;
    private JTextArea _lowerLevelTextArea;
    private JTextArea _higherLevelTextArea;
    private JTextArea _relLvlConAddTextArea;
    /**
     * Nodes captured by the lower and higher buttons of the relative level tab; kept between
     * refreshes and emptied after Add.
     */
    private Vector _relLevelConstraintLowerNodes = new Vector(2, 2);
    private Vector _relLevelConstraintHigherNodes = new Vector(2, 2);
    private JButton _lowerPositionButton;
    private JButton _higherPositionButton;
    private JButton _relPosConAddButton;
    private JTextArea _lowerPositionTextArea;
    private JTextArea _higherPositionTextArea;
    private JTextArea _relPosConAddTextArea;
    /**
     * Same role as the relative level vectors, for the relative position tab.
     */
    private Vector _relPositionConstraintLowerNodes = new Vector(2, 2);
    private Vector _relPositionConstraintHigherNodes = new Vector(2, 2);
    private JButton _smeLvlConAddButton;

    private JButton _lvlRngConAddButton;
    private JComfortTextField _lvlRngMinField;
    private JComfortTextField _lvlRngMaxField;
    private JButton _grpSpdConAddButton;
    private JComfortTextField _grpSpdConField;
    private JButton _sideBySideConAddButton;
    private JButton _extremityConAddButton;
    private JButton _swimLaneConAddButton;
    private JComfortTextField _swimLaneRelSizeField;
    private JComfortTextField _swimLaneRelPosField;
    private JComfortTextField _swimLaneMinMarginField;

    // Link style declarations

    static int[] _linkStyleValues =
        new int[]
    {
        3,
        2,
        1,
        0
    };

    /**
     * Translation keys paired by position with _linkStyleValues: polyline 3, orthogonal 2,
     * straight 1, no reshape 0. The same values are the cases of
     * IlvLinkStylePanel.updateMixedToolTip.
     */
    static String[] _linkStyleItems =
        new String[]
    {
        "glplugin.hierarchical.linkstyle.polyline",
        "glplugin.hierarchical.linkstyle.orthogonal",
        "glplugin.hierarchical.linkstyle.straight",
        "glplugin.hierarchical.linkstyle.noreshape"
    };

    // Point Mode  declarations

    static int[] _pointModeValues =
        new int[]
    {
        0,
        3
    };

    /**
     * Keys paired by position with _pointModeValues: free 0, fixed 3. Both the origin and
     * destination point mode panels use this pair of arrays.
     */
    static String[] _pointModeItems =
        new String[]
    {
        "glplugin.link.pointmode.free",
        "glplugin.link.pointmode.fixed"
    };


    /**
     * Link-style chooser built on IlvMixedLinkSelectionPanel. It supplies labels, the item and
     * value arrays and the property name, and maps global and per-link modes to
     * setGlobalLinkStyle, getGlobalLinkStyle, setLinkStyle and getLinkStyle. owner is kept only to
     * look up tooltip messages.
     */
    static final class IlvLinkStylePanel extends IlvMixedLinkSelectionPanel
    {
        private final IlvHierarchicalPanelSet owner;


        IlvLinkStylePanel(IlvHierarchicalPanelSet owner,
                          IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel panel)
        {
            // The layout class is loaded on the first construction of any of the three chooser
            // panels and stored in the static field, so later constructions reuse it. Assigning
            // inside a super(...) argument is allowed here because the field is static.
            super(panelSet, panel,
                  panelSet.getMessage("glplugin.hierarchical.linkstyle.title"),
                  panelSet.getMessage("glplugin.hierarchical.linkstyle.globallabel"),
                  panelSet.getMessage("glplugin.hierarchical.linkstyle.locallabel"),
                  _linkStyleItems,
                  _linkStyleValues,
                  panelSet.getMessage("glplugin.hierarchical.linkstyle.tooltip"),
                  "globalLinkStyle",
                  hierarchicalLayoutClass == null ?
                  hierarchicalLayoutClass = classForName("ilog.views.graphlayout."
                        + "hierarchical.IlvHierarchicalLayout") :
                        hierarchicalLayoutClass,
                  99);
            this.owner = owner;
        }


        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvHierarchicalLayout) layout).setGlobalLinkStyle(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return ((IlvHierarchicalLayout) layout).getGlobalLinkStyle();
        }

        protected void setLocalMode(IlvGraphLayout layout,
                                    IlvGraphic link,
                                    int mode)
        {
            ((IlvHierarchicalLayout) layout).setLinkStyle(link, mode);
        }


        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic link)
        {
            return ((IlvHierarchicalLayout) layout).getLinkStyle(link);
        }


        /**
         * With useFullTip true, the tooltip names the given mode, -4711 selects a generic text,
         * and any unlisted value leaves the tip unchanged. With false, the mixed-selection tip is
         * used.
         */
        protected void updateMixedToolTip(boolean useFullTip, int mode)
        {
            if (useFullTip)
            {
                switch (mode)
                {
                    case -4711:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                            + "hierarchical.linkstyle.generic.tooltip"));
                        break;

                    case 3:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                             + "hierarchical.linkstyle.polyline.tooltip"));
                        break;
                    case 2:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                            + "hierarchical.linkstyle.orthogonal.tooltip"));
                        break;
                    case 1:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                            + "hierarchical.linkstyle.straight.tooltip"));
                        break;
                    case 0:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                            + "hierarchical.linkstyle.noreshape.tooltip"));
                        break;
                }
            }
            else
            {
                _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                    + "hierarchical.linkstyle.mixed.tooltip"));
            }

        }


    }

    /**
     * Origin point mode chooser: same pattern as IlvLinkStylePanel, using the free/fixed arrays
     * and the setGlobalOriginPointMode and setOriginPointMode family.
     */
    static final class IlvOriginPointModePanel extends IlvMixedLinkSelectionPanel
    {

        private final IlvHierarchicalPanelSet owner;


        IlvOriginPointModePanel(IlvHierarchicalPanelSet owner,
                                IlvLayoutPanelSet panelSet,
                                IlvLayoutPanel panel)
        {
        super(panelSet, panel,
              panelSet.getMessage("glplugin.link.originpointmode.title"),
              panelSet.getMessage("glplugin.link.originpointmode.globallabel"),
              panelSet.getMessage("glplugin.link.originpointmode.locallabel"),
              _pointModeItems,
              _pointModeValues,
              panelSet.getMessage("glplugin.link.originpointmode.tooltip"),
              "globalOriginPointMode",
              hierarchicalLayoutClass == null ?
              hierarchicalLayoutClass = classForName("ilog.views.graphlayout."
                    + "hierarchical.IlvHierarchicalLayout") :
                    hierarchicalLayoutClass,
              99);
            this.owner = owner;
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvHierarchicalLayout) layout).setGlobalOriginPointMode(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return ((IlvHierarchicalLayout) layout).getGlobalOriginPointMode();
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic link, int mode)
        {
            ((IlvHierarchicalLayout) layout).setOriginPointMode(link, mode);
        }


        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic link)
        {
             return ((IlvHierarchicalLayout) layout).getOriginPointMode(link);
        }



        /**
         * Full tips exist for -4711, 0 and 3; any other mode keeps the current tooltip.
         */
        protected void updateMixedToolTip(boolean useFullTip, int mode)
        {

            if (useFullTip)
            {
                switch (mode)
                {
                    case -4711:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.link."
                            + "originpointmode.generic.tooltip"));
                        break;

                    case 0:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.link."
                            + "originpointmode.free.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.link."
                            + "originpointmode.fixed.tooltip"));
                }
            }
            else
            {
                _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                    + "link.originpointmode.mixed.tooltip"));
            }

        }
    }


    /**
     * Destination point mode chooser: same as the origin panel, forwarding to the destination
     * point mode methods of IlvHierarchicalLayout.
     */
    static final class IlvDestinationPointModePanel extends IlvMixedLinkSelectionPanel
    {

        private final IlvHierarchicalPanelSet owner;


        IlvDestinationPointModePanel(IlvHierarchicalPanelSet owner,
                                IlvLayoutPanelSet panelSet,
                                IlvLayoutPanel panel)
        {

            super(panelSet, panel,
                  panelSet.getMessage("glplugin.link.destpointmode.title"),
                  panelSet.getMessage("glplugin.link.destpointmode.globallabel"),
                  panelSet.getMessage("glplugin.link.destpointmode.locallabel"),
                  _pointModeItems,
                  _pointModeValues,
                  panelSet.getMessage("glplugin.link.destpointmode.tooltip"),
                  "globalDestinationPointMode",
                  hierarchicalLayoutClass == null ?
                  hierarchicalLayoutClass = classForName("ilog.views.graphlayout."
                        + "hierarchical.IlvHierarchicalLayout") :
                        hierarchicalLayoutClass,
                  99);
            this.owner = owner;
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvHierarchicalLayout) layout).setGlobalDestinationPointMode(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return ((IlvHierarchicalLayout) layout).getGlobalDestinationPointMode();
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic link, int mode)
        {
            ((IlvHierarchicalLayout) layout).setDestinationPointMode(link, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic link)
        {
            return ((IlvHierarchicalLayout) layout).getDestinationPointMode(link);
        }


        protected void updateMixedToolTip(boolean useFullTip, int mode)
        {
            if (useFullTip)
            {
                switch (mode)
                {
                    case -4711:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.link."
                            + "destpointmode.generic.tooltip"));
                        break;

                    case 0:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.link."
                            + "destpointmode.free.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText(owner.getMessage("glplugin.link."
                            + "destpointmode.fixed.tooltip"));
                }
            }
            else
            {
                _mixedCheckBox.setToolTipText(owner.getMessage("glplugin."
                    + "link.destpointmode.mixed.tooltip"));
            }
        }
    }

    /**
     * Base for a constraint sub-tab. It fixes the boolean constructor argument to false and, when
     * activated, marks itself as top of its pane and refreshes the whole panel set.
     */
    static class IlvConstraintPanel extends IlvLayoutPanel
    {
        public IlvConstraintPanel(String title,
                                  String tooltip,
                                  String message,
                                  IlvLayoutPanelSet panelSet)
        {
            super(title, tooltip, message, false, panelSet);
        }

        /**
         * Sets _isTopOfPane before the refresh, so updateAllInfo already sees this tab as the
         * visible one.
         */
        public void activate()
        {
            _isTopOfPane = true;
            _panelSet.updateAllInfo();
        }
    }


    // cached Class object of IlvHierarchicalLayout, loaded on first use
    static Class hierarchicalLayoutClass;

    /**
     * Wraps Class.forName and rethrows a missing class as NoClassDefFoundError, an unchecked
     * Error. The chooser constructors can then call it inside their super(...) arguments, where no
     * try block is possible.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Creates and registers the panel set for a title with the extension's layout inspector only
     * when IsLayoutPanelSetAllocated reports none yet, so calling Alloc twice with the same title
     * adds a single panel set.
     */
    public static void Alloc(GraphLayoutExtension extension, String title)
    {
        boolean alloc = IsLayoutPanelSetAllocated(extension, title);
        if (!alloc)
        {
            extension.getLayoutInspector().addLayoutPanelSet(title,
                new IlvHierarchicalPanelSet(extension, title));
        }
    }
}
