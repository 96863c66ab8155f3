/*
 * Modal option pane that lists a group's behaviors in order and lets the user move the selected
 * one up or down, applying each move to the group at once. One shared instance is created on first
 * use; showDialog loads the group into the list, wraps the pane in a fresh dialog, blocks until OK
 * hides it, then disposes the dialog.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GroupBehaviorReorderDialog extends JOptionPane
{

   /**
    * Shared instance reused by every showDialog call, so the list, buttons and listeners are built
    * only once.
    */
   private static GroupBehaviorReorderDialog _me = null;
   private JDialog _dialog = null;
   private IlvGroup _group;
   private JList _list;
   private DefaultListModel _listModel = new DefaultListModel();
   private JButton _up;
   private JButton _down;

   private GroupBehaviorReorderDialog()
   {
      super();
      _list = new JList(_listModel);
      _list.setVisibleRowCount(20);
      _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Up and Down are enabled only while a row is selected; the listener reads the buttons at
      // event time, and they are created further down, before any selection can change.
      _list.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e)
         {
            boolean active = !_list.isSelectionEmpty();
            _up.setEnabled(active);
            _down.setEnabled(active);
         }
      });
      _list.setCellRenderer(new GroupTreeRenderer());

      this.setMessage(new JScrollPane(_list));
      JButton ok = new JButton(I18N
         .Get("GroupBehaviorReorderDialog_206_OK"));
      ok.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            _dialog.setVisible(false);
         }
      });

      _up = new JButton(I18N.Get("GroupBehaviorReorderDialog_207_Up"));
      _up.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            move(-1);
         }
      });

      _down = new JButton(I18N.Get("GroupBehaviorReorderDialog_208_Down"));
      _down.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            move(1);
         }
      });
      this.setOptions(new Object[] { ok, _up, _down });
   }

   /**
    * Both neighbours are read before the swap, so an index out of range throws before the group is
    * touched. Up on row 0 asks for row -1, the exception is caught and nothing changes; Down on
    * row 2 swaps rows 2 and 3 in the group and in the list and moves the selection to row 3.
    */
   private void move(int dir)
   {
      try {
         int index = _list.getSelectedIndex();
         IlvBehavior before = (IlvBehavior) _listModel.elementAt(index);
         IlvBehavior after = (IlvBehavior) _listModel
            .elementAt(index + dir);

         _group.swapBehaviors(before, after);

         _listModel.setElementAt(after, index);
         _listModel.setElementAt(before, index + dir);
         _list.repaint();
         _list.setSelectedIndex(index + dir);
      } catch (Exception ge) {

      }
   }

   /**
    * Clears the model and refills it from the group's behavior enumeration, so each showing starts
    * in the group's current order.
    */
   private void setGroup(IlvGroup group)
   {
      _group = group;
      _listModel.removeAllElements();

      for (Enumeration e = _group.getBehaviors(); e.hasMoreElements();) {
         _listModel.addElement(e.nextElement());
      }
   }

   public static void showDialog(Component parent,
                                 IlvGroup group)
   {
      if (_me == null)
         _me = new GroupBehaviorReorderDialog();
      _me.setGroup(group);
      // createDialog builds a new modal dialog on each call; setVisible blocks until OK hides it,
      // after which the dialog is disposed and the field cleared.
      _me._dialog = _me
         .createDialog(parent,
                       I18N
                          .Get("GroupBehaviorReorderDialog_209_Reorder_Behavior_Objects"));
      _me._dialog.setVisible(true);
      _me._dialog.dispose();
      _me._dialog = null;
   }
}
