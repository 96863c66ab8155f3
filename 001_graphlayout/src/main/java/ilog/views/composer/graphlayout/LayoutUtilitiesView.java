/*
 * Shows a non-modal dialog, owned by the application's main frame, with two tabs (a layout samples
 * builder and link utilities) and a Close button. Each tab panel gets the dialog itself, through
 * which it can reach the extension and its localized messages via getMainExtension and the
 * getMessage overloads. Close only hides the dialog, so showUtilities can show the same instance
 * again.
 */
package ilog.views.composer.graphlayout;

import ilog.views.composer.graphlayout.dialog.LayoutSamplesBuilderPanel;
import ilog.views.composer.graphlayout.dialog.LinkUtilitiesPanel;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The Layout Utilities Window (popup) to show utilities dealing with
 * layout (like samples builder and link utilities).
 */
public class LayoutUtilitiesView extends JDialog {
    private GraphLayoutExtension _mainExtension;

    /**
     * Construct the Layout utilities view.
     */
    public LayoutUtilitiesView(GraphLayoutExtension mainExtension) {
        // The final false makes the dialog non-modal.
        super(mainExtension.getMainFrame(),
              mainExtension.getMessage("glplugin.utilities.title"),
              false);
        mainExtension.logDebug("Create Layout Utilities Window");
        _mainExtension = mainExtension;

        JTabbedPane tabbedPane = SwingFactories.createTabbedPane();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);


        tabbedPane.addTab(getMessage("glplugin.utilities.tab.samples"),
                          null,
                          new LayoutSamplesBuilderPanel(this),
                          getMessage("glplugin.utilities.tab.samples.tooltip"));

        tabbedPane.addTab(getMessage("glplugin.utilities.tab.linkutils"),
                          null,
                          new LinkUtilitiesPanel(this),
                          getMessage("glplugin.utilities.tab.linkutils.tooltip"));

        JPanel south = new JPanel();
        getContentPane().add(south, BorderLayout.SOUTH);
        JButton button = new JButton(getMessage("glplugin.utilities.button.close"));
        // The mnemonic stays 'C' whatever the localized button label is.
        button.setMnemonic('C');
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, keeping the dialog and its panels for reuse.
                setVisible(false);
            }
        });
        south.add(button);
    }

    public GraphLayoutExtension getMainExtension() {
        return _mainExtension;
    }

    /**
     * To show the utilities window.
     */
    public void showUtilities() {
        // Placement and size are applied only when the dialog is hidden; calling this while it is
        // shown does nothing.
        if(!isVisible()) {
            // Center into the application frame
            Container frame = _mainExtension.getMainFrame();
            Point pos = frame.getLocationOnScreen();
            Dimension size = frame.getSize();
            // Offsets from the frame's center: a frame at (100, 50) sized 800x600 puts the dialog
            // at (100 + 400 - 180, 50 + 300 - 140) = (320, 210). getLocationOnScreen throws if the
            // frame is not showing on screen.
            setLocation(pos.x + size.width/2 - 180, pos.y + size.height/2 - 140);
            setSize(430, 320);
            setVisible(true);
        }
    }

    /**
     * The message overloads delegate to the extension so the tab panels can localize text through
     * the dialog.
     */
    public String getMessage(String key) {
        return _mainExtension.getMessage(key);
    }

    public String getMessage(String key, String par1) {
        return _mainExtension.getMessage(key, par1);
    }

    public String getMessage(String key, String par1, String par2) {
        return _mainExtension.getMessage(key, par1, par2);
    }
}
