package ilog.views.composer.graphlayout.util;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class JComfortPanel extends JPanel{
    /**
     * This method sets the enabled/disabled flag to all components
     * of this panel.*/
    public void setEnabled(boolean value)
    {
        super.setEnabled(value);
        for (int i = 0; i < getComponentCount(); i++)
        {
            getComponent(i).setEnabled(value);
        }
    }

    /** The method ensures that the border width is properly set,
     * such that the border title can be read. */
    public void ensureBorderSize()
    {
        Border border = getBorder();
        if (border != null && (border instanceof TitledBorder))
        {
            String title = ((TitledBorder )border).getTitle();
            JLabel label = new JLabel(title + "XXXX");
            Utilities.EnsureSameWidth(label, this);
        }
    }
}
