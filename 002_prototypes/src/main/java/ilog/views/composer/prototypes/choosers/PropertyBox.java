package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The dialog box through which a chooser adds a new property to a group:
 * it asks the name and the type of the property, then adds a value
 * behavior of that type to the group, with a first value of that type.
 */
public class PropertyBox {

	private static final String[] TYPE_NAMES = {
		"Integer", "Short", "Long", "Byte", "Float", "Double", "Boolean", "String", "Color", "Font"
	};
	private static final Class[] TYPES = {
		Integer.class, Short.class, Long.class, Byte.class, Float.class, Double.class,
		Boolean.class, String.class, Color.class, Font.class
	};
	private static final Object[] FIRST_VALUES = {
		Integer.valueOf(0), Short.valueOf((short) 0), Long.valueOf(0), Byte.valueOf((byte) 0),
		Float.valueOf(0), Double.valueOf(0), Boolean.FALSE, "", Color.black,
		new Font("Dialog", Font.PLAIN, 12)
	};

	private final ChooserContext _context;
	private final Component _owner;
	private final IlvGroup _group;
	private String _name;

	/**
	 * Creates the box for the chooser owner, which adds properties to group.
	 */
	public PropertyBox(ChooserContext context, Component owner, IlvGroup group) {
		_context = context;
		_owner = owner;
		_group = group;
	}

	/**
	 * Asks the name and type of a new property and adds it to the group.
	 * Returns false when the user cancels or when there is no group.
	 */
	public boolean newProperty() {
		if (_group == null)
			return false;
		JTextField nameField = new WTextField();
		nameField.setText(defaultName());
		nameField.selectAll();
		JComboBox typeCombo = new JComboBox(TYPE_NAMES);
		typeCombo.setSelectedIndex(defaultType());
		Box box = BoxUtils.vbox();
		box.add(new JLabel(I18N.Get("PropertyBox_2111_Name_of_the_new_property_")));
		box.add(nameField);
		BoxUtils.vspace(box, 1);
		box.add(new JLabel(I18N.Get("PropertyBox_2112_Type_of_the_new_property_")));
		box.add(typeCombo);
		BoxUtils.alignLeft(box);
		while (true) {
			int answer = JOptionPane.showConfirmDialog(_owner, box,
				I18N.Get("PropertyBox_2113_New_Property"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION)
				return false;
			String name = nameField.getText().trim();
			String problem = check(name);
			if (problem == null) {
				int type = typeCombo.getSelectedIndex();
				try {
					_group.addBehavior(new IlvValueBehavior(name, TYPES[type]));
					_group.set(name, FIRST_VALUES[type]);
					if (_group instanceof IlvPrototype)
						((IlvPrototype) _group).addInitialValue(name, FIRST_VALUES[type]);
				} catch (IlvValueException e) {
					JOptionPane.showMessageDialog(_owner, e.getMessage(),
						I18N.Get("PropertyBox_2114_Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				_name = name;
				return true;
			}
			JOptionPane.showMessageDialog(_owner, problem,
				I18N.Get("PropertyBox_2114_Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the name of the property added by the last call of newProperty.
	 */
	public String getName() {
		return _name;
	}

	// Returns why name cannot be the name of a new property, or null.
	private String check(String name) {
		if (name.length() == 0)
			return I18N.Get("PropertyBox_2115_Enter_a_name_for_the_property_");
		if (!Character.isJavaIdentifierStart(name.charAt(0)))
			return I18N.Get("PropertyBox_2116_A_property_name_starts_with_a_letter_and_contains");
		for (int i = 1; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return I18N.Get("PropertyBox_2116_A_property_name_starts_with_a_letter_and_contains");
		if (name.startsWith(_context.getInternalPropertyPrefix()))
			return I18N.Get("PropertyBox_2117_This_prefix_is_reserved_for_hidden_internal_prope")
				+ _context.getInternalPropertyPrefix();
		if (exists(name))
			return I18N.Get("PropertyBox_2118_This_property_already_exists__please_choose_anothe");
		return null;
	}

	private boolean exists(String name) {
		try {
			String[] names = _group.getValueNames(false);
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(name))
					return true;
		} catch (IlvValueException e) {
			// an unreadable group has no name to clash with
		}
		return false;
	}

	private String defaultName() {
		String name = "newProperty";
		for (int i = 1; exists(name); i++)
			name = "newProperty_" + i;
		return name;
	}

	// The type that the chooser expects, Double when it takes any number or
	// any value.
	private int defaultType() {
		Class type = _context.getPropertyType(_owner);
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				return i;
		return 5;
	}
}
