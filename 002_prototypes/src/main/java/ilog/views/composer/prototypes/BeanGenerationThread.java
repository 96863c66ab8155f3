/*
 * Runs bean generation for a wizard on its own thread. It generates bean sources for one prototype
 * or for a whole library, then optionally icons, then optionally compiles, copies data files and
 * builds a JAR. Each step is announced through wizard.message. The first step that fails is
 * reported through wizard.error and ends the run, while any other exception hides the dialog and
 * shows a Stopped message. On every path the finally marks the wizard ready and hides the progress
 * dialog, and only a run that reaches the end prints the bean count, beeps and shows the success
 * message.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

// -------------------------------------------------------------
//
//   Class: BeanGenerationThread
//
//    File: BeanWizard.java
//  Module: Prototypes Wizard
//
/** @doc @hide */
class BeanGenerationThread extends Thread
{

   /**
    * Supplies the beanGenerator that does the work, the message and error reporting, and the ready
    * flag set at the end.
    */
   private final BeanWizard wizard;

   private final String protoName;
   /**
    * When proto is non-null a single bean is generated; otherwise every prototype of lib is
    * processed.
    */
   private final IlvPrototype proto;
   private final IlvPrototypeLibrary lib;
   private final boolean makeIcons;
   private final boolean makeJar;
   /**
    * Progress dialog, hidden when the run ends.
    */
   private final JDialog dialog;
   /**
    * Used only in the final message naming the output directory.
    */
   private final String dirName;

   BeanGenerationThread(BeanWizard wizard,
                     String protoName,
                     IlvPrototype proto,
                     IlvPrototypeLibrary lib,
                     boolean makeIcons,
                     boolean makeJar,
                     JDialog dialog,
                     String dirName)
   {
      this.wizard = wizard;
      this.protoName = protoName;
      this.proto = proto;
      this.lib = lib;
      this.makeIcons = makeIcons;
      this.makeJar = makeJar;
      this.dialog = dialog;
      this.dirName = dirName;
   }

   public void run()
   {
      wizard.message(I18N.Get("BeanWizard_93_Java_Beans_generation_started_for___")
                     + protoName
                     + I18N.Get("BeanWizard_p_23_____"));

      wizard.message(I18N.Get("BeanWizard_95_-_generating_source_files____"));

      // The outer try lets the finally run on each early return below, so ready is set and the
      // dialog hidden even after a failed step.
      try {
         
         try {
            // A null prototype means the whole library is generated.
            if (proto != null) {
               wizard.beanGenerator.generateBean(proto, null);
            } else
               wizard.beanGenerator.generateBeans(lib);
         } catch (IOException e) {
            wizard.error(
                         I18N
                            .Get("BeanWizard_96_Source_file_generation_failed__"),
                         e.getMessage());
            return;
         }
         
         // Icons are optional and come after the sources, which must already exist.
         if (makeIcons) {
            wizard.message(I18N.Get("BeanWizard_97_-_generating_icons____"));
            try {
               wizard.beanGenerator.generateBeanIcons();
            } catch (IOException e) {
               wizard.error(I18N
                               .Get("BeanWizard_98_Icons_generation_failed__"),
                            e.getMessage());
               return;
            }
         }
         
         // Compiling, copying data files and building the JAR happen only together, in that order,
         // each one stopping the run if it fails.
         if (makeJar) {
            wizard.message(I18N.Get("BeanWizard_99_-_compiling____"));
            try {
               // compile and makeJar return null on success. Any other string is reported as the
               // error and ends the run.
               String msg = wizard.beanGenerator.compile();
               if (msg != null) {
                  wizard.error(msg, "");
                  return;
               }
            } catch (IOException e) {
               wizard.error(I18N.Get("BeanWizard_100_Error__"), e.getMessage());
               return;
            }
            
            wizard.message(I18N.Get("BeanWizard_101_-_copying_data_files____"));
            try {
               wizard.beanGenerator.copyDataFiles();
            } catch (IOException e) {
               wizard.error(I18N.Get("BeanWizard_102_Error__"), e.getMessage());
               return;
            }
            
            wizard.message(I18N.Get("BeanWizard_103_-_generating_JAR_file____"));
            try {
               String msg = wizard.beanGenerator.makeJar();
               if (msg != null) {
                  wizard.error(msg, "");
                  return;
               }
            } catch (IOException e) {
               wizard.error(I18N.Get("BeanWizard_104_Error__"), e.getMessage());
               return;
            }
         }
      } catch (Exception exc) {
         // Unexpected exceptions skip the remaining steps. The dialog is hidden before the message
         // box, and the finally hides it again.
         dialog.setVisible(false);
         wizard.message(I18N.Get("BeanWizard_p_24_***_")
                        + exc.getMessage());
         // The cast expects the main window to be a JFrame.
         JOptionPane.showMessageDialog(
                                       (JFrame) Composer.CONTEXT
                                          .getMainWindow(),
                                       exc.getMessage(),
                                       I18N.Get("BeanWizard_106_Stopped"),
                                       JOptionPane.PLAIN_MESSAGE);
         return;
      } finally {
         // Set on every exit path, including early returns and exceptions.
         wizard.ready = true;
         dialog.setVisible(false);
      }
      // The plural suffix is added only when more than one bean was generated, so a count of 1
      // gets none.
      wizard.message(wizard.beanGenerator.getBeanCount()
                     + I18N.Get("BeanWizard_107__bean")
                     + (wizard.beanGenerator.getBeanCount() > 1
                                                               ? I18N
                                                                  .Get("BeanWizard_108_s")
                                                               : "")
                     + I18N.Get("BeanWizard_109__generated_in_____")
                     + dirName
                     + I18N.Get("BeanWizard_p_25_____n"));
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(
                                    (JFrame) Composer.CONTEXT
                                       .getMainWindow(),
                                    I18N.Get("BeanWizard_111_Your_Java_Beans_have_been_generated_successfully!"),
                                    I18N
                                       .Get("BeanWizard_112_Java_Beans_Generated"),
                                    JOptionPane.PLAIN_MESSAGE);
   }
}
