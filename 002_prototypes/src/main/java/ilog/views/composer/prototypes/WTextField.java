package ilog.views.composer.prototypes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Text field of the wizards and choosers. Enter in it presses the default
 * button of its window, unless the wizard page that holds it wants the
 * Enter key for itself (see WizardPage.wantsEnter).
 */
public class WTextField extends JTextField {

	public WTextField() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WizardPanel.callDefaultButton(WTextField.this);
			}
		});
	}
}
