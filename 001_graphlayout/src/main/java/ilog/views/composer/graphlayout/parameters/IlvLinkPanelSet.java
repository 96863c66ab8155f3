/*
 * Builds the link layout inspector pages: four panels (node box, node side filter, node parameters
 * and link parameters), plus a slave property sheet shown in expert mode that edits the short or
 * long sub-layout of each selected link layout. The constructor registers the node box and node
 * side filter providers with the extension. update() and propertyChange() point the slave sheet at
 * the right sub-layouts and enable the connector style panel according to each layout's mode. The
 * node box and side filter panels work the same way: an enable check box switches the provider on
 * every inspected layout, and two buttons copy the displayed values onto the selected nodes or
 * onto all inspected nodes. A full scan, or an incremental call per newly selected node, merges
 * the values of the selected nodes into shared data and validity arrays for display.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.applications.util.psheet.IlvSlavePropertySheet;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.util.psheet.IlvMultipleSelection;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The panel set containing the master and slave views of the IlvLinkLayout
 * and the node side filter and node box parameters.
 * <p>
 * The slave property sheet presents the parameters of the short or long link
 * layout used by the inspected link layouts.
 */
public class IlvLinkPanelSet extends IlvLayoutPanelSet {

    /**
     * Wrapper used only while the slave sheet is shown: a two-row grid holding the master sheet
     * above the slave sheet panel. setShowSlavePropertySheet swaps it in and out of the property
     * sheet panel.
     */
    private JPanel _propertySheetAddPanel;

    /**
     * Holds the slave sheet with its heading label on top; built once in createSlavePropertySheet.
     */
    private JPanel _slavePropertySheetPanel;

    /**
     * Taken from the property sheet panel on first use; stays null until updateSlavePropertySheet
     * runs for the first time.
     */
    private IlvPropertySheet _masterPropertySheet = null;

    /**
     * Null until the first update; updateSlavePropertySheet tests it to create the sheet lazily.
     */
    private IlvSlavePropertySheet _slavePropertySheet = null;

    /**
     * Whether the wrapper with both sheets is currently installed; setShowSlavePropertySheet
     * compares against it so that components are moved only when the state really changes.
     */
    private boolean _showSlave = false;

    // Node box section

    JThreeStateCheckBox _enableNodeBoxOption;

    /**
     * Applies the four edited spacings to the selected inspected nodes through setNodeBox.
     */
    JButton _setNodeBox;

    /**
     * Applies the four edited spacings to every inspected node of the current view through
     * setAllNodeBox.
     */
    private JButton _setAllNodeBox;

    /**
     * Four decimal fields in the order left, right, top, bottom, matching the label order and the
     * indexes of _nodeBoxTextData and _nodeBoxTextValid.
     */
    private JComfortTextField[/* 4 */] _nodeBoxTextFields;

    /**
     * Groups the spacing fields and the two apply buttons; while it is disabled,
     * updateAllInfoOnNodeBox and updateInfoOnNodeBoxWhenSelect return at once and leave the
     * display as it was.
     */
    JComfortPanel _nodeBoxSelNodesPanel;

    // True if the NodeBox provider is enabled for all the inspected layouts.
    boolean _allHaveNodeBoxEnabled;

    // True if the NodeBox provider is enabled for only some inspected layouts.
    boolean _someHaveNodeBoxEnabled;

    /**
     * Spacings shown in the text fields, one per side, with the same indexes as the fields; seeded
     * from the first inspected selected node, or all zero when none is selected.
     */
    private float[/* 4 */] _nodeBoxTextData = new float[4];

    /**
     * Per side, true while every inspected selected node compared so far has the same value as
     * _nodeBoxTextData; passed together with the data to the provider's set.
     */
    private boolean[/* 4 */] _nodeBoxTextValid = new boolean[4];

    /**
     * Created in the constructor with this panel set and registered with the extension's provider
     * control block.
     */
    IlvNodeBoxProvider _nodeBoxProvider;

    /**
     * True once an inspected node has been found in the selection; the full scan sets it, and the
     * incremental update reads it to decide whether a new node seeds the display or only narrows
     * the validity.
     */
    private boolean _nodeBoxSomethingSelected = false;

    // Node side filter section

    JThreeStateCheckBox _enableNodeSideFilterOption;

    /**
     * Applies the checked sides to the selected inspected nodes through setNodeSideFilter.
     */
    JButton _setNodeSideFilter;

    /**
     * Applies the checked sides to every inspected node of the current view through
     * setAllNodeSideFilter.
     */
    private JButton _setAllNodeSideFilter;

    /**
     * Four three-state boxes, index 0 left, 1 right, 2 top, 3 bottom, matching the indexes of
     * _nodeSideFilterData and _nodeSideFilterValid.
     */
    private JThreeStateCheckBox[/* 4 */] _nodeSideFilterCheckBoxes;

    /**
     * Groups the side check boxes and the two apply buttons; its enabled state gates both side
     * filter update methods in the same way as the node box group.
     */
    JComfortPanel _nodeSideFilterSelNodesPanel;

    /**
     * Connector style chooser of the node parameter panel; null until createNodeParameterPanel
     * runs, which is why updatePanels tests it before use.
     */
    private IlvConnectorStylePanel _connectorStylePanel;

    // True if the node side filter provider is enabled for all the
    // inspected
    // layouts.
    boolean _allHaveNodeSideFilterEnabled;

    // True if the node side filter provider is enabled for only some
    // layouts
    // among the inspected layouts.
    boolean _someHaveNodeSideFilterEnabled;

    /**
     * Accepted sides shown in the check boxes; seeded from the first inspected selected node, or
     * all true when none is selected.
     */
    private boolean[/* 4 */] _nodeSideFilterData = new boolean[4];

    /**
     * Per side, true while every inspected selected node compared so far accepts or rejects that
     * side in the same way as _nodeSideFilterData.
     */
    private boolean[/* 4 */] _nodeSideFilterValid = new boolean[4];

    /**
     * Created in the constructor with this panel set and registered with the extension's provider
     * control block.
     */
    IlvNodeSideFilterProvider _nodeSideFilterProvider;

    /**
     * Shared between the full scan and the incremental update for the side filter, in the same way
     * as _nodeBoxSomethingSelected.
     */
    private boolean _nodeSideFilterSomethingSelected = false;

    // orthogonal, direct, no reshape
    static int[] _linkStyleValues = { 2,
                                      4,
                                      0 };

    /**
     * Message keys paired by index with _linkStyleValues; both arrays go to the superclass of
     * IlvLinkStylePanel, so they must keep the same length and order. The same integers appear as
     * cases in IlvLinkStylePanel.updateMixedToolTip.
     */
    static String[] _linkStyleItems = { "glplugin.link.linkstyle.orthogonal",
                                        "glplugin.link.linkstyle.direct",
                                        "glplugin.link.linkstyle.noreshape" };

    // free, fixed
    static int[] _pointModeValues = { 0,
                                      3 };

    /**
     * Message keys paired by index with _pointModeValues; the origin and destination point mode
     * panels both use this pair.
     */
    static String[] _pointModeItems = { "glplugin.link.pointmode.free",
                                        "glplugin.link.pointmode.fixed" };

    // automatic pins, fixed offset pins, evenly spaced pins
    static int[] _connectorStyleValues =
        { 0,
          4,
          3 };

    /**
     * Message keys paired by index with _connectorStyleValues; the three integers are also the
     * cases of IlvConnectorStylePanel.updateMixedToolTip.
     */
    static String[] _connectorStyleItems =
        { "glplugin.link.connectorstyle.automaticpins",
          "glplugin.link.connectorstyle.fixedoffsetpins",
          "glplugin.link.connectorstyle.evenlyspacedpins" };

    /**
     * Creates the panel set for the link layout and registers its node box
     * and node side filter providers.
     * 
     * @param mainExtension
     *            the instance of the extension
     * @param panelSetName
     *            the name of the panel
     */
    public IlvLinkPanelSet(GraphLayoutExtension mainExtension,
                           String panelSetName) {
        // The providers take this panel set as their argument, so they are built only after the
        // superclass constructor has run; they are then registered with the provider control block
        // of the extension.
        super(mainExtension, panelSetName);
        _nodeBoxProvider = new IlvNodeBoxProvider(this);
        _nodeSideFilterProvider = new IlvNodeSideFilterProvider(this);
        IlvProviderControlBlock controlBlock =
            mainExtension.getProviderControlBlock();
        controlBlock.setNodeBoxProvider(_nodeBoxProvider);
        controlBlock.setNodeSideFilterProvider((_nodeSideFilterProvider));
    }

    /**
     * Updates the state of all the components in all the panels. Updates also
     * the target of the slave property sheet and its display according to the
     * expert mode of the master property sheet.
     * 
     * @return the result of the superclass update
     */
    public boolean update() {
        // The slave sheet is retargeted and the connector style panel's enabled state is refreshed
        // before the superclass update runs; the superclass result is returned unchanged.
        updateSlavePropertySheet();
        updatePanels();
        return super.update();
    }

    // Create the panels: node box, node side filter, node parameters and
    // link parameters.
    protected IlvLayoutPanel[] createPanels() {
        // Each create method also stores its controls in fields that the update and apply methods
        // read later, so this must run before any of those methods are used.
        IlvLayoutPanel linkProviderPanels[] =
            new IlvLayoutPanel[4];

        // The order of the panels in the array is the order in which they
        // appear in
        // the inspector.
        // For the panel order, the IlvLayoutPanels 0 and 1 are the Node Box
        // and Node side filter.
        // Then the general parameters for connectors and links...
        linkProviderPanels[0] = createNodeBoxPanel(this);
        linkProviderPanels[1] = createNodeSideFilterPanel(this);
        linkProviderPanels[2] = createNodeParameterPanel(this);
        linkProviderPanels[3] = createLinkParameterPanel(this);
        return linkProviderPanels;
    }

    private void createSlavePropertySheet() {
        // The master sheet comes from the property sheet panel already on screen. The slave is
        // constructed with a null target and that master sheet; updateSlavePropertySheet sets its
        // real target afterwards.
        _masterPropertySheet = getPropertySheetPanel().getPropertySheet();
        _slavePropertySheet =
            new IlvSlavePropertySheet(null, _masterPropertySheet);
        _slavePropertySheet.addExcludedProperty("MinStartSegmentLength");
        _slavePropertySheet.addExcludedProperty("MinEndSegmentLength");
        // Expert mode stays on inside the slave sheet for good; whether the slave is visible at
        // all follows the master's expert mode instead, through setShowSlavePropertySheet.
        _slavePropertySheet.setExpertModeOn(true);

        _propertySheetAddPanel = new JPanel();
        // Two equal rows: the master sheet goes on top and the slave panel below, and both are
        // added only when the slave is shown.
        _propertySheetAddPanel.setLayout(new GridLayout(2, 1));
        _slavePropertySheetPanel = new JPanel();
        _slavePropertySheetPanel.setLayout(new BorderLayout(0, 0));
        _slavePropertySheetPanel.add(new JLabel(getMessage("glplugin.link.expert.label")),
                                     BorderLayout.NORTH);
        _slavePropertySheetPanel.add(_slavePropertySheet, BorderLayout.CENTER);

        // F1 pressed anywhere inside the slave sheet opens reference help for the property in the
        // selected row. With no row selected nothing happens.
        _slavePropertySheet.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The selected row index is used directly as an index into the property
                // descriptors, so table rows and descriptors are taken to be in the same order.
                if (_slavePropertySheet.getTable().getSelectedRowCount() != 0) {
                    int row = _slavePropertySheet.getTable().getSelectedRow();
                    IlvPropertyDescriptor desc =
                        _slavePropertySheet.getPropertyDescriptors()[row];
                    Utilities.ShowRefManHelp(_mainExtension,
                                             desc.getSetDocumentation());
                }
            }

        }, "help", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false),
                                                  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void updateSlavePropertySheet() {
        // Created lazily on the first update; every later call reuses the same sheet and panels.
        if (_slavePropertySheet == null)
            createSlavePropertySheet();

        // Collects one sub-layout per selected link layout: the short link layout when its mode is
        // 0, otherwise the long link layout. For example, two selected layouts with modes 0 and 1
        // give a two-element vector holding one short layout and one long layout.
        Vector selection = new Vector();
        Enumeration e = getSelectedLayouts().elements();
        while (e.hasMoreElements()) {
            IlvLinkLayout ll = (IlvLinkLayout) e.nextElement();
            // layout mode 0: short links
            if (ll.getLayoutMode() == 0)
                selection.addElement(ll.getShortLinkLayout());
            else
                selection.addElement(ll.getLongLinkLayout());
        }
        // Retargets only when the set of sub-layouts changed, so an unchanged selection keeps the
        // current target object. Zero elements clear the target, one element is set directly, and
        // two or more are wrapped in an IlvMultipleSelection.
        if (!sameSelectionAsBefore(selection)) {
            if (selection.size() == 0)
                _slavePropertySheet.setTarget(null);
            else if (selection.size() == 1)
                _slavePropertySheet.setTarget(selection.firstElement());
            else
                _slavePropertySheet
                    .setTarget(new IlvMultipleSelection(selection.elements()));
        }
        // reflect the state of expert mode onto the display of the
        // slave property sheet
        setShowSlavePropertySheet(_masterPropertySheet.isExpertModeOn());
    }

    private void setShowSlavePropertySheet(boolean value) {
        // Nothing is moved when the requested state equals the current one, so calling this on
        // every update costs only the comparison.
        if (value != _showSlave) {
            // shows the slave property sheet in expert mode
            IlvLayoutPropertySheetPanel propertySheetPanel =
                getPropertySheetPanel();
            if (value) {
                // Refreshes the slave's displayed values just before it becomes visible, since its
                // target may have been reset while it was hidden.
                _slavePropertySheet.updateTarget();
                // The master sheet leaves the center of the panel and becomes the top row of the
                // wrapper; the slave panel becomes the bottom row.
                propertySheetPanel.remove(_masterPropertySheet);
                propertySheetPanel.add(_propertySheetAddPanel,
                                       BorderLayout.CENTER);
                _propertySheetAddPanel.add(_masterPropertySheet);
                _propertySheetAddPanel.add(_slavePropertySheetPanel);
            } else {
                // Reverses the show branch: the wrapper is emptied and removed, and the master
                // sheet goes back to the center.
                _propertySheetAddPanel.remove(_masterPropertySheet);
                _propertySheetAddPanel.remove(_slavePropertySheetPanel);
                propertySheetPanel.remove(_propertySheetAddPanel);
                propertySheetPanel.add(_masterPropertySheet,
                                       BorderLayout.CENTER);
            }
            // Lays the panel out again after its children changed, so the swap appears on screen.
            propertySheetPanel.validate();
        }

        _showSlave = value;
    }

    private boolean sameSelectionAsBefore(Vector newSelection) {
        // Compares the slave's current target with the freshly built vector; the only caller never
        // passes a null vector. With no target and an empty vector, the first test returns false
        // and the target is set to null again.
        Object oldSelection = _slavePropertySheet.getTarget();

        // a null and a non-null selection differ
        if (oldSelection == null && newSelection != null)
            return false;
        if (oldSelection != null && newSelection == null)
            return false;

        // in this case we have a single selection, hence an
        // IlvGraphLayout
        if (oldSelection instanceof IlvGraphLayout) {
            // A single target matches only a one-element vector holding that very object, compared
            // by identity.
            if (newSelection.size() != 1)
                return false;
            if (newSelection.firstElement() != oldSelection)
                return false;
            return true;
        }

        // we now cast into an IlvMultipleSelection
        IlvMultipleSelection ms = (IlvMultipleSelection) oldSelection;
        // Any other non-null target is treated as a multiple selection. It matches when the counts
        // agree and each new element is contained in it; for example, a target of {A, B} matches a
        // new vector [B, A] but not [A, C].
        if (ms.getCardinal() != newSelection.size())
            return false;

        Enumeration e = newSelection.elements();
        while (e.hasMoreElements()) {
            Object selected = e.nextElement();
            if (!ms.contains(selected))
                return false;
        }
        return true;
    }

    /**
     * Hides the slave property sheet before deactivating the panel set.
     */
    public void deactivate() {
        // Puts the master sheet back in the center before the superclass deactivates the set, so
        // the property sheet panel is left in its plain layout.
        setShowSlavePropertySheet(false);
        super.deactivate();
    }

    /*
     * Creates the panel for the node boxes.
     */
    private IlvLayoutPanel createNodeBoxPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel nodeBoxPanel =
            new IlvLinkLayoutNodeBoxPanel(this,
                                        getMessage("glplugin.link.nodebox.title"),
                                        getMessage("glplugin.link.nodebox.tooltip"),
                                        getMessage("glplugin.link.nodebox.message"),
                                        false, this);
        // Components go into the layout panel's internal panel, laid out with a grid bag, not into
        // the layout panel itself.
        JPanel panel = nodeBoxPanel.getInternalPanel();
        panel.setLayout(new GridBagLayout());

        // We create all the components, and apply any customizing,
        // Then we add the components.
        _enableNodeBoxOption =
            new JThreeStateCheckBox(getMessage("glplugin.link.enable.checkbox"));

        // We create 4 identical text field.
        _nodeBoxTextFields = new JComfortTextField[4];
        // Each field uses a decimal-number document, starts showing 0.0 and is eight columns wide.
        for (int i = 0; i < 4; i++) {
            _nodeBoxTextFields[i] =
                new JComfortTextField(SwingFactories.createDecimalNumberDocument(true,
                                                                                 true),
                                      String.valueOf(0.0f), 8);
        }
        _setNodeBox = new JButton(getMessage("glplugin.link.setsel.button"));
        _setAllNodeBox = new JButton(getMessage("glplugin.link.setall.button"));
        // Both buttons get the same width so they line up in one column.
        Utilities.EnsureSameWidth(_setNodeBox, _setAllNodeBox);
        JComfortPanel nodeBoxOffsetPanel = new JComfortPanel();

        nodeBoxOffsetPanel.setLayout(new GridBagLayout());
        _enableNodeBoxOption.setToolTipText(getMessage("glplugin.link.nodebox.enable.tooltip"));
        _setNodeBox.setToolTipText(getMessage("glplugin.link.nodebox.setsel.tooltip"));
        _setAllNodeBox.setToolTipText(getMessage("glplugin.link.nodebox.setall.tooltip"));
        nodeBoxOffsetPanel.setToolTipText(getMessage("glplugin.link.nodebox.offset.tooltip"));

        // We add the listeners on the check box and the buttons:
        _enableNodeBoxOption.addItemListener(new ItemListener() {

            // Only SELECTED and DESELECTED switch the provider on or off; any other state change
            // does nothing.
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setNodeBoxProviderEnabled(true);
                }
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setNodeBoxProviderEnabled(false);
                }
            }

        });
        _setNodeBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setNodeBox();
            }
        });
        _setAllNodeBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllNodeBox();
            }
        });

        // The label order fixes what each field index means: 0 left, 1 right, 2 top, 3 bottom.
        String[] labels = { getMessage("glplugin.link.left"),
                            getMessage("glplugin.link.right"),
                            getMessage("glplugin.link.top"),
                            getMessage("glplugin.link.bottom")
        };
        int acceptField = 0;

        // We constrain all the components:
        for (int i = 0; i < 4; i++) {
            // Row i holds label i in column 0 and field i in column 1.
            EasyGridBagConstraints.constrain(nodeBoxOffsetPanel, new JLabel(labels[i]),
                               0, i, 1, 1);
            EasyGridBagConstraints.constrain(nodeBoxOffsetPanel, _nodeBoxTextFields[i],
                               1, i, 1, 1);
        }

        // for nodeBoxSelNodesPanel
        _nodeBoxSelNodesPanel = new JComfortPanel();
        _nodeBoxSelNodesPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.link.selnodes.border")));
        _nodeBoxSelNodesPanel.setLayout(new GridBagLayout());
        // j counts rows in column 0: the offsets panel first, then the two buttons.
        int j = 0;

        EasyGridBagConstraints.constrain(_nodeBoxSelNodesPanel, nodeBoxOffsetPanel,
                           0, j++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeBoxSelNodesPanel, _setNodeBox, 0, j++, 1,
                           1);
        EasyGridBagConstraints.constrain(_nodeBoxSelNodesPanel, _setAllNodeBox, 0, j++,
                           1, 1);
        _nodeBoxSelNodesPanel.ensureBorderSize();

        // The counter restarts for the outer panel: the enable check box goes on row 0 and the
        // selected-nodes group on row 1.
        j = 0;
        EasyGridBagConstraints.constrain(panel, _enableNodeBoxOption, 0, j++, 1, 1);
        EasyGridBagConstraints.constrain(panel, _nodeBoxSelNodesPanel, 0, j++, 1, 1);
        return nodeBoxPanel;
    }

    /*
     * Enables or disables the node box provider for all the inspected layouts.
     */
    private void setNodeBoxProviderEnabled(boolean enabled) {
        // Both flags take the same value because the user's choice now applies to every inspected
        // layout alike, so the state is no longer partial.
        _allHaveNodeBoxEnabled = enabled;
        _someHaveNodeBoxEnabled = enabled;

        // The provider is switched on or off for each inspected layout in turn.
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvGraphLayout nextGraph = (IlvGraphLayout) layouts.nextElement();
            _nodeBoxProvider.setEnabled(nextGraph, enabled);
        }
        // The displayed spacings are refreshed from the selection only when enabling; updateGUI
        // runs in both cases.
        if (enabled) {
            // The data for selected nodes is displayed:
            updateAllInfoOnNodeBox();
        }
        updateGUI();
    }

    /*
     * Sets the border area around a node inside a box where no other node
     * element is placed
     */
    private void setNodeBox() {
        // Reads the four spacings from the fields once and applies the same array to every
        // selected inspected node; selected objects that are not inspected nodes are skipped.
        float[] spacings = _nodeBoxProvider.get(_nodeBoxTextFields);
        IlvGraphicEnumeration selected =
            getGrapherOfCurrentView().getSelectedObjects(true);
        boolean somethingChanged = false;

        while (selected.hasMoreElements()) {
            IlvGraphic nextObject = selected.nextElement();
            if (isInspectedNode(nextObject)) {
                // It is a selected node:
                _nodeBoxProvider.setNodeBoxData(nextObject, spacings);
                somethingChanged = true;
            }
        }
        // A message tells the user that the selection held no inspected node; the fields are still
        // rewritten below.
        if (!somethingChanged) {
            showMsgDialog(getMessage("glplugin.link.nosel.message"));
        }
        // Writes the applied spacings back into the fields with no validity array.
        _nodeBoxProvider.set(_nodeBoxTextFields, spacings, null);
    }

    /*
     * Sets the node box data for all the inspected nodes of the current view.
     */
    private void setAllNodeBox() {
        // Works like setNodeBox but walks all objects of the current view's grapher, and shows no
        // message when no inspected node is found.
        float[] spacings = _nodeBoxProvider.get(_nodeBoxTextFields);
        IlvGraphicEnumeration nodes =
            getGrapherOfCurrentView().getObjects(true);
        while (nodes.hasMoreElements()) {
            IlvGraphic nextObject = nodes.nextElement();
            if (isInspectedNode(nextObject)) {
                // It is an inspected node:
                _nodeBoxProvider.setNodeBoxData(nextObject, spacings);
            }
        }
        _nodeBoxProvider.set(_nodeBoxTextFields, spacings, null);
    }

    /*
     * Analyzes the user's current selection. If at least one inspected node is
     * selected, show the data of the first one in the text fields, and mark as
     * valid only the values that are identical for all the selected nodes. If
     * no node is selected, zero out the values displayed in the text fields.
     * 
     * Notes: _enableNodeBox.setState is NOT called.
     */
    final void updateAllInfoOnNodeBox() {
        // Returns at once while the selected-nodes group is disabled, leaving the previous display
        // in place.
        if (!_nodeBoxSelNodesPanel.isEnabled())
            return;
        // for all the sides of the box
        for (int l = 0; l < 4; l++)
            _nodeBoxTextValid[l] = true;
        // Validity was just reset to true for every side; it can only turn false as more nodes are
        // compared below.
        IlvGraphicEnumeration selected =
            getGrapherOfCurrentView().getSelectedObjects(true);
        _nodeBoxSomethingSelected = false;
        while (selected.hasMoreElements()) {
            // we look for inspected nodes and compare their node box data
            IlvGraphic nextObject = selected.nextElement();
            if (isInspectedNode(nextObject)) {
                float[] rest = _nodeBoxProvider.getNodeBoxData(nextObject);
                boolean foundOne = false;
                for (int l = 0; l < 4; l++) {
                    // The first inspected node seeds the data, and later nodes only clear validity
                    // on sides whose value differs from that seed. For example, nodes with [1, 2,
                    // 3, 4] and [1, 5, 3, 4] leave data [1, 2, 3, 4] and validity [true, false,
                    // true, true].
                    if (!_nodeBoxSomethingSelected) {
                        _nodeBoxTextData[l] = rest[l];
                    } else {
                        _nodeBoxTextValid[l] =
                            _nodeBoxTextValid[l] && _nodeBoxTextData[l] == rest[l];
                    }
                    if (_nodeBoxTextValid[l])
                        foundOne = true;
                }
                _nodeBoxSomethingSelected = true;
                // Once all four sides are invalid, no later node can make a side valid again, so
                // the scan stops early.
                if (!foundOne)
                    break;
            }
        }
        // With no inspected node selected the fields show zeros and no validity array is passed;
        // otherwise the merged data goes with its validity.
        if (!_nodeBoxSomethingSelected) {
            for (int l = 0; l < 4; l++)
                _nodeBoxTextData[l] = 0;
            _nodeBoxProvider.set(_nodeBoxTextFields, _nodeBoxTextData, null);
        } else {
            _nodeBoxProvider.set(_nodeBoxTextFields, _nodeBoxTextData,
                                _nodeBoxTextValid);
        }
    }

    /*
     * Adds the node box data of a newly selected node to the displayed data.
     * If it is the first selected node, show its data in the text fields.
     * Else, keep valid only the values identical for all the selected nodes.
     */
    final void updateInfoOnNodeBoxWhenSelect(IlvGraphic nextObject) {
        // Incremental form of updateAllInfoOnNodeBox for one newly selected object. It builds on
        // the data, validity and something-selected state left by earlier calls, so it must follow
        // a full scan or earlier incremental calls for the same selection.
        if (!_nodeBoxSelNodesPanel.isEnabled())
            return;
        if (!isInspectedNode(nextObject))
            return;
        float[] row = _nodeBoxProvider.getNodeBoxData(nextObject);
        // First inspected node: copy its values and reset validity to true on every side.
        if (!_nodeBoxSomethingSelected) {
            for (int l = 0; l < 4; l++) {
                _nodeBoxTextData[l] = row[l];
                _nodeBoxTextValid[l] = true;
            }
        } else {
            // Later nodes narrow validity exactly as the full scan does; the displayed values
            // themselves are never replaced.
            for (int l = 0; l < 4; l++) {
                _nodeBoxTextValid[l] = _nodeBoxTextValid[l]
                                       && _nodeBoxTextData[l] == row[l];
            }
        }
        _nodeBoxProvider.set(_nodeBoxTextFields, _nodeBoxTextData,
                            _nodeBoxTextValid);
        // Set only after the display is written, so the next selected node is compared with this
        // one rather than copied over it.
        _nodeBoxSomethingSelected = true;
    }// updateInfoOnNodeBoxWhenSelect

    // Node Side filter panel creation
    private IlvLayoutPanel createNodeSideFilterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel sideFilterPanel =
            new IlvLinkLayoutNodeSideFilterPanel(this,
                                        getMessage("glplugin.link.sidefilter.title"),
                                        getMessage("glplugin.link.sidefilter.tooltip"),
                                        getMessage("glplugin.link.sidefilter.message"),
                                        false, this);
        // Built like the node box panel: the enable check box on row 0 and a titled group with the
        // side boxes and two buttons on row 1.
        JPanel panel = sideFilterPanel.getInternalPanel();
        panel.setLayout(new GridBagLayout());

        _enableNodeSideFilterOption =
            new JThreeStateCheckBox(getMessage("glplugin.link.enable.checkbox"));

        // The order in which the boxes are created fixes the side each index stands for, and the
        // boolean data arrays use the same indexes.
        _nodeSideFilterCheckBoxes = new JThreeStateCheckBox[4];
        _nodeSideFilterCheckBoxes[0] =
            new JThreeStateCheckBox(getMessage("glplugin.link.sidefilter.left.checkbox"));
        _nodeSideFilterCheckBoxes[1] =
            new JThreeStateCheckBox(getMessage("glplugin.link.sidefilter.right.checkbox"));
        _nodeSideFilterCheckBoxes[2] =
            new JThreeStateCheckBox(getMessage("glplugin.link.sidefilter.top.checkbox"));
        _nodeSideFilterCheckBoxes[3] =
            new JThreeStateCheckBox(getMessage("glplugin.link.sidefilter.bottom.checkbox"));

        _setNodeSideFilter =
            new JButton(getMessage("glplugin.link.setsel.button"));
        _setAllNodeSideFilter =
            new JButton(getMessage("glplugin.link.setall.button"));
        // Both buttons get the same width so they line up in one column.
        Utilities.EnsureSameWidth(_setNodeSideFilter, _setAllNodeSideFilter);
        JComfortPanel nodeSideFilterAcceptPanel = new JComfortPanel();

        nodeSideFilterAcceptPanel.setLayout(new GridBagLayout());
        // Tooltips:
        _enableNodeSideFilterOption.setToolTipText(getMessage("glplugin.link.sidefilter.enable.tooltip"));
        _setNodeSideFilter.setToolTipText(getMessage("glplugin.link.sidefilter.setsel.tooltip"));
        _setAllNodeSideFilter.setToolTipText(getMessage("glplugin.link.sidefilter.setall.tooltip"));
        nodeSideFilterAcceptPanel.setToolTipText(getMessage("glplugin.link.sidefilter.accept.tooltip"));
        // Tooltips for the side filters:
        _nodeSideFilterCheckBoxes[0].setToolTipText(getMessage("glplugin.link.sidefilter.left.tooltip"));
        _nodeSideFilterCheckBoxes[1].setToolTipText(getMessage("glplugin.link.sidefilter.right.tooltip"));
        _nodeSideFilterCheckBoxes[2].setToolTipText(getMessage("glplugin.link.sidefilter.top.tooltip"));
        _nodeSideFilterCheckBoxes[3].setToolTipText(getMessage("glplugin.link.sidefilter.bottom.tooltip"));
        // We add the listeners on the check box and the buttons:
        _enableNodeSideFilterOption.addItemListener(new ItemListener() {

            // Only SELECTED and DESELECTED switch the side filter provider on or off; any other
            // state change does nothing.
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setNodeSideFilterProviderEnabled(true);
                }
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setNodeSideFilterProviderEnabled(false);
                }
            }

        });
        _setNodeSideFilter.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setNodeSideFilter();
            }
        });
        _setAllNodeSideFilter.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllNodeSideFilter();
            }
        });
        // Every check box goes in column acceptField, which stays 0, one box per row counted by j.
        int acceptField = 0;
        // We constrain all the components:

        int j = 0;
        for (int i = 0; i < 4; i++) {
            EasyGridBagConstraints.constrain(nodeSideFilterAcceptPanel,
                               _nodeSideFilterCheckBoxes[i], acceptField, j++, 1,
                               1);
        }
        // for nodeSideFilterSelNodesPanel
        _nodeSideFilterSelNodesPanel = new JComfortPanel();
        _nodeSideFilterSelNodesPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.link.selnodes.border")));
        _nodeSideFilterSelNodesPanel.setLayout(new GridBagLayout());
        j = 0;
        EasyGridBagConstraints.constrain(_nodeSideFilterSelNodesPanel,
                           nodeSideFilterAcceptPanel, 0, j++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeSideFilterSelNodesPanel, _setNodeSideFilter,
                           0, j++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeSideFilterSelNodesPanel,
                           _setAllNodeSideFilter, 0, j++, 1, 1);
        _nodeSideFilterSelNodesPanel.ensureBorderSize();
        j = 0;
        EasyGridBagConstraints.constrain(panel, _enableNodeSideFilterOption, 0, j++, 1,
                           1);
        EasyGridBagConstraints.constrain(panel, _nodeSideFilterSelNodesPanel, 0, j++, 1,
                           1);
        return sideFilterPanel;
    }

    /*
     * Enables or disables the node side filter provider for all the inspected
     * layouts. Updates all the fields in the panel.
     */
    private void setNodeSideFilterProviderEnabled(boolean enabled) {
        // Both flags take the user's choice, since it now applies to every inspected layout alike.
        _allHaveNodeSideFilterEnabled = enabled;
        _someHaveNodeSideFilterEnabled = enabled;

        // The provider is switched on or off for each inspected layout in turn.
        Enumeration layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvGraphLayout nextGraph = (IlvGraphLayout) layouts.nextElement();
            _nodeSideFilterProvider.setEnabled(nextGraph, enabled);
        }
        // The check boxes are refreshed from the selection only when enabling; updateGUI runs in
        // both cases.
        if (enabled) {
            updateAllInfoOnNodeSideFilter();
        }
        updateGUI();
    }

    /*
     * Prevents the link connectors from connecting to specific sides of the
     * selected nodes. The sides can be specified with a side filter.
     */
    private void setNodeSideFilter() {
        // Reads the four accepted sides from the check boxes once; a setting that accepts no side
        // is rejected before any node is changed.
        boolean[] sidesToAccept = _nodeSideFilterProvider.get(_nodeSideFilterCheckBoxes);

        if (!checkNodeSideFilterSetting(sidesToAccept))
            return;

        IlvGraphicEnumeration selected =
            getGrapherOfCurrentView().getSelectedObjects(true);
        boolean somethingChanged = false;

        // The same array is applied to each selected inspected node; other selected objects are
        // skipped.
        while (selected.hasMoreElements()) {
            IlvGraphic nextObject = selected.nextElement();
            if (isInspectedNode(nextObject)) {
                // It is a selected node:
                _nodeSideFilterProvider.setNodeSideFilterData(nextObject,
                                                             sidesToAccept);
                somethingChanged = true;
            }
        }
        // A message tells the user that the selection held no inspected node; the check boxes are
        // still rewritten below.
        if (!somethingChanged) {
            showMsgDialog(getMessage("glplugin.link.nosel.message"));
        }
        // Writes the applied sides back into the check boxes with no validity array.
        _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes, sidesToAccept, null);
    }

    /**
     * Sets the side filters for all the inspected nodes of the current view.
     */
    private void setAllNodeSideFilter() {
        // Works like setNodeSideFilter over all objects of the current view, with the same
        // all-false check and no message when no inspected node is found.
        boolean[] sidesToAccept = _nodeSideFilterProvider.get(_nodeSideFilterCheckBoxes);

        if (!checkNodeSideFilterSetting(sidesToAccept))
            return;

        IlvGraphicEnumeration nodes =
            getGrapherOfCurrentView().getObjects(true);

        while (nodes.hasMoreElements()) {
            IlvGraphic nextObject = nodes.nextElement();
            if (isInspectedNode(nextObject)) {
                // It is an inspected node:
                _nodeSideFilterProvider.setNodeSideFilterData(nextObject, sidesToAccept);
            }
        }
        _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes, sidesToAccept, null);
    }

    // At least one side must be accepted.
    private boolean checkNodeSideFilterSetting(boolean[] sides) {
        // For example, [false, false, false, false] shows the message, refreshes the display
        // through updateAllInfo and returns false, so the caller stops; any single true side
        // passes.
        if (!sides[0] && !sides[1]
            && !sides[2] && !sides[3]) {
            showMsgDialog(getMessage("glplugin.link.sidefilter.nothingaccepted.message"));
            updateAllInfo();
            return false;
        }
        return true;
    }// checkNodeSideFilterSetting()

    /*
     * Analyzes the user's current selection. If at least one inspected node is
     * selected, show the data of the first one in the checkBoxes, and mark as
     * valid only the sides that are identical for all the selected nodes. If
     * no node is selected, show all the sides as accepted.
     * 
     * Notes: _enableNodeSideFilter.setState is NOT called.
     */
    final void updateAllInfoOnNodeSideFilter() {
        // Returns at once while the selected-nodes group is disabled, leaving the check boxes as
        // they were.
        if (!_nodeSideFilterSelNodesPanel.isEnabled())
            return;
        // for all the sides
        for (int l = 0; l < 4; l++)
            _nodeSideFilterValid[l] = true;
        IlvGraphicEnumeration selected =
            getGrapherOfCurrentView().getSelectedObjects(true);
        // Reset before the scan so that the first inspected node found seeds the data.
        _nodeSideFilterSomethingSelected = false;

        while (selected.hasMoreElements()) {
            // We check that the object is an inspected node:
            IlvGraphic nextObject = selected.nextElement();
            if (isInspectedNode(nextObject)) {
                // We keep valid only the sides identical for all the selected nodes:
                boolean[] rest =
                    _nodeSideFilterProvider.getNodeSideFilterData(nextObject);
                boolean foundOne = false;
                for (int l = 0; l < 4; l++) {
                    // The first inspected node seeds the data and later nodes only clear validity.
                    // For example, [true, true, false, true] followed by [true, false, false,
                    // true] gives validity [true, false, true, true].
                    if (!_nodeSideFilterSomethingSelected) {
                        _nodeSideFilterData[l] = rest[l];
                    } else {// not first
                        _nodeSideFilterValid[l] =
                            _nodeSideFilterValid[l]
                            && _nodeSideFilterData[l] == rest[l];
                    }
                    if (_nodeSideFilterValid[l])
                        foundOne = true;
                }
                _nodeSideFilterSomethingSelected = true;
                // With every side invalid no later node can change anything, so the scan stops
                // early.
                if (!foundOne)
                    break;

            }// if(isInspectedNode(nextObject))
        }// while(selected.hasMoreElements())

        // Unlike the node box, which falls back to zeros, an empty selection shows all four sides
        // as accepted.
        if (!_nodeSideFilterSomethingSelected) {// no selected node
            for (int l = 0; l < 4; l++)
                _nodeSideFilterData[l] = true;
            // nothing restricted:
            _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes,
                                       _nodeSideFilterData, null);
        } else {// at least 1 node selected
            _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes,
                                       _nodeSideFilterData, _nodeSideFilterValid);
        }
    }

    /*
     * Adds the side filter data of a newly selected node to the displayed
     * data. If it is the first selected node, show its data in the
     * checkBoxes. Else, keep valid only the sides identical for all the
     * selected nodes.
     * 
     * Notes: _enableNodeSideFilter.setState is NOT called.
     */
    final void updateInfoOnNodeSideFilterWhenSelect(IlvGraphic nextObject) {
        // Incremental form of updateAllInfoOnNodeSideFilter for one newly selected object; it
        // relies on the shared data, validity and something-selected state left by earlier calls.
        if (!_nodeSideFilterSelNodesPanel.isEnabled())
            return;
        if (!isInspectedNode(nextObject))
            return;
        boolean[] accept =
            _nodeSideFilterProvider.getNodeSideFilterData(nextObject);
        // First inspected node: copy its accepted sides and reset validity to true on every side.
        if (!_nodeSideFilterSomethingSelected) {// No selected node
            for (int l = 0; l < 4; l++) {
                _nodeSideFilterData[l] = accept[l];
                _nodeSideFilterValid[l] = true;
            }
        } else {// At least one previous selected node
            // Later nodes narrow validity only; the displayed sides keep the first node's values.
            for (int l = 0; l < 4; l++) {
                _nodeSideFilterValid[l] =
                    _nodeSideFilterValid[l]
                            && _nodeSideFilterData[l] == accept[l];
            }
        }
        _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes, _nodeSideFilterData,
                                   _nodeSideFilterValid);
        // Set after the display is written, so the next selected node is compared rather than
        // copied.
        _nodeSideFilterSomethingSelected = true;
    }// updateInfoOnNodeSideFilterWhenSelect

    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel linksPanel =
            new IlvLinkLayoutNodeParameterPanel(this,
                                         getMessage("glplugin.link.selnodes.title"),
                                         getMessage("glplugin.link.selnodes.tooltip"),
                                         getMessage("glplugin.link.selnodes.message"),
                                         false, this);
        // The internal panel stacks its children vertically along the page axis.
        JPanel internalPanel = linksPanel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        // Kept in a field so that updatePanels can enable or disable it according to the layout
        // modes.
        _connectorStylePanel =
            new IlvConnectorStylePanel(this, panelSet, linksPanel);

        internalPanel.add(_connectorStylePanel);

        // register this panel with the superclass
        registerMixedSelectionPanel(_connectorStylePanel, linksPanel,
                                    "globalConnectorStyle");

        return linksPanel;
    }

    /**
     * Skipped until createNodeParameterPanel has built the connector style panel.
     */
    private void updatePanels() {
        if (_connectorStylePanel != null) {
            // the connector style is only enabled when all the selected
            // layouts are in short links mode (0)
            boolean enableSimple = true;
            // Stops at the first selected layout whose mode is not 0; with no selected layouts the
            // panel stays enabled. For example, modes [0, 0] enable it and [0, 1] disable it.
            Enumeration e = getSelectedLayouts().elements();
            while (e.hasMoreElements()) {
                IlvLinkLayout ll = (IlvLinkLayout) e.nextElement();
                if (ll.getLayoutMode() != 0) {
                    enableSimple = false;
                    break;
                }
            }

            _connectorStylePanel.setEnabled(enableSimple);
        }
    }

    /*
     * Creates a linkParameterPanel
     */
    private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel linksPanel =
            new IlvLinkLayoutLinkParameterPanel(this,
                                         getMessage("glplugin.link.sellinks.title"),
                                         getMessage("glplugin.link.sellinks.tooltip"),
                                         getMessage("glplugin.link.sellinks.message"),
                                         false, this);
        // Three choosers are stacked vertically in this order: link style, origin point mode,
        // destination point mode.
        JPanel internalPanel = linksPanel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories.getBoxLayoutPageAxis()));

        // style panel
        IlvLinkStylePanel styles = new IlvLinkStylePanel(this, panelSet,
                                                         linksPanel);
        internalPanel.add(styles);
        // Each chooser is registered under the same property name that its constructor passes to
        // its superclass.
        registerMixedSelectionPanel(styles, linksPanel, "globalLinkStyle");
        // origin
        IlvOriginPointModePanel origins = new IlvOriginPointModePanel(this,
                                                                      panelSet,
                                                                      linksPanel);
        internalPanel.add(origins);
        // register this panel with the superclass
        registerMixedSelectionPanel(origins, linksPanel, "globalOriginPointMode");

        // destination
        IlvDestinationPointModePanel dests =
            new IlvDestinationPointModePanel(this, panelSet, linksPanel);
        internalPanel.add(dests);
        // register this panel with the superclass
        registerMixedSelectionPanel(dests, linksPanel, "globalDestinationPointMode");

        return linksPanel;
    }

    /**
     * Allocates a link panel set and adds it to the layout inspector, unless
     * a panel set with this name is already allocated.
     * 
     * @param mainExtension
     *            the instance of the extension
     * @param panelSetName
     *            the name of the panel
     */
    public static void Alloc(GraphLayoutExtension mainExtension,
                             String panelSetName) {
        // Checks the name first, so a second call with the same name neither builds nor adds
        // another panel set.
        if (!IsLayoutPanelSetAllocated(mainExtension, panelSetName)) {
            mainExtension.getLayoutInspector()
                .addLayoutPanelSet(panelSetName,
                                   new IlvLinkPanelSet(mainExtension, panelSetName));
        }
    }

    /**
     * Showing the slave sheet follows expert mode directly, after the superclass has applied the
     * mode.
     */
    public void setExpertModeOn(boolean value) {
        super.setExpertModeOn(value);
        setShowSlavePropertySheet(value);
    }

    protected void propertyChange(String propertyName) {
        // Only a layout mode change alters which sub-layout the slave sheet edits and whether
        // connector styles apply; every property name, this one included, still reaches the
        // superclass.
        if (propertyName.equals("layoutMode")) {
            // the layout mode changed: update the slave property sheet
            // and the panels
            updateSlavePropertySheet();
            updatePanels();
        }
        super.propertyChange(propertyName);
    }

    /**
     * Cached Class object for IlvLinkLayout, filled on first use by the nested panel constructors
     * through classForName and reused by them afterwards.
     */
    static Class linkLayoutClass;

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError that carries the same message.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Connector style chooser. Unlike the other nested panels it reads and writes the short link
     * layout of each IlvLinkLayout, which fits updatePanels enabling it only when every selected
     * layout is in mode 0.
     */
    static final class IlvConnectorStylePanel
        extends IlvMixedNodeSelectionPanel {

        /**
         * Used only to look up tooltip messages in updateMixedToolTip.
         */
        private final IlvLinkPanelSet outer;

        IlvConnectorStylePanel(IlvLinkPanelSet outer,
                               IlvLayoutPanelSet panelSet,
                               IlvLayoutPanel linksPanel) {
            // The property name passed here matches the one given to registerMixedSelectionPanel,
            // and the class argument is the cached IlvLinkLayout class.
            super(panelSet, linksPanel,
                  panelSet.getMessage("glplugin.link.connectorstyle.title"),
                  panelSet.getMessage("glplugin.link.connectorstyle.globallabel"),
                  panelSet.getMessage("glplugin.link.connectorstyle.locallabel"),
                  _connectorStyleItems, _connectorStyleValues,
                  panelSet.getMessage("glplugin.link.connectorstyle.tooltip"),
                  "globalConnectorStyle",
                  (linkLayoutClass == null ? (linkLayoutClass =
                      classForName("ilog.views.graphlayout.link.IlvLinkLayout"))
                          : linkLayoutClass), 99);
            this.outer = outer;
        }

        /**
         * The global connector style is stored on the short link layout, not on the IlvLinkLayout
         * itself.
         */
        protected void setGlobalMode(IlvGraphLayout graphLayout, int value) {
            ((IlvLinkLayout) graphLayout).getShortLinkLayout()
                .setGlobalConnectorStyle(value);
        }

        protected int getGlobalMode(IlvGraphLayout graphLayout) {
            return ((IlvLinkLayout) graphLayout).getShortLinkLayout()
                .getGlobalConnectorStyle();
        }

        /**
         * The per-node connector style is also stored on the short link layout.
         */
        protected void setLocalMode(IlvGraphLayout graphLayout,
                                    IlvGraphic node,
                                    int value) {
            ((IlvLinkLayout) graphLayout).getShortLinkLayout()
                .setConnectorStyle(node, value);
        }

        protected int getLocalMode(IlvGraphLayout graphLayout,
                                   IlvGraphic node) {
            return ((IlvLinkLayout) graphLayout).getShortLinkLayout()
                .getConnectorStyle(node);
        }

        /**
         * When isMixed is true the tooltip names the given mode, and a mode not listed leaves the
         * tooltip unchanged; when false the mixed tooltip text is used.
         */
        protected void updateMixedToolTip(boolean isMixed, int mode) {
            if (isMixed) {
                switch (mode) {
                case 0:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.connectorstyle.automaticpins.tooltip"));
                    break;
                case 4:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.connectorstyle.fixedoffsetpins.tooltip"));
                    break;
                case 3:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.connectorstyle.evenlyspacedpins.tooltip"));
                    break;
                case -4711:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.connectorstyle.generic.tooltip"));
                    break;
                }
            } else
                _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.connectorstyle.mixed.tooltip"));
        }

    }

    /**
     * Destination point mode chooser; it works on the IlvLinkLayout itself, with global and
     * per-link values drawn from _pointModeValues.
     */
    static final class IlvDestinationPointModePanel extends IlvMixedLinkSelectionPanel {

        private final IlvLinkPanelSet outer;

        IlvDestinationPointModePanel(IlvLinkPanelSet outer,
                                     IlvLayoutPanelSet panelSet,
                                     IlvLayoutPanel linksPanel) {
            // Shares the item and value arrays with the origin point mode panel; the property name
            // matches its registration in createLinkParameterPanel.
            super(panelSet,
                  linksPanel,
                  panelSet.getMessage("glplugin.link.destpointmode.title"),
                  panelSet.getMessage("glplugin.link.destpointmode.globallabel"),
                  panelSet.getMessage("glplugin.link.destpointmode.locallabel"),
                  _pointModeItems,
                  _pointModeValues,
                  panelSet.getMessage("glplugin.link.destpointmode.tooltip"),
                  "globalDestinationPointMode",
                  (linkLayoutClass == null ? (linkLayoutClass =
                      classForName("ilog.views.graphlayout.link.IlvLinkLayout"))
                          : linkLayoutClass), 99);
            this.outer = outer;
        }

        /**
         * Sets the destination point mode used for links that have no value of their own.
         */
        protected void setGlobalMode(IlvGraphLayout graphLayout, int value) {
            ((IlvLinkLayout) graphLayout).setGlobalDestinationPointMode(value);
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getGlobalDestinationPointMode();
        }

        /**
         * Sets the destination point mode of one graphic object.
         */
        protected void setLocalMode(IlvGraphLayout graphLayout,
                                    IlvGraphic node,
                                    int mode) {
            ((IlvLinkLayout) graphLayout).setDestinationPointMode(node, mode);
        }

        protected int getLocalMode(IlvGraphLayout graphLayout,
                                   IlvGraphic link) {
            return ((IlvLinkLayout) graphLayout).getDestinationPointMode(link);
        }

        /**
         * When isMixed is true the tooltip names the given mode, and an unlisted mode leaves it
         * unchanged; when false the mixed tooltip text is used.
         */
        protected void updateMixedToolTip(boolean isMixed, int mode) {
            if (isMixed) {
                switch (mode) {
                case 0:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.destpointmode.free.tooltip"));
                    break;
                case 3:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.destpointmode.fixed.tooltip"));
                    break;
                case -4711:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.destpointmode.generic.tooltip"));
                    break;
                }
            } else
                _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.destpointmode.mixed.tooltip"));
        }

    }

    /**
     * Origin point mode chooser; it mirrors the destination panel but calls the origin point mode
     * accessors of IlvLinkLayout.
     */
    static final class IlvOriginPointModePanel extends IlvMixedLinkSelectionPanel {

        private final IlvLinkPanelSet outer;

        IlvOriginPointModePanel(IlvLinkPanelSet outer,
                                IlvLayoutPanelSet panelSet,
                                IlvLayoutPanel linksPanel) {
            // Uses the same item and value arrays as the destination panel, under its own property
            // name.
            super(panelSet,
                  linksPanel,
                  panelSet.getMessage("glplugin.link.originpointmode.title"),
                  panelSet.getMessage("glplugin.link.originpointmode.globallabel"),
                  panelSet.getMessage("glplugin.link.originpointmode.locallabel"),
                  _pointModeItems,
                  _pointModeValues,
                  panelSet.getMessage("glplugin.link.originpointmode.tooltip"),
                  "globalOriginPointMode",
                  (linkLayoutClass == null ? (linkLayoutClass =
                      classForName("ilog.views.graphlayout.link.IlvLinkLayout"))
                          : linkLayoutClass), 99);
            this.outer = outer;
        }

        protected void setGlobalMode(IlvGraphLayout graphLayout, int value) {
            ((IlvLinkLayout) graphLayout).setGlobalOriginPointMode(value);
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getGlobalOriginPointMode();
        }

        /**
         * Sets the origin point mode of one graphic object.
         */
        protected void setLocalMode(IlvGraphLayout graphLayout,
                                    IlvGraphic node,
                                    int value) {
            ((IlvLinkLayout) graphLayout).setOriginPointMode(node, value);
        }

        protected int getLocalMode(IlvGraphLayout graphLayout,
                                   IlvGraphic link) {
            return ((IlvLinkLayout) graphLayout).getOriginPointMode(link);
        }

        /**
         * When isMixed is true the tooltip names the given mode, and an unlisted mode leaves it
         * unchanged; when false the mixed tooltip text is used.
         */
        protected void updateMixedToolTip(boolean isMixed, int mode) {
            if (isMixed) {
                switch (mode) {
                case 0:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.originpointmode.free.tooltip"));
                    break;
                case 3:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.originpointmode.fixed.tooltip"));
                    break;
                case -4711:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.originpointmode.generic.tooltip"));
                    break;
                }
            } else
                _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.originpointmode.mixed.tooltip"));
        }

    }

    /**
     * Link style chooser; it reads and writes global and per-link link styles on the IlvLinkLayout
     * itself, with values from _linkStyleValues.
     */
    static final class IlvLinkStylePanel extends IlvMixedLinkSelectionPanel {

        private final IlvLinkPanelSet outer;

        IlvLinkStylePanel(IlvLinkPanelSet outer,
                          IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel linksPanel) {
            // The property name matches its registration in createLinkParameterPanel; the class
            // argument is the cached IlvLinkLayout class.
            super(panelSet,
                  linksPanel,
                  panelSet.getMessage("glplugin.link.linkstyle.title"),
                  panelSet.getMessage("glplugin.link.linkstyle.globallabel"),
                  panelSet.getMessage("glplugin.link.linkstyle.locallabel"),
                  _linkStyleItems,
                  _linkStyleValues,
                  panelSet.getMessage("glplugin.link.linkstyle.tooltip"),
                  "globalLinkStyle",
                  (linkLayoutClass == null ? (linkLayoutClass =
                      classForName("ilog.views.graphlayout.link.IlvLinkLayout"))
                          : linkLayoutClass), 99);
            this.outer = outer;
        }

        protected void setGlobalMode(IlvGraphLayout graphLayout, int value) {
            ((IlvLinkLayout) graphLayout).setGlobalLinkStyle(value);
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getGlobalLinkStyle();
        }

        /**
         * Sets the link style of one graphic object.
         */
        protected void setLocalMode(IlvGraphLayout graphLayout,
                                    IlvGraphic node,
                                    int mode) {
            ((IlvLinkLayout) graphLayout).setLinkStyle(node, mode);
        }

        protected int getLocalMode(IlvGraphLayout graphLayout,
                                   IlvGraphic link) {
            return ((IlvLinkLayout) graphLayout).getLinkStyle(link);
        }

        /**
         * The three listed style values are the same integers as in _linkStyleValues; when isMixed
         * is false the mixed tooltip text is used instead.
         */
        protected void updateMixedToolTip(boolean isMixed, int mode) {
            if (isMixed) {
                switch (mode) {
                case 2:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.linkstyle.orthogonal.tooltip"));
                    break;
                case 4:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.linkstyle.direct.tooltip"));
                    break;
                case 0:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.linkstyle.noreshape.tooltip"));
                    break;
                case -4711:
                    _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.linkstyle.generic.tooltip"));
                    break;
                }
            } else
                _mixedCheckBox.setToolTipText(outer.getMessage("glplugin.link.linkstyle.mixed.tooltip"));
        }

    }
}
