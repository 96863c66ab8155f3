/*
 * Panel holding one inline editor for a java.beans PropertyEditor. It uses the editor's custom
 * component when the editor supports one, a combo box of its tags when it has tags, and a text
 * field otherwise. Every change in the combo box or text field is pushed to the editor as text.
 * The editor's property change events are pushed back to the widget, with equality checks that
 * stop the two from looping. The three widgets are created lazily and reused across setEditor
 * calls.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.util.psheet.CustomPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PropertyEditorComponent 
	extends JPanel 
	implements PropertyChangeListener,
	ActionListener,
	DocumentListener {
	private PropertyEditor editor;
	private JComponent editorComponent;
	private JComboBox tagsEditor;
	private JTextField stringEditor;
	private CustomPropertyEditor customEditor;
	/**
	 * Holds the foreground captured from the first widget; it is restored after an accepted edit,
	 * and red marks a value the editor rejected.
	 */
	private Color _color;

	public PropertyEditorComponent() {
		super(new BorderLayout());
	}

	public Object getValue() {
		Object ret = null;
		if(editorComponent instanceof JTextField)
			ret = ((JTextField)editorComponent).getText(); 
		else if(editorComponent instanceof JComboBox)
			ret = ((JComboBox)editorComponent).getSelectedItem().toString();
		else if(editorComponent != null)
			ret =((CustomPropertyEditor)editorComponent).getValue();
		return ret;
	}

	public void updateValue(){
		if(editorComponent == null)
			return;
		try{
			Object v = getValue();
			if(editorComponent instanceof JTextField
				|| editorComponent instanceof JComboBox)
				editor.setAsText((String)v);
			else
				editor.setValue(v);
			editorComponent.setForeground(_color);
		}catch(Exception e){
			// Any exception from the editor turns the widget's text red and leaves the typed text
			// in place.
			editorComponent.setForeground(Color.red);
			if(editorComponent instanceof JTextField
				|| editorComponent instanceof JComboBox)
				editor.setValue(getValue());
		}
	}
	
	public void setEditor(PropertyEditor editor,java.awt.Frame parent) {
		if(this.editor != null)
			this.editor.removePropertyChangeListener(this);
		this.editor = editor;
		// The previous widget is removed so that the panel only ever holds one editor widget.
		if(editorComponent != null){
			remove(editorComponent);
			editorComponent = null;
		}
		
		if(editor.supportsCustomEditor()) {
			if(customEditor == null)
				customEditor = 
				new CustomPropertyEditor(parent,Composer.CONTEXT.getResourceBundleManager());
			customEditor.setEditor(editor);
			editorComponent = customEditor;
		}else if(editor.getTags() != null) {
			if(tagsEditor == null){
	    		tagsEditor = new JComboBox();
				tagsEditor.addActionListener(this);
			}
			String[] tags = editor.getTags();
			// The old tags are cleared before the new editor's tags are added, and the selection
			// is then set to the editor's current text.
			if(tagsEditor.getItemCount() > 0)
				tagsEditor.removeAllItems();
			for(int i=0; i<tags.length;++i)
				tagsEditor.addItem(tags[i]);
			tagsEditor.setSelectedItem(editor.getAsText());
			editorComponent = tagsEditor;
		}else{
			if(stringEditor == null){
				stringEditor = new JTextField();
				stringEditor.getDocument().addDocumentListener(this);
			}
			stringEditor.setText(editor.getAsText());
			editorComponent = stringEditor;
		}
		// Registering this listener lets changes made to the editor elsewhere update the widget.
		editor.addPropertyChangeListener(this);
		if(_color == null)
			_color = editorComponent.getForeground();
		add(editorComponent);	
	}

	public PropertyEditor getEditor() {
		return editor;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if(editorComponent == customEditor) {
			customEditor.repaint();
		} else if(editorComponent == stringEditor) {
			String text = editor.getAsText();
			// Setting the text fires document events that call updateValue, so text that is
			// already equal is left alone to avoid a loop.
			if(!stringEditor.getText().equals(text)){
				try{
					stringEditor.setText(text);
				}catch(Exception e){}
			}
		}else if(editorComponent == tagsEditor) {
			String text = editor.getAsText();
			if(tagsEditor.getSelectedItem() == null || !tagsEditor.getSelectedItem().equals(text)){
				try{
					tagsEditor.setSelectedItem(text);
				}catch(Exception e){}
			}
		}
	}

	public void insertUpdate(DocumentEvent e) {
		updateValue();
	}

	public void removeUpdate(DocumentEvent e) {
		updateValue();
	}

	public void changedUpdate(DocumentEvent e) {
		updateValue();
	}

	public void actionPerformed(ActionEvent e) {
		updateValue();
	}
	
	/**
	 * Recurses into nested containers so that a whole custom editor is enabled or disabled.
	 */
	private void setEnabled(Container container,boolean enable)
	{
		Component[] c = container.getComponents();
		for(int i = 0; i < c.length; ++i){
			c[i].setEnabled(enable);
			if(c[i] instanceof Container)
				setEnabled((Container)c[i],enable);
		}		
	}
	
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		setEnabled(this,enable);
	}
	
    /**
     * This shared button is used only for measuring: the maximum size keeps the full width but
     * caps the height at the preferred height of a zero-margin button.
     */
    private static JButton button;
    public Dimension getMaximumSize(){
        if(button == null){
          button = new JButton(I18N.Get("PropertyEditorComponent_p_159____"));
          button.setMargin(new Insets(0,0,0,0));
        }
        return new Dimension(super.getMaximumSize().width,button.getPreferredSize().height);
    }
}
