/*
 * A text field whose preferred size is taken from the panel passed to it, so any layout sizes the
 * field as large as that panel.
 */
package ilog.views.composer.prototypes;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;

// -------------------------------------------------------------
//
//   Class: BeanWizardClosure2
//
//    File: BeanWizard.java
//  Module: Prototypes Wizard
//
/** @doc @hide */
class BeanWizardClosure2 extends JTextField
{

   private final JPanel javacPanel;
   private final BeanWizard wizard;

   BeanWizardClosure2(BeanWizard wizard,
                      JPanel javacPanel)
   {
      this.wizard = wizard;
      this.javacPanel = javacPanel;
   }

   /**
    * Delegates on every call, so later size changes of the panel are picked up the next time the
    * field is laid out.
    */
   public Dimension getPreferredSize()
   {
      return javacPanel.getPreferredSize();
   }

}
