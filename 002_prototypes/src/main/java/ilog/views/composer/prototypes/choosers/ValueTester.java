package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;
import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PropertyEditorComponent;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextField;

public class ValueTester
		extends Box
		implements PropertyChangeListener, ComponentListener, ActionListener {

	private IlvGroup _groupCopy;
	private IlvGroup _originalGroup;
	private IlvManagerView _managerView;
	private PropertyEditorComponent _editorComponent;
	private JTextField _messageField;
	private String _property;
	private Component _owner;
	private Object _initialValue;
	private Class _type;
	private Object _value;
	private IlvValueSource _source;
	private boolean _showView = true;
	private String _label;

	ValueTester(ChooserContext context) {
		super(SwingFactories.getBoxLayoutPageAxis());
	}

	/**
	 * Creates a new object for the test of a value.
	 * @param owner The parent {@link Component} of this panel.
	 * @param context The {@link ChooserContext}.
	 * @param group {@link ilog.views.prototypes.IlvGroup} used for the property test.
	 * This group is displayed at the same time to show the modifications done
	 * when the value is tested.
	 * @param property The property to test.
	 */
	public ValueTester(Component owner,
					   ChooserContext context,
					   IlvGroup group,
					   String property) {
		this(context);
		_owner = owner;
		_property = property;
		init(group);
	}

	/**
	 * Creates a new object for the test of a value.
	 * @param owner The parent {@link Component} of this panel.
	 * @param context The {@link ChooserContext}.
	 * @param group An {@link ilog.views.prototypes.IlvGroup} used for the property test.
	 * The group is copied as specified by the {@link ilog.views.prototypes.IlvGroup#copy()}
	 * method and the properties are set to this copy.
	 * You can display the group to show the changes made to the copy
	 * when you test each value; to do this, you must pass true for showView.
	 * @param property The property to test.
	 * @param showView If true, displays the copy of the group.
	 */
	public ValueTester(Component owner,
					   ChooserContext context,
					   IlvGroup group,
					   String property,
					   boolean showView) {
		this(context);
		_owner = owner;
		_property = property;
		_showView = showView;
		init(group);
	}

	/**
	 * Creates a new object for the test of a value.
	 * @param owner The parent {@link Component} of this panel.
	 * @param context The {@link ChooserContext}.
	 * @param group An {@link ilog.views.prototypes.IlvGroup} used for the property test.
	 * The group is copied as specified by the {@link ilog.views.prototypes.IlvGroup#copy()}
	 * method and the properties are set to this copy.
	 * @param property The property to test.
	 * @param showView If true, displays the copy of the group.
	 * @param label Label indicating the property to test.
	 */
	public ValueTester(Component owner,
					   ChooserContext context,
					   IlvGroup group,
					   String property,
					   boolean showView,
					   String label) {
		this(context);
		_owner = owner;
		_property = property;
		_showView = showView;
		_label = label;
		init(group);
	}

	void init(IlvGroup group) {
		_originalGroup = group;
		try {
			// copy the specified group because it is necessary to be able
			// to cancel the tested values
			_groupCopy = (IlvGroup) group.copy();
		} catch (IlvValueException exc) {
		}

		// manager and view
		if (_showView) {
			IlvGrapher grapher = new IlvGrapher();
			IlvGroupBag bag = new IlvGroupBag(grapher);
			_managerView = new IlvManagerView(grapher);
			IlvJScrollManagerView scrollView =
					new IlvJScrollManagerView(_managerView);
			bag.setGroupSelectionEnabled(false);
			// view attributes
			_managerView.setBackground(Color.white);
			_managerView.setKeepingAspectRatio(true);
			_managerView.setAntialiasing(true);
			// add group
			bag.addGroup(_groupCopy);
			scrollView.setPreferredSize(new Dimension(400, 400));
			add(scrollView);
			BoxUtils.vspace(this);
		}

		if (_label != null)
			BoxUtils.add(this, _label);
		else
			BoxUtils.add(this,
						 I18N.Get("ValueTester_803_Enter_the_value_for_the_property_"),
						 _property,
						 I18N.Get("ValueTester_804__"));
		BoxUtils.vspace(this, 1);

		// value editor
		_editorComponent = new PropertyEditorComponent();
		PropertyEditor editor = null;
		try {
			_initialValue = _groupCopy.get(_property);
			if (_initialValue != null) {
				Class tmp = _type = _initialValue.getClass();
				if (tmp == Boolean.class)
					tmp = Boolean.TYPE;
				else if (tmp == Byte.class)
					tmp = Byte.TYPE;
				else if (tmp == Character.class)
					tmp = Character.TYPE;
				else if (tmp == Short.class)
					tmp = Short.TYPE;
				else if (tmp == Integer.class)
					tmp = Integer.TYPE;
				else if (tmp == Long.class)
					tmp = Long.TYPE;
				else if (tmp == Float.class)
					tmp = Float.TYPE;
				else if (tmp == Double.class)
					tmp = Double.TYPE;
				editor = IlvPropertyEditorManager.findEditor(tmp);
			}
		} catch (IlvValueException exc) {}

		if (editor == null) // string editor
			editor = IlvPropertyEditorManager.findEditor(String.class);
		if (_initialValue != null)
			editor.setValue(_initialValue);
		_editorComponent.setEditor(editor, IlvUtil.GetFrame(_owner));
		editor.addPropertyChangeListener(this);
		add(_editorComponent);

		// message area
		_messageField = new WTextField();
		_messageField.setEditable(false);
		BoxUtils.vspace(this, 1);
		Box b = BoxUtils.hbox();
		b.add(_messageField);
		BoxUtils.hspace(b, 1);
		JButton button = new JButton(I18N.Get("ValueTester_805_Reset"));
		button.setMargin(new Insets(0, 2, 0, 2));
		button.addActionListener(this);
		b.add(button);
		BoxUtils.alignCenterY(b);
		add(b);
		BoxUtils.alignLeft(this);

		// add listeners
		if (_managerView != null)
			_managerView.addComponentListener(this);

		// monitor the changes of the property in the group copy
		_source = new IlvValueSource("testSource");
		_groupCopy.subscribe(_source, _property, _property);
		// otherwise, the monitoring may not work
		if (! _groupCopy.isOutput(_property))
			_groupCopy.addBehavior(new IlvOutputBehavior(_property));
		_source.addPropertyChangeListener(this);

	}

	/**
	 * ActionListener interface method.
	 */
	public void actionPerformed(ActionEvent event) {
		reset();
	}

	/**
	 * PropertyChangeListener interface method.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource() == _source) { // value modified, update the editor
			Object value = event.getNewValue();
			Object v = _editorComponent.getEditor().getValue();
			if (value != null && (v == null || ! value.equals(v)))
				_editorComponent.getEditor().setValue(value);
		} else // value of the editor modified, test the new value in the group
			try {
				Object value = _editorComponent.getValue();
				if (value != null) {
					if (_type != null)
						value = IlvValueConverter.convert(value, _type);
					if (_value == null || ! value.equals(_value)) {
						_groupCopy.set(_property, value);
						_value = value;
					}
				}
				_messageField.setText("");
			} catch (Exception exc) {
				_messageField.setText(exc.getMessage());
			}
	}

	public float getAlignmentX() {
		return 0;
	}

	// manager view events
	public void componentResized(ComponentEvent event) {
		// center the group in the view
		GroupUtils.centerGroupInView(_groupCopy, _managerView);
	}

	public void componentMoved(ComponentEvent event) {
		// center the group in the view
		GroupUtils.centerGroupInView(_groupCopy, _managerView);
	}

	public void componentHidden(ComponentEvent event) {
	}

	public void componentShown(ComponentEvent event) {
		// center the group in the view
		GroupUtils.centerGroupInView(_groupCopy, _managerView);
	}

	/**
	 * Returns the tested value.
	 */
	public Object getValue() {
		return _value;
	}

	/**
	 * Displays a value test dialog on top of a {@link Component}.
	 * If the dialog is not validated, this method returns null.
	 * @param parent Parent {@link Component} of the dialog.
	 * @param title Title of the dialog.
	 * @param label Label indicating what is chosen.
	 */
	public Object testValue(Component parent, String title, String label) {
		ChooserDialog dialog = new ChooserDialog(parent, this, title, label);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			if (_value != null) {
				try {
					_originalGroup.set(_property, _value);
				} catch (IlvValueException exc) {
				}
			}
			return _value;
		}
		return null;
	}

	private void reset() {
		IlvGroupBag bag = _groupCopy.getGroupBag();
		if (bag != null)
			bag.removeGroup(_groupCopy);

		_groupCopy.clear();
		try {
			_groupCopy.copy(_originalGroup);
		} catch (IlvValueException exc) {
		}
		if (bag != null)
			bag.addGroup(_groupCopy);
		_value = null;
		PropertyEditor editor = _editorComponent.getEditor();
		// remove listeners
		editor.removePropertyChangeListener(this);
		editor.removePropertyChangeListener(_editorComponent);
		// reset value
		if (_initialValue != null)
			editor.setValue(_initialValue);
		_editorComponent.setEditor(editor, IlvUtil.GetFrame(_owner));
		editor.addPropertyChangeListener(this);
	}

}
