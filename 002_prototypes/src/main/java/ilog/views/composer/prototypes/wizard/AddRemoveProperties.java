/*
 * Builds a wizard page whose table lists the group's own visible properties and edits them in
 * place. On each reload, PropertiesModel reads the group into a sorted name array. Each cell edit
 * becomes one change to the group: a rename, a replaced value behavior, a converted value, a
 * privacy flag, or an added or removed output behavior. The page adds properties through
 * PropertyBox and removes them together with the behaviors and graphic effects built on them.
 * After each change it reloads the model and reselects the affected row by name, since sorting can
 * move it.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GraphicEffect;
import ilog.views.composer.prototypes.GroupProperty;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.PropertyBox;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvInheritBehavior;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The wizard page that shows the properties of the prototype in a table,
 * where they can be added, removed, renamed, retyped, hidden, bound and
 * given a value. Properties inherited from another prototype only take a
 * value.
 */
class AddRemoveProperties extends PrototypeWizardPage
	implements ActionListener, ListSelectionListener {

	/**
	 * These fields are null until init builds them; enterPage, leavePage and the model's rename
	 * use them afterwards.
	 */
	JTable _table;
	PropertiesModel _model;
	JButton _addButton;
	JButton _removeButton;

	public void init() {
		vspace();
		add(I18N.Get("AddRemoveProperties_920_The_table_below_lists_the_properties_of_your_prot"));
		add(I18N.Get("AddRemoveProperties_921_You_can_rename_a_property,_change_its_type_or_its"));
		add(I18N.Get("AddRemoveProperties_922_and_mark_it_as_hidden_or_bound,_by_editing_its_ro"));
		vspace(1);
		_model = new PropertiesModel(this);
		_table = new JTable(_model);
		_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_table.getSelectionModel().addListSelectionListener(this);
		// The type column edits through a combo box of the model's type names. So setValueAt
		// receives one of those names, and retype finds its class by index.
		_table.getColumnModel().getColumn(PropertiesModel.TYPE)
			.setCellEditor(new DefaultCellEditor(new JComboBox(PropertiesModel.TYPE_NAMES)));
		_table.addKeyListener(new DeletePropertiesKeyListener(this));
		_table.addMouseListener(new InheritedPropertyClickListener(this));
		JScrollPane scroller = new JScrollPane(_table);
		scroller.setPreferredSize(new Dimension(450, 220));
		add(scroller);
		vspace(1);
		ButtonBox buttons =
			new ButtonBox(this, BoxLayout.X_AXIS);
		_addButton = new JButton(I18N.Get("AddRemoveProperties_923_Add_Property___"));
		_addButton.addActionListener(this);
		buttons.add(_addButton);
		BoxUtils.hspace(buttons, 1);
		_removeButton = new JButton(I18N.Get("AddRemoveProperties_924_Remove_Property"));
		_removeButton.addActionListener(this);
		// Stays disabled until valueChanged sees at least one selected row.
		_removeButton.setEnabled(false);
		buttons.add(_removeButton);
		add(buttons);
		vspace();
		add(I18N.Get("AddRemoveProperties_925_To_remove_properties,_select_them_and_press_Delet"));
		vspace();
		add(I18N.Get("AddRemoveProperties_926_Click___Next___to_continue,_or___Finish___to_appl"));
	}

	public void enterPage() {
		// Reloading on entry picks up changes made on other pages; the property from getProperty,
		// if it is still listed, is then selected.
		_model.reload();
		String property = getProperty();
		int row = property != null ? _model.indexOf(property) : -1;
		if (row >= 0)
			_table.setRowSelectionInterval(row, row);
		setNextEnabled(true);
		setFinishEnabled(true);
	}

	/**
	 * Enter ends the editing of a cell instead of leaving the page.
	 */
	public boolean wantsEnter() {
		return true;
	}

	public boolean leavePage() {
		// Commits a pending cell edit through setValueAt, so that edit is not lost when the page
		// is left.
		if (_table.isEditing())
			_table.getCellEditor().stopCellEditing();
		return true;
	}

	public String getNextPageName() {
		return "EditProperties";
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _addButton) {
			// The page serves both as the chooser context, which supplies the internal prefix and
			// default type, and as the owner component of the dialog.
			PropertyBox box = new PropertyBox(this, this, getGroup());
			if (box.newProperty()) {
				setModified(true);
				_model.reload();
				// After the sorted reload the new row is found by name; -1 means it is not listed,
				// and the selection is left as it was.
				int row = _model.indexOf(box.getName());
				if (row >= 0)
					_table.setRowSelectionInterval(row, row);
			}
		} else if (e.getSource() == _removeButton) {
			deleteProperties();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		_removeButton.setEnabled(_table.getSelectedRowCount() > 0);
	}

	/**
	 * Removes the selected properties (their values, flags and initial values)
	 * with the behaviors that define them and the graphic effects and
	 * interactions that they trigger. Inherited
	 * properties cannot be removed.
	 */
	void deleteProperties() {
		// A pending edit is dropped rather than committed, so it cannot write to a property that
		// is about to be removed.
		if (_table.isEditing())
			_table.getCellEditor().cancelCellEditing();
		int[] rows = _table.getSelectedRows();
		if (rows.length == 0)
			return;
		IlvGroup group = getGroup();
		Vector inherited = new Vector();
		// All row indexes are read before the single reload after the loop, so they still match
		// _names while properties are removed.
		for (int i = 0; i < rows.length; i++) {
			String name = _model.getName(rows[i]);
			if (_model.isInherited(name)) {
				inherited.addElement(name);
				continue;
			}
			// Behaviors are collected first and removed only after the enumeration ends, so the
			// behavior list does not change while it is walked. Each single behavior with this
			// name also contributes, through the graphic effect it builds if any, that effect's
			// own, condition and trigger behaviors.
			Vector doomed = new Vector();
			for (Enumeration en = group.getBehaviors(); en.hasMoreElements(); ) {
				IlvBehavior b = (IlvBehavior) en.nextElement();
				if (b instanceof IlvSingleBehavior && name.equals(((IlvSingleBehavior) b).getName())) {
					addOnce(doomed, b);
					GraphicEffect effect = GraphicEffect.decompile(group, (IlvSingleBehavior) b);
					if (effect != null) {
						addOnce(doomed, effect.getBehavior());
						addOnce(doomed, effect.getConditionBehavior());
						addOnce(doomed, effect.getTriggerBehavior());
					}
				}
			}
			for (int j = 0; j < doomed.size(); j++)
				group.removeBehavior((IlvBehavior) doomed.elementAt(j));
			group.removeValue(name);
			if (group instanceof IlvPrototype)
				((IlvPrototype) group).removeInitialValue(name);
			setModified(true);
		}
		_model.reload();
		// Inherited names are gathered rather than rejected one at a time, so one message lists
		// them all after the other properties have been removed.
		if (inherited.size() > 0) {
			JOptionPane.showMessageDialog(getWizard(),
				new String[] {
					I18N.Get("AddRemoveProperties_927_These_properties_are_inherited_from_another_proto")
						+ inherited.toString(),
					I18N.Get("AddRemoveProperties_928_they_can_only_be_removed_by_removing_the_imported")
				},
				I18N.Get("AddRemoveProperties_929_Properties_Not_Removed"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Skips null effect parts and duplicates, so a behavior reached both directly and through an
	 * effect is removed only once.
	 */
	private static void addOnce(Vector v, Object o) {
		if (o != null && !v.contains(o))
			v.addElement(o);
	}

	void error(String title, String message) {
		JOptionPane.showMessageDialog(getWizard(), message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The table of the properties: name, type, value, hidden, bound.
	 */
	static class PropertiesModel extends AbstractTableModel {
		static final int NAME = 0, TYPE = 1, VALUE = 2, HIDDEN = 3, BOUND = 4;
		/**
		 * Parallel to TYPES: the name at index i goes with the class at index i, in the same order
		 * as PropertyBox's lists. retype depends on this alignment.
		 */
		static final String[] TYPE_NAMES = {
			"Integer", "Short", "Long", "Byte", "Float", "Double", "Boolean", "String", "Color", "Font"
		};
		static final Class[] TYPES = {
			Integer.class, Short.class, Long.class, Byte.class, Float.class, Double.class,
			Boolean.class, String.class, Color.class, Font.class
		};

		private final AddRemoveProperties _page;
		/**
		 * Row i of the table shows _names[i]. reload replaces the array rather than editing it, so
		 * row indexes stay valid only until the next reload.
		 */
		private String[] _names = new String[0];

		PropertiesModel(AddRemoveProperties page) {
			_page = page;
		}

		/**
		 * Reads the properties of the group again.
		 */
		void reload() {
			IlvGroup group = _page.getGroup();
			Vector names = new Vector();
			try {
				// Only values defined by a behavior and not starting with the internal prefix are
				// listed; if the names cannot be read, the table becomes empty. Sorting makes rows
				// alphabetical, so a property renamed from "zeta" to "alpha" moves to the first
				// row.
				String[] all = group.getValueNames(false);
				String prefix = _page.getInternalPropertyPrefix();
				for (int i = 0; i < all.length; i++)
					if (group.isABehaviorValue(all[i], false) && !all[i].startsWith(prefix))
						names.addElement(all[i]);
			} catch (IlvValueException e) {
				// no property can be read
			}
			_names = new String[names.size()];
			names.copyInto(_names);
			Arrays.sort(_names);
			// Fires after _names has been replaced, so the table asks for the new row count.
			fireTableDataChanged();
		}

		String getName(int row) {
			return _names[row];
		}

		/**
		 * Linear search that returns -1 when the name is absent. Callers use it to reselect a row
		 * and, in rename, to reject a name that is already listed.
		 */
		int indexOf(String name) {
			for (int i = 0; i < _names.length; i++)
				if (_names[i].equals(name))
					return i;
			return -1;
		}

		/**
		 * Returns whether the property comes from a prototype whose behavior
		 * was imported.
		 */
		boolean isInherited(String name) {
			IlvGroup group = _page.getGroup();
			// A name counts as inherited when any inherit behavior of the group reports it among
			// its values; such rows are editable only in the value column.
			for (Enumeration en = group.getBehaviors(); en.hasMoreElements(); ) {
				Object b = en.nextElement();
				if (b instanceof IlvInheritBehavior) {
					String[] names = ((IlvInheritBehavior) b).getValueNames(group);
					for (int i = 0; i < names.length; i++)
						if (names[i].equals(name))
							return true;
				}
			}
			return false;
		}

		// The value behavior that gives the property its type, if any.
		private IlvValueBehavior getValueBehavior(String name) {
			for (Enumeration en = _page.getGroup().getBehaviors(); en.hasMoreElements(); ) {
				Object b = en.nextElement();
				// Returns the first match. A row without a value behavior cannot change type, as
				// isCellEditable enforces.
				if (b instanceof IlvValueBehavior && ((IlvValueBehavior) b).getName().equals(name))
					return (IlvValueBehavior) b;
			}
			return null;
		}

		public int getRowCount() {
			return _names.length;
		}

		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int column) {
			switch (column) {
			case NAME: return I18N.Get("AddRemoveProperties_930_Name");
			case TYPE: return I18N.Get("AddRemoveProperties_931_Type");
			case VALUE: return I18N.Get("AddRemoveProperties_932_Value");
			case HIDDEN: return I18N.Get("AddRemoveProperties_933_Hidden");
			default: return I18N.Get("AddRemoveProperties_938_Bound");
			}
		}

		public Class getColumnClass(int column) {
			// Boolean columns let JTable show and edit the hidden and bound flags as check boxes;
			// all other columns are text.
			return (column == HIDDEN || column == BOUND) ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			if (column == VALUE)
				return true;
			String name = _names[row];
			if (isInherited(name))
				return false;
			// The type is editable only when a value behavior exists, because retype works by
			// replacing that behavior.
			return column != TYPE || getValueBehavior(name) != null;
		}

		public Object getValueAt(int row, int column) {
			String name = _names[row];
			IlvGroup group = _page.getGroup();
			switch (column) {
			case NAME:
				return name;
			case TYPE: {
				// A GroupProperty with no sheet is built here only to read the type name; null
				// shows as an empty cell.
				String type = new GroupProperty(null, group, name).getPropertyType();
				return type != null ? type : "";
			}
			case VALUE:
				// A value that cannot be read shows the exception's message in its cell. A value
				// the converter cannot turn into text falls back to toString.
				try {
					Object value = group.get(name);
					if (value == null)
						return "";
					try {
						return IlvValueConverter.convertToString(value);
					} catch (Exception e) {
						return value.toString();
					}
				} catch (IlvValueException e) {
					return e.getMessage();
				}
			case HIDDEN:
				return Boolean.valueOf(group.isPrivate(name));
			default:
				return Boolean.valueOf(group.isOutput(name));
			}
		}

		public void setValueAt(Object value, int row, int column) {
			String name = _names[row];
			IlvGroup group = _page.getGroup();
			GroupProperty property = new GroupProperty(null, group, name);
			try {
				switch (column) {
				case NAME:
					// rename returns at once, because it reloads the whole table and sets the
					// modified flag itself. The per-row update below could point at a row that has
					// since moved.
					rename(property, ((String) value).trim());
					return;
				case TYPE:
					retype(name, (String) value);
					break;
				case VALUE: {
					Object old = group.get(name);
					Object v = value;
					// The edited object is converted to the class of the current value, so "5" for
					// an Integer property goes to IlvValueConverter with Integer as the target.
					// With no current value, or a String value, the edit is stored as it comes.
					if (old != null && !(old instanceof String))
						v = IlvValueConverter.convert(value, old.getClass());
					property.setValue(v);
					break;
				}
				case HIDDEN:
					property.setPrivate(((Boolean) value).booleanValue());
					break;
				default:
					setBound(name, ((Boolean) value).booleanValue());
				}
				_page.setModified(true);
				fireTableRowsUpdated(row, row);
			} catch (IlvValueException e) {
				_page.error(I18N.Get("AddRemoveProperties_939_Wrong_Value"), e.getMessage());
			}
		}

		private void rename(GroupProperty property, String newName) {
			// An unchanged name is ignored. The name rules are the same as those in
			// PropertyBox.check: an identifier start followed by identifier parts.
			if (newName.equals(property.getName()))
				return;
			boolean valid = newName.length() > 0 && Character.isJavaIdentifierStart(newName.charAt(0));
			for (int i = 1; valid && i < newName.length(); i++)
				valid = Character.isJavaIdentifierPart(newName.charAt(i));
			if (!valid) {
				_page.error(I18N.Get("AddRemoveProperties_940_Wrong_Name"),
					I18N.Get("AddRemoveProperties_941_A_property_name_starts_with_a_letter_and_contain"));
				return;
			}
			if (indexOf(newName) >= 0) {
				_page.error(I18N.Get("AddRemoveProperties_940_Wrong_Name"),
					I18N.Get("AddRemoveProperties_942_This_property_already_exists__please_choose_anot"));
				return;
			}
			// Renaming re-sorts the rows on reload, so the property is found again by its new name
			// to keep it selected.
			property.setName(newName);
			_page.setModified(true);
			reload();
			int row = indexOf(newName);
			if (row >= 0)
				_page._table.setRowSelectionInterval(row, row);
		}

		// Replaces the value behavior of the property by one of the new type,
		// keeping the value when it converts to the new type.
		private void retype(String name, String typeName) throws IlvValueException {
			// An unknown type name, or a property without a value behavior, leaves everything
			// unchanged. A value that is already of the new class also returns here, with the
			// behavior untouched.
			int index = Arrays.asList(TYPE_NAMES).indexOf(typeName);
			IlvValueBehavior old = getValueBehavior(name);
			if (index < 0 || old == null)
				return;
			IlvGroup group = _page.getGroup();
			Object value = group.get(name);
			Class type = TYPES[index];
			if (value != null && type.isInstance(value))
				return;
			Object converted;
			try {
				// If conversion throws, converted is null, and the property gets the new behavior
				// without the old value being set here.
				converted = IlvValueConverter.convert(value, type);
			} catch (Exception e) {
				converted = null;
			}
			// The old behavior is removed before the new one is added, so the group never holds
			// two value behaviors with this name.
			group.removeBehavior(old);
			group.addBehavior(new IlvValueBehavior(name, type));
			if (converted != null)
				new GroupProperty(null, group, name).setValue(converted);
		}

		private void setBound(String name, boolean bound) {
			IlvGroup group = _page.getGroup();
			// Nothing changes when the flag already matches. Binding adds an output behavior;
			// unbinding removes the first output behavior with this name.
			if (bound == group.isOutput(name))
				return;
			if (bound) {
				group.addBehavior(new IlvOutputBehavior(name));
				return;
			}
			for (Enumeration en = group.getBehaviors(); en.hasMoreElements(); ) {
				Object b = en.nextElement();
				if (b instanceof IlvOutputBehavior && ((IlvOutputBehavior) b).getName().equals(name)) {
					group.removeBehavior((IlvBehavior) b);
					break;
				}
			}
		}
	}
}
