/*
 * Stand-in for the host editor's Swing helpers: tabbed panes, number-only text documents, a color
 * combo box, file choosers and an HTML help window.
 */
package ilog.views.composer.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Static Swing helpers that build each component anew: layout axis constants, a tabbed pane,
 * number-only text documents, a color combo box whose renderer shows a swatch with a "#rrggbb"
 * label and whose editor turns typed "#rrggbb" or "r,g,b" text back into a color (keeping the last
 * good color when parsing fails), a file chooser that returns null on cancel, and a non-editable
 * HTML dialog that returns null when the page cannot load.
 */
public class SwingFactories {
	public static int getBoxLayoutLineAxis() {
		return BoxLayout.LINE_AXIS;
	}

	public static int getBoxLayoutPageAxis() {
		return BoxLayout.PAGE_AXIS;
	}

	public static JTabbedPane createTabbedPane() {
		return new JTabbedPane();
	}

	/** A text document accepting unsigned integers only. */
	public static Document createDecimalNumberDocument() {
		return createDecimalNumberDocument(false, false);
	}

	/**
	 * A text document accepting numbers only: with a fraction and exponent when decimal is true,
	 * with a sign when negative is true.
	 */
	public static Document createDecimalNumberDocument(final boolean decimal,
			final boolean negative) {
		return new PlainDocument() {
			public void insertString(int offset, String s, AttributeSet a)
					throws BadLocationException {
				if (s == null)
					return;
				for (char c : s.toCharArray()) {
					// An insertion is refused whole when any character fails this test: pasting
					// "12a" into any of these documents inserts nothing, while a '-' is accepted
					// at any position once decimal or negative is set.
					boolean ok = Character.isDigit(c) || (negative && (c == '-' || c == '+'))
							|| (decimal && (c == '.' || c == 'e' || c == 'E' || c == '-'));
					if (!ok)
						return;
				}
				super.insertString(offset, s, a);
			}
		};
	}

	private static final Color[] COLORS = { Color.black, Color.darkGray, Color.gray,
			Color.lightGray, Color.white, Color.red, Color.orange, Color.yellow, Color.green,
			Color.cyan, Color.blue, Color.magenta, Color.pink };

	/** A combo box of colors; when editable, typed "#rrggbb" or "r,g,b" texts become colors. */
	public static JComboBox createColorComboBox() {
		final JComboBox<Object> combo = new JComboBox<>(COLORS);
		combo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean selected, boolean focus) {
				super.getListCellRendererComponent(list, value instanceof Color
						? colorText((Color) value) : value, index, selected, focus);
				if (value instanceof Color)
					setIcon(new ColorSwatch((Color) value));
				return this;
			}
		});
		combo.setEditor(new ColorEditor());
		return combo;
	}

	static String colorText(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	static Color parseColor(String text) {
		String t = text.trim();
		try {
			if (t.startsWith("#"))
				return new Color(Integer.parseInt(t.substring(1), 16));
			String[] parts = t.split("[,; ]+");
			if (parts.length == 3)
				return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
						Integer.parseInt(parts[2]));
		} catch (IllegalArgumentException e) {
			// not a color
		}
		return null;
	}

	private static class ColorEditor extends BasicComboBoxEditor implements ComboBoxEditor {
		private Color _color = Color.black;

		public void setItem(Object item) {
			if (item instanceof Color)
				_color = (Color) item;
			editor.setText(_color == null ? "" : colorText(_color));
		}

		public Object getItem() {
			Color c = parseColor(editor.getText());
			if (c != null)
				_color = c;
			return _color;
		}
	}

	private static class ColorSwatch implements javax.swing.Icon {
		private final Color _color;

		ColorSwatch(Color color) {
			_color = color;
		}

		public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
			g.setColor(_color);
			g.fillRect(x, y, 16, 11);
			g.setColor(Color.black);
			g.drawRect(x, y, 16, 11);
		}

		public int getIconWidth() {
			return 18;
		}

		public int getIconHeight() {
			return 12;
		}
	}

	/**
	 * Asks for a file (or a folder when directories is true), for saving when save is true,
	 * filtered on the extension when one is given. Returns null when cancelled.
	 */
	public static File chooseFile(String title, boolean directories, boolean save,
			String extension, String description, File initial, Component parent,
			String approveText) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		if (directories)
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (extension != null) {
			String ext = extension.startsWith(".") ? extension.substring(1) : extension;
			chooser.setFileFilter(new FileNameExtensionFilter(
					description != null ? description : "*." + ext, ext));
		}
		if (initial != null) {
			if (initial.isDirectory() && !directories)
				chooser.setCurrentDirectory(initial);
			else
				chooser.setSelectedFile(initial.getAbsoluteFile());
		}
		int result = approveText != null ? chooser.showDialog(parent, approveText)
				: save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/** Shows an HTML page in a window; null when the page cannot be loaded. */
	public static Window showHTMLHelpFile(String url, Frame parent) {
		return showHTMLHelpFile(url, parent, false);
	}

	public static Window showHTMLHelpFile(String url, Frame parent, boolean modal) {
		JEditorPane pane;
		try {
			pane = new JEditorPane(url);
		} catch (IOException e) {
			return null;
		}
		pane.setEditable(false);
		pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JDialog dialog = new JDialog(parent, url, modal);
		JScrollPane scroll = new JScrollPane(pane);
		scroll.setPreferredSize(new Dimension(640, 480));
		dialog.getContentPane().add(scroll);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return dialog;
	}
}
