package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.swing.SwingFactories;

import java.util.Vector;

import javax.swing.Box;

/**
 * Chooser used to pick the name of an {@link ilog.views.prototypes.IlvGroup}
 * subproperty.
 * A subproperty is a property of a subobject of a group,
 * that is, an object that is part of a group structure.
 * Use this component only if the group structure is deep; otherwise use a {@link PropertyChooser}.
 * <p>
 * The property chosen can be retrieved by calling {@link #getProperty}.
 * @see ElementChooser
 * @see PropertyChooser
 */
public class SubpropertyChooser
		extends Box
		implements ElementListener, PropertyListener {

	private ChooserContext _context;
	private IlvGroup _group;
	private ElementChooser _elementChooser;
	private PropertyChooser _propertyChooser;
	private String _selectedProperty;
	private boolean _acceptSubproperties;
	private boolean _multipleSelectionAllowed;

	private Vector _listeners = new Vector();

	SubpropertyChooser(ChooserContext context) {
		super(SwingFactories.getBoxLayoutLineAxis());
		_context = context;
	}

	/**
	 * Creates a new subproperty chooser.
	 * @param context The {@link ChooserContext}.
	 * @param group Group used for the property choice.
	 * @param acceptSubproperties If true, subproperties can be selected.
	 */
	public SubpropertyChooser(ChooserContext context,
							  IlvGroup group,
							  boolean acceptSubproperties) {
		this(context);
		_acceptSubproperties = acceptSubproperties;
		init(group);
	}

	public SubpropertyChooser(ChooserContext context,
							  IlvGroup group,
							  boolean acceptSubproperties,
							  boolean multipleSelectionAllowed) {
		this(context);
		_acceptSubproperties = acceptSubproperties;
		_multipleSelectionAllowed = multipleSelectionAllowed;
		init(group);
	}

	/**
	 * Creates a new subproperty chooser that accepts subproperties.
	 * @param context The {@link ChooserContext}.
	 * @param group The specified editor group.
	 */
	public SubpropertyChooser(ChooserContext context, IlvGroup group) {
		this(context, group, true);
	}

	void init(IlvGroup group) {
		_group = group;
		build();
	}

	private void build() {
		// elements and properties
		if (_acceptSubproperties) {
			if (_elementChooser == null)
				_elementChooser = new ElementChooser(_context, _group);
			_elementChooser.addElementListener(this);
			Box b = BoxUtils.vbox();
			BoxUtils.add(b, I18N.Get("SubpropertyChooser_801_Elements_"));
			b.add(_elementChooser);
			BoxUtils.alignLeft(b);
			add(b);
			BoxUtils.hspace(this, 1);
		}

		if (_propertyChooser == null)
			_propertyChooser = new PropertyChooser(_context, _group, _multipleSelectionAllowed);
		_propertyChooser.addPropertyListener(this);
		Box b = BoxUtils.vbox();
		BoxUtils.add(b, I18N.Get("SubpropertyChooser_802_Properties_"));
		b.add(_propertyChooser);
		BoxUtils.alignLeft(b);
		add(b);
	}

	/**
	 * Returns true if subproperties can be selected.
	 */
	public boolean acceptSubproperties() {
		return _acceptSubproperties;
	}

	/**
	 * Makes it possible to choose subproperties or not.
	 * @param accept If true, subproperties can be selected.
	 * Otherwise, properties directly owned by the editor group
	 * can be selected, but not subproperties.
	 */
	public void acceptSubproperties(boolean accept) {
		if (accept == _acceptSubproperties)
			return;
		_acceptSubproperties = accept;
		removeAll();
		build();
	}

	/**
	 * Interface ElementListener's method.
	 */
	public void elementSelected(ElementEvent event) {
		_propertyChooser.setElement(_elementChooser.getElement());
		_propertyChooser.setProperty(null);
	}

	/**
	 * Interface PropertyListener's method.
	 */
	public void propertySelected(PropertyEvent event) {
		String p = _propertyChooser.getProperty();
		if (p == null)
			setProperty(null);
		else {
			setProperty((_elementChooser == null ? "" : GroupUtils.getPath(_group,
										   _elementChooser.getElement(),
										   true))
						+ p);
		}
	}

	public float getAlignmentX() {
		return 0;
	}

	/**
	 * Gets the property that is currently selected.
	 */
	public String getProperty() {
		return _selectedProperty;
	}

	/**
	 * Sets the currently selected property.
	 */
	public void setProperty(String property) {
		if ((property == null && _selectedProperty == null)
				|| (property != null && _selectedProperty != null && property.equals(_selectedProperty)))
			return;
		if (property != null) {
			IlvGroupElement elt = GroupUtils.getElement(_group,
														property,
														true);
			// use the editor group by default
			if (elt == null)
				elt = _group;
			if (_elementChooser != null)
				_elementChooser.setElement(elt);
			_propertyChooser.setProperty(GroupUtils.getProperty(_group, property));
		} else
			_propertyChooser.setProperty(null);
		String old = _selectedProperty;
		_selectedProperty = property;
		firePropertySelected(old, _selectedProperty);
	}

	/**
	 * Sets the chosen element.
	 */
	public void setElement(IlvGroupElement element) {
		if (_elementChooser != null)
			_elementChooser.setElement(element);
	}

	/**
	 * Gets the chosen element.
	 */
	public IlvGroupElement getElement() {
		return _elementChooser == null ? _group : _elementChooser.getElement();
	}

	/**
	 * Updates the properties in case they were modified.
	 */
	public void updateProperties() {
		_propertyChooser.updateProperties();
	}

	/**
	 * Returns the properties of the property chooser, each prefixed
	 * with the path of the chosen element.
	 */
	public String[] getProperties() {
		if (getElement() == null)
			return new String[0];
		else {
			String[] tab = _propertyChooser.getProperties();
			String path = GroupUtils.getPath(_group,
											 getElement(), true);
			for (int i = 0; i < tab.length; i++)
				tab[i] = path + tab[i];
			return tab;
		}
	}

	/**
	 * Adds a property listener.
	 */
	public void addPropertyListener(PropertyListener listener) {
		_listeners.addElement(listener);
	}

	/**
	 * Removes a property listener.
	 */
	public void removePropertyListener(PropertyListener listener) {
		_listeners.removeElement(listener);
	}

	private void firePropertySelected(String oldProperty, String newProperty) {
		PropertyEvent event = new PropertyEvent(this, oldProperty, newProperty);
		for (int i = 0; i < _listeners.size(); i++)
			((PropertyListener) _listeners.elementAt(i)).propertySelected(event);
	}

}
