/*
 * Connection interactor for prototype groups that asks the user which pair of values to link or
 * unlink between two group elements. It also shows existing links as a tooltip and marks the
 * active document modified after each change. promptValues builds the choices, runs a modal dialog
 * whose button listeners set _ok and then hide _dialog, and afterwards reads the two combos.
 * Because _ok and _dialog are fields shared with those listeners, the dialog must be built, shown
 * and read within one call. The sentinel _new is offered as an extra choice that leads to a second
 * prompt for a fresh value name.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvManagerView;
import ilog.views.appframe.IlvApplication;
import ilog.views.prototypes.IlvConnectInteractor;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

class ConnectionInteractor
    extends IlvConnectInteractor
{
    /**
     * Dialog currently shown by promptValues; either button listener hides it, which ends the
     * blocking setVisible call.
     */
    JDialog _dialog;
    /**
     * Set to true by the OK listener and to false by the Cancel listener, then read once the
     * dialog closes.
     */
    boolean _ok;
    /**
     * Localized label of the extra combo entry that stands for a value not yet defined; the chosen
     * item is compared against it with equals.
     */
    final String _new;
    private final IlvApplication editor;
    private final PrototypesExtension extension;

    ConnectionInteractor(PrototypesExtension extension, IlvApplication editor) {
        this.extension = extension;
        this.editor = editor;
        _new = I18N.Get("PrototypesExtension_512_New___");
    }

    /**
     * Returns a two-element array holding the output value of from and the input value of to, or
     * null when the dialog or a follow-up name prompt is cancelled. With create true the lists
     * offer possible values; otherwise they offer only pairs that are already subscribed, so that
     * one can be deleted.
     */
    protected String[] promptValues(IlvGroupElement from,
                                    IlvGroupElement to,
                                    boolean         create)
    {
        String[] froms;
        String[] tos;
        if (create) {
            try {
                // Only values that from reports as outputs are offered on the source side, while
                // every value name of to is offered on the target side; the sentinel goes last in
                // both lists.
                String[] names = from.getValueNames(true);
                Vector  vec = new Vector();
                for (int i = 0; i < names.length; i++) {
                    if (from.isOutput(names[i])) {
                        vec.addElement(names[i]);
                    }
                }
                vec.addElement(_new);
                froms = new String[vec.size()];
                vec.copyInto(froms);
                names = to.getValueNames(true);
                tos = new String[names.length + 1];
                int i;
                for (i = 0; i < names.length; i++) {
                    tos[i] = names[i];
                }
                tos[i] = _new;
            } catch (IlvValueException ex) {
                // If reading the value names fails, no pair is offered and nothing is linked.
                return null;
            }
        } else {
            // The subscription array is flat, alternating source and target names: for {a, x, b,
            // y} the loop yields froms {a, b} and tos {x, y}, one entry per existing link.
            String[] names = from.getSubscriptionValues(to);
            froms = new String[names.length/2];
            tos   = new String[names.length/2];
            int j=0;
            for (int i=0; i < names.length; i+=2, j++) {
                froms[j] = names[i];
                tos[j] = names[i+1];
            }
        }

        final JComboBox fromCombo = new JComboBox(froms);
        fromCombo.setSelectedIndex(0);
        final JComboBox toCombo   = new JComboBox(tos);
        toCombo.setSelectedIndex(0);

        // When deleting, the two combos stay in step by index, so picking a source also picks the
        // target it is linked to and the chosen pair is always an existing link.
        if (!create) {
            fromCombo.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        int index = fromCombo.getSelectedIndex();
                        if (index >= 0) {
                            toCombo.setSelectedIndex(index);
                        }
                        toCombo.repaint();
                    }
                    });

            toCombo.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        int index = toCombo.getSelectedIndex();
                        if (index >= 0) {
                            fromCombo.setSelectedIndex(index);
                        }
                        fromCombo.repaint();
                    }
                    });

        }
        Object[] data = {
            I18N.Get("PrototypesExtension_513_Select_output_property_from_")+from.getName(),
            fromCombo,
            I18N.Get("PrototypesExtension_514_Select_input_property_to_")+to.getName(),
            toCombo
        };

        JButton ok =  new JButton(I18N.Get("PrototypesExtension_515_OK"));
        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    _ok = true;
                    _dialog.setVisible(false);
                }
                });

        JButton cancel =  new JButton(I18N.Get("PrototypesExtension_516_Cancel"));
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    _ok = false;
                    _dialog.setVisible(false);
                }
                });

        Object[] buttons = { ok, cancel };
        // The custom OK and Cancel buttons replace the option pane's own buttons, so the answer
        // comes from _ok rather than from the pane's value.
        JOptionPane op = new JOptionPane(data,
                                         JOptionPane.QUESTION_MESSAGE,
                                         JOptionPane.YES_NO_OPTION,
                                         null,buttons);

        _dialog = op.createDialog((JFrame)editor.getMainWindow(),
                                  (create ?
                                   I18N.Get("PrototypesExtension_517_Create") :
                                   I18N.Get("PrototypesExtension_518_Delete")) +
                                  I18N.Get("PrototypesExtension_519__Connection"));

        // A dialog from createDialog is modal, so this call blocks until one of the button
        // listeners hides it.
        _ok = false;
        _dialog.setVisible(true);
       
        if (_ok) { 
            String[] result = {
                (String)fromCombo.getSelectedItem(),
                (String)toCombo.getSelectedItem()
            };

            // do we want to create some new values?
            if (result[0].equals(_new)) {
                // Choosing the sentinel opens a free-text prompt whose answer replaces the
                // sentinel in the result; cancelling that prompt returns null and abandons the
                // whole operation.
                result[0] = JOptionPane.showInputDialog((JFrame)editor.getMainWindow(),
                                                        I18N.Get("PrototypesExtension_520_Enter_the_name_of_the_new_output_value_"),
                                                        I18N.Get("PrototypesExtension_521_New_Output_Value"),
                                                        JOptionPane.QUESTION_MESSAGE);
                if (result[0] == null) return null;
            }
            if (result[1].equals(_new)) {
                result[1] = JOptionPane.showInputDialog((JFrame)editor.getMainWindow(),
                                                        I18N.Get("PrototypesExtension_522_Enter_the_name_of_the_new_input_value_"),
                                                        I18N.Get("PrototypesExtension_523_New_Input_Value"),
                                                        JOptionPane.PLAIN_MESSAGE);
                if (result[1] == null) return null;
            }

            return result;
        }
        return null;
    }

    /**
     * When both elements are given, lists their linked value pairs in a tooltip and a status
     * message; when either is null, hides the tooltip and clears both.
     */
    protected void showDetails(MouseEvent  evt,
                               IlvGroupElement from,
                               IlvGroupElement to)
    {
        JComponent comp = (JComponent)getManagerView().getParent();
        if (from != null && to != null) {
            String all = "";
            String[] sub = from.getSubscriptionValues(to);
            // Pairs are read two at a time from the flat array and joined with localized arrow and
            // separator strings: for {a, x, b, y} the text is a, arrow, x, separator, b, arrow, y.
            for (int i=0; i < sub.length; i+=2) {
                all += ((i == 0) ? "" : I18N.Get("PrototypesExtension_p_194_,")) +
                       sub[i] + I18N.Get("PrototypesExtension_p_195_->") + sub[i+1];
            }
                
            ToolTipManager mgr = ToolTipManager.sharedInstance();
            mgr.registerComponent(comp);
            // This is checked before the text is set. A synthetic enter event is sent only when no
            // tooltip text was set yet, so the shared ToolTipManager starts tracking the
            // component. The move event that follows always updates the tip's position.
            boolean enter = (comp.getToolTipText() == null);
            comp.setToolTipText(all);

            extension.message(all,false);    
            if (enter) {
                mgr.mouseEntered(new MouseEvent(comp,MouseEvent.MOUSE_ENTERED,
                                                evt.getWhen(),
                                                evt.getModifiers(),
                                                evt.getX(),evt.getY(),
                                                evt.getClickCount(),
                                                evt.isPopupTrigger()));
            }
            mgr.mouseMoved(new MouseEvent(comp,MouseEvent.MOUSE_MOVED,
                                          evt.getWhen(),
                                          evt.getModifiers(),
                                          evt.getX(),evt.getY(),
                                          evt.getClickCount(),
                                          evt.isPopupTrigger()));
        } else {
            ToolTipManager mgr = ToolTipManager.sharedInstance();
            // A synthetic exit event makes the ToolTipManager hide any visible tip before the text
            // is cleared.
            mgr.mouseExited(new MouseEvent(comp,MouseEvent.MOUSE_EXITED,
                                           evt.getWhen(),
                                           evt.getModifiers(),
                                           evt.getX(),evt.getY(),
                                           evt.getClickCount(),
                                           evt.isPopupTrigger()));

            comp.setToolTipText(null);
            extension.message("",false);    
        }
    }

    protected void connectionCreated(IlvGroupElement from,
                                     IlvGroupElement to,
                                     String fromVal,
                                     String toVal)
    {
        // Both link callbacks only mark the active document as modified, so the change is offered
        // for saving.
        needSaving();
    }

    protected void connectionDeleted(IlvGroupElement from,
                                     IlvGroupElement to,
                                     String fromVal,
                                     String toVal)
    {
        needSaving();
    }

    private void needSaving()
    {
        editor.getActiveDocument(true).setModified(true);
    }

    public void attach(IlvManagerView view) {
        super.attach(view);
        view.getManager().deSelectAll(true);
    }
}
