/*
 * Renders Swing tree and list cells with one reused label that gets its text, tooltip and icon
 * from the type of each value. Both renderer entry points feed getComponent, which stores the
 * selection flag that paint later reads to fill the background. Icons come from a static name
 * cache shared by every instance. When no name-based icon applies, each simple class name up the
 * value's class hierarchy is tried in turn. Failed names are cached as a sentinel, so each name is
 * loaded at most once, first from images/prototypes/ and then from images/.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvSingleBehavior;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class GroupTreeRenderer extends JLabel
                               implements TreeCellRenderer,
                                          ListCellRenderer {
    /**
     * Selection state from the latest getComponent call; paint reads it, so painting must follow
     * the configuring call for the same cell.
     */
    boolean _selected;
    /**
     * Shared by all renderers: maps a name to its loaded icon, or to _errorIcon when loading
     * failed, so failed names are never retried.
     */
    static Hashtable _nameToIcon = new Hashtable();
    /**
     * Sentinel for failed loads, compared by identity and never handed to callers.
     */
    static ImageIcon _errorIcon = new ImageIcon();
    /**
     * Resolved on first render, then kept for every instance.
     */
    static Color _selectedBackgroundColor = null;

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {

        // Tree values must be DefaultMutableTreeNode; any other node type fails this cast.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        Object userObject = node.getUserObject();
        // Tree cells pass inList as false, so the IlvSingleBehavior branch applies only to lists.
        return getComponent(userObject,
                            false,
                            sel,
                            expanded,
                            leaf,
                            row,
                            hasFocus);
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // List cells have no expansion or leaf state, so both are passed as true.
        return getComponent(value,
                            true,
                            isSelected,
                            true,
                            true,
                            index,
                            cellHasFocus);
    }

    private Component getComponent(Object obj,
                                   boolean inList,
                                   boolean sel,
                                   boolean expanded,
                                   boolean leaf,
                                   int row,
                                   boolean hasFocus) {
        String name = null;
        String tip  = null;
        ImageIcon icon = null;
        // we check the userObject : if it's an IlvGroupElement
        // we'll try to get the associated icon.
        if (obj instanceof IlvGroupElement) {
            name = ((IlvGroupElement)obj).getName();
            if (obj instanceof IlvGraphicElement) {
                icon = getIcon(((IlvGraphicElement)obj).getGraphic());
            }
        } else if (obj instanceof GroupProperty) {
            name = ((GroupProperty)obj).getName();
            String ltn = ((GroupProperty)obj).getPropertyType();
            if (ltn != null) {
                // The property type is appended between two localized strings.
                name += I18N.Get("GroupTreeRenderer_p_122__(") + ltn
                                 + I18N.Get("GroupTreeRenderer_p_123_)");
            }
            // The icon name is the property type plus a localized suffix.
            icon = getIcon(((GroupProperty)obj).getType() + I18N.Get("GroupTreeRenderer_341_Value"));
        } else if (obj instanceof String) {
            // format is "icon:tip:name"; the name defaults to the icon part
            name = (String)obj;
            tip  = name;
            String tname = name;
            // Traced examples: "a:b:c" gives icon a, tip b, name c; "a:b" gives icon a, name a,
            // tip b; "a" gives a for all three.
            int ind = name.indexOf(':');
            if (ind >= 0) {
                tip   = name.substring(ind + 1);
                tname = name.substring(0, ind);
                name  = tname;
                int ind2 = tip.indexOf(':');
                if (ind2 >= 0) {
                    name = tip.substring(ind2 + 1);
                    tip  = tip.substring(0, ind2);
                }
            }
            // we check if the string is associated
            // with an icon or not
            icon = getIcon(tname);
        } else if (obj instanceof IlvSingleBehavior && inList){
            // Lists only: the behavior name joined to its toString by a localized separator.
            name = ((IlvSingleBehavior)obj).getName() + I18N.Get("GroupTreeRenderer_p_124____")+obj.toString();
        }

        if (name == null) {
            // Reached for unmatched types and for a group element whose name is null.
            name = (obj == null) ? "" : obj.toString();
        }

        if (tip == null) {
            tip = name;
        }
        
        if (icon == null && obj != null) {
            // Falls back to the class-hierarchy lookup, so a value may still get an icon matched
            // to its class or a superclass.
            icon =	getIcon(obj);
        }

        setText(name);
        setToolTipText(tip);
        setIcon(icon);
        _selected = sel;

        if (_selectedBackgroundColor == null) {
            // Look-and-feel colour for tree selection, with yellow when none is defined.
            _selectedBackgroundColor = UIManager.getColor("Tree.selectionBackground");
            if (_selectedBackgroundColor == null) {
                _selectedBackgroundColor = Color.yellow;
            }
        }
        // Text is always black, whether or not the cell is selected.
        setForeground(Color.black);

        // The same label is returned for every cell, as Swing renderers are stamped once per cell.
        return this;
    }

    private ImageIcon getIcon(Object object) {
        // Walks upward from the object's class, trying each simple name with the package stripped,
        // so a subclass icon wins over a superclass icon. The loop stops before Object, and
        // interfaces are never tried.
        Class cl = object.getClass();
        Class root = classForName("java.lang.Object");
        while (cl != root) {
            String name = cl.getName();
            int i = name.lastIndexOf('.');
            name = name.substring(i+1);
            ImageIcon icon = getIcon(name);
            if (icon != null)
                return icon;
            cl = cl.getSuperclass();
        }
        return null;
    }


    /* Try to load an image icon with the given name */
    private ImageIcon getIcon(String name) {
        // A cached entry returns at once; on a miss, findIcon runs once and its result or the
        // sentinel is stored.
        ImageIcon result =(ImageIcon) _nameToIcon.get(name);
        if (result == null) {
            // we have to load

            result = findIcon(name);
            if(result == null){
                result = _errorIcon;
            }
            _nameToIcon.put(name,result);
        }
        if (result == _errorIcon) {
            return null;
        }
        
        return result;
    }

    private ImageIcon findIcon(String name) {
        // For example, "IlvRect" becomes "Rect", and "IlvIcon" becomes "Icon" and then "Ilogic".
        if (name.startsWith("Ilv")) {
            name = name.substring(3);
        }
        if (name.equals("Icon")) {
            name = "Ilogic";
        }
        ImageIcon icon = null;
        try {
            // Any exception while loading is treated as not found.
            icon = Composer.CONTEXT.getImageIcon("images/prototypes/" + name + ".gif");
        } catch (Exception ex) {
            icon = null;
        }
        // An icon counts only when its image finished loading; errored or aborted loads fall
        // through to the next location.
        if ((icon != null) &&
            (icon.getImageLoadStatus() == MediaTracker.COMPLETE)) {
            return icon;
        }
    	
        try {
            icon = Composer.CONTEXT.getImageIcon("images/" + name + ".gif");
        } catch (Exception ex) {
            icon = null;
        }
        if ((icon != null) &&
            (icon.getImageLoadStatus() == MediaTracker.COMPLETE)) {
            return icon;
        }
        return null;
    }

    public void paint(Graphics g) {
        Icon icon = getIcon();
        Color bColor;

        if (_selected) {
            bColor = _selectedBackgroundColor;
        } else {
            // An unselected cell takes its parent's background so it blends into the tree or list.
            if (getParent() != null) {
                bColor = getParent().getBackground();
            } else {
                bColor = getBackground();
            }
        }

        g.setColor(bColor);

        if(icon != null && getText() != null) {
            // With both icon and text, the fill starts after the icon and the gap, so only the
            // text area is highlighted. For example, a 16-pixel icon with a gap of 4 starts the
            // fill at x 20.
            int dx = icon.getIconWidth() + getIconTextGap();
            g.fillRect(dx, 0, getWidth() - 1 - dx, getHeight() - 1);
        } else {
            g.fillRect(0, 0, getWidth() - 1 ,getHeight() - 1);
        }

        // The background is drawn first, then the label paints its icon and text over it.
        super.paint(g);
    }

    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // The checked exception is turned into an error, so callers need no handler.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
