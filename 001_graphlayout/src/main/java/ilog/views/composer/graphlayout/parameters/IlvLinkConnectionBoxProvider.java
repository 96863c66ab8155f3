/*
 * Stores per-object link connection box settings as an eight-float named property on graphics
 * while the composer edits a layout, and serves them back to the layout through the connection box
 * interface. Reads and writes apply only to objects the panel set reports as inspected; every
 * other object sees the all-zero array. Entries 0 to 3 widen the bounding box in getBox, and
 * entries 4 to 7 are tangential offsets chosen by side. Writes that change the stored values mark
 * the object's layout descriptions out of date.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvLinkConnectionBoxInterface;
import ilog.views.io.IlvSingleValueNamedProperty;

import javax.swing.JTextField;

/**
 * Provider responsible for saving link connection points data
 * while editing.
 */
public final class IlvLinkConnectionBoxProvider extends IlvProvider implements IlvLinkConnectionBoxInterface{

    public IlvLinkConnectionBoxProvider(IlvLayoutPanelSet panelSet){
	super(panelSet);
    }
    
    /**
     * Enabled only when this very provider instance is installed on the layout.
     */
    public boolean isEnabled(IlvGraphLayout layout) {
	return (layout.getLinkConnectionBoxInterface() == this);
    }

    public void setEnabled(IlvGraphLayout layout,
			   boolean value) {
	if (value) {
	    if (layout.getLinkConnectionBoxInterface() != this)
		layout.
		    setLinkConnectionBoxInterface(this);
	} else {
	    // Disabling clears the layout's interface only if this provider is the one installed, so
	    // another installed interface is left alone.
	    if (layout.getLinkConnectionBoxInterface() == this)
		layout.
		    setLinkConnectionBoxInterface(null);
	}
    }

    /**
     * For example, algoName "Tree" gives "_Composer_linkConnectionBox_enabled$Tree".
     */
    protected String getEnabledPropertyName(String algoName){
	return new StringBuffer().
	    append(CONN_BOX_ENABLED_PROP_NAME).
            append("$").
            append(algoName).toString();
    }
    
    public void setConnectionBoxData(IlvGraphic object, float[] data) {
        // Don't set connection box if not inspected node
        if (!_panelSet.isInspectedNode(object))
            return;
            
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)object.
            getNamedProperty(CONN_BOX_PROP_NAME);

        // All-zero data removes the property instead of storing zeros, and marks parameters out of
        // date only if a property was actually there.
        if (equalData(data, _zeroData)) {
            if (prop != null) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(object));
                object.removeNamedProperty(CONN_BOX_PROP_NAME);
            }
        } else {
            float[] storedValue = null;
            if (prop == null) {
                storedValue = new float[8];
            } else {
                storedValue = (float[])prop.getValue();
            }
            // Parameters are marked out of date only when the values differ, so writing the same
            // eight values again does nothing.
            if (!equalData(storedValue, data)) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(object));
                for (int i=0;i<8;i++) storedValue[i] = data[i];
                object.setNamedProperty(new IlvSingleValueNamedProperty(CONN_BOX_PROP_NAME,
                                                                        storedValue));
            }
        }
    }

    /**
     * Uninspected objects and objects without the property both get the shared _zeroData array.
     */
    public float[] getConnectionBoxData(IlvGraphic object) {
        // Don't retrive connection box if not inspected node
        if (!_panelSet.isInspectedNode(object)) return _zeroData;
        
	IlvSingleValueNamedProperty prop =
	    (IlvSingleValueNamedProperty) object.
	    getNamedProperty(CONN_BOX_PROP_NAME);
	if (prop == null)
	    return _zeroData;
	return (float[])prop.getValue();
    }
    
    /**
     * The identity check covers two references to _zeroData; otherwise only the first eight
     * entries are compared, so both arrays need at least eight.
     */
    private boolean equalData(float[] obj1, float[] obj2) {
        if (obj1 == obj2) return true;
        for(int i=0;i<8;i++) {
            if (obj1[i] != obj2[i]) return false;
        }
        return true;
    }

    static private String CONN_BOX_ENABLED_PROP_NAME =
	"_Composer_linkConnectionBox_enabled";
    static private String CONN_BOX_PROP_NAME =
	"_Composer_linkConnectionBox";

    /**
     * Utility method to get the box from an object.
     **/
    public IlvRect getBox(IlvGraphModel model,
			  Object obj){
	// Worked case: box x=10, y=20, w=100, h=50 with data starting {5,5,2,2} gives x=5, y=18,
	// w=110, h=54.
	IlvRect r=model.boundingBox(obj);
	float[] data=
	    getConnectionBoxData((IlvGraphic)obj);
	r.x -= data[0];
	r.y -= data[2];
	r.width += data[0]+data[1];
	r.height += data[2]+data[3];
	return r;
    }
    
    /**
     * Direction offset from the node's center of the link source/destination
     **/
    public float getTangentialOffset(IlvGraphModel model,
				     Object obj,
				     int side){
        float[] data =
           getConnectionBoxData((IlvGraphic)obj);
	
	// Side values 1, 2, 4 and 8 select entries 4 to 7; any other value throws.
	switch(side){
	case 1:
	    return data[4];
	case 2:
	    return data[5];
	case 4:
	    return data[6];
	case 8:
	    return data[7];
	default:throw new IllegalArgumentException("unsupported side"+side);
	}
    }
    
    static final float[] _zeroData = new float[]{0,0,0,0,0,0,0,0};

    public float[] get(JTextField[] _textFields) {
        float[] result = new float[8];
        for (int i=0;i<8;i++) {
            // Each field is trimmed before parsing; text that is not a number makes Float.valueOf
            // throw NumberFormatException.
            result[i] = Float.valueOf(_textFields[i].getText().trim()).floatValue();
        }
        return result;
    }

    public void set(JComfortTextField[] _textFields, float[] data, boolean[] commonData) {
        for (int i=0;i<8;i++) {
            _textFields[i].setText(""+data[i]);
            // A null commonData marks every field uniform; otherwise a false entry flags that
            // field as non-uniform.
            if (commonData == null || commonData[i]) {
                _textFields[i].setNonUniform(false);
            } else {
                _textFields[i].setNonUniform(true);
            }
        }
    }
}
