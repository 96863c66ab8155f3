/*
 * List cell renderer that shows a prototype as "library.name" text next to a 32-pixel icon from
 * the bean generator, caching the image for each prototype. The same label is reused for every
 * cell. getListCellRendererComponent sets the text, icon and selection state, and paint fills the
 * background only behind the text, leaving the icon area unpainted.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

// --------------------------------------------------------------------------
// ProtoIconRenderer
// --------------------------------------------------------------------------

class ProtoIconRenderer extends JLabel implements ListCellRenderer {

	IlvPrototypeBeanGenerator _generator;
	boolean _selected;
	Hashtable _icons = new Hashtable();
	static Color _selectedBackgroundColor = null;

    ProtoIconRenderer(IlvPrototypeBeanGenerator generator) {
		super();
		this._generator = generator;
    }

    /**
     * A null argument clears the whole cache; otherwise only that prototype's image is dropped, so
     * it is regenerated at the next render.
     */
    void removeIcon(IlvPrototype proto)
    {
    	if(proto != null)
    		_icons.remove(proto);
    	else
    		_icons.clear();
    }
    
    public Dimension getPreferredSize(){
    	Dimension ret = super.getPreferredSize();
    	// Each row gets 4 extra pixels of height.
    	ret.height += 4;
    	return ret;
    }
    
    public Component getListCellRendererComponent(JList list, Object value,
						  int index, boolean isSelected,
						  boolean cellHasFocus)
    {
	IlvPrototype proto = (IlvPrototype)value;

	Image image = (Image)_icons.get(proto);
	if (image == null) {
	    int hints = _generator.getIconHints();
	    int iconMargin = _generator.getIconMargin();
	    int shadowThickness = _generator.getIconShadowThickness();
	    // The generator's settings are saved, overridden for this icon and then restored, so
	    // anyone else using the shared generator keeps their own settings.
	    _generator.setIconHints(4);
	    _generator.setIconMargin(2);
	    _generator.setIconShadowThickness(2);
	    image = _generator.getIcon(proto, 32, SystemColor.controlHighlight);
	    _generator.setIconHints(hints);
	    _generator.setIconMargin(iconMargin);
	    _generator.setIconShadowThickness(shadowThickness);
	    // A failed image is not cached, so generation is tried again on every render.
	    if(image != null)
	    	_icons.put(proto, image);
	}
	setText(proto.getLibrary().getName() + "." + proto.getName());
	setIcon(image != null ? new ImageIcon(image) : null);

	_selected = isSelected;
	
	// The selection colour is looked up once and shared by all renderers; yellow is the fallback
	// when the look and feel supplies none.
	if(_selectedBackgroundColor == null){
		_selectedBackgroundColor = UIManager.getColor("List.selectionBackground");
		if(_selectedBackgroundColor == null)
			_selectedBackgroundColor = Color.yellow;
	}
	setForeground(Color.black);

	return this;
    }

    public void paint(Graphics g){
    	Icon icon = getIcon();
    	Color bg;
    	if(_selected)
  			bg = _selectedBackgroundColor;
    	else{
			if(getParent()!= null)
				bg = getParent().getBackground();
			else
				bg = getBackground();
    	}

    	g.setColor(bg);
    	if(icon != null && getText() != null){
    		// For example, an icon 36 pixels wide with a 4-pixel gap starts the fill at x = 40, so
    		// only the text area is painted.
    		int margin = icon.getIconWidth() + getIconTextGap();
    		g.fillRect(margin,0,getWidth()-1-margin,getHeight()-1);
    	}
    	else
    		g.fillRect(0,0,getWidth()-1,getHeight()-1);
		super.paint(g);
    }
}
