package ilog.views.composer.graphlayout.parameters;

import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.util.psheet.IlvMultipleSelection;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Vector;

import javax.swing.JCheckBox;

/**
 * The inspector panel that shows the parameter sheet of the inspected
 * layouts. One layout is shown directly, several layouts are shown as a
 * multiple selection.
 */
public class IlvLayoutPropertySheetPanel extends IlvLayoutPanel {

    private IlvPropertySheet _propertySheet;
    private JCheckBox _expertCheckBox;
    private boolean _commonGraphLayoutParametersOnly = false;

    // names of the parameters that every graph layout has
    private static String[] _commonParameterNames;

    public IlvLayoutPropertySheetPanel(IlvLayoutPanelSet panelSet) {
        super(panelSet.getMessage("glplugin.generic.psheet.title"),
              panelSet.getMessage("glplugin.generic.psheet.tooltip"),
              panelSet.getMessage("glplugin.generic.psheet.message"),
              true,
              panelSet);

        _propertySheet = new IlvPropertySheet() {
            protected IlvPropertyDescriptor[] getPropertyDescriptors(Object target) {
                IlvPropertyDescriptor[] descriptors = super.getPropertyDescriptors(target);
                if (!_commonGraphLayoutParametersOnly || descriptors == null) {
                    return descriptors;
                }
                Vector kept = new Vector();
                for (int i = 0; i < descriptors.length; i++) {
                    if (isCommonParameter(descriptors[i].getName())) {
                        kept.addElement(descriptors[i]);
                    }
                }
                IlvPropertyDescriptor[] result = new IlvPropertyDescriptor[kept.size()];
                kept.copyInto(result);
                return result;
            }
        };

        // the sheet is a direct child of this panel, in its center
        remove(getInternalPanel());
        add(_propertySheet, BorderLayout.CENTER);

        _expertCheckBox = new JCheckBox(panelSet.getMessage("glplugin.generic.psheet.expert.checkbox"));
        _expertCheckBox.setToolTipText(panelSet.getMessage("glplugin.generic.psheet.expert.tooltip"));
        _expertCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setExpertModeOn(_expertCheckBox.isSelected());
            }
        });
        add(_expertCheckBox, BorderLayout.SOUTH);
    }

    /**
     * The parameter sheet.
     */
    public IlvPropertySheet getPropertySheet() {
        return _propertySheet;
    }

    /**
     * Targets the sheet at the given layouts. The panel stays active even
     * when no layout is given, so that the sheet is always available.
     */
    public boolean update(Vector layouts) {
        if (layouts == null || layouts.size() == 0) {
            _propertySheet.setTarget(null);
        } else if (layouts.size() == 1) {
            _propertySheet.setTarget(layouts.firstElement());
        } else {
            _propertySheet.setTarget(new IlvMultipleSelection(layouts.elements()));
        }
        return true;
    }

    /**
     * When set, the sheet shows only the parameters common to all graph
     * layouts.
     */
    public void setCommonGraphLayoutParametersOnly(boolean commonOnly) {
        if (_commonGraphLayoutParametersOnly != commonOnly) {
            _commonGraphLayoutParametersOnly = commonOnly;
            _propertySheet.updateTarget();
        }
    }

    /**
     * Shows again the current value of a parameter changed by another panel.
     */
    public void refreshCell(String key) {
        _propertySheet.refreshCell(key);
    }

    /**
     * Adds a listener told of each parameter changed through the sheet; the
     * events carry the key of the parameter.
     */
    public void addTargetPropertyChangeListener(PropertyChangeListener listener) {
        _propertySheet.addTargetPropertyChangeListener(listener);
    }

    public void removeTargetPropertyChangeListener(PropertyChangeListener listener) {
        _propertySheet.removeTargetPropertyChangeListener(listener);
    }

    private void setExpertModeOn(boolean expert) {
        _propertySheet.setExpertModeOn(expert);
        // only the main sheet of the inspector drives the expert mode
        if (_panelSet.getPropertySheetPanel() == this) {
            _panelSet.notifyExpertMode(expert);
        }
    }

    private static boolean isCommonParameter(String name) {
        if (_commonParameterNames == null) {
            try {
                PropertyDescriptor[] common =
                    Introspector.getBeanInfo(IlvGraphLayout.class).getPropertyDescriptors();
                String[] names = new String[common.length];
                for (int i = 0; i < common.length; i++) {
                    names[i] = common[i].getName();
                }
                _commonParameterNames = names;
            } catch (IntrospectionException e) {
                _commonParameterNames = new String[0];
            }
        }
        for (int i = 0; i < _commonParameterNames.length; i++) {
            if (_commonParameterNames[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
