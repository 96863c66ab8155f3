/*
 * A Swing panel of actions that change the links and link connectors of the grapher shown in the
 * current view. The constructor groups buttons into titled sub-panels, and most buttons reach
 * their work through the action command dispatch in actionPerformed. The link-style check boxes
 * only record a choice in _linkType, which replaceLinks later reads through createLink. Node and
 * link batch edits go through the inner ChangeApplier, which walks the current selection inside a
 * contents-adjusting block and calls a per-object hook. Every action except selecting self-links
 * ends by marking the grapher's document as modified.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.graphic.BorderPolylineLinkImage;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvSplineLinkImage;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.linkconnector.IlvCenterLinkConnector;
import ilog.views.linkconnector.IlvClippingLinkConnector;
import ilog.views.linkconnector.IlvFreeLinkConnector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel containing various links actions.
 */
public class LinkUtilitiesPanel
    extends NodeLinkUtilitiesPanel
    implements ActionListener
{
    /**
     * Codes for the link class that replaceLinks builds; setLinkType accepts only these four
     * values and createLink throws for anything else.
     */
    private static final int STRAIGHT_LINE_LINK    = 0;
    private static final int SPLINE_LINK           = 1;
    private static final int POLYLINE_LINK         = 2;
    private static final int BORDER_POLYLINE_LINK  = 3;
    /**
     * Link class chosen by the style check boxes; it starts as polyline, so the polyline box is
     * the one checked when the panel opens.
     */
    private int _linkType = POLYLINE_LINK;

    public LinkUtilitiesPanel(LayoutUtilitiesView layoutUtilitiesView) {
        super(layoutUtilitiesView);

        // main panel containing all buttons
        JPanel mainPanel = new JPanel();
        // The same inherited layout object is set on every sub-panel and on this main panel, and
        // EasyGridBagConstraints places each child through it.
        mainPanel.setLayout(_gridbag);

        // Collects the action buttons so ensureSameWidth can give them one width; the style check
        // boxes and the replace button are never added, so they keep their own sizes.
        SameSizeJComponents buttons = new SameSizeJComponents();

        // panel containing buttons used to set link connectors on all the
        // selected node(s)
        JPanel linkConnectorPanel = new JPanel();
        linkConnectorPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.linkutil.connectors.border")));
        linkConnectorPanel.setLayout(_gridbag);

        {// set centered link connector
            JButton button = new JButton(getMessage("glplugin.linkutil.connectors.center.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.connectors.center.tooltip"));
            button.addActionListener(this);
            // The command string must match a branch in actionPerformed exactly, or a click ends
            // in a RuntimeException.
            button.setActionCommand("installCenterLinkConnectors");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(linkConnectorPanel, button,
                                             0, 0, 1, 1);
        }
        {// set link connectors on any point
            JButton button = new JButton(getMessage("glplugin.linkutil.connectors.anypoint.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.connectors.anypoint.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("installFreeLinkConnectors");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(linkConnectorPanel, button,
                                             0, 1, 1, 1);
        }
        {// set clipped-link connectors
            JButton button = new JButton(getMessage("glplugin.linkutil.connectors.clipped.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.connectors.clipped.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("installClipLinkConnectors");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(linkConnectorPanel, button,
                                             0, 2, 1, 1);
        }
        {// removeLinkConnectors
            JButton button = new JButton(getMessage("glplugin.linkutil.connectors.remove.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.connectors.remove.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("removeLinkConnectors");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(linkConnectorPanel, button,
                                             0, 3, 1, 1);
        }

        // panel containing actions on points of selected link(s)
        JPanel linksPanel = new JPanel();
        linksPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.linkutil.links.border")));
        linksPanel.setLayout(_gridbag);
        {
            // remove intermediate points action
            JButton button = new JButton(getMessage("glplugin.linkutil.links.remove.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.links.remove.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("removeIntermediatePoints");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(linksPanel, button,
                                             0, 0, 1, 1);
        }

        // panel setting the link style of selected links
        JPanel linkStylePanel = new JPanel();
        linkStylePanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.linkutil.linktype.border")));
        linkStylePanel.setLayout(_gridbag);
        {
            ButtonGroup linkStyleGroup = new ButtonGroup();
            // Array order differs from the constant values: index 1 is polyline and index 3 is
            // spline, so each listener below names its constant explicitly.
            JCheckBox[] linkStyleButtons = new JCheckBox[4];
            // The initial checked state comes from _linkType, so with the default POLYLINE_LINK
            // only linkStyleButtons[1] starts selected.
            int linkType = getLinkType();
            
            linkStyleButtons[0] = new JCheckBox(getMessage("glplugin.linkutil.linktype.straight.checkbox"), linkType == STRAIGHT_LINE_LINK);
            linkStyleButtons[1] = new JCheckBox(getMessage("glplugin.linkutil.linktype.polyline.checkbox"), linkType == POLYLINE_LINK);
            linkStyleButtons[2] = new JCheckBox(getMessage("glplugin.linkutil.linktype.borderline.checkbox"), linkType == BORDER_POLYLINE_LINK);
            linkStyleButtons[3] = new JCheckBox(getMessage("glplugin.linkutil.linktype.spline.checkbox"), linkType == SPLINE_LINK);

            for (int i = 0; i < linkStyleButtons.length; i++) {
                // The button group makes the check boxes exclusive, so checking one unchecks
                // whichever was checked before.
                linkStyleGroup.add(linkStyleButtons[i]);
            }

            linkStyleButtons[0].addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // Only SELECTED events change the type; the DESELECTED event fired by the
                        // previously checked box is ignored, so it cannot overwrite the new
                        // choice.
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            setLinkType(STRAIGHT_LINE_LINK);
                    }    
                });
            linkStyleButtons[1].addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            setLinkType(POLYLINE_LINK);
                    }    
                });
            linkStyleButtons[2].addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            setLinkType(BORDER_POLYLINE_LINK);
                    }    
                });
            linkStyleButtons[3].addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            setLinkType(SPLINE_LINK);
                    }    
                });

            linkStyleButtons[0].setToolTipText(getMessage("glplugin.linkutil.linktype.straight.tooltip"));
            linkStyleButtons[1].setToolTipText(getMessage("glplugin.linkutil.linktype.polyline.tooltip"));
            linkStyleButtons[2].setToolTipText(getMessage("glplugin.linkutil.linktype.borderline.tooltip"));
            linkStyleButtons[3].setToolTipText(getMessage("glplugin.linkutil.linktype.spline.tooltip"));

            JButton replaceButton = new JButton(getMessage("glplugin.linkutil.linktype.replace.button"));
            replaceButton.setToolTipText(getMessage("glplugin.linkutil.linktype.replace.tooltip"));
            // The replace button has its own listener and no action command, so it bypasses
            // actionPerformed and calls replaceLinks directly.
            replaceButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        replaceLinks();
                    }
                });
                    
            EasyGridBagConstraints.constrain(linkStylePanel, linkStyleButtons[0],
                                             0, 0, 1, 1);
            EasyGridBagConstraints.constrain(linkStylePanel, linkStyleButtons[1],
                                             0, 1, 1, 1);
            EasyGridBagConstraints.constrain(linkStylePanel, linkStyleButtons[2],
                                             0, 2, 1, 1);
            EasyGridBagConstraints.constrain(linkStylePanel, linkStyleButtons[3],
                                             0, 3, 1, 1);
            EasyGridBagConstraints.constrain(linkStylePanel, replaceButton,
                                             0, 4, 1, 1);
        }

        
        // panel setting the colors of selected links
        JPanel linkColorsPanel = new JPanel();
        linkColorsPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.linkutil.colors.border")));
        linkColorsPanel.setLayout(_gridbag);
        {
            // set random link colors action
            JButton button = new JButton(getMessage("glplugin.linkutil.colors.random.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.colors.random.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("randomLinkColors");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(linkColorsPanel, button,
                                             0, 0, 1, 1);
        }

        // panel containing utilties to see and remove the "itself-links"
        JPanel selfLinksPanel = new JPanel();
        selfLinksPanel.setBorder(BorderFactory.createTitledBorder(getMessage("glplugin.linkutil.selflinks.border")));
        selfLinksPanel.setLayout(_gridbag);
        {
            //select all self-links action
            JButton button = new JButton(getMessage("glplugin.linkutil.selflinks.selectall.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.selflinks.selectall.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("selectSelfLinks");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(selfLinksPanel, button,
                                             0, 0, 1, 1);
            //remove all self-links action
            button = new JButton(getMessage("glplugin.linkutil.selflinks.removeall.button"));
            button.setToolTipText(getMessage("glplugin.linkutil.selflinks.removeall.tooltip"));
            button.addActionListener(this);
            button.setActionCommand("removeSelfLinks");
            buttons.addElement(button);
            EasyGridBagConstraints.constrain(selfLinksPanel, button,
                                             0, 1, 1, 1);
        }


        // uniformize the button sizes
        buttons.ensureSameWidth();

        // Grid layout of the main panel: the left column holds connectors (rows 0 to 3), link
        // points (rows 4 and 5) and self-links (rows 6 to 8); the right column holds link style
        // (rows 0 to 5) and colours (rows 6 and 7).
        EasyGridBagConstraints.constrain(mainPanel, linkConnectorPanel,
                                         0, 0,
                                         1, 4);

        EasyGridBagConstraints.constrain(mainPanel, linksPanel,
                                         0, 4,
                                         1, 2);
        EasyGridBagConstraints.constrain(mainPanel, linkStylePanel,
                                         1, 0,
                                         1, 6);
        EasyGridBagConstraints.constrain(mainPanel, selfLinksPanel,
                                         0, 6,
                                         1, 3);
        EasyGridBagConstraints.constrain(mainPanel, linkColorsPanel,
                                         1, 6,
                                         1, 2);

        //put the main panel (mainPanel) in a JScrollPane to handle the different cases of dialog size
        JPanel mainJPanel = new JPanel();
        // A leading FlowLayout keeps mainPanel at its preferred size instead of stretching it, and
        // the scroll pane shows bars when the dialog is smaller than that size.
        mainJPanel.setLayout(new FlowLayout(FlowLayout.LEADING,1,1));
        mainJPanel.add(mainPanel);
        JScrollPane scrollPane = new JScrollPane(mainJPanel);
        setLayout(new BorderLayout());
        add(scrollPane,BorderLayout.CENTER);
    }

    /**
     * Each branch passes the current grapher adapter and redraw true; an unknown command throws a
     * RuntimeException whose message is the localized text followed by the command.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("removeLinkConnectors")) {
            removeLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("installCenterLinkConnectors")) {
            installCenterLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("installClipLinkConnectors")) {
            installClipLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("installFreeLinkConnectors")) {
            installFreeLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("removeIntermediatePoints")) {
            deleteIntermediatePointsOnLinks(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("randomLinkColors")) {
            randomLinkColors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("selectSelfLinks")) {
            selectSelfLinks(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("removeSelfLinks")) {
            removeSelfLinks(getCurrentGrapherAdapter(), true);
        } else {
            throw new RuntimeException(getMessage("glplugin.linkutil.error.unsupportedcommand")+e.getActionCommand());
        }
    }

    /**
     * Works on selected links, since the applier gets applyToNode false; a link with more than two
     * points loses all its bends, so a five-point link keeps only its two end points, while
     * two-point links are left alone.
     */
    private void deleteIntermediatePointsOnLinks(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        ChangeApplier changeApplier = new ChangeApplier(){
                protected void applyChange(IlvGraphic g) {
                    IlvLinkImage link = (IlvLinkImage)g;
                    if (link.getPointsCardinal() > 2) {
                        link.setIntermediateLinkPoints(null, 0, 0);
                    }
                }
            };
        changeApplier.applyChange(grapherAdapter, false, redraw);
        // Marks the document modified even when no selected link had bends.
        notifyLinkConnectorChanged(grapherAdapter);
    }    

    /**
     * Replaces each selected link with a new link of the chosen class between the same nodes; it
     * returns without change when the adapter or grapher is null or no link is selected.
     */
    private void replaceLinks() {
        IlvGrapherAdapter grapherAdapter = getCurrentGrapherAdapter();
        if (grapherAdapter == null) {
            return;
        }

        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null) {
            return;
        }

        IlvGraphicVector linkGraphics = getSelectedLinksVector(grapher, true);
        if (linkGraphics == null || linkGraphics.size() < 1)
            return;

        // The finally block resets contents adjusting even if createLink throws for an unsupported
        // type part way through the loop.
        grapher.setContentsAdjusting(true);
        try {
            for (int i = 0; i < linkGraphics.size(); i++) {
                IlvLinkImage oldLink = (IlvLinkImage)linkGraphics.elementAt(i);
                IlvGraphicBag bag = oldLink.getGraphicBag();
                // A selected link may sit in a nested grapher, so the replacement goes through the
                // link's own bag, and links whose bag is not a grapher are skipped.
                if (bag instanceof IlvGrapher) {
                    IlvGrapher g = (IlvGrapher)bag;
                    IlvLinkImage newLink = createLink(oldLink);
                    copyLinkAttributes(oldLink, newLink);
                    // Replacing without redraw keeps the loop cheap; one reDraw after the
                    // adjusting block repaints everything at once.
                    g.replaceObject(oldLink, newLink, false);
                }
            }
        } finally {
            grapher.setContentsAdjusting(false);
        }
        grapher.reDraw();
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Copies only colour and stroke settings; end nodes, orientation and bend points are carried
     * over by createLink instead.
     */
    private final void copyLinkAttributes(IlvLinkImage from, IlvLinkImage to) {
        to.setForeground(from.getForeground());
        to.setLineWidth(from.getLineWidth());
        to.setLineJoin(from.getLineJoin());
        to.setMaximumLineWidth(from.getMaximumLineWidth());
        to.setEndCap(from.getEndCap());
        to.setLineStyle(from.getLineStyle());
    }

    /**
     * The new link keeps the old end nodes and orientation; a straight link drops all bends, while
     * spline, polyline and border polyline links reuse the old intermediate points.
     */
    private IlvLinkImage createLink(IlvLinkImage oldLink) {
        switch (getLinkType()) {
            case STRAIGHT_LINE_LINK : {
                return new IlvLinkImage(oldLink.getFrom(), oldLink.getTo(), oldLink.isOriented());
            }
            case SPLINE_LINK : {
                return new IlvSplineLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                              oldLink.isOriented(),
                                              getIntermediatePoints(oldLink.getLinkPoints(null)));
            }
            case POLYLINE_LINK : {
                return new IlvPolylineLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                                oldLink.isOriented(),
                                                getIntermediatePoints(oldLink.getLinkPoints(null)));
            }
            case BORDER_POLYLINE_LINK : {
                return new BorderPolylineLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                                   oldLink.isOriented(),
                                                   getIntermediatePoints(oldLink.getLinkPoints(null)));
            }
            default : {
                throw new RuntimeException(getMessage("glplugin.linkutil.error.unsupportedlinktype")+getLinkType());
            }
        }
    }

    /**
     * Drops the first and last point; for points p0..p3 the result is {p1, p2}, and a null array
     * or one with two or fewer points gives null.
     */
    private IlvPoint[] getIntermediatePoints(IlvPoint[] points) {
        if (points == null)
            return null;
        IlvPoint[] intermediatePoints = null;
        if (points.length > 2) {
            intermediatePoints = new IlvPoint[points.length-2];
            System.arraycopy(points,1,intermediatePoints,0,points.length-2);
        }
        return intermediatePoints;
    }

    /**
     * Rejects any value other than the four link codes with an IllegalArgumentException carrying
     * the localized message and the value.
     */
    private void setLinkType(int linkType) {
        if (linkType != STRAIGHT_LINE_LINK &&
            linkType != SPLINE_LINK &&
            linkType != POLYLINE_LINK &&
            linkType != BORDER_POLYLINE_LINK) {
            throw new IllegalArgumentException(getMessage("glplugin.linkutil.error.unsupportedlinktype")+linkType);
        }
        this._linkType = linkType;
    }

    private int getLinkType() {
        return this._linkType;
    }

    /**
     * Attach an IlvCenterLinkConnector to the selected node(s).
     */
    private void installCenterLinkConnectors(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        // Passing the node to the connector constructor is what attaches it; unlike the clipping
        // and free variants, no link end points are saved or restored.
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic g) {
                    IlvLinkConnector connector = new IlvCenterLinkConnector(g);
                }
            };
        // True makes the applier walk the selected nodes rather than the selected links.
        changeApplier.applyChange(grapherAdapter, true, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Attach an IlvClippingLinkConnector to the selected node(s).
     */
    private void installClipLinkConnectors(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        ChangeApplier changeApplier = new ChangeApplier() {
            protected void applyChange(IlvGraphic g) {
                // End points are recorded before the new connector attaches, so
                // connectConnectionPoints can move each link end back to where it was before the
                // change.
                HashMap[] map = storeConnectionPoints(g);
                IlvLinkConnector connector = new IlvClippingLinkConnector(g);
                connectConnectionPoints(g, map);
            }
        };
                
        changeApplier.applyChange(grapherAdapter, true, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Attach an IlvFreeLinkConnector to the selected node(s).
     */
    private void installFreeLinkConnectors(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic g) {
                    HashMap[] map = storeConnectionPoints(g);
                    IlvLinkConnector connector = new IlvFreeLinkConnector(g);
                    connectConnectionPoints(g, map);
                }
            };
        changeApplier.applyChange(grapherAdapter, true, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Remove the IlvLinkConnector(s) of the selected node(s).
     */
    private void removeLinkConnectors(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        ChangeApplier changeApplier = new ChangeApplier(){
                protected void applyChange(IlvGraphic g) {
                    // Nodes without a connector are skipped; detach(false) avoids a redraw per
                    // node because the applier redraws once at the end.
                    IlvLinkConnector connector = IlvLinkConnector.GetAttached(g);
                    if (connector != null) {
                        connector.detach(false);
                    }
                }
            };
        changeApplier.applyChange(grapherAdapter, true, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Returns two maps keyed by link: index 0 holds start points of links whose visible origin is
     * the object, index 1 end points of links whose visible destination is the object. The cast
     * requires the object's bag to be a grapher.
     */
    private static HashMap[] storeConnectionPoints(IlvGraphic object) {
        //if there are links from/to object, store their connection points
        HashMap[] map = new HashMap[2];
        map[0] = new HashMap();
        map[1] = new HashMap();
                
        IlvGrapher localGrapher = (IlvGrapher) object.getGraphicBag();
        IlvGraphicEnumeration enumeration = localGrapher.getLinksFrom(object);
        while (enumeration.hasMoreElements()) {
            IlvLinkImage link = (IlvLinkImage)enumeration.nextElement();
            storeLinkConnectionPoints(object, link, map);
        }
        enumeration = localGrapher.getLinksTo(object);
        while (enumeration.hasMoreElements()) {
            IlvLinkImage link = (IlvLinkImage)enumeration.nextElement();
            storeLinkConnectionPoints(object, link, map);
        }
                
        //if it is a collapsed grapher, consider the inter-graph links too
        if (object instanceof IlvGrapher) {
            IlvGrapher grapher = (IlvGrapher)object;
            if (grapher.isCollapsed()) {
                storeIntergraphLinkConnectionPoints(grapher, grapher, map);
            }
        }
        return map;
    }

    /**
     * Walks the manager and then every nested manager depth-first, recording external inter-graph
     * links of each grapher against parentGrapher, which stays the same object throughout the
     * recursion.
     */
    private static void storeIntergraphLinkConnectionPoints(IlvManager manager, IlvGraphic parentGrapher, HashMap[] map) {
        if (manager instanceof IlvGrapher &&
            ((IlvGrapher)manager).getExternalInterGraphLinksCount() > 0) {
            IlvGrapher grapher = (IlvGrapher)manager;
            IlvGraphicEnumeration enumeration = grapher.getExternalInterGraphLinks();
            while (enumeration.hasMoreElements()) {
                IlvLinkImage link = (IlvLinkImage)enumeration.nextElement();
                storeLinkConnectionPoints(parentGrapher, link, map);
            }
        }
        if (manager.getManagersCount() != 0) {
            IlvGraphicEnumeration enumeration = manager.getManagers();
            while (enumeration.hasMoreElements()) {
                storeIntergraphLinkConnectionPoints((IlvManager)enumeration.nextElement(), parentGrapher, map);
            }
        } 
    }

    private static void storeLinkConnectionPoints(IlvGraphic object, IlvLinkImage link, HashMap[] map) {
        // Visible ends are compared, so a link whose real end is inside a collapsed grapher counts
        // as attached to that grapher; a self-link sets both flags and is stored in both maps.
        boolean isFrom = (link.getVisibleFrom() == object);
        boolean isTo = (link.getVisibleTo() == object);
        if (isFrom || isTo) {
            //get the link points at connection nodes
            IlvPoint from = new IlvPoint();
            IlvPoint to = new IlvPoint();
            // Fills both points in place with the current positions of the link's two ends.
            link.getConnectionPoints(from, to, null);
            if (isFrom) {
                map[0].put(link, from);
            }
            if (isTo) {
                map[1].put(link, to);
            }
        }        
    }

    /**
     * Mirrors storeConnectionPoints with the same enumerations, and must get the maps built for
     * the same object before the connector change, since every visible end found here needs a
     * stored point.
     */
    private static void connectConnectionPoints(IlvGraphic object, HashMap[] map) {
        //put back the link points at connections
        IlvGrapher localGrapher = (IlvGrapher) object.getGraphicBag();
        IlvGraphicEnumeration links = localGrapher.getLinksFrom(object);
        while (links.hasMoreElements()) {
            IlvLinkImage link = (IlvLinkImage)links.nextElement();
            connectLinkConnectionPoints(object, link, map);
        }
        links = localGrapher.getLinksTo(object);
        while (links.hasMoreElements()) {
            IlvLinkImage link = (IlvLinkImage)links.nextElement();
            connectLinkConnectionPoints(object, link, map);
        }

        //if it is a collapsed grapher, consider the inter-graph links too
        if (object instanceof IlvGrapher) {
            IlvGrapher grapher = (IlvGrapher)object;
            if (grapher.isCollapsed()) {
                connectIntergraphLinkConnectionPoints(grapher, grapher, map);
            }
        }
    }

    /**
     * Same depth-first walk as storeIntergraphLinkConnectionPoints, moving the ends recorded there
     * back into place.
     */
    private static void connectIntergraphLinkConnectionPoints(IlvManager manager, IlvGraphic parentGrapher, HashMap[] map) {
        if (manager instanceof IlvGrapher &&
            ((IlvGrapher)manager).getExternalInterGraphLinksCount() > 0) {
            IlvGrapher grapher = (IlvGrapher)manager;
            IlvGraphicEnumeration enumeration = grapher.getExternalInterGraphLinks();
            while (enumeration.hasMoreElements()) {
                IlvLinkImage link = (IlvLinkImage)enumeration.nextElement();
                connectLinkConnectionPoints(parentGrapher, link, map);
            }
        }
        if (manager.getManagersCount() != 0) {
            IlvGraphicEnumeration enumeration = manager.getManagers();
            while (enumeration.hasMoreElements()) {
                connectIntergraphLinkConnectionPoints((IlvManager)enumeration.nextElement(), parentGrapher, map);
            }
        } 
    }
    
    /**
     * The origin end is point 0 and the destination end is the last point, so on a three-point
     * link the stored positions go to points 0 and 2.
     */
    private static void connectLinkConnectionPoints(IlvGraphic object, IlvLinkImage link, HashMap[] map) {
        boolean isTo = (link.getVisibleTo() == object);
                
        if (link.getVisibleFrom() == object) {
            IlvPoint from = (IlvPoint) map[0].get(link);
            link.movePoint(0, from.x, from.y, null);
        }
        if (link.getVisibleTo() == object) {
            IlvPoint to = (IlvPoint) map[1].get(link);
            link.movePoint(link.getPointsCardinal()-1, to.x, to.y, null);
        }
    }

    /**
     * Colouring of the selected links is delegated to the inherited randomColors; a null adapter
     * or grapher leaves everything unchanged.
     */
    private void randomLinkColors(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        if (grapherAdapter == null)
            return;
        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null)
            return;
        randomColors(getSelectedLinks(grapher, true), grapher, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Selects every link whose origin and destination are the same node; selection alone does not
     * mark the document modified.
     */
    private void selectSelfLinks(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        if (grapherAdapter == null)
            return;
        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null)
            return;
        // Clearing first leaves only the self-links selected once the loop ends.
        grapher.deSelectAll(true, true);

        IlvGraphicEnumeration contents = grapher.getObjects(true);

        grapher.setContentsAdjusting(true);
        try {
            while (contents.hasMoreElements()) {
                IlvGraphic g = contents.nextElement();
                IlvGraphicBag bag = g.getGraphicBag();
                if (bag instanceof IlvGrapher) {
                    IlvGrapher gr = (IlvGrapher)bag;
                    // Each object is tested in its own bag, so links inside nested graphers are
                    // found and selected through that grapher.
                    if (gr.isLink(g)) {
                        IlvLinkImage link = (IlvLinkImage)g;
                        if (link.getFrom() == link.getTo()) {
                            // Selecting without redraw per link; the finally block redraws once
                            // when redraw is true.
                            gr.setSelected(link, true, false);
                        }
                    }
                }
            }
        } finally {
            grapher.setContentsAdjusting(false);
            if (redraw)
                grapher.reDraw();
        }
    }

    private void removeSelfLinks(IlvGrapherAdapter grapherAdapter, boolean redraw) {
        if (grapherAdapter == null)
            return;
        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null)
            return;

        // Self-links are first gathered into a vector and removed in a second loop, so the
        // contents enumeration is not walked while objects leave the grapher.
        IlvGraphicEnumeration contents = grapher.getObjects(true);

        // 200 is only the initial capacity; the vector grows when more self-links are found.
        IlvGraphicVector selfLinks = new IlvGraphicVector(200);
        while (contents.hasMoreElements()) {
            IlvGraphic g = contents.nextElement();
            IlvGraphicBag bag = g.getGraphicBag();
            if (bag instanceof IlvGrapher) {
                IlvGrapher gr = (IlvGrapher)bag;
                if (gr.isLink(g)) {
                    IlvLinkImage link = (IlvLinkImage)g;
                    if (link.getFrom() == link.getTo()) {
                        selfLinks.addElement(link);
                    }
                }
            }
        }

        grapher.setContentsAdjusting(true);
        try {
            for (int i = 0; i < selfLinks.size(); i++) {
                IlvGraphic g = selfLinks.elementAt(i);
                IlvGraphicBag bag = g.getGraphicBag();
                if (bag instanceof IlvGrapher) {
                    IlvGrapher gr = (IlvGrapher)bag;
                    // Each link is removed from its own bag, which may be a nested grapher, with
                    // no redraw per removal.
                    gr.removeObject(g, false);
                }
            }
        } finally {
            grapher.setContentsAdjusting(false);
            if (redraw)
                grapher.reDraw();
        }
        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Template for batch edits: the private applyChange picks the selected nodes or links, runs
     * the abstract hook on each through its bag's applyToObject inside a contents-adjusting block,
     * and redraws once if asked. It returns silently on a null adapter, a null grapher or an empty
     * selection.
     */
    private abstract class ChangeApplier {
        private void applyChange(IlvGrapherAdapter grapherAdapter, boolean applyToNode, boolean redraw) {
            if (grapherAdapter == null)
                return;
            IlvGrapher grapher = grapherAdapter.getGrapher();
            if (grapher == null)
                return;
            IlvGraphicEnumeration objects = (applyToNode?getSelectedNodes(grapher, true):getSelectedLinks(grapher, true));
            if (objects == null || !objects.hasMoreElements())
                return;
            grapher.setContentsAdjusting(true);
            try {
                while (objects.hasMoreElements()) {
                    IlvGraphic g = objects.nextElement();
                    // The call goes through the object's own bag, so objects inside nested
                    // graphers are changed by the manager that holds them, with redraw false per
                    // object.
                    g.getGraphicBag().applyToObject(g, new IlvApplyObject() {
                            public void apply(IlvGraphic g, Object arg) {
                                applyChange(g);
                            }
                        }, null, false);
                }
            } finally {
                grapher.setContentsAdjusting(false);
                if (redraw)
                    grapher.reDraw();
            }
        }
        
        /**
         * Per-object change supplied by each anonymous subclass; it receives one selected node or
         * link at a time.
         */
        protected abstract void applyChange(IlvGraphic g);
    }

    /**
     * Looks up the document that owns the adapter's grapher through the view's main extension and
     * marks it modified; a null adapter or a grapher with no document changes nothing.
     */
    private void notifyLinkConnectorChanged(IlvGrapherAdapter grapherAdapter) {
        // a link utility changed the grapher: its document needs saving
        IlvDocument doc = grapherAdapter == null ? null
            : _layoutUtilitiesView.getMainExtension().getDocument(grapherAdapter.getGrapher());
        if (doc != null)
            doc.setModified(true);
    }
}
