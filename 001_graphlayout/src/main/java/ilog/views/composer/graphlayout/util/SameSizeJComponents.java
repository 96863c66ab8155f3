package ilog.views.composer.graphlayout.util;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class contains a list of JComponent that must have the same
 * width or the same height.
 * For example, used to ensure the aligment between text fields and their labels.
 */
public class SameSizeJComponents
    extends Vector
{
    private int _maxWidth = 0;
    private int _maxHeight = 0;

    /**
     * Adds a component to the list.*/
    public void addElement(JComponent comp)
    {
        Dimension dim = comp.getPreferredSize();
        if (dim.width >= _maxWidth)
        {
            _maxWidth = dim.width;
            
        }
        if (dim.height >= _maxHeight)
        {
            _maxHeight = dim.height;
        }
        super.addElement(comp);

    }
    
    public void ensureSameWidth()
    {
        for (int i = 0; i < size(); i++)
        {
            JComponent comp = (JComponent )elementAt(i);
            Dimension dim = comp.getPreferredSize();
            if (dim.width < _maxWidth)
            {
                comp.setPreferredSize(new Dimension(_maxWidth, dim.height));
            }
        }
    }
    
    public void ensureSameHeight()
    {
        for (int i = 0; i < size(); i++)
        {
            JComponent comp = (JComponent )elementAt(i);
            Dimension dim = comp.getPreferredSize();
            if (dim.height < _maxHeight)
            {
                comp.setPreferredSize(new Dimension(dim.width, _maxHeight));
            }
        }
    }
}
