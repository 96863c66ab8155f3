package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvNodeBoxInterface;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.io.IlvSingleValueNamedProperty;

import javax.swing.JTextField;

/**
 *  Provider of Node Boxes.
 *
 * <P>Node boxes are defined by four floats :
 * <UL>
 * <LI>Leftmargin : extra space to the left
 * <LI>Rightmargin : extra space to the right
 * <LI>Topmargin : extra space to the top
 * <LI>Bottommargin : extra space to the bottom
 * </UL>
 */
public final class IlvNodeBoxProvider extends IlvProvider implements IlvNodeBoxInterface {

    private static String NODE_BOX_ENABLED_PROP_NAME = "_Composer_nodeBox_enabled";
    private static String NODE_BOX_PROP_NAME = "_Composer_nodeBox";
    final static float[] _zeroData = new float[] {0, 0, 0, 0};

    /**
     * Constructor
     * @param panelSet the panel set to which this provider is attached
     */
    public IlvNodeBoxProvider(IlvLayoutPanelSet panelSet) {
        super(panelSet);
    }

    /**
     * Check whether this node box provider has been applied to layout or not.
     * @param layout a graph layout
     */
    public boolean isEnabled(IlvGraphLayout layout) {
        if (layout instanceof IlvLinkLayout)
            return ((IlvLinkLayout)layout).getNodeBoxInterface() == this;
        else
            return false;
    }

    /**
     * Apply or not this node box provider to layout.
     * @param layout a graph layout
     * @param enableIt whether to apply this provider to the layout
     */
    public void setEnabled(IlvGraphLayout layout, boolean enableIt) {
        if (!(layout instanceof IlvLinkLayout))
            return;
        IlvLinkLayout linkLayout = (IlvLinkLayout)layout;
        if (enableIt) {
            if (linkLayout.getNodeBoxInterface() != this)
                linkLayout.setNodeBoxInterface(this);
        } else {
            if (linkLayout.getNodeBoxInterface() == this)
                linkLayout.setNodeBoxInterface(null);
        }
    }

    /**
     * Get the name of the property to enable the provider.
     * @param linkLayoutName the name of the link layout on which this node box
     * is applied.
     */
    protected String getEnabledPropertyName(String linkLayoutName) {
        return new StringBuffer().append(NODE_BOX_ENABLED_PROP_NAME).
              append("$").append(linkLayoutName).toString();
    }

    /**
     * Associates a node box with <code>object</code>.<BR>
     * Data must be an array of four floats.
     * @param object a graphic object
     * @param data an array of float
     */
    public void setNodeBoxData(IlvGraphic object, float[] data) {
        if (!_panelSet.isInspectedNode(object))
            return;
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)object.getNamedProperty(NODE_BOX_PROP_NAME);
        if (equalData(data, _zeroData)) {
            if (prop != null) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(object));
                object.removeNamedProperty(NODE_BOX_PROP_NAME);
            }
        } else {
            float[] oldData;
            if (prop == null) {
                oldData = new float[4];
            } else {
                oldData = (float[])prop.getValue();
            }
            if (!equalData(oldData, data)) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(object));
                for (int i = 0; i < 4; i++)
                    oldData[i] = data[i];
                object.setNamedProperty(new IlvSingleValueNamedProperty(NODE_BOX_PROP_NAME, oldData));
            }
        }
    }

    /**
     * Returns the node box data associated with <code>object</code>.
     * @param object a graphic object
     */
    public float[] getNodeBoxData(IlvGraphic object) {
        if (!_panelSet.isInspectedNode(object))
            return _zeroData;
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)object.getNamedProperty(NODE_BOX_PROP_NAME);
        if (prop == null)
            return _zeroData;
        else
            return (float[])prop.getValue();
    }

    private boolean equalData(float[] data0, float[] data1) {
        if (data0 == data1)
            return true;
        for (int i = 0; i < 4; i++) {
            if (data0[i] != data1[i])
                return false;
        }
        return true;
    }

    /* (non Javadoc)
     * @see ilog.views.graphlayout.IlvNodeBoxInterface#getBox(ilog.views.graphlayout.IlvGraphModel, java.lang.Object)
     */
    public IlvRect getBox(IlvGraphModel graphModel, Object node) {
        IlvRect box = graphModel.boundingBox(node);
        float[] data = getNodeBoxData((IlvGraphic)node);
        box.x -= data[0];
        box.y -= data[2];
        box.width += data[0] + data[1];
        box.height += data[2] + data[3];
        return box;
    }

    /**
     * Reads the four margins from the text fields.
     */
    public float[] get(JTextField[] fields) {
        float[] fArray = new float[4];
        for (int i = 0; i < 4; i++)
            fArray[i] = java.lang.Float.valueOf(fields[i].getText().trim()).floatValue();
        return fArray;
    }

    /**
     * Shows the four margins in the text fields, marking a field as
     * non-uniform where <code>uniformData</code> is false.
     */
    public void set(JComfortTextField[] fields, float[] FData, boolean[] uniformData) {
        for (int i = 0; i < 4; i++) {
            fields[i].setText("" + FData[i]);
            if (uniformData != null) {
                if (!uniformData[i])
                    fields[i].setNonUniform(true);
                else
                    fields[i].setNonUniform(false);
            } else {
                fields[i].setNonUniform(false);
            }
        }
    }
}
