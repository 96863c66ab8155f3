/*
 * A panel that edits the layout region of the inspected layouts. update collects the layouts that
 * support a region into _layouts, and refresh fills the widgets from them; the fit-to-view check
 * box and the apply button write to every collected layout and then call refresh again, so the
 * widgets always reflect the layouts after each change. The four coordinate fields and the apply
 * button are usable only when at least one layout is collected and fit to view is off.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the layout region of the inspected layouts: either the visible
 * area of the view (fit to view) or a rectangle given by its position and
 * size.
 */
public class IlvLayoutRegionEditorPanel extends JPanel {

    /**
     * Supplies the messages, the error dialog and, when update receives null, the inspected
     * layouts.
     */
    private IlvLayoutPanelSet _panelSet;

    // the layouts whose region is edited
    private Vector _layouts = new Vector();

    private JCheckBox _fitToViewCheckBox;
    /**
     * Holds x, y, width and height in this order, the same order FIELD_KEYS and the IlvRect
     * constructor use.
     */
    private JTextField[] _regionFields = new JTextField[4];
    private JButton _applyButton;

    private static final String[] FIELD_KEYS = {
        "glplugin.generic.region.x.label",
        "glplugin.generic.region.y.label",
        "glplugin.generic.region.width.label",
        "glplugin.generic.region.height.label"
    };

    public IlvLayoutRegionEditorPanel(IlvLayoutPanelSet panelSet) {
        _panelSet = panelSet;
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new GridBagLayout());

        _fitToViewCheckBox = new JCheckBox(panelSet.getMessage("glplugin.generic.region.fittoview.checkbox"));
        _fitToViewCheckBox.setToolTipText(panelSet.getMessage("glplugin.generic.region.fittoview.tooltip"));
        _fitToViewCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFitToView(_fitToViewCheckBox.isSelected());
            }
        });
        EasyGridBagConstraints.constrain(this, _fitToViewCheckBox, 0, 0, 4, 1);

        for (int i = 0; i < 4; i++) {
            JLabel label = new JLabel(panelSet.getMessage(FIELD_KEYS[i]));
            _regionFields[i] = new JTextField(SwingFactories.createDecimalNumberDocument(true, true), "", 7);
            _regionFields[i].setToolTipText(panelSet.getMessage("glplugin.generic.region.fields.tooltip"));
            label.setToolTipText(_regionFields[i].getToolTipText());
            // Two fields per row: i = 0 and 1 put x and y on row 1 (label columns 0 and 2, field
            // columns 1 and 3), i = 2 and 3 put width and height on row 2; the check box spans row
            // 0 and the apply button row 3.
            EasyGridBagConstraints.constrain(this, label, 2 * (i % 2), 1 + i / 2, 1, 1);
            EasyGridBagConstraints.constrain(this, _regionFields[i], 2 * (i % 2) + 1, 1 + i / 2, 1, 1);
        }

        _applyButton = new JButton(panelSet.getMessage("glplugin.generic.region.apply.button"));
        _applyButton.setToolTipText(panelSet.getMessage("glplugin.generic.region.apply.tooltip"));
        _applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyRegion();
            }
        });
        EasyGridBagConstraints.constrain(this, _applyButton, 0, 3, 4, 1);
    }

    /**
     * The layout whose region is edited, for a given inspected layout.
     * By default it is the inspected layout itself.
     */
    public IlvGraphLayout getLayout(IlvGraphLayout parent) {
        // Public and not final, so a subclass can map an inspected layout to another layout to
        // edit; a null result drops it from the list.
        return parent;
    }

    /**
     * Shows the region of the given layouts, or of the layouts inspected by
     * the panel set when null is given.
     */
    public void update(Vector layouts) {
        _layouts = new Vector();
        Enumeration e = (layouts != null) ? layouts.elements() : _panelSet.getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvGraphLayout layout = getLayout((IlvGraphLayout) e.nextElement());
            // Layouts that cannot take a region are dropped, so a selection where none supports
            // one leaves the panel empty and disabled.
            if (layout != null && layout.supportsLayoutRegion()) {
                _layouts.addElement(layout);
            }
        }
        refresh();
    }

    private void refresh() {
        boolean hasLayouts = _layouts.size() > 0;
        // Fit to view counts as on only when every collected layout has it; an empty list gives
        // false.
        boolean fitToView = hasLayouts;
        for (int i = 0; i < _layouts.size(); i++) {
            if (!((IlvGraphLayout) _layouts.elementAt(i)).isFitToView()) {
                fitToView = false;
            }
        }
        IlvRect region = null;
        if (hasLayouts) {
            // the rectangle given to the layout, else the region it would use
            IlvGraphLayout first = (IlvGraphLayout) _layouts.firstElement();
            // Only the first layout's rectangle is shown even when several are edited: the given
            // region if set, else the one the layout computes.
            region = first.getSpecLayoutRegion();
            if (region == null) {
                region = first.getCalcLayoutRegion();
            }
        }
        float[] values = (region == null) ? null
            : new float[] { region.x, region.y, region.width, region.height };
        for (int i = 0; i < 4; i++) {
            // Float.toString writes each value as a decimal, for example a width of 200 shows as
            // "200.0"; with no layouts the fields are emptied.
            _regionFields[i].setText(values == null ? "" : Float.toString(values[i]));
            _regionFields[i].setEnabled(hasLayouts && !fitToView);
        }
        _fitToViewCheckBox.setSelected(fitToView);
        _fitToViewCheckBox.setEnabled(hasLayouts);
        _applyButton.setEnabled(hasLayouts && !fitToView);
    }

    private void setFitToView(boolean fitToView) {
        for (int i = 0; i < _layouts.size(); i++) {
            ((IlvGraphLayout) _layouts.elementAt(i)).setFitToView(fitToView);
        }
        refresh();
    }

    private void applyRegion() {
        float[] values = new float[4];
        try {
            for (int i = 0; i < 4; i++) {
                values[i] = Float.parseFloat(_regionFields[i].getText().trim());
            }
        } catch (NumberFormatException ex) {
            _panelSet.showErrorDialog(_panelSet.getMessage("glplugin.generic.region.invalid.message"));
            return;
        }
        // A rectangle of width or height zero or less is rejected with the same message as
        // unparsable text, for example 0, 0, 0, 50 fails on the width, and no layout is changed.
        if (values[2] <= 0 || values[3] <= 0) {
            _panelSet.showErrorDialog(_panelSet.getMessage("glplugin.generic.region.invalid.message"));
            return;
        }
        for (int i = 0; i < _layouts.size(); i++) {
            IlvGraphLayout layout = (IlvGraphLayout) _layouts.elementAt(i);
            // Fit to view is switched off first on each layout so the given rectangle takes effect
            // instead of the view area.
            layout.setFitToView(false);
            layout.setLayoutRegion(new IlvRect(values[0], values[1], values[2], values[3]));
        }
        refresh();
    }
}
