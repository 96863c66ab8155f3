/*
 * Box that, when it becomes displayable, walks up from the editor's cached custom editor to the
 * nearest enclosing JDialog and attaches a BehaviorPropertyEditorWindowListener to it.
 */
package ilog.views.composer.prototypes;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JDialog;

// --------------------------------------------------------------
//
//   Class: BehaviorPropertyEditorBox
//
// --------------------------------------------------------------

class BehaviorPropertyEditorBox extends Box
{

   private final BehaviorPropertyEditor bpe;

   BehaviorPropertyEditorBox(BehaviorPropertyEditor bpe,
                             int axis)
   {
      super(axis);
      this.bpe = bpe;
   }

   public void addNotify()
   {
      // super.addNotify runs first so the box is connected to its parents; the parent chain is
      // read from bpe._customEditor, which is this box when BehaviorPropertyEditor built it.
      super.addNotify();
      Component parent = bpe._customEditor.getParent();
      JDialog dialog = null;
      // Stops at the first JDialog found; if the box sits in a frame or in no dialog at all, no
      // listener is attached.
      while (parent != null) {
         if (parent instanceof JDialog) {
            dialog = (JDialog) parent;
            dialog
               .addWindowListener(new BehaviorPropertyEditorWindowListener(
                                                                           this,
                                                                           dialog));
            break;
         }
         parent = parent.getParent();
      }
   }
}
