/*
 * Builds two inspector panels for circular graph layouts. The first assigns, adds and removes
 * cluster identifiers, indexes and star-center flags on the selected nodes, sets root clusters on
 * every inspected layout, and reports clusters to the console. The second numbers clusters quickly
 * by reacting to node selection. Both panels read a shared clustering mode and text fields, then
 * call the circular layout of each affected node, found through getLayoutOfNodeOrLink, and drop
 * the node's "ClusterInfoPropertyName" property after each change. Quick clustering works as a
 * small state machine: start sets _quickClusteringStarted, selectionChanged then adds each newly
 * selected inspected node to cluster _currentNumber at index _currentIndex, and next or stop
 * advance or end the session, while activate, deactivate and the static Alloc handle reset and
 * one-time registration.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvManager;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.circular.IlvClusterId;
import ilog.views.graphlayout.circular.IlvClusterName;
import ilog.views.graphlayout.circular.IlvClusterNumber;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel set dedicated to {@link ilog.views.graphlayout.circular.IlvCircularLayout}, round-robin type layout which
 * arranges graph nodes along one arc or many concentric arcs.
 * <p>
 * It is registered to be used against circular layout.
 * <p>
 * It provides panels to edit node clusters, where a cluster is a group of nodes with the same identifier, and where you
 * can indicate if it is a star center and what its index is. The indexes mean that you may ask the nodes to appear
 * orderly on the arc.
 * <p>
 * The panels are:
 * <ul>
 * <li>Clusters Edition.
 * <li>Quick Clusters Edition.
 * </ul>
 */
public class IlvCircularPanelSet extends IlvLayoutPanelSet {
    /**
     * A single static GridBagLayout that every grid-bag sub-panel built here receives as its
     * layout manager; where each component goes is set through EasyGridBagConstraints.constrain.
     */
    private static GridBagLayout _gridBag = new GridBagLayout();

    /**
     * The two values accepted by setClusteringMode; any other int makes it throw an
     * IllegalArgumentException.
     */
    private static final int CLUSTERING_BY_NUMBER = 0;

    /**
     * In this mode the cluster field text is passed to IlvClusterName without trimming or parsing,
     * so spaces typed around a name stay part of it.
     */
    private static final int CLUSTERING_BY_NAME = 1;

    /**
     * Read by every cluster-editing handler at the moment its button is pressed, so switching mode
     * changes how the next action reads the cluster field; starts as by-number, matching the check
     * box created selected.
     */
    private int _clusteringMode = CLUSTERING_BY_NUMBER;

    /**
     * Identifier reused across quick-clustering selections; selectionChanged replaces it only when
     * its number differs from _currentNumber, so all nodes added to one cluster share the same
     * IlvClusterNumber object.
     */
    private IlvClusterNumber _currentNumberIdentifier;

    /**
     * Quick-clustering cluster number: set from the number field when Enter is pressed,
     * incremented by the next button and reset to 0 by reinit.
     */
    private int _currentNumber = 0;

    /**
     * Next index handed out in quick clustering; advanced after each indexed add and reset to 0 by
     * next and reinit, so nodes selected in order within one cluster get 0, 1, 2 and so on.
     */
    private int _currentIndex = 0;

    /**
     * Created by createQuickClusterEditorPanel; while this or _indexedCheckbox is still null,
     * selectionChanged returns early.
     */
    private JCheckBox _starCenterCheckbox;

    /**
     * When selected, quick clustering adds nodes with an index; when cleared, it adds them without
     * one and leaves _currentIndex untouched.
     */
    private JCheckBox _indexedCheckbox;

    /**
     * True between presses of the start and stop buttons; while false, selectionChanged does
     * nothing beyond the superclass handling.
     */
    private boolean _quickClusteringStarted = false;

    /**
     * Construct a new circular panel set. It will be shared between all instances of circular layouts.
     *
     * @param extension The associated Composer extension.
     * @param pluginName The plug-in name (the one registered to the layout inspector).
     */
    public IlvCircularPanelSet(GraphLayoutExtension extension, String pluginName) {
        // Only forwards to the superclass; Alloc is the path that creates an instance and
        // registers it with the layout inspector.
        super(extension, pluginName);
    }

    /**
     * Creates all panels and add them to this panel set, that is:
     * <ul>
     * <li>Clusters edition panel,
     * <li>Quick clusters edition panel.
     * </ul>
     *
     * @return All panels to be added to the card palette.
     */
    @Override
    protected IlvLayoutPanel[] createPanels() {
        // The array order is the order the panels are handed back: cluster editing at position 0,
        // quick clustering at position 1.
        IlvLayoutPanel[] panels = new IlvLayoutPanel[2];
        panels[0] = createClusterEditorPanel(this);
        panels[1] = createQuickClusterEditorPanel(this);
        return panels;
    }

    /**
     * Reinitializes the quick cluster editor panel and activates this panel set.
     */
    @Override
    public void activate() {
        // Resetting first means the quick-clustering flag is already off when the panel set
        // becomes active, so no session carries over from an earlier use.
        reinit();
        super.activate();
    }

    /**
     * Reinitializes the quick cluster editor panel and deactivates this panel set.
     */
    @Override
    public void deactivate() {
        // Turning quick clustering off here means selection changes made while this panel set is
        // inactive never add cluster ids.
        reinit();
        super.deactivate();
    }

    /**
     * Reinitializes the quick cluster editor panel.
     */
    private void reinit() {
        // With the flag off, selectionChanged ignores selections until start is pressed again;
        // number and index restart at 0, so the next session begins with cluster 0, index 0.
        _quickClusteringStarted = false;
        _currentNumber = 0;
        _currentIndex = 0;
    }

    /**
     * Creates the panel that enables you to edit nodes clusters.
     */
    private IlvLayoutPanel createClusterEditorPanel(IlvLayoutPanelSet cps) {
        // Main panel for the inspector
        IlvLayoutPanel clustersEditorPanel = new IlvLayoutPanel(getMessage("glplugin.circularoptions.clustering.title"),
                getMessage("glplugin.circularoptions.clustering.tooltip"),
                getMessage("glplugin.circularoptions.clustering.message"), false, this) {
                    @Override
                    protected boolean isLayoutAccepted(IlvGraphLayout layout) {
                        // Returns true only for IlvCircularLayout instances, so this panel accepts
                        // no other layout type.
                        return layout instanceof IlvCircularLayout;
                    }
                };
        // All sub-panels built below go into this internal panel as one vertical stack.
        JPanel panel = clustersEditorPanel.getInternalPanel();
        // The panel is in page axis, so, it can be filled with vertical boxes
        panel.setLayout(new BoxLayout(panel, SwingFactories.getBoxLayoutPageAxis()));


        // Clustering mode selection panel
        ButtonGroup group = new ButtonGroup();
        JCheckBox[] checkboxes = new JCheckBox[3]; // 0 and 1 for "By
                                                    // number" and "By name"
        checkboxes[0] = new JCheckBox(getMessage("glplugin.circularoptions.clustermode.numbers.checkbox"), true); // Number
                                                                                                                    // by
                                                                                                                    // default
        checkboxes[1] = new JCheckBox(getMessage("glplugin.circularoptions.clustermode.names.checkbox"), false);
        // One ButtonGroup makes the two check boxes mutually exclusive, so exactly one mode is
        // selected and only the SELECTED event of the newly chosen box needs handling.
        group.add(checkboxes[0]);
        group.add(checkboxes[1]);
        // Sets the field explicitly to match the check box created selected, so mode and display
        // agree from the start.
        setClusteringMode(CLUSTERING_BY_NUMBER);
        checkboxes[0].setToolTipText(getMessage("glplugin.circularoptions.clustermode.numbers.tooltip"));
        checkboxes[1].setToolTipText(getMessage("glplugin.circularoptions.clustermode.names.tooltip"));
        // Only SELECTED changes the mode; the DESELECTED event of the other box is ignored because
        // the group always pairs it with a SELECTED event here.
        checkboxes[0].addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setClusteringMode(CLUSTERING_BY_NUMBER);
                }
            }
        });
        checkboxes[1].addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setClusteringMode(CLUSTERING_BY_NAME);
                }
            }
        });
        JPanel clusteringModePanel = new JPanel();
        clusteringModePanel.setLayout(_gridBag);
        clusteringModePanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.circularoptions.clustermode.border")));
        EasyGridBagConstraints.constrain(clusteringModePanel, checkboxes[0], 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(clusteringModePanel, checkboxes[1], 0, 1, 1, 1);


        // Fields to edit the current cluster properties
        JTextField clusterField = new JTextField("0", 9);
        // Both fields start at "0". The show button later overwrites them with space-separated
        // lists such as "3 5 ", which Integer.parseInt rejects, so a set or add in number mode
        // after showing ends in the error dialog until the field is edited.
        JTextField indexField = new JTextField("0", 9);
        JCheckBox starCenterCheckBox = new JCheckBox(getMessage("glplugin.circularoptions.clusterinfo.star.checkbox"),
                false);
        // Fills the fields and the star check box from the single node returned by
        // getSelectedNode, instead of writing to the layout.
        JButton showSelectedNodeButton = new JButton(getMessage("glplugin.circularoptions.clusterinfo.show.button"));
        clusterField.setToolTipText(getMessage("glplugin.circularoptions.clusterinfo.id.tooltip"));
        indexField.setToolTipText(getMessage("glplugin.circularoptions.clusterinfo.index.tooltip"));
        starCenterCheckBox.setToolTipText(getMessage("glplugin.circularoptions.clusterinfo.star.tooltip"));
        showSelectedNodeButton.setToolTipText(getMessage("glplugin.circularoptions.clusterinfo.show.tooltip"));
        JPanel selectedNodeClusterInfo = new JPanel();
        selectedNodeClusterInfo.setLayout(_gridBag);
        selectedNodeClusterInfo.setBorder(BorderFactory
                .createTitledBorder(getMessage("glplugin.circularoptions.clusterinfo.border")));
        EasyGridBagConstraints.constrain(selectedNodeClusterInfo,
                new JLabel(getMessage("glplugin.circularoptions.clusterinfo.id.label")), 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(selectedNodeClusterInfo,
                new JLabel(getMessage("glplugin.circularoptions.clusterinfo.index.label")), 1, 0, 2, 1);
        EasyGridBagConstraints.constrain(selectedNodeClusterInfo, clusterField, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(selectedNodeClusterInfo, indexField, 1, 1, 2, 1);
        EasyGridBagConstraints.constrain(selectedNodeClusterInfo, starCenterCheckBox, 0, 2, 1, 1);
        EasyGridBagConstraints.constrain(selectedNodeClusterInfo, showSelectedNodeButton, 1, 2, 1, 1);


        // Node Clusters edition buttons
        JButton actionNodeButton1 = new JButton(getMessage("glplugin.circularoptions.clusteredit.set.button"));
        JButton actionNodeButton2 = new JButton(getMessage("glplugin.circularoptions.clusteredit.add.button"));
        JButton actionNodeButton3 = new JButton(getMessage("glplugin.circularoptions.clusteredit.remove.button"));
        JButton actionNodeButton4 = new JButton(getMessage("glplugin.circularoptions.clusteredit.removeall.button"));
        // Brings set, add, remove and remove-all to a common width; the same helper is emptied and
        // reused for the root buttons and later for the report buttons.
        SameSizeJComponents makeSameSize = new SameSizeJComponents();
        makeSameSize.addElement(actionNodeButton1);
        makeSameSize.addElement(actionNodeButton2);
        makeSameSize.addElement(actionNodeButton3);
        makeSameSize.addElement(actionNodeButton4);
        makeSameSize.ensureSameWidth();
        JPanel nodeButtonsPanel = new JPanel();
        nodeButtonsPanel.setLayout(_gridBag);
        nodeButtonsPanel.setBorder(BorderFactory
                .createTitledBorder(getMessage("glplugin.circularoptions.clusteredit.border")));
        EasyGridBagConstraints.constrain(nodeButtonsPanel, actionNodeButton1, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(nodeButtonsPanel, actionNodeButton2, 1, 0, 1, 1);
        EasyGridBagConstraints.constrain(nodeButtonsPanel, actionNodeButton3, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(nodeButtonsPanel, actionNodeButton4, 1, 1, 1, 1);


        // Root Nodes Clusters edition buttons
        JButton addRootButton = new JButton(getMessage("glplugin.circularoptions.clusteredit.add.button"));
        JButton removeRootButton = new JButton(getMessage("glplugin.circularoptions.clusteredit.remove.button"));
        JButton removeAllRootsButton = new JButton(getMessage("glplugin.circularoptions.clusteredit.removeall.button"));
        // Emptying the helper first keeps this width group to the three root buttons, without
        // resizing the node buttons again.
        makeSameSize.removeAllElements();
        makeSameSize.addElement(addRootButton);
        makeSameSize.addElement(removeRootButton);
        makeSameSize.addElement(removeAllRootsButton);
        makeSameSize.ensureSameWidth();
        addRootButton.setToolTipText(getMessage("glplugin.circularoptions.rootedit.add.tooltip"));
        removeRootButton.setToolTipText(getMessage("glplugin.circularoptions.rootedit.remove.tooltip"));
        removeAllRootsButton.setToolTipText(getMessage("glplugin.circularoptions.rootedit.removeall.tooltip"));
        JPanel rootButtonsPanel = new JPanel();
        rootButtonsPanel.setLayout(_gridBag);
        rootButtonsPanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.circularoptions.rootedit.border")));
        EasyGridBagConstraints.constrain(rootButtonsPanel, addRootButton, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(rootButtonsPanel, removeRootButton, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(rootButtonsPanel, removeAllRootsButton, 0, 2, 1, 1);


        // Set handler: for each selected inspected node it calls setClusterId with the single id
        // from the cluster field and the optional index, where the add handler calls addClusterId;
        // it then applies the star check box.
        actionNodeButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    String clusterName = null;
                    IlvGraphicEnumeration _enum = getGrapherOfCurrentView().getSelectedObjects(true);
                    // An empty selection skips all parsing and shows the select-a-node message
                    // instead.
                    if (_enum.hasMoreElements()) {
                        // Gets the index field information
                        String indexString = indexField.getText().trim();
                        // Empty index text means no index: index stays 0 but is not used, and the
                        // setClusterId form without an index is called.
                        int index = 0;
                        if (indexString.length() > 0) {
                            // Math.abs turns a typed "-4" into 4; non-numeric text throws
                            // NumberFormatException, which the catch below turns into an error
                            // dialog.
                            index = Math.abs(Integer.parseInt(indexString));
                        }
                        if (getClusteringMode() == CLUSTERING_BY_NUMBER) {
                            // Gets all fields information
                            int clusterNumber;
                            // Parsing happens once before the loop, so a bad cluster number aborts
                            // before any node is changed.
                            clusterNumber = Math.abs(Integer.parseInt(clusterField.getText().trim()));
                            // Writing the normalized value back shows what was applied, for
                            // example " -12 " becomes "12".
                            clusterField.setText(clusterNumber + "");
                            // The index field is rewritten only when it held text, so an empty
                            // field stays empty and keeps meaning "no index".
                            if (indexString.length() > 0) {
                                indexField.setText(index + "");
                            }
                            // Processes the list of selected objects
                            while (_enum.hasMoreElements()) {
                                // Continues on the enumeration whose first element was only tested
                                // with hasMoreElements, so every selected object is visited.
                                IlvGraphic node = _enum.nextElement();
                                // Selected links, graphics this inspector doesn't cover and nodes
                                // whose layout is not circular are skipped without a message.
                                if (isInspectedNode(node)) {
                                    // Gets current selected node manager &
                                    // associated layout
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    // Selected nodes may belong to different layouts, so the
                                    // layout is looked up per node rather than once for the whole
                                    // selection.
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                        if (indexString.length() > 0) {
                                            circularLayout.setClusterId(node, new IlvClusterNumber(clusterNumber),
                                                    index);
                                        } else {
                                            circularLayout.setClusterId(node, new IlvClusterNumber(clusterNumber));
                                        }
                                        // The star flag is written on every processed node, so
                                        // pressing set with the box cleared also removes an
                                        // existing star-center mark.
                                        circularLayout.setStarCenter(node, starCenterCheckBox.isSelected());
                                        // Forces cluster info to be
                                        // re-computed
                                        node.removeNamedProperty("ClusterInfoPropertyName");
                                    }
                                }
                            }
                        } else { // Clustering by name
                            // Gets all fields information
                            clusterName = clusterField.getText();
                            // Processes the list of selected objects
                            while (_enum.hasMoreElements()) {
                                IlvGraphic node = _enum.nextElement();
                                if (isInspectedNode(node)) {
                                    // Gets current selected node manager &
                                    // associated layout
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                        if (indexString.length() > 0) {
                                            // Name mode does no number parsing, so any text,
                                            // including an empty field, goes to the IlvClusterName
                                            // constructor.
                                            circularLayout.setClusterId(node, new IlvClusterName(clusterName), index);
                                        } else {
                                            circularLayout.setClusterId(node, new IlvClusterName(clusterName));
                                        }
                                        circularLayout.setStarCenter(node, starCenterCheckBox.isSelected());
                                        // Forces cluster info to be
                                        // re-computed
                                        node.removeNamedProperty("ClusterInfoPropertyName");
                                    }
                                }
                            }
                        }
                    } else
                        showMsgDialog(getMessage("glplugin.circularoptions.selnode.message"));
                } catch (Throwable t) {
                    // Any Throwable ends the whole action with a dialog naming the exception class
                    // followed by its message; nodes processed before the failure keep their
                    // changes.
                    showErrorDialog(getMessage("glplugin.circularoptions.error.thrown", t.getClass().getName())
                            + t.getMessage());
                }
            }
        });
        // Add handler: same parsing and flow as set, but it calls addClusterId, so each node joins
        // one more cluster on top of the ones it already had.
        actionNodeButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    IlvGraphicEnumeration _enum = getGrapherOfCurrentView().getSelectedObjects(true);
                    if (_enum.hasMoreElements()) {
                        // Gets the index field information
                        String indexString = indexField.getText().trim();
                        int index = 0;
                        if (indexString.length() > 0) {
                            index = Math.abs(Integer.parseInt(indexString));
                        }
                        if (getClusteringMode() == CLUSTERING_BY_NUMBER) {
                            // Gets all fields information
                            int clusterNumber;
                            clusterNumber = Math.abs(Integer.parseInt(clusterField.getText().trim()));
                            clusterField.setText(clusterNumber + "");
                            if (indexString.length() > 0) {
                                indexField.setText(index + "");
                            }
                            // Processes the list of selected objects
                            while (_enum.hasMoreElements()) {
                                IlvGraphic node = _enum.nextElement();
                                if (isInspectedNode(node)) {
                                    // Gets current selected node manager &
                                    // associated layout
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                        if (indexString.length() > 0) {
                                            circularLayout.addClusterId(node, new IlvClusterNumber(clusterNumber),
                                                    index);
                                        } else {
                                            circularLayout.addClusterId(node, new IlvClusterNumber(clusterNumber));
                                        }
                                        // As in set, the star flag follows the check box even
                                        // though ids are only added.
                                        circularLayout.setStarCenter(node, starCenterCheckBox.isSelected());
                                        // Forces cluster info to be
                                        // re-computed
                                        node.removeNamedProperty("ClusterInfoPropertyName");
                                    }
                                }
                            }
                        } else { // Clustering by name
                            // Gets all fields information
                            String clusterName = clusterField.getText();
                            // Processes the list of selected objects
                            while (_enum.hasMoreElements()) {
                                IlvGraphic node = _enum.nextElement();
                                if (isInspectedNode(node)) {
                                    // Gets current selected node manager &
                                    // associated layout
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                        if (indexString.length() > 0) {
                                            circularLayout.addClusterId(node, new IlvClusterName(clusterName), index);
                                        } else {
                                            circularLayout.addClusterId(node, new IlvClusterName(clusterName));
                                        }
                                        circularLayout.setStarCenter(node, starCenterCheckBox.isSelected());
                                        // Forces cluster info to be
                                        // re-computed
                                        node.removeNamedProperty("ClusterInfoPropertyName");
                                    }
                                }
                            }
                        }
                    } else
                        showMsgDialog(getMessage("glplugin.circularoptions.selnode.message"));
                } catch (Throwable t) {
                    showErrorDialog(getMessage("glplugin.circularoptions.error.thrown", t.getClass().getName())
                            + t.getMessage());
                }
            }
        });
        // Root-cluster handlers need no selection: the id built from the field goes to every
        // inspected circular layout, not only those of selected nodes.
        addRootButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    IlvClusterId clusterID = null;
                    if (getClusteringMode() == CLUSTERING_BY_NUMBER) {
                        // Same normalization as the node handlers: the absolute value is written
                        // back, and a parse failure goes to the error dialog.
                        int clusterNumber = Math.abs(Integer.parseInt(clusterField.getText().trim()));
                        clusterField.setText(clusterNumber + "");
                        clusterID = new IlvClusterNumber(clusterNumber);
                    } else { // Clustering by name
                        String clusterName = clusterField.getText();
                        clusterID = new IlvClusterName(clusterName);
                    }
                    // Applies to all inspected circular layouts
                    Enumeration _enum = getInspectedLayouts();
                    // The inspected layouts may include other types; only circular ones are
                    // changed.
                    while (_enum.hasMoreElements()) {
                        IlvGraphLayout layout = (IlvGraphLayout) _enum.nextElement();
                        if (layout instanceof IlvCircularLayout) {
                            IlvCircularLayout circular = (IlvCircularLayout) layout;
                            // Every inspected circular layout receives the same IlvClusterId
                            // instance.
                            circular.setRootClusterId(clusterID);
                        }
                    }
                } catch (Throwable t) {
                    showErrorDialog(getMessage("glplugin.circularoptions.error.thrown", t.getClass().getName())
                            + t.getMessage());
                }
            }
        });
        // Remove-root handler: builds a fresh id from the field with the same rules as add-root
        // and passes it to removeRootClusterId on each inspected circular layout.
        removeRootButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    IlvClusterId clusterID = null;
                    if (getClusteringMode() == CLUSTERING_BY_NUMBER) {
                        int clusterNumber = Math.abs(Integer.parseInt(clusterField.getText().trim()));
                        clusterField.setText(clusterNumber + "");
                        clusterID = new IlvClusterNumber(clusterNumber);
                    } else { // Clustering by name
                        String clusterName = clusterField.getText();
                        clusterID = new IlvClusterName(clusterName);
                    }
                    // Applies to all inspected circular layouts
                    Enumeration _enum = getInspectedLayouts();
                    while (_enum.hasMoreElements()) {
                        IlvGraphLayout layout = (IlvGraphLayout) _enum.nextElement();
                        if (layout instanceof IlvCircularLayout) {
                            IlvCircularLayout circular = (IlvCircularLayout) layout;
                            circular.removeRootClusterId(clusterID);
                        }
                    }
                } catch (Throwable t) {
                    showErrorDialog(getMessage("glplugin.circularoptions.error.thrown", t.getClass().getName())
                            + t.getMessage());
                }
            }
        });
        // Clears the root cluster ids of every inspected circular layout; the cluster field is not
        // read, so mode and field content don't matter.
        removeAllRootsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    Enumeration _enum = getInspectedLayouts();
                    while (_enum.hasMoreElements()) {
                        IlvGraphLayout layout = (IlvGraphLayout) _enum.nextElement();
                        if (layout instanceof IlvCircularLayout) {
                            ((IlvCircularLayout) layout).removeAllRootClusterIds();
                        }
                    }
                } catch (Throwable t) {
                    showErrorDialog(getMessage("glplugin.circularoptions.error.thrown", t.getClass().getName())
                            + t.getMessage());
                }
            }
        });
        // Remove handler: removes the single id built from the cluster field from each selected
        // inspected node; the index field is not read.
        actionNodeButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                int clusterNumber;
                String clusterName;
                IlvGraphicEnumeration _enum = getGrapherOfCurrentView().getSelectedObjects(true);
                if (_enum.hasMoreElements()) {
                    if (getClusteringMode() == CLUSTERING_BY_NUMBER) {
                        // Gets all fields information
                        clusterNumber = Math.abs(Integer.parseInt(clusterField.getText().trim()));
                        // The field is normalized as in the set handler before any node is
                        // touched.
                        clusterField.setText(clusterNumber + "");
                        // Processes the list of selected objects
                        while (_enum.hasMoreElements()) {
                            IlvGraphic node = _enum.nextElement();
                            if (isInspectedNode(node)) {
                                // Gets current selected node manager &
                                // associated layout
                                IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                if (layout instanceof IlvCircularLayout) {
                                    IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                    // A new IlvClusterNumber with the same number is built for
                                    // each node.
                                    circularLayout.removeClusterId(node, new IlvClusterNumber(clusterNumber));
                                    // Forces cluster info to be re-computed
                                    node.removeNamedProperty("ClusterInfoPropertyName");
                                }
                            }
                        }
                    } else { // Clustering by name
                        // Gets all fields information
                        clusterName = clusterField.getText();
                        // Processes the list of selected objects
                        while (_enum.hasMoreElements()) {
                            IlvGraphic node = _enum.nextElement();
                            if (isInspectedNode(node)) {
                                // Gets current selected node manager &
                                // associated layout
                                IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                if (layout instanceof IlvCircularLayout) {
                                    IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                    circularLayout.removeClusterId(node, new IlvClusterName(clusterName));
                                    // In name mode each processed node also loses its star-center
                                    // flag.
                                    circularLayout.setStarCenter(node, false);
                                    // Forces cluster info to be re-computed
                                    node.removeNamedProperty("ClusterInfoPropertyName");
                                }
                            }
                        }
                    }
                } else
                    showMsgDialog(getMessage("glplugin.circularoptions.selnode.message"));
                } catch (Throwable t) {
                    showErrorDialog(getMessage("glplugin.circularoptions.error.thrown", t.getClass().getName())
                            + t.getMessage());
                }
            }
        });
        // Remove-all handler: mode and fields are not read; every selected inspected node loses
        // all its cluster ids and its star-center flag.
        actionNodeButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IlvGraphicEnumeration _enum = getGrapherOfCurrentView().getSelectedObjects(true);
                if (_enum.hasMoreElements()) {
                    // Processes the list of selected objects
                    while (_enum.hasMoreElements()) {
                        IlvGraphic node = _enum.nextElement();
                        if (isInspectedNode(node)) {
                            // Gets current selected node manager & associated
                            // layout
                            IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                            if (layout instanceof IlvCircularLayout) {
                                IlvCircularLayout circularLayout = (IlvCircularLayout) layout;
                                circularLayout.removeAllClusterIds(node);
                                circularLayout.setStarCenter(node, false);
                                // Forces cluster info to be re-computed
                                node.removeNamedProperty("ClusterInfoPropertyName");
                            }
                        }
                    }
                } else {
                    // This branch uses a different message key from the other handlers'
                    // empty-selection message.
                    showMsgDialog(getMessage("glplugin.circularoptions.selnodes.message"));
                }
            }
        });
        showSelectedNodeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Returns without touching the fields when there is no selected node or its layout
                // is not circular.
                IlvGraphic currentSelectedNode = getSelectedNode();
                if (currentSelectedNode == null) {
                    return;
                }
                IlvGraphLayout layout = getLayoutOfNodeOrLink(currentSelectedNode);
                if (!(layout instanceof IlvCircularLayout)) {
                    return;
                }
                IlvCircularLayout circular = (IlvCircularLayout) layout;
                Enumeration _enum = circular.getClusterIds(currentSelectedNode);
                // A node without ids gets placeholder texts in both fields, and the star check box
                // keeps its previous state because of the early return.
                if (!_enum.hasMoreElements()) {
                    clusterField.setText(getMessage("glplugin.circularoptions.noclusterid.label"));
                    indexField.setText(getMessage("glplugin.circularoptions.noindex.label"));
                    return;
                }
                String clusterIdentifier = "";
                String clusterIndex = "";
                // Builds two parallel lists, one entry per id, each followed by a space; for ids A
                // and B where only A has index 4, the fields read "A B " and "4 " followed by the
                // no-index text.
                while (_enum.hasMoreElements()) {
                    IlvClusterId element = (IlvClusterId) _enum.nextElement();
                    clusterIdentifier += element.toString() + " ";
                    // A negative index means the node has no index in that cluster; only values of
                    // 0 or more are shown as numbers.
                    int index = circular.getIndex(currentSelectedNode, element);
                    if (index >= 0) {
                        clusterIndex += "" + index + " ";
                    } else {
                        clusterIndex += getMessage("glplugin.circularoptions.noindex.label") + " ";
                    }
                }
                clusterField.setText(clusterIdentifier);
                indexField.setText(clusterIndex);
                // The star check box is updated only when the node has at least one cluster id.
                starCenterCheckBox.setSelected(circular.isStarCenter(currentSelectedNode));
            }
        });


        // Reports buttons
        JButton showStarsButton =
                new JButton(getMessage("glplugin.circularoptions.reports.selectstar.button"));
        JButton showClustersButton =
                new JButton(getMessage("glplugin.circularoptions.reports.showall.button"));
        makeSameSize.removeAllElements();
        makeSameSize.addElement(showStarsButton);
        makeSameSize.addElement(showClustersButton);
        makeSameSize.ensureSameWidth();
        actionNodeButton1
                .setToolTipText(getMessage("glplugin.circularoptions.clusteredit.set.tooltip"));
        actionNodeButton2
                .setToolTipText(getMessage("glplugin.circularoptions.clusteredit.add.tooltip"));
        actionNodeButton3
                .setToolTipText(getMessage("glplugin.circularoptions.clusteredit.remove.tooltip"));
        actionNodeButton4
                .setToolTipText(getMessage("glplugin.circularoptions.clusteredit.removeall.tooltip"));
        showStarsButton
                .setToolTipText(getMessage("glplugin.circularoptions.reports.selectstar.tooltip"));
        showClustersButton
                .setToolTipText(getMessage("glplugin.circularoptions.reports.showall.tooltip"));
        // Star report: selects, in the grapher of each inspected circular layout, every inspected
        // node flagged as star center; the selection is not cleared first, so stars are added to
        // whatever was already selected.
        showStarsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shows star centers by selecting them
                Enumeration _enum = getInspectedLayouts();
                while (_enum.hasMoreElements()) {
                    IlvGraphLayout layout = (IlvGraphLayout) _enum.nextElement();
                    if (!(layout instanceof IlvCircularLayout)) {
                        continue;
                    }
                    IlvCircularLayout circular = (IlvCircularLayout) layout;
                    // Nodes are listed through the layout's graph model, while selection goes
                    // through the grapher returned by getGrapher.
                    IlvGraphModel gm = layout.getGraphModel();
                    IlvGrapher grapher = circular.getGrapher();
                    Enumeration enodes = gm.getNodes();
                    while (enodes.hasMoreElements()) {
                        IlvGraphic node = (IlvGraphic) enodes.nextElement();
                        if (isInspectedNode(node)) {
                            if (circular.isStarCenter(node)) {
                                grapher.setSelected(node, true, true);
                            }
                        }
                    }
                }
            }
        });
        showClustersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The whole report is built by showClustersInfo and goes to the console, not to a
                // dialog.
                showClustersInfo();
            }
        });
        JPanel reportsPanel = new JPanel();
        reportsPanel.setLayout(_gridBag);
        reportsPanel.setBorder(BorderFactory
                .createTitledBorder(getMessage("glplugin.circularoptions.reports.border")));
        EasyGridBagConstraints.constrain(reportsPanel, showStarsButton, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(reportsPanel, showClustersButton, 0, 1, 2, 1);


        // Builds the panel
        // Builds the cluster edition panel
        JPanel ceBox = new JPanel();
        // Stack order from top to bottom: selected-node info, clustering mode, node buttons, root
        // buttons, reports.
        ceBox.setBorder(BorderFactory
                .createTitledBorder(getMessage("glplugin.circularoptions.clustering.border")));
        ceBox.setLayout(new BoxLayout(ceBox, SwingFactories.getBoxLayoutPageAxis()));
        ceBox.add(selectedNodeClusterInfo);
        ceBox.add(clusteringModePanel);
        ceBox.add(nodeButtonsPanel);
        ceBox.add(rootButtonsPanel);
        ceBox.add(reportsPanel);
        panel.add(ceBox);
        return clustersEditorPanel;
    }

    /**
     * Creates the panel that enables you to enter a cluster name or number and add nodes to it by selecting-deselecting
     * them.
     */
    private IlvLayoutPanel createQuickClusterEditorPanel(IlvLayoutPanelSet cps) {
        // Main panel for the inspector
        IlvLayoutPanel quickClustersEditorPanel =
                new IlvLayoutPanel(getMessage("glplugin.circularoptions.quickcluster.title"),
                        getMessage("glplugin.circularoptions.quickcluster.tooltip"),
                        getMessage("glplugin.circularoptions.quickcluster.message"), false, this) {
                            @Override
                            protected boolean isLayoutAccepted(IlvGraphLayout layout) {
                                return layout instanceof IlvCircularLayout;
                            }
                        };
        // Everything built below goes into this panel's internal panel as one vertical box.
        JPanel panel = quickClustersEditorPanel.getInternalPanel();
        // The panel is in page axis, so, it can be filled with vertical boxes
        panel.setLayout(new BoxLayout(panel, SwingFactories.getBoxLayoutPageAxis()));


        JButton startButton =
                new JButton(getMessage("glplugin.circularoptions.quickcluster.start.button"));
        JButton nextButton =
                new JButton(getMessage("glplugin.circularoptions.quickcluster.next.button"));
        JButton stopButton =
                new JButton(getMessage("glplugin.circularoptions.quickcluster.stop.button"));
        // The value typed here reaches _currentNumber only when Enter fires the action listener
        // below; selectionChanged reads _currentNumber, so typing without Enter leaves the
        // previous number in effect.
        JTextField currentNumberTextField =
                new JTextField(SwingFactories.createDecimalNumberDocument(), "0", 5);
        // Both check boxes are kept in fields because selectionChanged reads them each time a node
        // is selected; indexing starts on and star center off.
        _indexedCheckbox = new JCheckBox(
                getMessage("glplugin.circularoptions.quickcluster.index.checkbox"), true);
        _starCenterCheckbox = new JCheckBox(
                getMessage("glplugin.circularoptions.quickcluster.star.checkbox"), false);


        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(_gridBag);
        // Start, stop and next are stacked in one column inside their own sub-panel.
        EasyGridBagConstraints.constrain(buttonsPanel, startButton, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(buttonsPanel, stopButton, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(buttonsPanel, nextButton, 0, 2, 1, 1);


        SameSizeJComponents makeSameSize = new SameSizeJComponents();
        makeSameSize.addElement(startButton);
        makeSameSize.addElement(nextButton);
        makeSameSize.addElement(stopButton);
        makeSameSize.ensureSameWidth();


        startButton.setToolTipText(
                getMessage("glplugin.circularoptions.quickcluster.start.tooltip"));
        currentNumberTextField
                .setToolTipText(getMessage("glplugin.circularoptions.quickcluster.number.tooltip"));
        nextButton.setToolTipText(getMessage("glplugin.circularoptions.quickcluster.next.tooltip"));
        _indexedCheckbox
                .setToolTipText(getMessage("glplugin.circularoptions.quickcluster.index.tooltip"));
        _starCenterCheckbox
                .setToolTipText(getMessage("glplugin.circularoptions.quickcluster.star.tooltip"));
        stopButton.setToolTipText(getMessage("glplugin.circularoptions.quickcluster.stop.tooltip"));


        // The two listeners below swap these enabled states, so only one of start and stop can be
        // pressed at a time.
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Deselecting everything first leaves no earlier selection, so each node clicked
                // afterwards enters the selected state during the session; the flag is set last,
                // so any selection events raised by deSelectAll arrive while quick clustering is
                // still off.
                getGrapherOfCurrentView().deSelectAll(true, true);
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
                IlvCircularPanelSet.this._quickClusteringStarted = true;
            }
        });
        currentNumberTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JTextField tf = (JTextField) e.getSource();
                // Typing 12 and pressing Enter sets cluster 12, and the next handled selection
                // then builds a new IlvClusterNumber(12); "-3" would become 3 and be written back.
                int number = Math.abs(Integer.parseInt(tf.getText().trim()));
                tf.setText(number + "");
                IlvCircularPanelSet.this._currentNumber = number;
            }
        });
        // Next moves to a new cluster: number plus one, index back to 0, and the field shows the
        // new number; after cluster 3 with indexes 0 to 4, next gives cluster 4 starting at index
        // 0.
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IlvCircularPanelSet.this._currentNumber++;
                IlvCircularPanelSet.this._currentIndex = 0;
                currentNumberTextField.setText(IlvCircularPanelSet.this._currentNumber + "");
            }
        });
        // Stop only clears the flag and swaps the buttons; number and index are kept, so a later
        // start continues the same cluster at the next index unless reinit ran in between.
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
                IlvCircularPanelSet.this._quickClusteringStarted = false;
            }
        });


        JPanel quickClustersEditionPanel = new JPanel();
        quickClustersEditionPanel.setLayout(_gridBag);
        // The button column spans both grid columns above the number label, the number field and
        // the two check boxes.
        EasyGridBagConstraints.constrain(quickClustersEditionPanel, buttonsPanel, 0, 0, 2, 1);
        EasyGridBagConstraints.constrain(quickClustersEditionPanel,
                new JLabel(getMessage("glplugin.circularoptions.quickcluster.id.label")), 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(quickClustersEditionPanel, currentNumberTextField, 1,
                1, 1, 1);
        EasyGridBagConstraints.constrain(quickClustersEditionPanel, _indexedCheckbox, 0, 2, 1, 1);
        EasyGridBagConstraints.constrain(quickClustersEditionPanel, _starCenterCheckbox, 1, 2, 1,
                1);

        panel.add(quickClustersEditionPanel);
        return quickClustersEditorPanel;
    }

    /**
     * Report all clusters information in the console panel.
     */
    private final void showClustersInfo() {
        // Becomes false if any inspected circular layout reports no clusters, and a single
        // no-cluster message then follows all per-layout output.
        boolean gotClustersInfo = true;
        Enumeration _enum = getInspectedLayouts();
        while (_enum.hasMoreElements()) {
            IlvGraphLayout layout = (IlvGraphLayout) _enum.nextElement();
            if (layout instanceof IlvCircularLayout) {
                if (!showClustersInfo((IlvCircularLayout) layout)) {
                    gotClustersInfo = false;
                }
                // A blank line follows each circular layout's output, even when that layout had
                // nothing to report.
                showMessageInConsole(getMessage("glplugin.general.newline"), false);
            }
        }
        if (!gotClustersInfo) {
            showMessageInConsole(getMessage("glplugin.circularoptions.nocluster.message"));
        }
    }

    /**
     * Report circular layout clusters information in the console panel.
     */
    private final boolean showClustersInfo(IlvCircularLayout circular) {
        // Any Exception from getClusterIds is treated the same as having no clusters, so the
        // report goes on with the other layouts.
        Vector clusterIds = null;
        try {
            clusterIds = circular.getClusterIds();
        } catch (Exception e) {
            return false;
        }
        if (clusterIds == null) {
            return false;
        }
        if (clusterIds.size() == 0) {
            return false;
        }
        String message = "";
        // Each layout's block starts with a header that names its grapher through string
        // concatenation.
        message += "*** " + "Grapher: " + circular.getGrapher() + getMessage("glplugin.general.newline");
        for (int i = 0; i < clusterIds.size(); i++) {
            IlvClusterId cid = (IlvClusterId) clusterIds.elementAt(i);
            // getClusterNodes takes the position i, so the node list belongs to the id at the same
            // position in clusterIds.
            Vector nodes = circular.getClusterNodes(i);
            message += getMessage("glplugin.circularoptions.clustercontains.message", "" + cid);
            // Counts the characters written since the last line break within this cluster's node
            // list.
            int lineLen = 0;
            for (int j = 0; j < nodes.size(); j++) {
                IlvGraphic node = (IlvGraphic) nodes.elementAt(j);
                String label;
                if (node instanceof IlvLabelInterface) {
                    label = ((IlvLabelInterface) node).getLabel();
                } else {
                    label = getMessage("glplugin.circularoptions.nolabel.message");
                }
                // A result of -1 means the node has no index in this cluster, and the index text
                // is then left out.
                int nodeIndex = circular.getIndex(node, cid);
                if (nodeIndex != -1) {
                    label += getMessage("glplugin.circularoptions.index.message", "" + nodeIndex);
                }
                if (circular.isStarCenter(node)) {
                    label += getMessage("glplugin.circularoptions.starcenter.message");
                }
                // The wrap check runs before appending: with 25-character labels, lineLen is 75
                // after three labels, so the fourth starts a new line; a single label longer than
                // 60 characters is never split.
                if (lineLen > 60) {
                    message += getMessage("glplugin.general.newline");
                    lineLen = 0;
                }
                // The separator is appended to every label but the last and counts toward lineLen.
                if (j < nodes.size() - 1) {
                    label += getMessage("glplugin.general.comma");
                }
                message += label;
                lineLen += label.length();
            }
            message += getMessage("glplugin.general.newline");
        }
        // The whole report goes out as one console message without the header.
        showMessageInConsole(message, false);
        return true;
    }

    /**
     * Sets the mode to set clusters, either by number or by name.
     *
     * @param mode The mode to set clusters.
     */
    private final void setClusteringMode(int mode) {
        // Rejects values other than the two mode constants, so _clusteringMode only ever holds one
        // of them.
        if ((mode != CLUSTERING_BY_NUMBER) && (mode != CLUSTERING_BY_NAME)) {
            throw new IllegalArgumentException(
                    getMessage("glplugin.circularoptions.error.wrongmode") + mode);
        }
        _clusteringMode = mode;
    }

    /**
     * Gets the mode to set clusters, either by number or by name.
     *
     * @return The mode used to set clusters.
     */
    private final int getClusteringMode() {
        return _clusteringMode;
    }

    /**
     * Adds each newly selected inspected node to the current quick cluster; the superclass
     * handling always runs first, whatever the quick-clustering state.
     */
    @Override
    public void selectionChanged(ManagerSelectionChangedEvent e) {
        super.selectionChanged(e);
        if (!_quickClusteringStarted) {
            return;
        }
        // The check boxes exist only after createQuickClusterEditorPanel has run; until then
        // events are ignored.
        if ((_indexedCheckbox == null) || (_starCenterCheckbox == null)) {
            return;
        }
        IlvGraphic node = e.getGraphic();
        IlvManager manager = e.getManager();
        // Only newly selected nodes are handled
        if (node == null || manager == null) {
            return;
        }
        // Deselection events are ignored: the node must still be selected in its manager after the
        // event.
        if (!manager.isSelected(node)) {
            return;
        }
        // Check that it is an inspected node for this inspector
        if (!isInspectedNode(node)) {
            return;
        }

        // Creates the cluster Id object
        // Makes sure the cluster number modification was complete
        if ((_currentNumberIdentifier == null)
                || (_currentNumberIdentifier.getNumber() != _currentNumber)) {
            // The cached identifier is rebuilt only when the number changed, for example after
            // next moves 2 to 3; successive nodes in one cluster share a single IlvClusterNumber.
            _currentNumberIdentifier = new IlvClusterNumber(_currentNumber);
        }
        // Gets the layout the node belongs to
        IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
        if (!(layout instanceof IlvCircularLayout)) {
            return;
        }
        IlvCircularLayout circular = (IlvCircularLayout) layout;
        // Adds node to current cluster and sets its star & index properties
        circular.setStarCenter(node, _starCenterCheckbox.isSelected());
        if (_indexedCheckbox.isSelected()) {
            // Post-increment gives the node the current index and then advances the counter, which
            // is why the message shows _currentIndex - 1; the third node in cluster 5 gets index
            // 2, and the counter becomes 3.
            circular.addClusterId(node, _currentNumberIdentifier, _currentIndex++);
            // Console messages are written only for nodes implementing IlvLabelInterface; other
            // nodes are still clustered, just without a message.
            if (node instanceof IlvLabelInterface) {
                showMessageInConsole(getMessage("glplugin.circularoptions.nodeadded1.message",
                        ((IlvLabelInterface) node).getLabel(), "" + _currentNumber, "" + (_currentIndex - 1),
                        "" + circular.isStarCenter(node)));
            }
        } else {
            // Without an index _currentIndex is not advanced, so turning indexing back on
            // mid-cluster resumes numbering where it stopped.
            circular.addClusterId(node, _currentNumberIdentifier);
            if (node instanceof IlvLabelInterface) {
                showMessageInConsole(getMessage("glplugin.circularoptions.nodeadded2.message",
                        ((IlvLabelInterface) node).getLabel(), "" + _currentNumber,
                        "" + circular.isStarCenter(node)));
            }
        }
        // Forces cluster info to be re-computed
        node.removeNamedProperty("ClusterInfoPropertyName");
    }

    /**
     * Displays a message in the Graph-Layout console.
     *
     * @param message The message to display.
     */
    private void showMessageInConsole(String message) {
        // This form always writes the console header before the message.
        showMessageInConsole(message, true);
    }

    /**
     * Displays a message in the Graph-Layout console.
     *
     * @param message The message to display.
     * @param useHeader A boolean value indicating whether or not a header is displayed before the actual message.
     */
    private void showMessageInConsole(String message, boolean useHeader) {
        // Both console helpers end here, passing true as the last argument to addRawMessage on the
        // extension held by the superclass.
        _mainExtension.addRawMessage(message, useHeader, true);
    }

    // Static allocation
    public static void Alloc(GraphLayoutExtension extension, String pluginName) {
        // Creates and registers a panel set only when IsLayoutPanelSetAllocated returns false for
        // this plug-in name, so repeated calls keep the first registered instance.
        if (!IsLayoutPanelSetAllocated(extension, pluginName)) {
            extension.getLayoutInspector().addLayoutPanelSet(pluginName,
                    new IlvCircularPanelSet(extension, pluginName));
        }
    }
}
