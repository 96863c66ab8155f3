package ilog.views.composer.graphlayout.util;

import ilog.views.IlvGrapher;
import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Utility methods for the Composer Graph Layout plugin.
 */
public final class Utilities 
{
    /**
     * Returns the index of the specified <code>value</code> (int type)
     * in <code>tab</code>. 
     * Returns -1 if the value cannot be found.
     */
    public static int IndexFromArray(int value, int[] tab)
    {
        for (int i = 0; i < tab.length; i++)
        {
            if (tab[i] == value)
            {
                return i;
            }
        }
        return -1;
    }
    /**
     * Returns the index of the specified <code>value</code> (Object type)
     * in <code>tab</code>. 
     * Returns -1 if the value cannot be found.
     */
    public static int IndexFromArray(Object value, Object[] tab)
    {
        for (int i = 0; i < tab.length; i++)
        {
            if (tab[i].equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ensures that the specified components have the same width. 
     */
    public static void EnsureSameWidth(JComponent[] panels)
    {
        int maxWidth = 0;
        for (int i = 0; i < panels.length; i++)
        {
            Dimension dim = panels[i].getPreferredSize();
            if (dim.width >= maxWidth)
            {
                maxWidth = dim.width;
            }
        }
        for (int i = 0; i < panels.length; i++)
        {
            Dimension dim = panels[i].getPreferredSize();
            if (dim.width != maxWidth)
            {
                panels[i].setPreferredSize
                    (new Dimension(maxWidth, dim.height));
            }
        }
    }

    /**
     * Ensures that the specified components have the same width. 
     */
    public static void EnsureSameWidth(JComponent comp1, JComponent comp2)
    {
        EnsureSameWidth(new JComponent[] {comp1, comp2});
    }

    /**
     * Ensures that the specified components have the same width. 
     */
    public static void EnsureSameWidth(JComponent comp1, JComponent comp2, JComponent comp3)
    {
        EnsureSameWidth(new JComponent[] {comp1, comp2, comp3});
    }

    /**
     * Ensures that the specified components have the same width. 
     */
    public static void EnsureSameWidth(JComponent comp1, JComponent comp2, JComponent comp3, JComponent comp4)
    {
        EnsureSameWidth(new JComponent[] {comp1, comp2, comp3, comp4});
    }
    
    /**
     * Ensures that the specified components have the same height. 
     */
    public static void EnsureSameHeight(JComponent[] panels)
    {
        int maxHeight = 0;
        for (int i = 0; i < panels.length; i++)
        {
            java.awt.Dimension dim = panels[i].getPreferredSize();
            if (dim.height >= maxHeight)
            {
                maxHeight = dim.height;
            }
        }
        for (int i = 0; i < panels.length; i++)
        {
            java.awt.Dimension dim = panels[i].getPreferredSize();
            if (dim.height != maxHeight)
            {
                panels[i].setPreferredSize
                    (new java.awt.Dimension(dim.width, maxHeight));
            }
        }
    }
    
     /** Ensures that the specified components have the same height. 
     */
    public static void EnsureSameHeight(JComponent comp1, JComponent comp2)
    {
        EnsureSameHeight(new JComponent[] {comp1, comp2});
    }

    // Returns the grapher associated with the specified document.
    // Returns null if the document does not contain a grapher. 
    public static IlvGrapher GetGrapher(IlvDocument document)
    {
        if(document instanceof ilog.views.composer.docview
           .IlvGrapherDocument)
        {
            IlvGrapherDocument d = (IlvGrapherDocument )document;
            IlvManager manager = d.getManager();
            if (manager instanceof IlvGrapher)
            {
                return  (IlvGrapher)manager;
            }
        }
        return null;
    }
    // flag to know, in init phase of the grapher, if it was a drawing files
    // that needs layout format
    private static final String NEEDS_LAYOUT =
        "__Composer_NeedsLayoutFormat";
    // Marks the document as a drawing file that needs layout format.
    public static void MarkLayoutData(IlvDocument document)
    {
        document.setProperty(NEEDS_LAYOUT, NEEDS_LAYOUT);
    }
    // Whether the document was a drawing file that needs layout format.
    public static boolean HasLayoutData(IlvDocument document)
    {
        return document.getProperty(NEEDS_LAYOUT) != null;
    }

    private static final String USER_DIR = System.getProperty("user.dir");
    private static final String SEP = System.getProperty("file.separator");

    public static void ShowRefManHelp(GraphLayoutExtension plugin, String file)
    {
        plugin.setBusyCursor();
        try
        {
            SwingFactories.showHTMLHelpFile("file:" +
                                            USER_DIR + SEP + 
                                            ".." + SEP + ".." + SEP +
                                            "doc" + SEP + "refman" +
                                            file,
                                            plugin.getMainFrame(),
                                            false);
        }
        finally
        {
            plugin.restoreCursor();
        }        
    }
}
