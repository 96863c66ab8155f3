/*
 * Builds the grid layout's page of the layout inspector. The page is a single panel holding two
 * alignment controls, one horizontal and one vertical, each able to set the layout-wide alignment
 * or the alignment of individual nodes. Alloc adds the panel set to the extension's inspector once
 * per name, and createPanels builds the controls and registers each under its property name. Each
 * control is an IlvAlignmentPanel whose horizontal flag, fixed at construction, decides which
 * IlvGridLayout getters and setters its mode methods call. The grid layout class object is loaded
 * on first use and kept in a static field shared by all instances.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.util.swing.SwingFactories;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * {@link IlvLayoutPanelSet} for the grid layout.
 */
public class IlvGridPanelSet
        extends IlvLayoutPanelSet {

    /**
     * Alignment codes offered on the horizontal control. Matching the tooltips chosen in
     * updateMixedToolTip, 0 is center, 1 is left and 2 is right.
     */
    private static int[] _horizontalAlignmentValues = {
            0, 1, 2
    };
    /**
     * The vertical codes share 0 for center with the horizontal ones but use 3 and 4, which
     * updateMixedToolTip maps to the top and bottom tooltips.
     */
    private static int[] _verticalAlignmentValues = {
            0, 3, 4
    };
    /**
     * Message keys for the choices, listed in the same order as the value arrays: center, left,
     * right for this one and center, top, bottom for the vertical one.
     */
    private static String[] _horizontalAlignmentItems =
            {"glplugin.gridoptions.align.center", "glplugin.gridoptions.align.left", "glplugin.gridoptions.align.right"};
    private static String[] _verticalAlignmentItems =
            {"glplugin.gridoptions.align.center", "glplugin.gridoptions.align.top", "glplugin.gridoptions.align.bottom"};

    /**
     * Class object for IlvGridLayout. The first IlvAlignmentPanel constructed fills it, and it is
     * reused afterwards; being static, it is shared by all panel sets.
     */
    static Class gridLayoutClass;

    /**
     * Constructs a layout panel set for the grid layout.
     *
     * @param extension the graph layout extension
     * @param magicName the name of the panel set
     */
    public IlvGridPanelSet(GraphLayoutExtension extension,
                           String magicName) {
        super(extension, magicName);
    }

    /**
     * Returns a one-element array, because the node parameter panel is the grid layout's only
     * page.
     */
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[1];
        panels[0] = createNodeParameterPanel(this);
        return panels;
    }

    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet) {
        // This panel is used to allow users to select a local horizontal or
        // vertical alignment for a node.

        IlvLayoutPanel layoutpanel = new IlvLayoutPanel(getMessage("glplugin.gridoptions.selnodes.title"),
                getMessage("glplugin.gridoptions.selnodes.tooltip"),
                getMessage("glplugin.gridoptions.selnodes.message"),
                false, this) {
        };

        JPanel internalPanel = layoutpanel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                SwingFactories.getBoxLayoutPageAxis()));
        // The two alignment controls are stacked vertically in their own panel, which is then
        // added to the layout panel's internal panel.
        JPanel combosPanel = new JPanel();
        combosPanel.setLayout(new BoxLayout(combosPanel,
                SwingFactories.getBoxLayoutPageAxis()));
        IlvAlignmentPanel alignmentPanel;

        alignmentPanel = new IlvAlignmentPanel(this, panelSet, layoutpanel,
                true);
        combosPanel.add(alignmentPanel);
        // Registers the control under the same property name it was given in its constructor. The
        // vertical control below repeats this with its own name.
        registerMixedSelectionPanel(alignmentPanel, layoutpanel,
                "globalHorizontalAlignment");

        alignmentPanel = new IlvAlignmentPanel(this, panelSet, layoutpanel,
                false);
        combosPanel.add(alignmentPanel);
        registerMixedSelectionPanel(alignmentPanel, layoutpanel,
                "globalVerticalAlignment");

        internalPanel.add(combosPanel);

        return layoutpanel;
    }

    /**
     * Allocates the grid layout panel set.
     *
     * @param layoutpluginextension the graph layout extension
     * @param magicName the name of the panel set
     */
    public static void Alloc(GraphLayoutExtension layoutpluginextension,
                             String magicName) {
        // Skipping a name that is already allocated keeps repeated calls from adding a second
        // panel set under that name.
        if (!IsLayoutPanelSetAllocated(layoutpluginextension, magicName)) {
            layoutpluginextension.getLayoutInspector()
                    .addLayoutPanelSet(magicName,
                            new IlvGridPanelSet(layoutpluginextension,
                                    magicName));
        }
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, so the
     * constructor argument that calls it needs no checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * One alignment axis of the grid layout. The global mode and each node's local mode are read
     * and written through the IlvGridLayout methods for that axis, chosen by _horizontal.
     */
    final static class IlvAlignmentPanel
            extends IlvMixedNodeSelectionPanel {

        private boolean _horizontal;
        private final IlvGridPanelSet gridPanelSet;

        IlvAlignmentPanel(IlvGridPanelSet owner,
                          IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel panel,
                          boolean horizontal) {
            // The title, tooltip, item keys, values and property name all switch together on
            // horizontal, so a control never pairs labels of one axis with codes of the other. The
            // class argument is loaded here on first construction and then taken from
            // gridLayoutClass.
            super(panelSet, panel,
                    (horizontal ? panelSet.getMessage("glplugin.gridoptions.align.horizontal")
                            : panelSet.getMessage("glplugin.gridoptions.align.vertical")), panelSet.getMessage("glplugin.gridoptions.align.globallabel"), panelSet.getMessage("glplugin.gridoptions.align.locallabel"), horizontal ? _horizontalAlignmentItems : _verticalAlignmentItems, horizontal ? _horizontalAlignmentValues : _verticalAlignmentValues, (horizontal ? panelSet.getMessage("glplugin.gridoptions.align.horizontal.tooltip")
                            : panelSet.getMessage("glplugin.gridoptions.align.vertical.tooltip")), (horizontal ? "globalHorizontalAlignment"
                            : "globalVerticalAlignment"), gridLayoutClass == null ? (gridLayoutClass = IlvGridPanelSet.loadClass("ilog.views.graphlayout.grid.IlvGridLayout"))
                            : gridLayoutClass, 99);
            gridPanelSet = owner;
            _horizontal = horizontal;
        }

        protected void setGlobalMode(IlvGraphLayout layout,
                                     int mode) {
            // The cast requires an IlvGridLayout; any other layout passed in raises
            // ClassCastException.
            IlvGridLayout gridLayout = (IlvGridLayout) layout;
            if (_horizontal) {
                gridLayout.setGlobalHorizontalAlignment(mode);
            } else {
                gridLayout.setGlobalVerticalAlignment(mode);
            }
        }

        protected int getGlobalMode(IlvGraphLayout layout) {
            IlvGridLayout gridLayout = (IlvGridLayout) layout;
            return _horizontal ? gridLayout.getGlobalHorizontalAlignment()
                    : gridLayout.getGlobalVerticalAlignment();
        }

        protected void setLocalMode(IlvGraphLayout layout,
                                    IlvGraphic node,
                                    int mode) {
            // This uses the same axis choice as setGlobalMode, but applies it to the given node.
            IlvGridLayout gridLayout = (IlvGridLayout) layout;
            if (_horizontal) {
                gridLayout.setHorizontalAlignment(node, mode);
            } else {
                gridLayout.setVerticalAlignment(node, mode);
            }
        }

        protected int getLocalMode(IlvGraphLayout layout,
                                   IlvGraphic node) {
            IlvGridLayout gridLayout = (IlvGridLayout) layout;
            return _horizontal ? gridLayout.getHorizontalAlignment(node)
                    : gridLayout.getVerticalAlignment(node);
        }

        protected void updateMixedToolTip(boolean allMixed,
                                          int globalInfo) {
            // When allMixed is true, the tooltip is picked from globalInfo. For example, 3 on the
            // vertical control selects the top tooltip, and -4711 selects the generic one. A value
            // outside the listed cases leaves the previous tooltip unchanged.
            if (allMixed) {
                switch (globalInfo) {
                    case -4711:
                        _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.generic.tooltip"));
                        break;

                    case 0:
                        _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.center.tooltip"));
                        break;

                    case 1:
                        _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.left.tooltip"));
                        break;

                    case 2:
                        _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.right.tooltip"));
                        break;

                    case 3:
                        _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.top.tooltip"));
                        break;

                    case 4:
                        _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.bottom.tooltip"));
                        break;
                }
            } else {
                // When allMixed is false, the mixed tooltip is shown whatever globalInfo holds.
                _mixedCheckBox.setToolTipText(this.gridPanelSet.getMessage("glplugin.gridoptions.align.mixed.tooltip"));
            }
        }
    }
}
