/*
 * Stand-in for the host library's property sheet: a two-column table (name, value) of the
 * target's properties, found by JavaBeans introspection (or given by a subclass). Editing a value
 * sets it on the target, records an undoable edit and tells the target property listeners with an
 * IlvPropertyChangeEvent.
 */
package ilog.views.util.psheet;

import ilog.views.util.beans.IlvPropertyEditorManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.undo.UndoableEdit;

public class IlvPropertySheet extends javax.swing.JPanel {
	private static final IlvPropertyDescriptor[] NONE = new IlvPropertyDescriptor[0];

	private Object _target;
	private IlvPropertyDescriptor[] _descriptors = NONE;
	private Object _cachedTarget;
	private IlvPropertyDescriptor[] _cachedDescriptors;
	private boolean _expertMode;
	private final Set<String> _excluded = new HashSet<>();
	private final List<PropertyChangeListener> _targetListeners = new ArrayList<>();
	private final Model _model = new Model();
	private final JTable _table;

	public IlvPropertySheet() {
		this(null);
	}

	public IlvPropertySheet(Object target) {
		super(new BorderLayout());
		_table = new JTable(_model) {
			public TableCellEditor getCellEditor(int row, int column) {
				return new ValueEditor(row);
			}
		};
		_table.setDefaultRenderer(Object.class, new ValueRenderer());
		_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		_table.setRowHeight(Math.max(_table.getRowHeight(), 20));
		_table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(_table), BorderLayout.CENTER);
		setTarget(target);
	}

	public JTable getTable() {
		return _table;
	}

	public Object getTarget() {
		return _target;
	}

	/** Shows the properties of a new target (none for null). */
	public void setTarget(Object target) {
		if (_table == null)
			return;
		if (_table.isEditing())
			_table.getCellEditor().cancelCellEditing();
		_target = target;
		_descriptors = computeDescriptors(target);
		_model.fireTableDataChanged();
	}

	/** Rebuilds the rows for the current target. */
	public void updateTarget() {
		_cachedTarget = null;
		setTarget(_target);
	}

	/** The descriptors of the rows, in row order. */
	public IlvPropertyDescriptor[] getPropertyDescriptors() {
		return _descriptors.clone();
	}

	public boolean isExpertModeOn() {
		return _expertMode;
	}

	/** In expert mode the sheet also shows the properties that beans mark as expert. */
	public void setExpertModeOn(boolean expert) {
		if (_expertMode == expert)
			return;
		_expertMode = expert;
		setTarget(_target);
	}

	/** Hides a property (the first letter's case does not matter). */
	public void addExcludedProperty(String name) {
		_excluded.add(name.toLowerCase());
		setTarget(_target);
	}

	public void addTargetPropertyChangeListener(PropertyChangeListener listener) {
		if (!_targetListeners.contains(listener))
			_targetListeners.add(listener);
	}

	public void removeTargetPropertyChangeListener(PropertyChangeListener listener) {
		_targetListeners.remove(listener);
	}

	/** Tells the target property listeners that a property of the target was set. */
	public void firePropertyChanged(String name, Object oldValue, Object newValue, Object target) {
		IlvPropertyChangeEvent event = new IlvPropertyChangeEvent(this, name, oldValue, newValue,
				target);
		for (PropertyChangeListener l : new ArrayList<>(_targetListeners))
			l.propertyChange(event);
	}

	/** Shows the current value of one property again. */
	public void refreshCell(String name) {
		for (int i = 0; i < _descriptors.length; i++)
			if (_descriptors[i].getName().equals(name))
				_model.fireTableRowsUpdated(i, i);
	}

	/** Shows the current values of all properties again. */
	public void refreshValues() {
		if (_descriptors.length > 0)
			_model.fireTableRowsUpdated(0, _descriptors.length - 1);
	}

	/** Records an undoable edit; the plain sheet keeps none. */
	protected void postEdit(UndoableEdit edit) {
	}

	/**
	 * Whether the descriptors found for this target when it was shown last may serve again (the
	 * rows of an earlier target, which may be bound to it, never serve for another target).
	 */
	protected boolean keepProperties(Class beanClass, Object target) {
		return true;
	}

	/** The properties of a target: its readable and writable bean properties by default. */
	protected IlvPropertyDescriptor[] getPropertyDescriptors(Object target) {
		if (target instanceof IlvMultipleSelection)
			return multipleDescriptors((IlvMultipleSelection) target);
		return beanDescriptors(target.getClass());
	}

	private IlvPropertyDescriptor[] computeDescriptors(Object target) {
		if (target == null)
			return NONE;
		IlvPropertyDescriptor[] all;
		Class<?> beanClass = target.getClass();
		if (target == _cachedTarget && !(target instanceof IlvMultipleSelection)
				&& keepProperties(beanClass, target)) {
			all = _cachedDescriptors;
		} else {
			all = getPropertyDescriptors(target);
			_cachedTarget = target;
			_cachedDescriptors = all;
		}
		if (all == null)
			return NONE;
		List<IlvPropertyDescriptor> shown = new ArrayList<>();
		for (IlvPropertyDescriptor d : all) {
			if (d == null || !d.isPublic() || _excluded.contains(d.getName().toLowerCase()))
				continue;
			if (!_expertMode && d instanceof BeanProperty && ((BeanProperty) d).isExpert())
				continue;
			shown.add(d);
		}
		return shown.toArray(NONE);
	}

	private static IlvPropertyDescriptor[] beanDescriptors(Class<?> beanClass) {
		try {
			BeanInfo info = Introspector.getBeanInfo(beanClass);
			List<IlvPropertyDescriptor> result = new ArrayList<>();
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd instanceof IndexedPropertyDescriptor || pd.getReadMethod() == null
						|| pd.getWriteMethod() == null || !isEditable(pd))
					continue;
				result.add(new BeanProperty(pd));
			}
			result.sort(Comparator.comparing(IlvPropertyDescriptor::getDisplayName,
					String.CASE_INSENSITIVE_ORDER));
			return result.toArray(NONE);
		} catch (java.beans.IntrospectionException e) {
			return NONE;
		}
	}

	/** Whether a value of the property can be typed, chosen or edited by an editor. */
	private static boolean isEditable(PropertyDescriptor pd) {
		Class<?> type = pd.getPropertyType();
		return pd.getPropertyEditorClass() != null || type == null || type.isPrimitive()
				|| type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class
				|| IlvPropertyEditorManager.findEditor(type) != null;
	}

	private static IlvPropertyDescriptor[] multipleDescriptors(IlvMultipleSelection selection) {
		if (selection.getCardinal() == 0)
			return NONE;
		List<IlvPropertyDescriptor> result = new ArrayList<>();
		IlvPropertyDescriptor[] first = beanDescriptors(selection.get(0).getClass());
		next: for (IlvPropertyDescriptor d : first) {
			List<IlvPropertyDescriptor> parts = new ArrayList<>();
			for (int i = 0; i < selection.getCardinal(); i++) {
				IlvPropertyDescriptor found = null;
				for (IlvPropertyDescriptor other : beanDescriptors(selection.get(i).getClass()))
					if (other.getName().equals(d.getName())
							&& other.getPropertyType() == d.getPropertyType())
						found = other;
				if (found == null)
					continue next;
				parts.add(found);
			}
			result.add(new MultipleProperty((BeanProperty) d, parts));
		}
		return result.toArray(NONE);
	}

	// ---------------------------------------------------------------------------------------
	// values and editing

	static PropertyEditor editorFor(IlvPropertyDescriptor d) {
		Class<?> editorClass = d.getPropertyEditorClass();
		if (editorClass != null) {
			try {
				return (PropertyEditor) editorClass.getConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				// falls back on the editor of the type
			}
		}
		Class<?> type = d.getPropertyType();
		return type == null ? null : IlvPropertyEditorManager.findEditor(type);
	}

	private Object valueAt(int row) {
		try {
			return _descriptors[row].get(_target);
		} catch (Exception e) {
			return "[" + e.getMessage() + "]";
		}
	}

	private static String text(IlvPropertyDescriptor d, Object value) {
		if (value instanceof String && d.getPropertyType() != String.class)
			return (String) value;
		PropertyEditor pe = editorFor(d);
		if (pe != null) {
			try {
				pe.setValue(value);
				String s = pe.getAsText();
				if (s != null)
					return s;
			} catch (RuntimeException e) {
				// shown as plain text below
			}
		}
		return value == null ? "" : value.toString();
	}

	private static Object fromText(IlvPropertyDescriptor d, String text) throws Exception {
		Class<?> type = d.getPropertyType();
		PropertyEditor pe = editorFor(d);
		if (pe != null) {
			pe.setAsText(text);
			return pe.getValue();
		}
		if (type == null || type == String.class || type == Object.class)
			return text;
		String t = text.trim();
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(t);
		if (type == float.class || type == Float.class)
			return Float.valueOf(t);
		if (type == double.class || type == Double.class)
			return Double.valueOf(t);
		if (type == long.class || type == Long.class)
			return Long.valueOf(t);
		if (type == short.class || type == Short.class)
			return Short.valueOf(t);
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(t);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(t);
		if (type == char.class || type == Character.class)
			return t.isEmpty() ? Character.valueOf(' ') : Character.valueOf(t.charAt(0));
		throw new IllegalArgumentException("Cannot convert \"" + text + "\" to " + type.getName());
	}

	/** Sets a property from an edited value (text to be converted, or a value). */
	private void applyValue(int row, Object edited) {
		if (row < 0 || row >= _descriptors.length)
			return;
		IlvPropertyDescriptor d = _descriptors[row];
		Object target = _target;
		Object oldValue;
		try {
			oldValue = d.get(target);
		} catch (Exception e) {
			oldValue = null;
		}
		Object newValue;
		try {
			newValue = edited instanceof Edited ? ((Edited) edited).value
					: fromText(d, String.valueOf(edited));
			if (Objects.equals(oldValue, newValue))
				return;
			d.set(target, newValue);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException && e.getCause() != null
					? e.getCause() : e;
			JOptionPane.showMessageDialog(this, String.valueOf(cause.getMessage()),
					d.getDisplayName(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		postEdit(new UndoableSheetEdit(this, target, d, oldValue, newValue));
		firePropertyChanged(d.getName(), oldValue, newValue, target);
		refreshValues();
	}

	private static final class Edited {
		final Object value;

		Edited(Object value) {
			this.value = value;
		}
	}

	private static boolean isBoolean(Class<?> type) {
		return type == boolean.class || type == Boolean.class;
	}

	private class Model extends AbstractTableModel {
		public int getRowCount() {
			return _descriptors.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "Property" : "Value";
		}

		public Object getValueAt(int row, int column) {
			if (row >= _descriptors.length)
				return null;
			return column == 0 ? _descriptors[row].getDisplayName() : valueAt(row);
		}

		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		public void setValueAt(Object value, int row, int column) {
			if (column == 1)
				applyValue(row, value);
		}
	}

	private class ValueRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean selected, boolean focus, int row, int column) {
			if (column == 1 && row < _descriptors.length) {
				IlvPropertyDescriptor d = _descriptors[row];
				if (isBoolean(d.getPropertyType()) && value instanceof Boolean) {
					JCheckBox box = new JCheckBox("", (Boolean) value);
					box.setOpaque(true);
					box.setBackground(selected ? table.getSelectionBackground() : table.getBackground());
					return box;
				}
				super.getTableCellRendererComponent(table, text(d, value), selected, focus, row,
						column);
				setIcon(value instanceof Color ? new ColorIcon((Color) value) : null);
				return this;
			}
			setIcon(null);
			return super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		}
	}

	private static class ColorIcon implements javax.swing.Icon {
		private final Color _color;

		ColorIcon(Color color) {
			_color = color;
		}

		public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
			g.setColor(_color);
			g.fillRect(x, y, 14, 12);
			g.setColor(Color.black);
			g.drawRect(x, y, 14, 12);
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 13;
		}
	}

	/** The editor of one value cell, chosen from the property's type and editor. */
	private class ValueEditor extends AbstractCellEditor implements TableCellEditor {
		private final int _row;
		private Object _value;
		private JTextField _field;
		private JComboBox<String> _combo;

		ValueEditor(int row) {
			_row = row;
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean selected, int row, int column) {
			final IlvPropertyDescriptor d = _descriptors[_row];
			Class<?> type = d.getPropertyType();
			PropertyEditor pe = editorFor(d);
			if (isBoolean(type)) {
				final JCheckBox box = new JCheckBox("", Boolean.TRUE.equals(value));
				box.addActionListener(e -> {
					_value = new Edited(box.isSelected());
					stopCellEditing();
				});
				_value = new Edited(Boolean.TRUE.equals(value));
				return box;
			}
			if (pe != null && pe.getTags() != null) {
				_combo = new JComboBox<>(pe.getTags());
				_combo.setSelectedItem(text(d, value));
				_combo.addActionListener(e -> stopCellEditing());
				return _combo;
			}
			if (type == Color.class || (pe != null && pe.supportsCustomEditor() && text(d, value).isEmpty())) {
				final Object current = value;
				final PropertyEditor editor = pe;
				JButton button = new JButton(text(d, value));
				_value = new Edited(value);
				SwingUtilities.invokeLater(() -> {
					Object chosen = chooseValue(d, editor, current);
					if (chosen != null) {
						_value = new Edited(chosen);
						stopCellEditing();
					} else {
						cancelCellEditing();
					}
				});
				return button;
			}
			_field = new JTextField(text(d, value));
			_field.addActionListener(e -> stopCellEditing());
			return _field;
		}

		public Object getCellEditorValue() {
			if (_field != null)
				return _field.getText();
			if (_combo != null)
				return String.valueOf(_combo.getSelectedItem());
			return _value;
		}
	}

	/** Asks for a value with a color chooser or the editor's own component; null when cancelled. */
	private Object chooseValue(IlvPropertyDescriptor d, PropertyEditor pe, Object current) {
		if (d.getPropertyType() == Color.class)
			return JColorChooser.showDialog(this, d.getDisplayName(),
					current instanceof Color ? (Color) current : Color.black);
		pe.setValue(current);
		int answer = JOptionPane.showConfirmDialog(this, pe.getCustomEditor(), d.getDisplayName(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? pe.getValue() : null;
	}

	// ---------------------------------------------------------------------------------------
	// descriptors of bean properties

	/** A bean property of the target's class. */
	static class BeanProperty implements IlvPropertyDescriptor {
		private final PropertyDescriptor _pd;
		private Class _editorClass;

		BeanProperty(PropertyDescriptor pd) {
			_pd = pd;
			_editorClass = pd.getPropertyEditorClass();
		}

		boolean isExpert() {
			return _pd.isExpert();
		}

		public boolean isPublic() {
			return !_pd.isHidden();
		}

		public String getName() {
			return _pd.getName();
		}

		public String getDisplayName() {
			return _pd.getDisplayName();
		}

		public Class getPropertyType() {
			return _pd.getPropertyType();
		}

		public Class getPropertyEditorClass() {
			return _editorClass;
		}

		public void setPropertyEditorClass(Class editorClass) {
			_editorClass = editorClass;
		}

		public Object get(Object target) throws Exception {
			return invoke(_pd.getReadMethod(), target);
		}

		public void set(Object target, Object value) throws Exception {
			invoke(_pd.getWriteMethod(), target, value);
		}

		private static Object invoke(Method method, Object target, Object... args) throws Exception {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception)
					throw (Exception) e.getCause();
				throw e;
			}
		}

		public String getShortDescription() {
			return _pd.getShortDescription();
		}

		/** The reference page of the setter, as a path below the reference manual. */
		public String getSetDocumentation() {
			return documentation(_pd.getWriteMethod());
		}

		public String getGetDocumentation() {
			return documentation(_pd.getReadMethod());
		}

		private static String documentation(Method method) {
			if (method == null)
				return null;
			return "/" + method.getDeclaringClass().getName().replace('.', '/') + ".html#"
					+ method.getName();
		}
	}

	/** A property common to all objects of a multiple selection. */
	static class MultipleProperty extends BeanProperty {
		private final List<IlvPropertyDescriptor> _parts;

		MultipleProperty(BeanProperty first, List<IlvPropertyDescriptor> parts) {
			super(first._pd);
			_parts = parts;
		}

		/** The common value, or null when the objects differ. */
		public Object get(Object target) throws Exception {
			IlvMultipleSelection selection = (IlvMultipleSelection) target;
			Object result = null;
			for (int i = 0; i < _parts.size(); i++) {
				Object v = _parts.get(i).get(selection.get(i));
				if (i == 0)
					result = v;
				else if (!Objects.equals(result, v))
					return null;
			}
			return result;
		}

		public void set(Object target, Object value) throws Exception {
			IlvMultipleSelection selection = (IlvMultipleSelection) target;
			for (int i = 0; i < _parts.size(); i++)
				_parts.get(i).set(selection.get(i), value);
		}
	}
}
