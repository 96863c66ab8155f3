/*
 * Base class for panels that act on the nodes and links of the current grapher. It finds the
 * grapher adapter of the current grapher through the main layout extension and splits the
 * selection into nodes or links. It also recolors a set of graphics from a fixed palette. Lookups
 * that find nothing show a message dialog through the main extension, so subclasses can simply
 * stop when they get null or an empty result. Messages come from the LayoutUtilitiesView passed to
 * the constructor, which every helper here depends on.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutGrapherExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.graphlayout.IlvGrapherAdapter;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class NodeLinkUtilitiesPanel extends JPanel {
    /**
     * Protected so subclasses can lay out their own controls with it.
     */
    protected GridBagLayout _gridbag = new GridBagLayout();

    // The colors in which nodes and links will be randomized. If
    // more nodes than colors, this array will be looped over.
    private static final Color[] _colors = {
        Color.black, 
        Color.blue, 
        Color.cyan, 
        Color.darkGray, 
        Color.gray, 
        Color.green, 
        Color.magenta, 
        Color.orange, 
        Color.pink, 
        Color.red, 
        Color.yellow
    };
	
	/**
	 * The view used to build the panel.
	 */
	LayoutUtilitiesView _layoutUtilitiesView;

	NodeLinkUtilitiesPanel(LayoutUtilitiesView showPlugin) {
	     _layoutUtilitiesView = showPlugin;
	 }
    
    /**
     * Colors the graphics in an enumeration
     */
    protected void randomColors(IlvGraphicEnumeration elements,
                                IlvGrapher grapher, boolean updateBothWays) {
        
        if (grapher != null && elements != null && elements.hasMoreElements()) {
            try {
                int colorsMax = _colors.length;
                int colorsIndice = 0;
                while (elements.hasMoreElements()) {
                    IlvGraphic element = elements.nextElement();
                    // Only the foreground is set; background and other attributes of the graphic
                    // are left unchanged.
                    element.setForeground(_colors[colorsIndice]);
                    // Wraps the index back to 0 after the last palette entry, so any number of
                    // elements can be colored without going out of bounds.
                    if (colorsIndice < colorsMax - 1) {
                        ++colorsIndice;
                    } else {
                        colorsIndice = 0;
                    }
                }
             
            } finally {
                // redraw the grapher even if coloring failed
                if (updateBothWays) {
                    grapher.reDraw();
                }
            }
        }
    }

    
    /**
     * Returns the GrapherAdapter associated with the current grapher extension
     */
    protected IlvGrapherAdapter getCurrentGrapherAdapter() {
        IlvGrapherAdapter grapherAdapter = null;

        GraphLayoutExtension mainLayoutExtension = _layoutUtilitiesView.getMainExtension();
        IlvGrapher grapher = mainLayoutExtension.getCurrentGrapher();
        if (grapher != null) {
            GraphLayoutGrapherExtension extension = mainLayoutExtension.getExtension(grapher);
            if (extension != null) {
                grapherAdapter = extension.getGrapherAdapter();
            }
        }

        if (grapherAdapter == null) {
            mainLayoutExtension.showMsgDialog(getMessage("glplugin.nodelinkpanel.error.nobuffer"));
        }
            
        return grapherAdapter;
    }

    
    /**
     * Returns an enumeration on the selected links in the specified grapher.
     * Use getSelectedLinksVector for a vector. If there is no selected link, and
     * showWarningIfNoSelection is true, an error message will be shown
     */
    protected IlvGraphicEnumeration getSelectedLinks(IlvGrapher grapher,
                                                     boolean showWarningIfNoSelection) {
        // Builds the whole vector first, so the warning dialog, if any, is shown before the caller
        // reads any element.
        return getSelectedLinksVector(grapher, showWarningIfNoSelection).elements();
    }


    /**
     * Returns a vector of the selected links in the specified grapher.
     * If there is no selected link, and showWarningIfNoSelection is true,
     * an error message will be shown
     */
    protected IlvGraphicVector getSelectedLinksVector(IlvGrapher grapher,
                                                      boolean        showWarningIfNoSelection) {
        // 200 is only the starting capacity; the vector grows past it, and an empty vector is
        // returned rather than null.
        IlvGraphicVector vector = new IlvGraphicVector(200);
        for (IlvGraphicEnumeration selectedObjects = grapher.getSelectedObjects(true);
             selectedObjects.hasMoreElements();) {
            IlvGraphic selectedObject = selectedObjects.nextElement();

            // Each object is tested against its own graphic bag rather than the grapher passed in,
            // so the bag decides whether the object is a link. Objects whose bag is not an
            // IlvGrapher are skipped.
            IlvGraphicBag selectedObjectGraphicBag = selectedObject.getGraphicBag();
            if (selectedObjectGraphicBag instanceof IlvGrapher &&
                ((IlvGrapher) selectedObjectGraphicBag).isLink(selectedObject)) {
                vector.addElement(selectedObject);
            }
        }
        
        // The dialog is shown only when nothing matched and the caller asked for the warning; the
        // empty vector is still returned either way.
        if (vector.size() < 1 && showWarningIfNoSelection) {
			GraphLayoutExtension mainLayoutExtension = _layoutUtilitiesView.getMainExtension();
            mainLayoutExtension.showMsgDialog(getMessage("glplugin.nodelinkpanel.error.nosellink"));
        }
            
        return vector;
    }

    
    /**
     * Returns an enumeration on the selected nodes in the specified grapher.
     * Use getSelectedNodesVector for a vector. If there is no selected node, and
     * showWarningIfNoSelection is true, an error message will be shown
     */
    protected IlvGraphicEnumeration getSelectedNodes(IlvGrapher grapher,
                                                     boolean showWarningIfNoSelection) {
        // Mirrors getSelectedLinks, but for nodes.
        return getSelectedNodesVector(grapher, showWarningIfNoSelection).elements();
    }


    /**
     * Returns a vector of selected nodes in the specified grapher.
     * If there is no selected node, and showWarningIfNoSelection is true,
     * an error message will be shown
     */
    protected IlvGraphicVector getSelectedNodesVector(IlvGrapher grapher,
                                                      boolean        showWarningIfNoSelection) {
        IlvGraphicVector vector = new IlvGraphicVector(200);
        for (IlvGraphicEnumeration selectedObjects = grapher.getSelectedObjects(true);
             selectedObjects.hasMoreElements();) {
            IlvGraphic selectedObject = selectedObjects.nextElement();
	        
            IlvGraphicBag selectedObjectGraphicBag = selectedObject.getGraphicBag();
            // The same test as for links, but using isNode, so a selection holding both kinds is
            // split cleanly between the two methods.
            if (selectedObjectGraphicBag instanceof IlvGrapher &&
                ((IlvGrapher) selectedObjectGraphicBag).isNode(selectedObject)) {
                vector.addElement(selectedObject);
            }
        }
        
        if (vector.size() < 1 && showWarningIfNoSelection) {
			GraphLayoutExtension mainLayoutExtension = _layoutUtilitiesView.getMainExtension();
            mainLayoutExtension.showMsgDialog(getMessage("glplugin.nodelinkpanel.error.noselnode"));
        }
            
        return vector;
    } 
    
	/**
	 * Used by the helpers above for dialog texts, and available to subclasses for their labels.
	 */
	public String getMessage(String msgkey) {
		return _layoutUtilitiesView.getMessage(msgkey);
	}
    
}
