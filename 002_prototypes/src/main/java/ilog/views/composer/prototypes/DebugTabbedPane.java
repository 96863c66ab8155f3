/*
 * Tabbed pane that ignores focus events while it has no tabs and handles them normally otherwise.
 */
package ilog.views.composer.prototypes;

import java.awt.event.FocusEvent;

import javax.swing.JTabbedPane;

class DebugTabbedPane extends JTabbedPane
{

   public DebugTabbedPane()
   {
   }

   public void processFocusEvent(FocusEvent e)
   {
      if (getTabCount() == 0)
         return;
      super.processFocusEvent(e);
   }

}
