/*
 * Property editor that offers a custom editor instead of in-place editing: a padded box with one
 * localized message. The box is a BehaviorPropertyEditorBox, which, once placed inside a dialog,
 * attaches a window listener that opens the prototype wizard, so showing this editor launches the
 * wizard.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.Box;

// -------------------------------------------------------------
//
//   Class: BehaviorPropertyEditor
//
// --------------------------------------------------------------

public class BehaviorPropertyEditor extends PropertyEditorSupport
{

   Box _customEditor;

   public boolean supportsCustomEditor()
   {
      return true;
   }


   public Component getCustomEditor()
   {
      // Built once and cached in _customEditor; the box reads this field back in its addNotify, so
      // it must be assigned before the box is added to any container.
      if (_customEditor == null) {
         _customEditor = new BehaviorPropertyEditorBox(this,
                                                       SwingFactories
                                                          .getBoxLayoutLineAxis());
         // Horizontal struts on both sides and vertical struts above and below the label give
         // 20-pixel margins, the BoxUtils default of 4 units of 5 pixels.
         BoxUtils.hspace(_customEditor);
         Box v = BoxUtils.vbox();
         BoxUtils.vspace(v);

         BoxUtils.add(v,
             I18N.Get("BehaviorPropertyEditor_163_Popping_the_Prototype_Wizard___"));
         BoxUtils.vspace(v);
         _customEditor.add(v);
         BoxUtils.hspace(_customEditor);
      }
      return _customEditor;
   }
}
