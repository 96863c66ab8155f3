/*
 * Supplies the uniform-length-edges inspector with one panel holding a numeric field for the
 * preferred length of selected links. Pressing Enter in the field writes its value to every
 * inspected link in the current grapher's selection and then refreshes. updateAllInfo and
 * updateWhenSelect go the other way: they read preferred lengths back into the field and mark it
 * non-uniform when the selected links disagree. All of these share _linkLengthField, which exists
 * only after createPanels has built the panel.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel set for the IlvUniformLengthEdgesLayout layout.
 */
public class IlvUniformPanelSet 
    extends IlvLayoutPanelSet 
{
    JComfortTextField _linkLengthField;

    public IlvUniformPanelSet(GraphLayoutExtension plugin, 
                              String commandInspectorName)
    {
        super(plugin, commandInspectorName);
    }

    //builds the panel
    protected IlvLayoutPanel[] createPanels() {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[1];
        panels[0] = createLinkParameterPanel(this);
        return panels;
    }

    private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvLayoutPanel(getMessage("glplugin.ule.sellinks.title"),
                                                  getMessage("glplugin.ule.sellinks.tooltip"),
                                                  getMessage("glplugin.ule.sellinks.message"), 
                                                  false, this) 
            {
                // Enables the length field only while at least one link is selected; the node
                // counts are ignored.
                public void updateGUI(int numSelectedSourceNodes, 
                                      int numSelectedLinks, 
                                      int numSelectedEndNodes)
                {
                    _linkLengthField.setEnabled(numSelectedLinks > 0);
                }
            };
        JPanel panel2 = panel.getInternalPanel();
        panel2.setLayout(new GridBagLayout());

        // Starts at "-1" and accepts only what the decimal-number document allows; its action
        // listener applies the value when the user presses Enter.
        _linkLengthField = 
            new JComfortTextField(SwingFactories.createDecimalNumberDocument(true, true), "-1", 5);
        _linkLengthField.setToolTipText(getMessage("glplugin.ule.linklength.tooltip"));
        _linkLengthField.addActionListener
            (
             new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     setLinkLength();
                 }
             }
             );

        EasyGridBagConstraints.constrain(panel2, new JLabel(getMessage("glplugin.ule.linklength.label")), 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panel2, _linkLengthField, 1, 0, 1, 1);

        return panel;
    }

    //set the length of the selected links according to the text field value
    private void setLinkLength()
    {
        // An empty or unparsable field throws, and the method returns here, so no link is changed.
        float length = -1;
        try{
            length = Float.valueOf(_linkLengthField.getText().trim()).floatValue();
        }catch(Exception ex){ return ;}

        // Records whether at least one link was changed, so the refresh below runs only after a
        // real update.
        boolean wasAPI = false;

        IlvGraphicEnumeration selection =
            getGrapherOfCurrentView().getSelectedObjects(true);
        while (selection.hasMoreElements())
        {
            IlvGraphic obj = selection.nextElement();
            if (isInspectedLink(obj))
            {
                // The cast requires every inspected link to be laid out by a uniform-length-edges
                // layout; any other layout type throws ClassCastException.
                IlvUniformLengthEdgesLayout l = 
                    (IlvUniformLengthEdgesLayout )getLayoutOfNodeOrLink(obj);
                l.setPreferredLength(obj, length);
                wasAPI = true;
            }
        }
        if (wasAPI)
        {
            updateAllInfo();
        }
    }

    public void updateAllInfo()
    {
        // The field is refreshed only while the first panel is the selected edition panel; the
        // superclass refresh below runs either way.
        if (_panels[0].isSelectedEditionPanel())
        {
            IlvGrapher grapher = getGrapherOfCurrentView();
            if (grapher != null)
            {
                IlvGraphicEnumeration selection =
                    grapher.getSelectedObjects(true);
                boolean isFirstTimeValue = true;
                // Cleared first so that, with no selected link, the field ends up empty instead of
                // showing a stale length.
                _linkLengthField.setText("");
                while (selection.hasMoreElements())
                {
                    IlvGraphic obj = selection.nextElement();
                    if (isInspectedLink(obj))
                    {
                        IlvUniformLengthEdgesLayout l = 
                            (IlvUniformLengthEdgesLayout )getLayoutOfNodeOrLink(obj);
                        float length = l.getPreferredLength(obj);
                        // The first link replaces the text, and later links only compare against
                        // it. For lengths 50, 50, 80 the field shows "50.0", the second link
                        // matches, and the third differs and flags the field non-uniform; the loop
                        // then stops, since nothing further can change.
                        _linkLengthField.setText("" + length, !isFirstTimeValue);
                        if (_linkLengthField.isNonUniform())
                        {
                            break;
                        }
                        isFirstTimeValue = false;
                    }
                }
            }
        }
        super.updateAllInfo();
    }

    public void updateWhenSelect(IlvGraphic obj)
    {
        if (_panels[0].isSelectedEditionPanel() &&
            isInspectedLink(obj))
        {
            IlvUniformLengthEdgesLayout l = 
                (IlvUniformLengthEdgesLayout )getLayoutOfNodeOrLink(obj);
            float length = l.getPreferredLength(obj);
            // If links were already counted as selected, a differing length only flags the field
            // non-uniform and leaves the shown text; otherwise the length replaces the text.
            _linkLengthField.setText(""+length, _numSelectedLinks > 0);
        }
        super.updateWhenSelect(obj);
    }

    /**
     * Registers a new panel set under inspectorName only when none is allocated there yet, so
     * repeated calls create a single instance.
     */
    public static void Alloc(GraphLayoutExtension plugin, String inspectorName)
    {
        if (!IsLayoutPanelSetAllocated(plugin, inspectorName))
        {
            plugin.getLayoutInspector().addLayoutPanelSet
                (inspectorName, 
                 new IlvUniformPanelSet(plugin, inspectorName));
        }
    }
}
