/*
 * Binds a chooser component to one named wizard parameter. init attaches itself reflectively as
 * Element, Property and Expression listener and loads the chooser's starting value. Every later
 * selection event then writes the new value back into that page parameter. Name, type, default
 * value and choices come from constructor overrides when non-null and from the page otherwise, and
 * the remaining context queries are passed straight to the page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;
import java.lang.reflect.Method;

/**
 * A utility class used when a "proxy" chooser is created for a parameter.
 */
class ParameterContext
  implements
  ChooserContext,
  ElementListener, PropertyListener, ExpressionListener
{

  PrototypeWizardPage _page;
  String _parameterName;
  Class _type;
  Object _defaultValue;
  String[] _choices;

  public ParameterContext(PrototypeWizardPage page,
                   String parameterName,
                   Class type,
                   Object defaultValue,
                   String[] choices) {
    _page = page;
    _parameterName = parameterName;
    _type = type;
    _defaultValue = defaultValue;
    _choices = choices;
  }
  
  public PrototypeWizardPage getPage() {
    return _page;
  }
  
  /**
   * Tries each of the three chooser kinds in turn. Each attempt fails quietly if the chooser lacks
   * the matching add/set methods, so one context serves element, property and expression choosers
   * alike.
   */
  public void init(Component chooser) {
    _chooser = chooser;
    init(chooser,
	 "Element", //$NON-NLS-1$
	 (elementListenerClass == null ?
	  (elementListenerClass = classForName("ilog.views.composer.prototypes.choosers.ElementListener")) : elementListenerClass) //$NON-NLS-1$
	 );
    init(chooser,
	 "Property", //$NON-NLS-1$
	 (propertyListenerClass == null ?
	  (propertyListenerClass = classForName("ilog.views.composer.prototypes.choosers.PropertyListener")) : propertyListenerClass) //$NON-NLS-1$
	 );
    init(chooser,
	 "Expression", //$NON-NLS-1$
	 (expressionListenerClass == null ?
	  (expressionListenerClass = classForName("ilog.views.composer.prototypes.choosers.ExpressionListener")) : expressionListenerClass) //$NON-NLS-1$
	 );
		
  }
  
  Component _chooser;
  
  /**
   * Looks up "add"+type+"Listener" and "set"+type by reflection, registers this object, then
   * pushes the parameter value into the setter. The same one-slot array first carries the listener
   * class for the add lookup and is then reused for the setter's argument type. An uninitialized
   * parameter falls back to the default value. Element values are stored as paths and resolved
   * against the page's group before being set. Any exception, including a missing method or a null
   * value, makes it return false.
   */
  private boolean init(Component chooser, String type, Class listenerClass) {
	  try {
		  Class[] arg1 = new Class[] { listenerClass };
		  
		  Method method;
		  Object[] args;
		  
		  // add the listener
		  method = chooser.getClass().getMethod("add"+type+"Listener", arg1);
		  args = new Object[] { this };
		  method.invoke(chooser, args);
		  // set the initial value
		  if (type.equals("Element"))
			  arg1[0] = ilvGroupElementClass == null ? 
					  (ilvGroupElementClass = classForName("ilog.views.prototypes.IlvGroupElement")) : ilvGroupElementClass; //$NON-NLS-1$
		  else
			  arg1[0] = stringClass == null ? 
					  (stringClass = classForName("java.lang.String")) : stringClass; //$NON-NLS-1$
		  method = chooser.getClass().getMethod("set"+type, arg1);
		  Object value = _page.getParameter(_parameterName);
		  if (!GroupUtils.isInitialized(value))
			  value = getDefaultValue(chooser);
		  if (type.equals("Element"))
			  args[0] = GroupUtils.getElement(_page.getGroup(), value.toString(), false); //$NON-NLS-1$
		  else
			  args[0] = value.toString();
		  method.invoke(chooser, args);
		  return true;
	  } catch (Exception e) {}
	  return false;
  }
  

  /**
   * Lazily filled caches for the classes that classForName loads in init.
   */
  static Class elementListenerClass;
  static Class propertyListenerClass;
  static Class expressionListenerClass;
  static Class ilvGroupElementClass;
  static Class stringClass;

/**
 * Elements are saved as their path relative to the page's group, the same form init resolves when
 * it loads the starting value.
 */
public void elementSelected(ElementEvent ev) {
    _page.setParameter(_parameterName, GroupUtils.getPath(_page.getGroup(),
							  ev.getNewElement(),
							  false));
  }
    
  public void propertySelected(PropertyEvent ev) {
    _page.setParameter(_parameterName, ev.getNewProperty());
  }
  public void expressionChanged(ExpressionEvent ev) {
    _page.setParameter(_parameterName, ev.getNewExpression());
  }


  public String getPropertyName(Component subChooser) {
    return _page.getPropertyName(subChooser);
  }
  
  /**
   * A non-null name given at construction wins; otherwise the page decides. The type, default and
   * choice getters below follow the same rule.
   */
  public String getParameterName(Component subChooser) {
    if (_parameterName != null) return _parameterName;
    return _page.getParameterName(subChooser);
  }

  public Class getPropertyType(Component subChooser) {
    if (_type != null) return _type;
    return _page.getPropertyType(subChooser);
  }
  
  public Object getDefaultValue(Component subChooser) {
    if (_defaultValue != null) return _defaultValue;
    return _page.getDefaultValue(subChooser);
 }

  /**
   * Replaces the override, so later getDefaultValue calls and any later init use it instead of the
   * page's default.
   */
  public void setDefaultValue(Object value) {
	_defaultValue = value;
  }

  public String[] getChoices(Component subChooser) {
    if (_choices != null) return _choices;
    return _page.getChoices(subChooser);
  }
  
  public boolean acceptElement(Component subChooser,
                               IlvGroupElement element) {
    return _page.acceptElement(subChooser, element);
  }
  
  public boolean acceptProperty(Component subChooser,
                                String newPropertyName) {
    return _page.acceptProperty(subChooser, newPropertyName);
  }

  public boolean isNewPropertyAllowed(Component subChooser) {
    return _page.isNewPropertyAllowed(subChooser);
  }

  public boolean isNewPropertyAllowedForElement(Component subChooser) {
    return _page.isNewPropertyAllowedForElement(subChooser);
  }
  
  public String getInternalPropertyPrefix() {
    return _page.getInternalPropertyPrefix();
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
