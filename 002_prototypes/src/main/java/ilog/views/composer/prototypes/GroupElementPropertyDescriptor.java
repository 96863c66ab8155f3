/*
 * Exposes one named value of a prototype group element as a property-sheet entry. Reads and writes
 * go through the element's own get and set, and fall back to the JavaBean getter or setter of the
 * element's graphic when the element rejects the name with an IlvValueException. getPropertyType
 * and getPropertyEditorClass combine the current value with the graphic's bean descriptor to
 * choose a type and an editor. set prepares undo edits on the sheet panel before calling the
 * setter, and also stores the value as an initial value on prototypes. Read failures come back as
 * strings starting with the error prefix, and set refuses to write such strings back.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * This class represents a group element value, for a group element
 * contained in the selection of the property sheet.
 */
class GroupElementPropertyDescriptor
    implements IlvPropertyDescriptor {
    
    /**
     * Supplies the target for getPropertyType and is told through nodeChanged after each set; its
     * _sheetPanel receives the indeterminate and rename undo edits.
     */
    GroupPropertySheet _sheet;
    IlvGroupElement _groupElement;
    String _name;
    // the exception thrown by the setter.
    IlvValueException _exception;
    
    /**
     * Prefix put before the message of any read failure; set compares string values against it, so
     * an error text shown in the sheet is never written back as a value.
     */
    private static final String _errorValue = 
        I18N.Get("GroupPropertySheetPanel_315_[Error]__");
    
    // the Stroke class, if available.
    private static Class _strokeClass;
    static {
        try {
            // Looked up by name so this class still loads when java.awt.Stroke is absent;
            // getPropertyType accepts a bean property of this type even when the current value's
            // class is not assignable to it.
            _strokeClass =Class.forName("java.awt.Stroke");
        } catch (Throwable t) {
            _strokeClass = null;
        }
    }


    GroupElementPropertyDescriptor(GroupPropertySheet sheet,
                                   IlvGroupElement groupElement,
                                   String name) {
        _sheet = sheet;
        _groupElement = groupElement;
        _name = name;
    }

    /**
     * A name is hidden when the element is a non-prototype group that marks it private; prototypes
     * show even private values. The geometric names are always hidden, so "width" returns false
     * for any element.
     */
    public boolean isPublic() {
        return (!(_groupElement instanceof IlvGroup) ||
                _groupElement instanceof IlvPrototype ||
                !((IlvGroup)_groupElement).isPrivate(_name)) &&
               // never display the x, y, width... properties
               !_name.equals("x") &&
               !_name.equals("y") &&
               !_name.equals("width") &&
               !_name.equals("height") &&
               !_name.equals("scaleX") &&
               !_name.equals("scaleY") &&
               !_name.equals("centerX") &&
               !_name.equals("centerY");
    }

    public String getName() {
        return _name;
    }

    public String getDisplayName() {
        return _name;
    }

    /**
     * Starts from the runtime class of the current value, or from String when the value is null or
     * reading throws. The graphic's bean descriptor then overrides it when the declared type is
     * Stroke or a supertype of that class; an Integer value whose bean property is declared Number
     * becomes Number. Finally wrapper classes map to primitives, so an Integer value with no
     * matching bean property yields int.
     */
    public Class getPropertyType() {
        // Gets a default value, using the value stored
        // in the group element.
        Class result;
        try {
            // Only _groupElement is read; a failed read returns the error string, so the starting
            // type is then String.
            Object v = get(_sheet.getTarget());
            if (v != null)
                result = v.getClass();
            else if (stringClass == null)
                result = stringClass = classForName("java.lang.String");
            else
                result = stringClass;
        } catch (Exception e) {
            if (stringClass == null)
                result = stringClass = classForName("java.lang.String");
            else
                result = stringClass;
        }        
        IlvGraphic g = getGraphic();
        // Gets the real type, using the bean property descriptor.
        if (g != null) {
            PropertyDescriptor desc =
                getPropertyDescriptor(g, _name);
            if (desc != null) {
                Class clazz = desc.getPropertyType();
                if ((clazz == _strokeClass) ||
                    (clazz.isAssignableFrom(result)))
                    result = clazz;
            }
        }
        // Falls back to String when no type was chosen above.
        if (result == null) {
            if (stringClass == null)
                result = stringClass = classForName("java.lang.String");
            else
                result = stringClass;
        }
        // use the primitive type for wrapper classes.
        if (result == ((booleanClass == null) ?
                       booleanClass=classForName("java.lang.Boolean") :
                       booleanClass))
            result = Boolean.TYPE;
        else if (result == ((byteClass == null) ?
                       byteClass = classForName("java.lang.Byte") :
                       byteClass))
            result = Byte.TYPE;
        else if (result == ((characterClass == null) ?
                       characterClass=classForName("java.lang.Character") :
                       characterClass))
            result = Character.TYPE;
        else if (result == ((shortClass == null) ?
                       shortClass=classForName("java.lang.Short") :
                       shortClass))
            result = Short.TYPE;
        else if (result == ((integerClass == null) ?
                       integerClass=classForName("java.lang.Integer") :
                       integerClass))
            result = Integer.TYPE;
        else if (result == ((longClass == null) ?
                       longClass=classForName("java.lang.Long") :
                       longClass))
            result = Long.TYPE;
        else if (result == ((floatClass == null) ?
                       floatClass=classForName("java.lang.Float") :
                       floatClass))
            result = Float.TYPE;
        else if (result == ((doubleClass == null) ?
                       doubleClass=classForName("java.lang.Double") :
                       doubleClass))
            result = Double.TYPE;
        
        // Each wrapper Class is cached in its static field the first time it is compared; types
        // that are not wrappers, including String, pass through unchanged.
        return result;
    }
    
    /**
     * The graphic whose bean properties back the fallbacks: the graphic of a graphic element or
     * the frame of a group; any other element gets null, which turns the bean fallbacks off.
     */
    IlvGraphic getGraphic() {
        if (_groupElement instanceof IlvGraphicElement) {
            return ((IlvGraphicElement) _groupElement).getGraphic();
        } else if (_groupElement instanceof IlvGroup) {
            return ((IlvGroup) _groupElement).getGroupFrame();
        }
        return null;
    }
    
    // gets the bean property descriptor; can be null:
    private PropertyDescriptor getPropertyDescriptor(Object object,
                                                     String name) {
        // Introspects the runtime class and matches the property name exactly; any introspection
        // failure is swallowed and reported as null, the same as no match.
        try {
            PropertyDescriptor[] descriptors =
                Introspector.getBeanInfo(object.getClass())
                .getPropertyDescriptors();
            
            for (int i = 0; i < descriptors.length; i++) {
                if (descriptors[i].getName().equals(name)) {
                    return descriptors[i];
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
        return null;
    }

    /**
     * A bean descriptor's editor is returned even when it is null; only a name with no bean
     * descriptor on the graphic can reach the state editor, and every other case gets null.
     */
    public Class getPropertyEditorClass() {
        IlvGraphic g = getGraphic();
        if (g != null) {
            PropertyDescriptor desc = getPropertyDescriptor(g, _name);
            if (desc != null)
                return desc.getPropertyEditorClass();
        }
        // For "state" on an IlvValueSource, the ValueSourceStateEditor class is loaded on first
        // use and cached.
        if ((_groupElement instanceof IlvValueSource) && 
            (_name.equals("state")))
            return (valueSourceStateEditorClass == null) ?
                (valueSourceStateEditorClass = classForName("ilog.views.composer.prototypes.ValueSourceStateEditor")) :
                valueSourceStateEditorClass;
        return null;
    }

    /**
     * The editor is worked out on demand in getPropertyEditorClass, so a request to set it is
     * ignored.
     */
    public void setPropertyEditorClass(Class newPropertyEditorClass) {
        // not needed.
    }

    /**
     * The obj argument is not used; the value comes from _groupElement alone. When the element
     * refuses the name, the graphic's bean getter is tried; otherwise the error is returned as
     * text rather than thrown.
     */
    public Object get(Object obj) throws Exception {
        Object result;
        try {
            result = _groupElement.get(_name);
        } catch (IlvValueException e) {
            // Look for a getter
            IlvGraphic g = getGraphic();
            if (g != null) {
                PropertyDescriptor desc = getPropertyDescriptor(g, _name);
                if (desc != null) {
                    Method method = desc.getReadMethod();
                    Object[] args = new Object[0];
                    try {
                        // A failing getter gives the error prefix plus the exception's message,
                        // returned as the value.
                        result = method.invoke(g, args);
                    } catch (Exception e1)  {
                        result = _errorValue + e1.getMessage();
                    }
                    return result;
                }
            }
            Exception ex = e;
            // Walks nested target exceptions down to the innermost one, so the root cause's
            // message is shown; a value exception wrapping another that wraps an
            // ArithmeticException reports the ArithmeticException.
            for(Enumeration en = e.getTargetExceptions();
                en != null && en.hasMoreElements();) {
                ex = (Exception) en.nextElement();
                if (ex instanceof IlvValueException)
                    en = ((IlvValueException) ex).getTargetExceptions();
                else
                    en = null;
            }
            // Some exceptions carry no message; toString then gives at least the class name.
            String type = ex.getMessage();
            if (type == null)
                type = ex.toString();
            result = _errorValue + type;
        }
        return result;
    }

    /**
     * Null, error texts, the indeterminate marker and the literal "null" are dropped silently, so
     * re-committing a displayed placeholder changes nothing. The undo edits are built before the
     * value changes, because the indeterminate check must read the old value.
     */
    public void set(Object obj, Object newValue)
        throws Exception {
        if (newValue == null ||
            newValue instanceof String &&
            (((String) newValue).startsWith(_errorValue) ||
             newValue.equals(IlvGroup.indeterminate) ||
             newValue.equals("null")))
            return;
        // Store the indeterminate value.
        _sheet._sheetPanel._indeterminateEdit = null;
        if (_groupElement instanceof IlvGroup) {
            try {
                // Only a group whose current value is the indeterminate marker gets an
                // IndeterminateEdit; the field was cleared first, so an edit from an earlier set
                // is not reused.
                if (get(obj).equals(IlvGroup.indeterminate))
                    _sheet._sheetPanel._indeterminateEdit =
                        new IndeterminateEdit(_sheet._sheetPanel,
                                              (IlvGroup) _groupElement,
                                              _name);
            } catch (Exception e) {
                // ignore
            }
        }
        // Store the name.
        _sheet._sheetPanel._renameEdit = null;
        // The rename happens through GroupUtils before callSetter, and the SheetRenameEdit carries
        // the behavior-parameter edit collected during that rename.
        if (_name.equals("name")) {
            GroupUtils.renameElement(_groupElement, (String) newValue);
            _sheet._sheetPanel._renameEdit = 
                new SheetRenameEdit(_sheet, _groupElement,
                                    GroupUtils.getUpdateBehaviorParametersUndoableEdit());
        }
        
        IlvGraphic g = getGraphic();
        // If this throws, the initial value is not stored and nodeChanged is not called.
        callSetter(newValue);
        // Prototypes also remember the value as an initial value, except for name, grapherNode,
        // layer and visible.
        if (_groupElement instanceof IlvPrototype &&
            !_name.equals("name") && 
            !_name.equals("grapherNode") &&
            !_name.equals("layer") &&
            !_name.equals("visible"))
            ((IlvPrototype) _groupElement).addInitialValue(_name, newValue);
        
        _sheet.nodeChanged(_groupElement);
    }
 
    /**
     * Tries the element's own set, then the graphic's bean setter; when neither applies, the
     * original IlvValueException is rethrown.
     */
    private void callSetter(final Object newValue)
        throws IlvValueException {
        try {
            _groupElement.set(_name, newValue);
        } catch (IlvValueException e) {
            // Look for a setter.
            IlvGraphic g = getGraphic();
            if (g != null) {
                PropertyDescriptor desc = getPropertyDescriptor(g, _name);
                if (desc != null) {
                    final Method method = desc.getWriteMethod();
                    final Object[] args = {newValue};
                    // When the graphic is in a bag, the setter runs through applyToObject. apply
                    // cannot throw a checked exception, so the outcome goes through _exception:
                    // null on success, rethrown after the call on failure.
                    if (g.getGraphicBag() != null) {
                        g.getGraphicBag().
                            applyToObject(g,
                                          new IlvApplyObject() {
                                              public void apply(IlvGraphic gr,
                                                                Object arg) {
                                                  try {
                                                      method.invoke(gr, args);
                                                      _exception = null;
                                                  } catch (Exception ex1) {
                                                     _exception =
                                                         new IlvValueException(ex1.getMessage());
                                                  }
                                              }
                                          },
                                          null, true);
                        if (_exception != null)
                            throw _exception;
                    } else {
                        // Without a bag the setter is called directly, and any failure is rethrown
                        // as an IlvValueException with the same message.
                        try {
                            method.invoke(g, args);
                        } catch (Exception ex) {
                            throw new IlvValueException(ex.getMessage());
                        }
                    }
                    return;
                }
            }
            throw e;
        }
    }

    /**
     * No descriptions or documentation strings are provided for these properties.
     */
    public String getShortDescription() {
        return null;
    }

    public String getSetDocumentation() {
        return null;
    }

    public String getGetDocumentation() {
        return null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not handle the checked
     * exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // miscellaneous classes.
    static Class stringClass;
    /**
     * The wrapper Class fields are filled lazily by getPropertyType and compared by identity.
     */
    static Class booleanClass;
    static Class byteClass;
    static Class characterClass;
    static Class shortClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;
    /**
     * Filled on first use by getPropertyEditorClass.
     */
    static Class valueSourceStateEditorClass;

}
