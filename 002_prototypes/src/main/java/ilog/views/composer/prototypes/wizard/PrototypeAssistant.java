/*
 * Shows a small helper window beside the Prototype Wizard with three buttons and a "do not show"
 * check box. The buttons either ask PrototypesExtension for a new prototype or call the owning
 * PrototypeWizard's edit with a target taken from the active GroupBuffer and the property sheet.
 * Each request first checks that a prototype is being edited, and a selected item too where one is
 * needed, and shows an error dialog instead when the check fails. The check box and the wizard's
 * show-assistant flag update each other in both directions. Closing the window unchecks the
 * application's "PrototypeAssistant" action.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.appframe.IlvAction;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.GroupProperty;
import ilog.views.composer.prototypes.GroupPropertySheet;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvPrototype;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class PrototypeAssistant
    extends JDialog
    implements ActionListener, ItemListener {

    /**
     * Builds the layout: a horizontal box with 2-unit spacers on each side holds a vertical box,
     * which init fills between 2-unit top and bottom spacers. The window listener places the
     * dialog once it opens.
     */
    PrototypeAssistant(PrototypeWizard wizard) {
        super((JFrame) wizard.getApplication().getMainWindow(),
            I18N.Get("PrototypeWizard_1775"+
                     "_Prototype_Wizard_Assistant"));
        _wizard = wizard;
        Box box  = BoxUtils.hbox();
        BoxUtils.hspace(box, 2);
        Box box_ = BoxUtils.vbox();
        BoxUtils.vspace(box_, 2);
        init(box_);
        BoxUtils.vspace(box_, 2);
        box.add(box_);
        BoxUtils.hspace(box, 2);
        getContentPane().add(box);
        addWindowListener(new WindowAdapter() {
                // Places the assistant at the lower right corner of the main window.
                public void windowOpened(WindowEvent e) {
                    // Packing again before reading getBounds makes the dialog's width and height
                    // reflect its preferred size. For example, a 1000x800 main window at (0,0) and
                    // a 300x200 dialog give a location of (680,580).
                    pack();
                    Rectangle bnd =
                        ((JFrame) _wizard.getApplication().getMainWindow()).getBounds();
                    Rectangle bnd2 = getBounds();
                    setLocation(bnd.x + bnd.width - bnd2.width - 20,
                                bnd.y + bnd.height - bnd2.height - 20);
                }
                
                // Unchecks the application's "PrototypeAssistant" action so its check mark matches
                // the closed window.
                public void windowClosing(WindowEvent e) {
                    IlvAction.SetChecked(_wizard.getApplication().getAction(
                                             "PrototypeAssistant"), false);
                }
            });
        // Packs now so the dialog already has a size before it is first shown.
        pack();
    }

    /**
     * Adds a caption, three buttons with 2-pixel margins and the check box, each separated by
     * vertical spacing. Listeners are attached only after every component exists, and this dialog
     * handles all four itself.
     */
    private void init(Box box) {
        BoxUtils.add(box, I18N.Get("PrototypeWizard_1776"+
                                   "_Use_these_buttons_to_call"+
                                   "_the_Prototype_Wizard_"));
        BoxUtils.vspace(box, 2);
        Insets ins = new Insets(2, 2, 2, 2);
        _newPrototype = new JButton(I18N.Get("PrototypeWizard_1777"+
                                             "_Create_a_new_prototype"));
        _newPrototype.setMargin(ins);
        box.add(_newPrototype);
        BoxUtils.vspace(box, 1);
        _editProperties = new JButton(I18N.Get("PrototypeWizard_1778"+
                                               "_Edit_the_properties_of"+
                                               "_the_current_prototype"));
        _editProperties.setMargin(ins);
        box.add(_editProperties);
        BoxUtils.vspace(box, 1);
        _editSelection = new JButton(I18N.Get("PrototypeWizard_1779"+
                                              "_Edit_the_selected_property"+
                                              "_or_graphic_effect"));
        _editSelection.setMargin(ins);
        box.add(_editSelection);
        BoxUtils.vspace(box, 1);
        _dontShowAssistant = new JCheckBox(I18N.Get("PrototypeWizard_1780"+
                                                    "_Do_not_show_this_window"+
                                                    "_any_more"));
        _dontShowAssistant.setFont(BoxUtils.plainFont);
        // The check box is inverted: selected means the assistant should not be shown. Its state
        // is read from the wizard's flag when the dialog is built.
        _dontShowAssistant.setSelected(!_wizard._showAssistant);
        box.add(_dontShowAssistant);
        _newPrototype.addActionListener(this);
        _editProperties.addActionListener(this);
        _editSelection.addActionListener(this);
        _dontShowAssistant.addItemListener(this);
        BoxUtils.alignCenter(box);
    }
    
    /**
     * Dispatches on which component fired the event, compared by identity.
     */
    public void actionPerformed(ActionEvent e) {
        PrototypesExtension ext = PrototypesExtension.Get();
        if (e.getSource() == _newPrototype) {
            ext.newPrototype();
        } else if (e.getSource() == _editProperties) {
            // The active document is taken as a GroupBuffer. A missing buffer and a buffer with no
            // edited prototype both lead to the same error dialog and an early return.
            IlvPrototype group = null;
            GroupBuffer buffer = (GroupBuffer)
                _wizard.getApplication().getActiveDocument(true);
            if (buffer != null)
                group = buffer.getEditedPrototype();
            if (group == null) {
                final String[] msg = {
                    I18N.Get("PrototypeWizard_1781"+
                             "_No_prototype_is_currently_edited_"),
                    I18N.Get("PrototypeWizard_1782"+
                             "_To_edit_a_prototype,"+
                             "_double-click_on_it_in_the_Pro"),
                    I18N.Get("PrototypeWizard_1783"+
                             "_or_create_a_new_prototype_with"+
                             "_the_New_Prototype_c")
                };
                JOptionPane.showMessageDialog((JFrame) _wizard.getApplication().getMainWindow(), msg,
                                              I18N.Get("PrototypeWizard_1784"+
                                                       "_Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Passes the localized "Properties" label as the target with isNew false and no page
            // name. setTarget then matches string targets to pick the start page.
            _wizard.edit(group, I18N.Get("PrototypeWizard_1785"+
                                         "_Properties"), false, null);
        } else if (e.getSource() == _editSelection) {
            // Editing the selection needs both a property sheet and an edited prototype. If either
            // is null, the dialog shows the same three-line error as the previous button.
            GroupPropertySheet sheet =
                (GroupPropertySheet) PrototypesExtension.Get().getPropertySheet();
            IlvPrototype group = null;
            GroupBuffer buffer = (GroupBuffer)
                _wizard.getApplication().getActiveDocument(true);
            if (buffer != null)
                group = buffer.getEditedPrototype();
            if ((sheet == null) || (group == null)) {
                final String[] msg = {
                    I18N.Get("PrototypeWizard_1786"+
                             "_No_prototype_is_currently_edited_"),
                    I18N.Get("PrototypeWizard_1787"+
                             "_To_edit_a_prototype,_double-click_on_it_in"+
                             "_the_Pro"),
                    I18N.Get("PrototypeWizard_1788"+
                             "_or_create_a_new_prototype_with"+
                             "_the_New_Prototype_c")
                };
                JOptionPane.showMessageDialog((JFrame) _wizard.getApplication().getMainWindow(), msg,
                                              I18N.Get("PrototypeWizard_1789"+
                                                       "_Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            Object object = sheet.getSelectedObject();
            
            // Only a GroupProperty, an IlvBehavior or the localized "Properties" label is
            // accepted. Anything else, including no selection, shows a two-line error and returns.
            if ((object == null) ||
                ((!(object instanceof GroupProperty)) &&
                 (!(object instanceof IlvBehavior)) &&
                 (!object.equals(I18N.Get("PrototypeWizard_1790"+
                                          "_Properties"))))) {
                final String[] msg = {
                    I18N.Get("PrototypeWizard_1791"+
                             "_No_property_or_graphic_effect_is_currently"+
                             "_selecte"),
                    I18N.Get("PrototypeWizard_1792"+
                             "_Select_a_sub-item_of_the___Properties___item"+
                             "_in_th")
                };
                JOptionPane.showMessageDialog((JFrame) _wizard.getApplication().getMainWindow(), msg,
                                              I18N.Get("PrototypeWizard_1793"+
                                                       "_Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Whatever is selected in the sheet becomes the wizard's target, so setTarget picks
            // the page that matches its type.
            _wizard.edit(group, object, false, null);
        }
    }

    /**
     * Writes the inverted check box state back to the wizard's show-assistant flag.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == _dontShowAssistant) {
            _wizard.setShowAssistant(!_dontShowAssistant.isSelected());
        }
    }
    
    /**
     * Called by the wizard when it shows this dialog. A change of state through setSelected fires
     * itemStateChanged, so the wizard's flag is updated through that path too.
     */
    void setShowAssistant(boolean show) {
        _dontShowAssistant.setSelected(!show);
    }
    
    /**
     * The wizard that owns this dialog; it supplies the application and receives the edit
     * requests.
     */
    PrototypeWizard        _wizard;
    private JButton        _newPrototype;
    private JButton        _editProperties;
    private JButton        _editSelection;
    private JCheckBox      _dontShowAssistant;
}
