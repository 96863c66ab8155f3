package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvNodeSideFilter;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.io.IlvSingleValueNamedProperty;

import javax.swing.JCheckBox;

/**
 *  Provider of Node Side Filters.
 *
 * <P>Node Side Filters defines if connections can arrive
 * on north, west, south or east side of nodes.
 */
public final class IlvNodeSideFilterProvider extends IlvProvider implements IlvNodeSideFilter {

    private static String NODE_SIDE_FILTER_ENABLED_PROP_NAME =
        "_Composer_nodeSideFilter_enabled";
    private static String NODE_SIDE_FILTER_PROP_NAME =
        "_Composer_nodeSideFilter";
    final static boolean[] _trueData = new boolean[] {true, true, true, true};


    /**
     * Constructor
     * @param panelSet the panel set to which this provider is attached
     */
    public IlvNodeSideFilterProvider(IlvLayoutPanelSet panelSet) {
        super(panelSet);
    }

    /**
     * Check whether this node side filter provider has been applied to layout or not.
     * @param layout a graph layout
     */
    public boolean isEnabled(IlvGraphLayout layout) {
        if (layout instanceof IlvLinkLayout)
            return ((IlvLinkLayout)layout).getNodeSideFilter() == this;
        else
            return false;
    }

    /**
     * Apply or not this node side filter provider to layout.
     * @param layout a graph layout
     * @param enableIt whether to apply this provider to the layout
     */
    public void setEnabled(IlvGraphLayout layout, boolean enableIt) {
        if (!(layout instanceof IlvLinkLayout))
            return;
        IlvLinkLayout linkLayout = (IlvLinkLayout)layout;
        if (enableIt) {
            if (linkLayout.getNodeSideFilter() != this)
                linkLayout.setNodeSideFilter(this);
        } else {
            if (linkLayout.getNodeSideFilter() == this)
                linkLayout.setNodeSideFilter(null);
        }
    }

    /**
     * Get the name of the property to enable the provider.
     * @param linkLayoutName the name of the link layout on which this node side filter
     * is applied.
     */
    protected String getEnabledPropertyName(String linkLayoutName) {
        return new StringBuffer().append(NODE_SIDE_FILTER_ENABLED_PROP_NAME).
              append("$").append(linkLayoutName).toString();
    }

    /**
     * Associates a node side filter with <code>object</code>.<BR>
     * Data must be an array of four booleans.
     * @param object a graphic object
     * @param data an array of boolean
     */
    public void setNodeSideFilterData(IlvGraphic object, boolean[] data) {
        if (!_panelSet.isInspectedNode(object))
            return;
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)object.getNamedProperty(NODE_SIDE_FILTER_PROP_NAME);
        if (equalData(data, _trueData)) {
            if (prop != null) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(object));
                object.removeNamedProperty(NODE_SIDE_FILTER_PROP_NAME);
            }
        } else {
            boolean[] oldData;
            if (prop == null) {
                oldData = new boolean[4];
                for (int i = 0; i < 4; i++) {
                    oldData[i] = true;
                }
            } else
                oldData = (boolean[])prop.getValue();
            if (!equalData(oldData, data)) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(object));
                for (int i = 0; i < 4; i++)
                    oldData[i] = data[i];
                object.setNamedProperty(new IlvSingleValueNamedProperty(NODE_SIDE_FILTER_PROP_NAME, oldData));
            }
        }
    }

    /**
     * Returns the node side filter data associated with <code>object</code>.
     * @param object a graphic object
     */
    public boolean[] getNodeSideFilterData(IlvGraphic object) {
        if (!_panelSet.isInspectedNode(object))
            return _trueData;
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)object.getNamedProperty(NODE_SIDE_FILTER_PROP_NAME);
        if (prop == null)
            return _trueData;
        else
            return (boolean[])prop.getValue();
    }

    private boolean equalData(boolean[] data0, boolean[] data1) {
        if (data0 == data1)
            return true;
        for (int i = 0; i < 4; i++) {
            if (data0[i] != data1[i])
                return false;
        }
        return true;
    }

    /* (non Javadoc)
     * @see ilog.views.graphlayout.IlvNodeSideFilter#accept(ilog.views.graphlayout.IlvGraphModel, java.lang.Object, boolean, java.lang.Object, int)
     */
    public boolean accept(IlvGraphModel model,
                          Object link,
                          boolean forwardLink,
                          Object node,
                          int portID) {
        boolean[] data = getNodeSideFilterData((IlvGraphic)node);
        // Each side is a single bit of portID.
        switch (portID) {
        case 1 :
            return data[0];
        case 2 :
            return data[1];
        case 4 :
            return data[2];
        case 8 :
            return data[3];
        default :
            return true;
        }
    }

    /**
     * Reads the four side flags from the check boxes.
     */
    public boolean[] get(JCheckBox[] booleans) {
        boolean[] bArray = new boolean[4];
        for (int i = 0; i < 4; i++)
            bArray[i] = booleans[i].isSelected();
        return bArray;
    }

    /**
     * Shows the four side flags in the check boxes, in the mixed state
     * where <code>uniformData</code> is false.
     */
    public void set(JThreeStateCheckBox[] booleans, boolean[] boolData,
                    boolean[] uniformData) {
        for (int i = 0; i < 4; i++) {
            if (uniformData != null) {
                if (!uniformData[i])
                    booleans[i].setSelected(true, false);
                else
                    booleans[i].setSelected(boolData[i], boolData[i]);
            } else
                booleans[i].setSelected(boolData[i], boolData[i]);
        }
    }
}
