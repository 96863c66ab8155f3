/*
 * Window listener that, when the property editor's dialog opens, starts the prototype wizard for
 * the object selected in the group property sheet and then hides the dialog.
 */
package ilog.views.composer.prototypes;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JRootPane;

class BehaviorPropertyEditorWindowListener extends WindowAdapter
{

   private final JDialog dialog;
   private final BehaviorPropertyEditorBox box;

   BehaviorPropertyEditorWindowListener(BehaviorPropertyEditorBox box,
                                        JDialog dialog)
   {
      this.box = box;
      this.dialog = dialog;
   }

   public void windowOpened(final WindowEvent event)
   {
      // Painting the root pane at once and syncing the toolkit put the dialog's message on screen
      // before the wizard call, which runs on the event thread.
      JRootPane rootPane = dialog.getRootPane();
      rootPane.paintImmediately(rootPane.getBounds());
      Toolkit.getDefaultToolkit().sync();
      // The extension's property sheet must be a GroupPropertySheet, or the cast throws.
      PrototypesExtension pe = PrototypesExtension.Get();
      pe
         .prototypeWizard(
                          false,
                          ((GroupPropertySheet) pe.getPropertySheet())
                             .getSelectedObject(),
                          null);
      dialog.setVisible(false);
   }

}
