/*
 * Lets the user pick a property of a group and say whether the trigger is that property being set
 * or an expression reaching a condition. It holds two values, the selected property and the
 * condition expression, where a null expression stands for the "is set" choice. Each value is
 * fired to its own listener list. Widget events and the public setters meet in private setProperty
 * and setExpression, whose src argument keeps them from writing back into the widget that raised
 * the change. init builds every widget, so it must run before the other methods; the public
 * constructor calls it.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

public class ConditionChooser
    extends Box
    implements ItemListener, ActionListener, ExpressionListener {
  private ChooserContext _context;
  private IlvGroup _group;
  private String _property;
  private String _expression;

  JComboBox _propertiesCombo;
  Vector _properties = new Vector();
  JButton _newPropertyButton;
  JRadioButton _setButton;
  JRadioButton _conditionButton;
  ExpressionField _conditionField;

  private Vector _propertyListeners = new Vector();
  private Vector _expressionListeners = new Vector();

  ConditionChooser(ChooserContext context) {
    super(SwingFactories.getBoxLayoutPageAxis());
    _context = context;
  }

  public ConditionChooser(ChooserContext context, IlvGroup group) {
    this(context);
    init(group);
  }

  void init(IlvGroup group) {
    _group = group;
    Box box = BoxUtils.hbox();
    BoxUtils.add(box, I18N.Get("ConditionChooser_696_The_property_")); //$NON-NLS-1$
    // Caps the combo's preferred width at 250 pixels while keeping its height, so a preferred 400
    // by 22 becomes 250 by 22 and long property names cannot widen the dialog.
    _propertiesCombo = new JComboBox() {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.min(d.width, 250), d.height);
      }
    };
    _propertiesCombo.addActionListener(this);
    box.add(_propertiesCombo);
    _newPropertyButton = new JButton(I18N.Get("ConditionChooser_697_New_property___")); //$NON-NLS-1$
    _newPropertyButton.setFont(BoxUtils.plainFont);
    _newPropertyButton.addActionListener(this);
    box.add(_newPropertyButton);
    BoxUtils.alignCenterY(box);
    _setButton = new JRadioButton(I18N.Get("ConditionChooser_698_is_set")); //$NON-NLS-1$
    _conditionButton =
	new JRadioButton(I18N.Get("ConditionChooser_699_reaches_this_condition_")); //$NON-NLS-1$
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(_setButton);
    buttonGroup.add(_conditionButton);
    _setButton.addItemListener(this);
    _conditionButton.addItemListener(this);
    // Collects each distinct expression of the group's condition behaviors, in first-seen order.
    Enumeration it = group.getBehaviors();
    Vector conditions = new Vector();
    while(it.hasMoreElements()) {
      IlvBehavior b = (IlvBehavior)it.nextElement();
      if (b instanceof IlvConditionBehavior) {
        IlvConditionBehavior cb = (IlvConditionBehavior)b;
        String expression = cb.getExpression();
        if (!conditions.contains(expression)) {
          conditions.addElement(expression);
        }
      }
    }
    // Context choices, with null treated as none, are appended after the group's own conditions.
    // With 2 group conditions and 3 choices the array has 5 entries, and the choices fill indices
    // 2 to 4.
    String[] arrayConditions = _context.getChoices(this);
    if (arrayConditions == null) {
      arrayConditions = new String[0];
    }

    String[] a = new String[conditions.size() + arrayConditions.length];
    conditions.copyInto(a);
    for(int i = 0; i < arrayConditions.length; i ++) {
      a[conditions.size() + i] = arrayConditions[i];
    }
    _conditionField = new ExpressionField(_context, _group, a);
    _conditionField.addExpressionListener(this);
    _setButton.setSelected(true);
    removeAll();
    add(box);
    add(_setButton);
    Box conditionBox =  BoxUtils.hbox();
    conditionBox.add(_conditionButton);
    BoxUtils.hspace(conditionBox, 1);
    conditionBox.add(_conditionField);
    BoxUtils.alignCenterY(conditionBox);
    add(conditionBox);
    // An already known property is reselected. Otherwise the first listed property is chosen when
    // the list is non-empty, and the combo's action event passes it on to setProperty.
    fillProperties();
    if (_property != null) {
      _propertiesCombo.setSelectedItem(_property);
    } else {
      if (_properties.size() > 0) {
        _propertiesCombo.setSelectedIndex(0);
      }
    }
    _setButton.setSelected(true);
    BoxUtils.alignLeft(this);
  }

  /**
   * Choosing "is set" disables the field and clears the expression to null. Choosing the condition
   * enables the field and seeds it with the last expression, or failing that with the property
   * name.
   */
  public void itemStateChanged(java.awt.event.ItemEvent e) {
    if (_setButton.isSelected()) {
      _conditionField.setEnabled(false);
      setExpression(null);
    } else if (_conditionButton.isSelected()) {
      _conditionField.setEnabled(true);
      if (_expression != null) {
        _conditionField.setExpression(_expression);
      } else if (_property != null) {
        _conditionField.setExpression(_property);
      }
    }
  }

  /**
   * The combo is passed as the source so setProperty does not reselect it. A non-null choice
   * re-enables both radio buttons.
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getSource() == _propertiesCombo) {
      String property =
          (String)_propertiesCombo.getSelectedItem();
      setProperty(property, _propertiesCombo);
      if (property != null) {
        _setButton.setEnabled(true);
        _conditionButton.setEnabled(true);
      }
    } else if (e.getSource() == _newPropertyButton) {
      newProperty();
    }
  }

  /**
   * The property is blanked while the PropertyBox runs. On success the list is refilled and the
   * new name is selected and focused; otherwise the earlier property is restored.
   */
  private void newProperty() {
    PropertyBox box = new PropertyBox(_context, this, _group);
    String oldProperty = getProperty();
    setProperty("", null);
    if (box.newProperty()) {
      fillProperties();
      setProperty(box.getName(), null);
      _propertiesCombo.setSelectedItem(getProperty());
      _propertiesCombo.requestFocus();
    } else {
      setProperty(oldProperty, null);
    }
  }

  public void expressionChanged(ExpressionEvent e) {
    setExpression(_conditionField.getExpression(), _conditionField);
  }

  /**
   * Rebuilds the list from the group's behavior values, skipping duplicates and names that start
   * with the context's internal prefix. An IlvValueException keeps whatever was gathered before it
   * was thrown.
   */
  private void fillProperties() {
    _properties.setSize(0);
    String[] names = null;
    try {
      names = _group.getValueNames(false);
      for (int i = 0; i < names.length; i ++) {
	String name = names[i];
	if (_group.isABehaviorValue(name, false)) {
	  if (!name.startsWith(_context.getInternalPropertyPrefix())
              && !_properties.contains(name)) {
	    _properties.addElement(name);
	  }
	}
      }
    } catch (IlvValueException exc) {}
    _propertiesCombo.setModel(new DefaultComboBoxModel(_properties));
  }

  /**
   * A value equal to the current one, null included, is ignored. An external non-null expression
   * is shown in the field and switches to the condition button; an external null leaves the
   * widgets unchanged.
   */
  private void setExpression(String e, Object src) {
    if (((e == null && _expression == null) ||
         ( e != null && _expression != null &&
         e.equals(_expression))) ) {
      return;
    }

    if (src != _conditionField && e != null) {
      _conditionField.setExpression(e);
      _conditionButton.setSelected(true);
    }

    String old = _expression;
    _expression = e;
    fireExpressionSelected(old, e);
  }

  public void setExpression(String e) {
    setExpression(e, null);
  }

  public String getExpression() {
    return _expression;
  }

  public void setProperty(String p) {
    setProperty(p, null);
  }

  public String getProperty() {
    return _property;
  }

  /**
   * Only a non-null value equal to the current one is ignored, so null replacing null still fires.
   * From any source other than the combo, a non-null value is selected in the combo, while null is
   * replaced by the first listed property when one exists.
   */
  private void setProperty(String p, Object src) {
    if (p != null && _property != null &&
        p.equals(_property)) {
      return;
    }
    if (src != _propertiesCombo) {
      if (p != null) {
        _propertiesCombo.setSelectedItem(p);
      } else if (_properties.size() > 0) {
	p = (String)_properties.elementAt(0);
	_propertiesCombo.setSelectedIndex(0);
      }
    }

    String old = _property;
    _property = p;
    firePropertySelected(old, p);
  }

  public void addPropertyListener(PropertyListener l) {
    _propertyListeners.addElement(l);
  }
  public void removePropertyListener(PropertyListener l) {
    _propertyListeners.removeElement(l);
  }
  private void firePropertySelected(String oldProp, String newProp) {
    PropertyEvent e = new PropertyEvent(this, oldProp, newProp);
    for(int i = 0; i < _propertyListeners.size(); i ++) {
      PropertyListener l = (PropertyListener)_propertyListeners.elementAt(i);
      l.propertySelected(e);
    }
  }

  public void addExpressionListener(ExpressionListener l) {
    _expressionListeners.addElement(l);
  }
  public void removeExpressionListener(ExpressionListener l) {
    _expressionListeners.removeElement(l);
  }

  private void fireExpressionSelected(String oldExp, String newExp) {
    ExpressionEvent e = new ExpressionEvent(this, oldExp, newExp);
    for(int i = 0; i < _expressionListeners.size(); i ++) {
      ExpressionListener l = (ExpressionListener)_expressionListeners.elementAt(i);
      l.expressionChanged(e);
    }
  }

  public float getAlignmentX() {
    return 0;
  }

  public void setEnabled(boolean e) {
    super.setEnabled(e);
    _propertiesCombo.setEnabled(e);
    _newPropertyButton.setEnabled(e);
    _setButton.setEnabled(e);
    _conditionButton.setEnabled(e);
    // The condition field stays disabled unless the condition choice is also selected.
    _conditionField.setEnabled(e && _conditionButton.isSelected());
  }

  /**
   * A non-null property is listed and selected, the "is set" button is relabelled as firing an
   * event, and the whole chooser is disabled. Null restores the "is set" label and re-enables the
   * chooser.
   */
  public void setFiredProperty(String prop) {
    if (prop != null) {
      fillProperties();
      _propertiesCombo.setSelectedItem(prop);
      _setButton.setText(I18N.Get("ConditionChooser_700_fires_an_event")); //$NON-NLS-1$
      setEnabled(false);
    } else {
      _setButton.setText(I18N.Get("ConditionChooser_701_is_set")); //$NON-NLS-1$
      setEnabled(true);
    }
  }
}
