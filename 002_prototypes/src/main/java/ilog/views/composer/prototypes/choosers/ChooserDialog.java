/*
 * Modal dialog that stacks one or more message rows above a caller-supplied chooser component,
 * followed by a separator and an OK/Cancel button row, and remembers which button dismissed it.
 * The constructor builds and packs the layout, then centers the dialog on the window that encloses
 * the parent. Either button only hides the dialog. After a modal show returns, the caller reads
 * isOK to learn whether OK was pressed.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSeparator;

public class ChooserDialog
    extends JDialog
    implements ActionListener, WindowListener {
  private Component _owner;
  private JButton _okButton;
  private JButton _cancelButton;
  private String _oldExpression;
  private boolean _ok;

  public ChooserDialog(
    Component parent,
    Component chooser,
    String title,
    Object message) {
    super(IlvUtil.GetFrame(parent), title, true);
    _owner = parent;
    Container contentPane = getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane,
                                        SwingFactories.getBoxLayoutPageAxis()));
    Box box = BoxUtils.vbox();
    BoxUtils.vspace(box, 2);
    // An array message contributes one row per element; any other message is a single row.
    if (message.getClass().isArray()) {
      Object[] messages = (Object[])message;
      for(int index = 0; index < messages.length; index ++) {
        addMessage(box, messages[index]);
      }
    } else {
      addMessage(box, message);
    }
    BoxUtils.vspace(box, 2);
    box.add(chooser);

    Box hbox = BoxUtils.hbox();
    BoxUtils.hspace(hbox, 2);
    hbox.add(box);
    BoxUtils.hspace(hbox, 2);
    contentPane.add(hbox);
    BoxUtils.vspace(contentPane);
    contentPane.add(new JSeparator());
    BoxUtils.vspace(contentPane);

    Box buttonBox = BoxUtils.hbox();
    _okButton = new JButton(I18N.Get("ChooserDialog_684_OK")); //$NON-NLS-1$
    _cancelButton = new JButton(I18N.Get("ChooserDialog_685_Cancel")); //$NON-NLS-1$

    _okButton.addActionListener(this);
    _cancelButton.addActionListener(this);

    BoxUtils.hspace(buttonBox, 2);
    buttonBox.add(_okButton);
    BoxUtils.glue(buttonBox);
    buttonBox.add(_cancelButton);
    BoxUtils.hspace(buttonBox, 2);
    contentPane.add(buttonBox);

    BoxUtils.vspace(contentPane, 2);

    pack();

    // Climbs the component hierarchy to the enclosing Window so the dialog is centered on that
    // window rather than on the inner parent component. The original parent is already kept in
    // _owner.
    while (!(parent instanceof Window)) {
      parent = parent.getParent();
    }

    setLocationRelativeTo(parent);

    // Pressing Enter triggers OK.
    getRootPane().setDefaultButton(_okButton);
    addWindowListener(this);
  }

  public Component getParentChooser() {
    return _owner;
  }

  /**
   * Components are inserted as they are; any other object is shown as its toString text.
   */
  private void addMessage(Container container, Object message) {
    if (message instanceof Component) {
      container.add((Component)message);
    } else {
      BoxUtils.add(container, message.toString());
    }
  }

  /**
   * Both buttons close the dialog; _ok is true only when the event came from the OK button.
   */
  public void actionPerformed(ActionEvent e) {
    _ok = (e.getSource() == _okButton);
    setVisible(false);
  }

  public boolean isOK() {
    return _ok;
  }

  public void setOKEnabled(boolean e) {
    _okButton.setEnabled(e);
  }

  /**
   * Each activation, opening or close-box click resets _ok, so isOK reports true only when OK was
   * the last button pressed since the dialog was last activated.
   */
  public void windowActivated(java.awt.event.WindowEvent e) {
    _ok = false;
  }
  public void windowClosed(java.awt.event.WindowEvent e) {}
  public void windowClosing(java.awt.event.WindowEvent e)  {
    _ok = false;
  }
  public void windowDeactivated(java.awt.event.WindowEvent e) {}
  public void windowDeiconified(java.awt.event.WindowEvent e) {}
  public void windowIconified(java.awt.event.WindowEvent e) {}
  public void windowOpened(java.awt.event.WindowEvent e) {
    _ok = false;
  }
}
