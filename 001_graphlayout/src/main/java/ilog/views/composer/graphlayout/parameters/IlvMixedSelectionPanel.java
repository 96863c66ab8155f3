/*
 * Shows one per-graphic setting that can either be set on each selected graphic ("mixed") or held
 * as a single global value on each inspected layout. A three-state check box turns mixed on or off
 * for all inspected layouts. Turning it on saves each layout's global value in a layout property,
 * and turning it off restores that value. A combo box shows the value shared by the selected
 * graphics and writes a chosen value to each selected graphic. Subclasses do the actual reading
 * and writing through protected hooks, which here do nothing or return INVALID; a refresh runs
 * update, updateAllInfo, then updateGUI, because the GUI step reads the state the first two
 * compute.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class IlvMixedSelectionPanel extends JComfortPanel {

    /**
     * Marker for "no value", also stored when the values of several objects or layouts differ.
     */
    protected static final int INVALID = -4711;
    protected IlvLayoutPanelSet _panelSet;
    private IlvLayoutPanel _ownerPanel;
    /**
     * Parallel to _localValues: the combo item at index i stands for _localValues[i].
     */
    private String[] _localItems;
    private int[] _localValues;
    protected JThreeStateCheckBox _mixedCheckBox;
    protected JComboBox _localComboBox;
    protected JLabel _localLabel;
    /**
     * Combo index of the value shared by the selected graphics, or -1 when updateWhenSelect finds
     * they disagree.
     */
    private int _selectedIndex = -1;
    private boolean _somethingSelected = false;
    /**
     * True only while updateGUI moves the combo selection, so the item event this fires is not
     * written back to the graphics.
     */
    private boolean _blockRecursion = false;
    private String _propertyName;
    private String _internalPropertyName;
    private boolean _allHaveMixedEnabled;
    private boolean _someHaveMixedEnabled;
    /**
     * Global value saved by setMixed(layout, true), shared by all inspected layouts, or INVALID if
     * they differ or none was saved.
     */
    private int _globalInfoBeforeMixedEnabled = INVALID;

    public IlvMixedSelectionPanel(IlvLayoutPanelSet panelSet,
                                  IlvLayoutPanel ownerPanel,
                                  String borderTitle,
                                  String labelText,
                                  String localLabelText,
                                  String[] localItems,
                                  int[] localValues,
                                  String localToolTip,
                                  String propertyName) {
        _panelSet = panelSet;
        _ownerPanel = ownerPanel;
        // The helper rewrites the caller's array in place and returns it, so the loop below also
        // adds the translated texts to the combo.
        _localItems = getInternationalizedLocalItems(panelSet, localItems);
        _localValues = localValues;
        _propertyName = propertyName;
        _mixedCheckBox = new JThreeStateCheckBox(
            _panelSet.getMessage("glplugin.generic.mixed"), true);
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(borderTitle));
        _localLabel = new JLabel(localLabelText);

        EasyGridBagConstraints.constrain(this, new JLabel(labelText), 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(this, _mixedCheckBox, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(this, _localLabel, 0, 2, 1, 1);
        EasyGridBagConstraints.constrain(this, _localComboBox = new JComboBox(), 0, 3, 1, 1);

        for (int i = 0; i < localItems.length; i++)
            _localComboBox.addItem(localItems[i]);

        _localComboBox.setToolTipText(localToolTip);

        _mixedCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // SELECTED turns mixed on for every inspected layout and DESELECTED turns it
                    // off.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        setAllMixed(true);
                    if (e.getStateChange() == ItemEvent.DESELECTED)
                        setAllMixed(false);
                }
            });
        _localComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED is handled, because a combo change also fires DESELECTED for
                    // the item that was previously chosen.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        setInfo(e);
                }
            });


        // Key of the layout property that holds the saved global value; for example, propertyName
        // "gap" gives "_Composer_gap", and without a property name the border title is used.
        if (_propertyName != null)
            _internalPropertyName = new StringBuffer().append("_Composer_").
                append(_propertyName).toString();
        else
            _internalPropertyName = new StringBuffer().append("_Composer_").
                append(borderTitle).toString();

        ensureBorderSize();
    }

    private static String[] getInternationalizedLocalItems(
        IlvLayoutPanelSet panelSet, String[] localItems) {
        for (int i = 0; i < localItems.length; i++) {
            // Only entries that start with "glplugin" are treated as message keys; other entries
            // are kept as literal text.
            if (localItems[i].startsWith("glplugin"))
                localItems[i] = panelSet.getMessage(localItems[i]);
        }
        return localItems;
    }

    /**
     * Updates and refreshes everything in the panel
     */
    public void updateAll() {
        // A null vector makes update enumerate the panel set's inspected layouts.
        update((Vector)null);
        updateAllInfo();
        updateGUI();
    }

    /**
     *  Computes whether the inspected layouts have mixed enabled, and
     *  the common value that was stored before mixed was enabled
     *  (INVALID if the stored values differ).
     */
    public void update(Vector inspectedLayouts) {
        boolean first = true;
        // With no layouts, the panel ends up with "all mixed" true, "some mixed" false and the
        // saved value INVALID.
        _allHaveMixedEnabled = true;
        _someHaveMixedEnabled = false;
        _globalInfoBeforeMixedEnabled = INVALID;
        Enumeration en;
        if (inspectedLayouts != null)
            en = inspectedLayouts.elements();
        else
            en = _panelSet.getInspectedLayouts();
        while (en.hasMoreElements()) {
            IlvGraphLayout layout = (IlvGraphLayout)en.nextElement();
            if (isMixed(layout))
                _someHaveMixedEnabled = true;
            else
                _allHaveMixedEnabled = false;
            Object mixedBoolean = layout.getProperty(_internalPropertyName);
            if (mixedBoolean != null) {
                int val = ((Integer)(mixedBoolean)).intValue();
                // Stored values 2 and 2 give 2, while 2 and 3 give INVALID; layouts that have no
                // stored value are ignored.
                if (first)
                    _globalInfoBeforeMixedEnabled = val;
                else if (val != _globalInfoBeforeMixedEnabled)
                    _globalInfoBeforeMixedEnabled = INVALID;
                first = false;
            }
        }
    }

    /**
     *  Update the GUI, according to the status of the
     *  corresponding information over the selected features.
     */
    public void updateGUI() {
        if (_panelSet == null || _ownerPanel == null)
            return;
        // Only the panel that is currently being edited refreshes; the others keep stale state
        // until they are selected.
        if (!_ownerPanel.isSelectedEditionPanel())
            return;
        _mixedCheckBox.setSelected(_someHaveMixedEnabled,
                                   _allHaveMixedEnabled);
        updateMixedToolTip(_allHaveMixedEnabled,
                           _globalInfoBeforeMixedEnabled);
        // setSelectedIndex fires an item event, which setInfo would otherwise apply to every
        // selected graphic.
        _blockRecursion = true;
        _localComboBox.setSelectedIndex(_selectedIndex);
        _blockRecursion = false;
        // The combo is usable only when a selected graphic has a value, every inspected layout is
        // mixed, and the panel itself is enabled.
        setLocalEnabled(_somethingSelected && _allHaveMixedEnabled && isEnabled());
    }

    private void setLocalEnabled(boolean value) {
        _localComboBox.setEnabled(value);
        _localLabel.setEnabled(value);
    }

    public void setEnabled(boolean value) {
        super.setEnabled(value);
        setLocalEnabled(value);
    }

    public void updateAllInfo() {
        if (_panelSet == null || _ownerPanel == null)
            return;
        if (!_ownerPanel.isSelectedEditionPanel())
            return;
        int firstInfo = INVALID;
        _somethingSelected = false;
        // Graphics for which getInfo returns INVALID are skipped; for example, values 1,1 give 1,
        // while 1,2 give INVALID and end the scan early.
        IlvGrapher grapher = _panelSet.getGrapherOfCurrentView();
        if (grapher != null) {
            IlvGraphicEnumeration sel = grapher.getSelectedObjects(true);
            while (sel.hasMoreElements()) {
                IlvGraphic object = sel.nextElement();
                if (!_panelSet.isManagedByInspectedGrapher(object))
                    continue;
                int info = getInfo(object);
                if (info != INVALID) {
                    if (!_somethingSelected) {
                        // First information, we store this from now.
                        firstInfo = info;
                    } else if (firstInfo != info) {
                        // More than 1 information, so we're mixed.
                        firstInfo = INVALID;
                        break;
                    }
                    _somethingSelected = true;
                }
            }
        }
        // Turns the common value into a combo index for updateGUI.
        _selectedIndex = Utilities.IndexFromArray(firstInfo, _localValues);
    }

    /**
     * Merges one newly selected graphic into the current state without rescanning the whole
     * selection.
     */
    public void updateWhenSelect(IlvGraphic object) {
        if (_panelSet == null || _ownerPanel == null)
            return;
        if (!_ownerPanel.isSelectedEditionPanel())
            return;
        if (!_panelSet.isManagedByInspectedGrapher(object))
            return;
        int info = getInfo(object);
        if (info != INVALID) {
            int index = Utilities.IndexFromArray(info, _localValues);
            if (!_somethingSelected) {
                _selectedIndex = index;
                _somethingSelected = true;
            } else if (index != _selectedIndex) {
                // Once the index is -1, it stays -1 unless a later graphic's value also maps to
                // -1.
                _selectedIndex = -1; // Nothing - mixed.
            }
        }
    }

    private void setInfo(ItemEvent evt) {
        if (_blockRecursion)
            return;
        int info = INVALID;
        // The event item is the display text, so its position in _localItems leads to the matching
        // value.
        int index = Utilities.IndexFromArray(evt.getItem(), _localItems);
        if (index >= 0) {
            info = _localValues[index];
            IlvGrapher grapher = _panelSet.getGrapherOfCurrentView();
            IlvGraphicEnumeration sel = grapher == null ? null : grapher.getSelectedObjects(true);
            while (sel != null && sel.hasMoreElements()) {
                IlvGraphic object = sel.nextElement();
                if (!_panelSet.isManagedByInspectedGrapher(object))
                    continue;
                setInfo(object, info);
            }
        }
        // Rereads the selection and redraws, so the combo shows what the setInfo hook actually
        // stored.
        updateAllInfo();
        updateGUI();
    }

    private void setAllMixed(boolean val) {
        // Ignoring a request for the state already recorded prevents repeated saves and restores
        // when the check box fires again during a refresh.
        if (_blockRecursion || _allHaveMixedEnabled == val)
            return;
        _someHaveMixedEnabled = val;
        _allHaveMixedEnabled = val;
        Enumeration layouts = _panelSet.getInspectedLayouts();
        while (layouts.hasMoreElements())
            setMixed((IlvGraphLayout)layouts.nextElement(), val);
        if (_propertyName != null)
            _panelSet.getPropertySheetPanel().refreshCell(_propertyName);
        updateAll();
    }

    protected void setMixed(IlvGraphLayout layout, boolean val) {
        if (layout == null)
            return;
        if (val) {
            // Saves the current global value before switching, so turning mixed off can restore
            // it.
            Integer lastVal = new Integer(getGlobalInfo(layout));
            layout.setProperty(_internalPropertyName, lastVal);
            setMixed(layout);
        } else {
            // The saved property is read but not removed, so a later update still finds it.
            Object mixedBoolean = layout.getProperty(_internalPropertyName);
            if (mixedBoolean != null)
                setGlobalInfo(layout, ((Integer)(mixedBoolean)).intValue());
        }
    }

    protected void setMixed(IlvGraphLayout layout) {
        // Does nothing
    }

    /**
     * By default every layout counts as mixed.
     */
    protected boolean isMixed(IlvGraphLayout layout) {
        return true;
    }

    protected void updateMixedToolTip(boolean allMixed, int globalInfo) {
        // Does nothing
    }

    protected void setInfo(IlvGraphic object, int info) {
        // Does nothing
    }

    protected int getInfo(IlvGraphic object) {
        // By default no graphic has a value, so nothing can be selected in the combo.
        return INVALID;
    }

    protected void setGlobalInfo(IlvGraphLayout layout, int info) {
        // Does nothing
    }

    protected int getGlobalInfo(IlvGraphLayout layout) {
        return INVALID;
    }

}
