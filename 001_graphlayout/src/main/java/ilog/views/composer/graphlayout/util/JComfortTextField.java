/*
 * Text field that signals its state through colors. The background turns gray when the field is
 * disabled or not editable. The foreground turns light gray while the field is marked non-uniform,
 * meaning it stands for several differing values. setText(text, true) sets that mark only for a
 * differing value and keeps the shown text, while every other setText replaces the text and clears
 * the mark. While the field has focus its normal foreground is shown, and the gray returns on
 * focus loss if the mark is still set.
 */
package ilog.views.composer.graphlayout.util;

import ilog.views.composer.graphlayout.parameters.IlvLayoutPanelSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A customized text field. Enabling/disabling it changes the background
 * color to indicate it visually.
 * When the text field is non uniform it displays in a different color
 * such that the user knows it contains different values.
 */
public final class JComfortTextField 
    extends JTextField 
{
    private Color _normalForegroundColor;
    /**
     * Background for the enabled state: white when editable, the uneditable gray otherwise;
     * setEditable keeps it current and setEnabled(true) applies it.
     */
    private Color _normalBackgoundColor;
    private static Color _uneditableColor = new Color(230, 230, 230);
    // the color used to indicate multiple values.
    private static Color _multiValueColor = Color.lightGray;
    /**
     * Stays true through focus changes; only setNonUniform(false) or a setText call with a false
     * flag clears it.
     */
    private boolean _nonUniform;

    public JComfortTextField(Document doc, String text, int size)
    {
        super(doc, text, size);
        _normalBackgoundColor = Color.white;
        _normalForegroundColor = getForeground();
        _nonUniform = false;
        addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent evt)
                {
                    if (isEditable())
                    {
                        setForeground(_normalForegroundColor);
                    }
                }

                public void focusLost(FocusEvent evt)
                {
                    if (isEditable())
                    {
                        if (_nonUniform)
                        {
                            setForeground(_multiValueColor);
                        }
                    }
                }
            });
    }

    /**
     * Adds an Enter handler that asks panelSet to update its GUI.
     */
    public JComfortTextField(javax.swing.text.Document doc, String text, 
                             int size, final IlvLayoutPanelSet panelSet)
    {
        this(doc, text, size);
        this.addActionListener
            (
             new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     panelSet.updateGUI();
                 }
             }
             );
    }

    public void setEnabled(boolean enable)
    {
        if (enable)
        {
            setBackground(_normalBackgoundColor);
        }
        else
        {
            setBackground(_uneditableColor);
        }
        super.setEnabled(enable);
    }

    public void setEditable(boolean b)
    {
        if (b)
        {
            _normalBackgoundColor = Color.white;
        }
        else
        {
            _normalBackgoundColor = _uneditableColor;
        }
        // A disabled field keeps the gray background that setEnabled gave it, so the new color is
        // applied now only when the field is enabled.
        if (isEnabled())
        {
            setBackground(_normalBackgoundColor);
        }
        super.setEditable(b);
    }

    public void setText(String text)
    {
        setText(text, false);
    }

    /**
     * With nonUniform true, an equal value changes nothing, and a differing value sets the mark
     * without replacing the text, so the first value stays visible; this path never clears the
     * mark.
     */
    public void setText(String text, boolean nonUniform)
    {
        if (nonUniform)
        {
            // set it to multi entries
            //we do not want to remove the content of the cell
            if (! getText().equals(text))
                setNonUniform(true);
        }
        else
        {
            setNonUniform(false);
            super.setText(text);
        }
    }

    public void setNonUniform(boolean b)
    {
        if (b)
        {
            setForeground(_multiValueColor);
        }
        else
        {
            setForeground(_normalForegroundColor);
        }
        _nonUniform = b;
    }

    public boolean isNonUniform()
    {
        return _nonUniform;
    }
}
