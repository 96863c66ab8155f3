package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is the bean used to choose the name of a property in a prototype, a prototype instance or group element.
 */
public class PropertyChooser
        extends Box implements
        ListSelectionListener, ActionListener {
    private ChooserContext _context;
    private IlvGroupElement _element;
    private JList _propertyList;
    private JScrollPane _scroller;
    private JCheckBox _showAllButton;
    private ListSelectionModel _selectableModel;
    private ListSelectionModel _nonSelectableModel;
    private DefaultListModel _properties;
    private String _selectedProperty;
    private boolean _multipleSelectionAllowed;
    private String _propertyName = "";
    private String _parameterName = "";
    private Class _parameterType = getObjectClass();
    private final static String _newPropertyLabel = I18N.Get("PropertyChooser_782_New_property___");
    private Vector _listeners = new Vector();

    PropertyChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis());
        _context = context;
    }

    /**
     * Creates a new property chooser
     * @param context Chooser context.
     * @param element The element in which the property should be selected.
     */
    public PropertyChooser(ChooserContext context, IlvGroupElement element) {
        this(context);
        init(element);
    }

    /**
     * Creates a new property chooser
     * @param context Chooser context.
     * @param element The element in which the property should be selected.
     * @param multipleSelectionAllowed <code>true</code> if multiple selection is allowed.
     */
    public PropertyChooser(
        ChooserContext context, IlvGroupElement element,
        boolean multipleSelectionAllowed) {
        this(context);
        _multipleSelectionAllowed = multipleSelectionAllowed;
        init(element);
    }

    void init(IlvGroupElement element) {
        _element = element;
        _properties = new DefaultListModel();
        _propertyList = new JList(_properties);
        if (_multipleSelectionAllowed)
            _propertyList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        else
            _propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _propertyList.addListSelectionListener(this);
        _scroller = new JScrollPane(_propertyList);
        add(_scroller);
        BoxUtils.vspace(this, 1);
        _showAllButton = new JCheckBox(I18N.Get("PropertyChooser_783_Show_all_properties"));
        _showAllButton.setFont(BoxUtils.plainFont);
        JButton dummy = new JButton(I18N.Get("PropertyChooser_p_325____"));
        dummy.setMargin(new Insets(2, 2, 2, 2));
        _showAllButton.setPreferredSize(new Dimension(_showAllButton.getPreferredSize().width, dummy.getPreferredSize().height));
        _showAllButton.addActionListener(this);
        add(_showAllButton);
        BoxUtils.alignLeft(this);
        fillProperties();
    }

    public float getAlignmentX() {
        return 0;
    }

    public void valueChanged(ListSelectionEvent event) {
        if (_propertyList.getSelectedValues().length > 1) {
            setProperty(null, _propertyList);
        } else {
            String value = (String) _propertyList.getSelectedValue();
            if (value != null && value.equals(_newPropertyLabel)) {
                setProperty(null);
                newProperty();
            } else
                setProperty(value, _propertyList);
        }
    }

    /**
     * This method is called when the user selects the "Show all properties" checkbox.
     * @param event Ignored.
     */
    public void actionPerformed(ActionEvent event) {
        String property = (String) _propertyList.getSelectedValue();
        fillProperties();
        if (property != null)
            _propertyList.setSelectedValue(property, true);
    }

    /**
     * Returns the name of the currently selected property, or <code>null</code> if no
     * property is currently selected.
     */
    public String getProperty() {
        return _selectedProperty;
    }

    /**
     * Returns the name of the currently selected properties, or an empty array if no
     * property is currently selected.
     */
    public String[] getProperties() {
        Object[] values = _propertyList.getSelectedValues();
        String[] properties = new String[values.length];
        for (int i = 0; i < properties.length; i++)
            properties[i] = (String) values[i];
        return properties;
    }

    /**
     * Sets the names of the currently selected properties. This method will fire an
     * event.
     * @param properties The names of the properties to select.
     */
    public void setProperties(String[] properties) {
        int[] indices = new int[properties.length];
        for (int i = 0; i < properties.length; i++)
            indices[i] = _properties.indexOf(properties[i]);
        _propertyList.setSelectedIndices(indices);
    }

    /**
     * Sets the name of the currently selected property. This method will fire an
     * event.
     * @param property This property name.
     */
    public void setProperty(String property) {
        setProperty(property, null);
    }

    private void setProperty(String property, Object source) {
        if (property == null && _selectedProperty == null
            || property != null
            && _selectedProperty != null
            && property.equals(_selectedProperty))
            return;
        if (source != _propertyList) {
            if (property != null)
                _propertyList.setSelectedValue(property, true);
            else
                _propertyList.clearSelection();
        }
        String oldProperty = _selectedProperty;
        _selectedProperty = property;
        firePropertySelected(oldProperty, property);
    }

    /**
     * Adds a property listener.
     * @param listener A property listener.
     */
    public void addPropertyListener(PropertyListener listener) {
        _listeners.addElement(listener);
    }

    /**
     * Removes a property listener.
     * @param listener A property listener.
     */
    public void removePropertyListener(PropertyListener listener) {
        _listeners.removeElement(listener);
    }

    private void firePropertySelected(String oldProperty,
        String newProperty) {
        PropertyEvent event =
            new PropertyEvent(this, oldProperty, newProperty);
        for (int i = 0; i < _listeners.size(); i++)
            ((PropertyListener) _listeners.elementAt(i)).propertySelected(event);
    }

    /**
     * Returns the group element with the properties from which properties can be selected.
     */
    public IlvGroupElement getElement() {
        return _element;
    }

    /**
     * Sets the group element from which properties can be selected.
     * @param element An element.
     */
    public void setElement(IlvGroupElement element) {
        _element = element;
        fillProperties();
    }

    protected void fillProperties() {
        _properties.removeAllElements();
        if ((_element instanceof IlvPrototype && _context.isNewPropertyAllowed(this)) || _context.isNewPropertyAllowedForElement(this))
            _properties.addElement(_newPropertyLabel);
        if (_element != null)
            try {
                String[] names = _element.getValueNames(false);
                Arrays.sort(names);
                Class type = _context.getPropertyType(this);
                boolean all = _showAllButton.isSelected();

                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    if (!name.startsWith(_context.getInternalPropertyPrefix())) {
                        if (all ||
                            (_context.acceptProperty(this, name)
                            && (type == null
                                || GroupUtils.isPropertyOfType(_element, name, type)))) {
                            _properties.addElement(name);
                        }
                    }
                }
            } catch (IlvValueException ex) {
            }
    }

    /**
     * Updates the properties list.
     */
    public void updateProperties() {
        fillProperties();
    }

    private void newProperty() {
        IlvPrototype prototype = getPrototype(_element);
        PropertyBox propertyBox = new PropertyBox(_context, this, prototype);
        if (propertyBox.newProperty()) {
            fillProperties();
            setProperty(propertyBox.getName());
        }
    }

    private IlvPrototype getPrototype(IlvGroupElement element) {
        while (element != null && !(element instanceof IlvPrototype))
            element = element.getParent();
        return (IlvPrototype) element;
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static Class classForName(String name)

    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class objectClass;
    static Class getObjectClass()

    {
        return objectClass == null
            ? (objectClass = classForName("java.lang.Object"))
            : objectClass;
    }
}
