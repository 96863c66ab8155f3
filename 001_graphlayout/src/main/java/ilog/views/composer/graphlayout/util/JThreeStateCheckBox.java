package ilog.views.composer.graphlayout.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.plaf.metal.MetalCheckBoxIcon;

/**
 * This class implements a three-state check box.
 * <p>This class is used in the Composer Graph Layout plugin because it is
 * possible that a parameter does not have the same value for all
 * the selected linkes. For example graph trees may have a different link
 * orientation preference for different links. In this case, this variable
 * holds the 'undefined' state.
 */

public final class JThreeStateCheckBox extends JCheckBox {

    static class JThreeStateCheckBoxModel extends DefaultButtonModel {

        public JThreeStateCheckBoxModel(JThreeStateCheckBox button) {
            checkBox = button;
            _fireItemEvents = true;
        }

        public void setFireItemEvents(boolean value) {
            _fireItemEvents = value;
        }
        // Puts the model in the undefined state.
        public void setUndefinedState() {
            _undefined = true;
            setFireItemEvents(false);
            setSelectedInternal(false);
            setSelectedInternal(true);
            setFireItemEvents(true);
        }

        public boolean isUndefinedState() {
            return _undefined;
        }

        public void setPressed(boolean b) {
            if(isPressed() != b && isEnabled()) {
                if(!b && isArmed())
                    setSelected(!isSelected());
                if(b)
                    stateMask |= 4;
                else
                    stateMask &= -5;
                fireStateChanged();
                if(!isPressed() && isArmed()) {
                    fireActionPerformed(new ActionEvent(this, 1001, getActionCommand()));
                }
            }
        }

        public boolean isSelected() {
            return (stateMask & 2) != 0;
        }

        public void setSelected(boolean selected) {
            if (_undefined)
            {
                setFireItemEvents(false);
                setSelectedInternal(false);                   
                setFireItemEvents(true);
                setSelectedInternal(true);                   
                _undefined = false;
            }
            else
            {
                setSelectedInternal(selected);                   
            }
        }

        public void setSelectedIgnoreUndefined(boolean selected) {
            _undefined = false;
            setSelectedInternal(selected);                   
        }

        public void setSelectedInternal(boolean selected) {
            ButtonGroup group = getGroup();
            if(group != null) {
                group.setSelected(this, selected);
                selected = group.isSelected(this);
            }
            if(isSelected() == selected)
                return;
            if(selected)
                stateMask |= 2;
            else
                stateMask &= -3;
            fireStateChanged();
            if (_fireItemEvents)
            {
                fireItemStateChanged(new ItemEvent(this, 701, this, isSelected() ? 1 : 2));
            }

        }
    
    private boolean _fireItemEvents;
    // True: the check box is in the undefined state, else false.
    private boolean _undefined;
    private final JThreeStateCheckBox checkBox;

    }

    static class JThreeStateCheckBoxIcon extends MetalCheckBoxIcon {
    /**
     * Return the Icon width independent of whether it's selected.
     */
    public int getIconWidth() {
        return super.getIconWidth();
    }

    public int getIconHeight() {
        return super.getIconHeight();
    }
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            super.paintIcon(c, g, x, y);
        }

        protected void drawCheck(Component c, Graphics g, int x, int y) 
        {
            int controlSize = getControlSize();
            if (checkBox.isUndefinedState())
            {
                g.setColor(checkBox._color);
            }
            super.drawCheck(c, g, x, y);
            if (checkBox.isUndefinedState())
            {
                g.setColor(checkBox._color2);
                g.drawLine(x + 3 + 1, y + 3 + 2, x + 3 + 1,
                                   y + controlSize - 3 - 4);
                g.drawLine(x + controlSize - 4, y + 3 + 1,
                           x + 3 + 2, y + controlSize - 3 - 2);

            }
        }
        JThreeStateCheckBoxIcon(JThreeStateCheckBox checkBox) {
            super();
            this.checkBox = checkBox;
        }

    private final JThreeStateCheckBox checkBox;
    }

    private Color _color = new Color(140,140,140);
    private Color _color2 = new Color(250,250,250);
    /**
     * Constructs this component with the title specified.
     */
    public JThreeStateCheckBox(String name) {
        this(name, true);
    }
    /**
     * Constructs this component with the title specified.
     */
    public JThreeStateCheckBox(String name, boolean checked) {
        super(name, null, checked);
        setIcon(new JThreeStateCheckBoxIcon(this));
        setModel(new JThreeStateCheckBoxModel(this));
        setSelected(checked);
    }

    /**
     * Method to set the check box to the undefined state.
     */
    public void setUndefinedState() {
        ((JThreeStateCheckBoxModel)getModel()).setUndefinedState();
    }

    /**
     * Method to query whether the check box is in the undefined state.
     */
    public boolean isUndefinedState() {
        return ((JThreeStateCheckBoxModel)getModel()).isUndefinedState();
    }

    /**
     * Sets the selection state; if the two values differ, the check box
     * is set to the undefined state.
     */
    public void setSelected(boolean selected, boolean ignoreUndefined)
    {
        JThreeStateCheckBoxModel model = (JThreeStateCheckBoxModel )getModel();
        boolean wasUndefined = model.isUndefinedState();
        model.setFireItemEvents(false);
        // selected can be true or false.
        // default case: the state is true or false
        // otherwise set it to undefined.
        if (selected != ignoreUndefined)
        {
            model.setUndefinedState();
        }
        else
        {
            model.setSelectedIgnoreUndefined(selected);
        }
        model.setFireItemEvents(true);
        if (! isVisible())
        {
            return ;
        }
        if (wasUndefined != model.isUndefinedState())
        {
            repaint();
        }
    }

    // enable/disable the item events
    public void setItemEventsEnabled(boolean value)
    {
        ((JThreeStateCheckBoxModel)getModel()).setFireItemEvents(value);
    }

}
