/*
 * Stand-in for the host library's custom property editor component: a button showing the value's
 * text that opens the property editor's own component in a dialog.
 */
package ilog.views.util.psheet;

import ilog.views.appframe.IlvResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CustomPropertyEditor extends JPanel {
	private final Frame _parent;
	private final JButton _button = new JButton();
	private PropertyEditor _editor;

	public CustomPropertyEditor(Frame parent, IlvResourceBundleManager bundles) {
		super(new BorderLayout());
		_parent = parent;
		add(_button, BorderLayout.CENTER);
		_button.addActionListener(e -> edit());
	}

	public void setEditor(PropertyEditor editor) {
		_editor = editor;
		updateText();
	}

	public Object getValue() {
		return _editor == null ? null : _editor.getValue();
	}

	private void updateText() {
		String text = _editor == null ? null : _editor.getAsText();
		if (text == null && _editor != null)
			text = String.valueOf(_editor.getValue());
		_button.setText(text == null ? "..." : text);
		repaint();
	}

	private void edit() {
		if (_editor == null || !_editor.supportsCustomEditor())
			return;
		Object old = _editor.getValue();
		int answer = JOptionPane.showConfirmDialog(_parent, _editor.getCustomEditor(), "Edit",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
			_editor.setValue(old);
		updateText();
	}
}
