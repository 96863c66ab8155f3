package ilog.views.composer.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.graphic.IlvIcon;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupException;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The <code>GroupUtils</code> class this utility class contains several
 * methods which are more or less related to IlvGroup objects. All methods are
 * static.
 */
public class GroupUtils
{
  /**
   * A String containing the chars which are used in expressions.
   * An expression contains one of the chars of this String.
   */
  
  public static String expressionChars = "()+-*/%&|^!<>=?:";
  
  /**
   * Returns the path of <code>element</code> in <code>group</code>. The result
   * is null if <code>element</code> is null. Moreover, the method returns
   * "this" if both <code>group</code> and <code>element</code> are the same. If
   * <code>group</code> is not the parent of <code>element</code>, the result is
   * null.
   * When <code>withTrailingDot</code> is true, the path is suffixed by a dot.
   * In case <code>group == element</code>, the path is the empty String.
   */
  
  public static String getPath(IlvGroup group, IlvGroupElement element,
                        boolean withTrailingDot)
  {
    if (element == null) return null;
    if (element == group) return withTrailingDot ? "" : "this";
    try {
      String path = element.getRelativePath(group);
      if (withTrailingDot)
        path += ".";
      return path;
    } catch (Exception pe) {
      return null;
    }
  }

  /**
   * Returns the element which is described by the path <code>path</code> in
   * <code>group</code>. If <code>asProperty</code> is true, the path can be a
   * property description. The action performed is a little bit
   * different: if <code>path</code>
   * is "xxx.yyy", the result is group.findElement("xxx"). If <code>path</code>
   * is "yyy", the result is group. See getProperty for more details. 
   * If <code>path</code> is null, the result is null.
   */
  
  public static IlvGroupElement getElement(IlvGroup group, String path,
                                           boolean asProperty)
  {
    if (path == null && !isInitialized(path))
      return null;
    if (asProperty) {
      if (!isProperty(group, path))
        return null;
      int idx = path.lastIndexOf('.');
      if (idx < 0) {
        return group;
      } else {
        path = path.substring(0, idx);
      }
    } else {
      if (path.equals("this"))
        return group;
    }
    try {
      return group.findElement(path);
    } catch (Exception pe) {
      return null;
    }
  }
  
  /**
   * Returns the property part of <code>path</code>, that is the part after
   * the last dot. The result is null when <code>path</code> is null or is not
   * a property of <code>group</code>.
   */
  public static String getProperty(IlvGroup group, String path)
  {
    if (path == null && !isInitialized(path))
      return null;
    if (!isProperty(group, path))
      return null;
    int idx = path.lastIndexOf('.');
    if (idx >= 0){
      path = path.substring(idx + 1);
    }
    return path;
  }

  /**
   * This methods returns true if s is a constant String. A constant is a
   * numeric, a quoted String or a String starting with '-'.
   * 'true' and 'false' are also constants.
   */
  public static boolean isConstant(String s)
  {
    if (s == null || s.equals("") || !isInitialized(s))
      return false;
    if (Character.getType(s.charAt(0)) == Character.DECIMAL_DIGIT_NUMBER)
      return true;
    if (s.charAt(0) == '"' || s.charAt(0) == '-' || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
      return true;
    return false;
  }

  /**
   * This methods returns true if s is an expression, that is when it contains
   * one of the chars of expressionChars, like + or -.
   */
  public static boolean isExpression(String s)
  {
    for (int i=0; i<s.length(); i++){
      if (expressionChars.indexOf(s.charAt(i)) >= 0)
        return true;
    }
    return false;
  }
  
  /**
   * This methods returns true if path is a valid path in group. In fact,
   * a valid path is typically something like "xxx.yyy" or "yyy" where xxx is
   * an element of group and yyy is a value of this element. Here yyy is a
   * property of xxx. The following call fills this need:
   * GroupUtils.isProperty(group, path, false);
   */
  public static boolean isProperty(IlvGroup group, String path){
    return isProperty(group, path, false);
  }

  /**
   * This methods returns true if path is a valid path in group.
   * The path has the form xxx.value where xxx is an element of
   * <code>group</code> and value is a value of this element. If
   * withBehaviorValues is set to true, the value must also be a behavior
   * value of the element, which must then be a group. Note that this method
   * accepts "yyy".
   */
  public static boolean isProperty(IlvGroup group, String path, boolean withBehaviorValues)
  {
    IlvGroupElement element = group;
    String property;
    int idx = path.lastIndexOf('.');
    if (idx >= 0) {
      String groupName = path.substring(0, idx);
      try {
        element = group.findElement(groupName);
      } catch (IlvGroupException pe) {
        return false;
      }
      property = path.substring(idx + 1);
    } else
      property = path;
    if (!propertyExists(element, property)
        || (withBehaviorValues && 
            (!(element instanceof IlvGroup) || !((IlvGroup) element).isABehaviorValue(property, false)))){
      return false;
    } else {
      return true;
    }
  }

  /**
   * This method returns true when the element content contains a property
   * named property. Here property is not a behavior value.
   *
   */
  public static boolean propertyExists(IlvGroupElement element, String property)
  {
    try{
      String[] properties = element.getValueNames(false);
      for (int i=0; i<properties.length; i++){
        if (property.equals(properties[i]))
          return true;
      }
    }
    catch(Exception e){
      return false;
    }
    return false;
  }

  private static Class _paintClass;

  static {
    try {
      _paintClass = Class.forName("java.awt.Paint");
    } catch (Throwable t){
      _paintClass = null;
    }
  }
  /**
   * This method returns true when the value of the property named property
   * is an instance of type. If type is Color, a Paint value is also
   * accepted.
   */
  public static boolean isPropertyOfType(IlvGroupElement element, String property, Class type)
  {
    try {
      Object value = element.get(property);
      if (value == null)
        return false;
      else
        return ((type.isAssignableFrom(value.getClass())) ||
                (type == (colorClass == null ?
                       colorClass = classForName("java.awt.Color") :
                       colorClass)
                 &&
                 _paintClass != null && 
                 _paintClass.isAssignableFrom(value.getClass())));
    } catch (IlvValueException vpe){
      return false;
    }
  }

  static Class colorClass;
  static Class stringClass;
  /**
   * This method returns true if value is initialized and false
   * otherwise. A value is not initialized when it is null, or when it is
   * the empty String or the String "uninitialized".
   */
  public static boolean isInitialized(Object value)
  {
    if (value instanceof String){
      String s = (String) value;
      return (s != null && !s.equals("") && !s.equals("uninitialized"));
    } else
      return value != null;
  }

  /**
   * Always returns null: no property of the element is considered
   * acceptable to the chooser.
   */
  public static String getFirstAcceptableProperty(IlvGroup parent, IlvGroupElement element,
                                                  ChooserContext chooser,
                                                  Component hook)
  {
    return null;
  }

  /**
   * Always returns null: no element of the parent is considered
   * acceptable to the chooser.
   */
  
  public static IlvGroupElement getFirstAcceptableGraphicElement(IlvGroup parent,
                                                          ChooserContext chooser,
                                                          Component hook)
  {
    return null;
  }

  /**
   * Returns true when <code>element</code> is the only element in its parent
   * which has <code>name</code> as name.
   */
  
  private static boolean nameIsUnique(IlvGroupElement element, String name)
  {
    IlvGroup parent = element.getParent();
    if (parent == null)
      return true;
    Enumeration elements = parent.getElements();
    while (elements.hasMoreElements()){
      IlvGroupElement sibling = (IlvGroupElement) elements.nextElement();
      if (element != sibling && name.equals(sibling.getName()))
        return false;
    }
    return true;
  }

  /**
   * Creates a name of the element which is unique in its parent.
   * This name has the form name_count, where name is the given name
   * and count is an integer which starts with 1 and is incremented while
   * the name is not unique.
   */
  
  private static String makeUniqueName(IlvGroupElement element, String name)
  {
    int count = 0;
    String newName = null;
    do {
      count++;
      newName = name + "_" + count;
    } while (!nameIsUnique(element, newName));
    
    return newName;
  }

  /**
   * Unicize the name of the element in its parent group.
   * The param interactive is used to allow or inhibit user interaction.
   * If interactive is true, there are two kinds of user interaction:
   * the name of the element may have to be changed if it is not unique,
   * the value of the expressions containing this name may have to be changed.
   */
  public static void unicizeName(IlvGroup group, IlvGroupElement element, boolean interactive)
  {
    if (!nameIsUnique(element, element.getName())){
      if (interactive){
        String[] message = {I18N.Get("GroupUtils_360_The_name_of_this_element_is_not_unique_"),
                            I18N.Get("GroupUtils_361_Do_you_want_to_rename_the_element_?")};
        int answer = JOptionPane.showConfirmDialog((JFrame) Composer.CONTEXT.getMainWindow(),
                                                   message,
                                                   I18N.Get("GroupUtils_362_Rename_Element?"),
                                                   JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION)
          return;
      }
      String oldName = element.getName();
      String newName = makeUniqueName(element, oldName);
      while (true) {
        if (interactive){
          newName = (String) JOptionPane.showInputDialog((JFrame) Composer.CONTEXT.getMainWindow(),
                                                         I18N.Get("GroupUtils_363_Enter_the_new_name_of_the_element_"),
                                                         I18N.Get("GroupUtils_364_Element_Name"),
                                                         JOptionPane.PLAIN_MESSAGE,
                                                         null,
                                                         null,
                                                         newName);
          if (newName == null || newName.trim().equals(""))
            return;
        }
        if (!interactive || nameIsUnique(element, newName))
          break;
        else {
          JOptionPane.showMessageDialog((JFrame) Composer.CONTEXT.getMainWindow(),
                                        I18N.Get("GroupUtils_365_This_name_is_already_used__choose_another_name_"),
                                        I18N.Get("GroupUtils_366_Error"),
                                        JOptionPane.ERROR_MESSAGE);
          newName = makeUniqueName(element, newName);
        }
      }
      element.setName(newName);
      startUpdateBehaviorParameters(!interactive);
      updateBehaviorParameters(group, oldName, newName);
      endUpdateBehaviorParameters();
    } // end if
  }

  /**
   * Scan all the behaviors of group to update their parameters.
   * Each parameter that is a String or a String array is scanned to replace the
   * value oldName by the value newName.
   */
  public static boolean updateBehaviorParameters(IlvGroup group, String oldName,
                                          String newName)
  {
    boolean changed = false;
    Object[] p_tab = new Object[1];
    Enumeration behaviors = group.getBehaviors();
    while (behaviors.hasMoreElements()) {
      IlvBehavior behavior = (IlvBehavior) behaviors.nextElement();
      String behaviorName = (behavior instanceof IlvSingleBehavior ?
                             ((IlvSingleBehavior) behavior).getName() :
                             behavior.toString());
      try {
        BeanInfo binfo = Introspector.getBeanInfo(behavior.getClass());
        PropertyDescriptor[] pd_tab = binfo.getPropertyDescriptors();
        for (int i=0; i<pd_tab.length; i++) {
          String pdName = pd_tab[i].getName();
          if (!pdName.equals("name") &&
              pd_tab[i].getReadMethod() != null &&
              pd_tab[i].getWriteMethod() != null) {
            Object value = null;
            try {
              value = pd_tab[i].getReadMethod().invoke(behavior, null);
            } catch (Exception exc) {
              value = null;
            }
            if (value instanceof String){
              String v = (String) value;
              String vv = replace(v, oldName, newName);
              if (vv == null)
                return true;
              if (!vv.equals(v) &&
                  confirm(pdName, behaviorName, v, vv)){
                try { 
                  p_tab[0] = vv;
                  pd_tab[i].getWriteMethod().invoke(behavior,
                                                    p_tab);
                  changed = true;
                  _undoableEdit.addEdit(new UndoableReplace(behavior,
                                                            pd_tab[i], v, vv, -1, -1));
                } catch(Exception exc) {
                }
              }
            } else if (value instanceof String[]) {
              String[] vtab = (String[]) value;
              for (int j=0; j<vtab.length; j++){
                String v = vtab[j];
                String vv = replace(v, oldName, newName);
                if (vv == null)
                  return true;
                if (!vv.equals(v) &&
                    confirm(pdName, behaviorName, v, vv)){
                  vtab[j] = vv;
                  changed = true;
                  _undoableEdit.addEdit(new UndoableReplace(behavior,
                                                            pd_tab[i], v, vv, j, -1));
                }
              }
            } else if (value instanceof Object[]) {
              Object[] otab = (Object[]) value;
              for (int j=0; j<otab.length; j++){
                if (otab[j] instanceof String[]){
                  String[] vtab = (String[]) otab[j];
                  for (int k=0; k<vtab.length; k++){
                    String v = vtab[k];
                    String vv = replace(v, oldName, newName);
                    if (vv == null)
                      return true;
                    if (!vv.equals(v)&& 
                        confirm(pdName, behaviorName, v, vv)){
                      vtab[k] = vv;
                      changed = true;
                      _undoableEdit.addEdit(new UndoableReplace(behavior,
                                                                pd_tab[i], v, vv, k, j));
                    }
                  } // end for
                }
              }
            }
          }
        }
      } catch (Exception exc) {
      }
    }
    return changed;
  }

  /**
   * Replaces all the occurrences of the String oldV by the String newV in
   * the String s. The following algorithm is used:
   * scan s to find the next occurrence of oldV. If the previous char or the
   * following char surrounding the detected occurrence of oldV returned by
   * the method indexOf of String is a letter, a digit or '_', the occurrence
   * is a part of a longer word. In this occurrence, the found String is not
   * replaced. If there is no more occurrence, terminate the algorithm.
   * If newV is null and oldV occurs in s, null is returned.
   */
  private static String replace(String s, String oldV, String newV)
  {
    String value = s;
    int idx = 0;
    while ((idx = s.indexOf(oldV, idx)) >= 0){
      if (newV == null)
        return null;
      char previous = ' ';
      String prefix = "";
      if (idx > 0){
        previous = s.charAt(idx - 1);
        prefix = s.substring(0, idx);
      }
      char following = ' ';
      if (s.length() > idx + oldV.length())
        following = s.charAt(idx + oldV.length());
      if (!Character.isLetterOrDigit(previous) && previous != '_' &&
          !Character.isLetterOrDigit(following) && following != '_'){ // not part of a word
        s = prefix + newV + s.substring(idx + oldV.length());
        idx += newV.length();
        value = s;
      } else {
        idx++;
      }
    }
    return value;
  }

  // 1 is the index of the "Yes to All" option of the confirm dialog
  private static int _answer = -1;
  private static CompoundEdit _undoableEdit = new CompoundEdit();

  /**
   * Starts a new series of parameter replacements. If answer is true,
   * every replacement is accepted without asking the user.
   */
  public static void startUpdateBehaviorParameters(boolean answer)
  {
    _answer = (answer? 1 : -1);
    _undoableEdit = new CompoundEdit();
  }

  public static void endUpdateBehaviorParameters()
  {
    _answer = -1;
    _undoableEdit.end();
  }

  public static UndoableEdit getUpdateBehaviorParametersUndoableEdit()
  {
    return _undoableEdit;
  }

  private static boolean confirm(String property, String behaviorName, String value, String newValue)
  {
    if (_answer == 1)
      return true;
    String[] message = {I18N.Get("GroupUtils_368_The_name_you_just_changed_is_used_in_the_parameter") + property +
                        I18N.Get("GroupUtils_369____of_the_behavior_object___")+ behaviorName + I18N.Get("GroupUtils_p_143____"),
                        I18N.Get("GroupUtils_371_Do_you_want_to_replace_the_current_parameter_value") + value +
                        I18N.Get("GroupUtils_372____by___") + newValue + I18N.Get("GroupUtils_373____?")};
    String[] options = {I18N.Get("GroupUtils_374_Yes"), I18N.Get("GroupUtils_375_Yes_to_All"), I18N.Get("GroupUtils_376_No")};
    _answer = JOptionPane.showOptionDialog((JFrame) Composer.CONTEXT.getMainWindow(),
                                           message,
                                           I18N.Get("GroupUtils_377_Replace_Name_?"),
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           options,
                                           I18N.Get("GroupUtils_378_Yes"));
    return (_answer == 0 || _answer == 1);
  }

  /**
   * Centers the group <code>group</code> in the viewer <code>view</code>.
   * If the group is larger than the view, the transformer of the view is
   * first fitted to its content.
   */
  public static void centerGroupInView(IlvGroup group, IlvManagerView view)
  {
    if (group != null) {
      Dimension d = view.getSize();
      IlvRect gbb = group.boundingBox(null);
      IlvTransformer t = new IlvTransformer();
      if (gbb.width > d.width || gbb.height > d.height) {
        view.fitTransformerToContent();
        t = new IlvTransformer(view.getTransformer());
        gbb = group.boundingBox(t);
      }
      float x = gbb.x - (d.width - gbb.width) / 2.0f;
      float y = gbb.y - (d.height - gbb.height) / 2.0f;
      t.compose(new IlvTransformer(new IlvPoint(-x, -y)));
      view.setTransformer(t);
    }
  }

  /**
   * Returns the names of all the parameters of a class whose name is className.
   * If the parameters cannot be found, null is returned.
   */
  public static String[] getParameterNames(String className)
  {
    try {
      if (className.indexOf('.') < 0)
        className = "ilog.views.prototypes." + className;
      return getParameterNames(Class.forName(className));
    } catch (Exception exc){
      return null;
    }
  }

  /**
   * Returns the sorted names of the parameters of the class <code>c</code>.
   * If the parameters cannot be found, null is returned.
   * The properties name, private, output, readable and writable are
   * excluded, as well as those without both a read and a write method.
   */
  public static String[] getParameterNames(Class c)
  {
    try {
      BeanInfo binfo = Introspector.getBeanInfo(c);
      PropertyDescriptor[] pd_tab = binfo.getPropertyDescriptors();
      Vector parameters = new Vector();
      for (int i=0; i<pd_tab.length; i++){
        String pdName = pd_tab[i].getName();
        if (!pdName.equals("name") &&
            !pdName.equals("private") &&
            !pdName.equals("output") &&
            !pdName.equals("readable") &&
            !pdName.equals("writable") &&
            pd_tab[i].getReadMethod() != null &&
            pd_tab[i].getWriteMethod() != null)
          parameters.addElement(pdName);
      }
      String[] tab = new String[parameters.size()];
      parameters.copyInto(tab);
      Arrays.sort(tab);
      return tab;
    } catch (Exception exc) {
      return null;
    }
  }

  /**
   * Set the parameter of name <code>name</code> of the bean <code>bean</code>
   * to the value value.
   */
  public static boolean setParameter(Object bean, String name, Object value)
  {
    PropertyDescriptor pd = getPropertyDescriptor(bean, name);
    Method m = pd.getWriteMethod();
    Class type = m.getParameterTypes()[0];
    if (value == null &&
        type == (stringClass == null ?
                 stringClass = classForName("java.lang.String") :
                 stringClass))
      value = "uninitialized";
    try {
      value = IlvValueConverter.convert(value, type);
    } catch (Exception exc) {
    }
    Object[] params = { value };
    try {
      m.invoke(bean, params);
      return true;
    } catch (Exception exc) {
      return false;
    }
  }

  /**
   * Returns the parameter of name <code>name</code> of the bean
   * <code>bean</code>.
   */
  public static Object getParameter(Object bean, String name)
  {
    PropertyDescriptor pd = getPropertyDescriptor(bean, name);
    Method m = pd.getReadMethod();
    Object[] params = {};
    try {
      return m.invoke(bean, params);
    } catch (Exception exc) {
      return null;
    }
  }

  /**
   * Returns the parameter of name <code>name</code> of the bean
   * <code>bean</code> if this parameter is initialized. If not, the value
   * <code>ifNot</code> is returned.
   */
  public static Object getParameter(Object bean, String name, Object ifNot)
  {
    Object value = getParameter(bean, name);
    return (isInitialized(value)) ? value : ifNot;
  }
  /**
   * Finds a behavior b of the group <code>group</code> defined by the
   * default values of behavior.
   * If behavior is a IlvSingleBehavior and its name is initialized, the
   * value of its name parameter must be equal to that one of b.
   * Then, from the behavior behavior, we get all its parameters
   * and test every parameter p of behavior: if p has a value then this value
   * must be equal to the value of p for b. This test is not quite sure
   * since it can return false whereas in fact the result is true.
   * Implementing an equals method does not solve this because the behaviors
   * of group may have been constructed outside this composer.
   */
  public static IlvBehavior findBehavior(IlvGroup group, IlvBehavior behavior)
  {
    Enumeration behaviors = group.getBehaviors();
    while (behaviors.hasMoreElements()) {
      IlvBehavior candidate = (IlvBehavior) behaviors.nextElement();
      if (candidate.getClass() != behavior.getClass())
        continue;
      // first we test name of IlvSingleBehavior
      if (candidate instanceof IlvSingleBehavior) {
        String name = ((IlvSingleBehavior) behavior).getName();
        String candidateName = ((IlvSingleBehavior) candidate).getName();
        if (isInitialized(name) && !name.equals(candidateName))
          continue;
      }
      String[] names = getParameterNames(candidate.getClass());
      if (names == null)
        continue;
      boolean found = true;
      for (int i=0; i<names.length; i++) {
        Object v1 = getParameter(behavior, names[i]);
        if (isInitialized(v1)) {
          Object v2 = getParameter(candidate, names[i]);
          if (!isInitialized(v2) || !equals(v1, v2)) {
            found = false;
            break;
          }
        }
      }
      if (found)
        return candidate;
    }
    return null;
  }

  private static boolean equals(Object v1, Object v2)
  {
    if (v1 == v2)
      return true;
    if (v1 == null || v2 == null)
      return false;
    else if (v1.equals(v2))
      return true;
    else if (v1 instanceof Object[] && v2 instanceof Object[]) {
      Object[] tab1 = (Object[]) v1;
      Object[] tab2 = (Object[]) v2;
      if (tab1.length != tab2.length)
        return false;
      for (int i=0; i<tab1.length; i++)
        if (!equals(tab1[i], tab2[i]))
          return false;
      return true;
    }
    else return false;
  }

  private static PropertyDescriptor getPropertyDescriptor(Object bean, String pd)
  {
    try {
      BeanInfo binfo = Introspector.getBeanInfo(bean.getClass());
      PropertyDescriptor[] pd_tab = binfo.getPropertyDescriptors();
      for (int i=0; i<pd_tab.length; i++)
        if (pd_tab[i].getName().equals(pd))
          return pd_tab[i];
      return null;
    } catch (Exception exc) {
      return null;
    }
  }

  /**
   * Renames the element <code>element</code> to <code>newName</code>.
   * The element is assumed to be a subelement of a prototype.
   * Returns the undoable edit which has been realized for this action or null.
   */
  
  public static UndoableEdit renameElement(IlvGroupElement element, String newName)
  {
    try {
      IlvGroup group = element.getParent();
      if (group == null)
        return null;
      group = group.getTopGroup();
      if (!(group instanceof IlvPrototype))
        return null;
      String oldName = element.getRelativePath(group);
      int idx = oldName.lastIndexOf('.');
      String name;
      if (idx < 0){
        name = newName;
      } else {
        name = oldName.substring(0, idx) + "." + newName;
      }
      startUpdateBehaviorParameters(false);
      updateBehaviorParameters(group, oldName, name);
      endUpdateBehaviorParameters();
      return getUpdateBehaviorParametersUndoableEdit();
    } catch (IlvGroupException pe){
      return null;
    }
  }

  private static IlvPrototypeBeanGenerator _beanGenerator;
  private static Hashtable _icons;

  public static Icon getIcon(IlvPrototype prototype)
  {
    if (_beanGenerator == null){
      _beanGenerator = new IlvPrototypeBeanGenerator();
      _beanGenerator.setIconHints(4);
      _beanGenerator.setIconMargin(2);
      _beanGenerator.setIconShadowThickness(2);
      _icons = new Hashtable();
    }
    Icon icon = (Icon) _icons.get(prototype);
    if (icon != null)
      return icon;
    waitForImages(prototype);
    Image image = _beanGenerator.getIcon(prototype, 32, SystemColor.controlHighlight);
    if (image != null){
      ImageIcon iicon = new ImageIcon(image);
      _icons.put(prototype, iicon);
      return iicon;
    }
    return null;
  }

  /**
   * Creates a temporary file in the same directory as URL. If this fails,
   * the file is created in the current directory, then in the tmp directory.
   */
  public static File createTempFile(URL url)
  {
    try {
      File file = null;
      if (url != null){
        String path = url.getFile();
        file = makeTempFile((new File(path)).getParent() + File.separator);
      }
      if (file == null){
        file = makeTempFile("");
        if (file == null){
          String dir = File.separator + "tmp" + File.separator;
          if (File.separator.equals("\\"))
            dir = "c:" + dir;
          file = makeTempFile(dir);
        }
      }
      return file;
    } catch (Exception e){
      throw new RuntimeException(I18N.Get("GroupUtils_390_Cannot_create_temporary_file"));
    }
  }

  private static File makeTempFile(String dir)
  {
    int i = 0;
    String tmp = "tmp" + i++;
    File f = new File(dir + tmp);
    while (f.exists()){
      tmp = "tmp" + i++;
      f = new File(dir + tmp);
    }
    try {
      FileOutputStream fos = new FileOutputStream(f);
      fos.close();
      if (!f.canWrite())
        return null;
      return f;
    } catch (Exception e){
      return null;
    }
  }

  private static void waitForImages(IlvGroup group)
  {
    final MediaTracker tracker = new MediaTracker((JFrame) Composer.CONTEXT.getMainWindow());
    _imageID = 0;
    group.traverse(new IlvGroupTraverser() {
        public boolean preOrder(IlvGroupElement element)
        {
          if (element instanceof IlvGraphicElement){
            IlvGraphic graphic = ((IlvGraphicElement) element).getGraphic();
            if (graphic instanceof IlvIcon){
              Image img = ((IlvIcon) graphic).getImage();
              if (img != null)
                tracker.addImage(img, _imageID++);
            }
          }
          return true;
        }
        public boolean postOrder(IlvGroupElement element){ return true;}
      });
    try {
      tracker.waitForAll();
    } catch (InterruptedException exc){
    }
  }
  private static int _imageID;

  /**
   * Removes the icon of the prototype <code>prototype</code> from the cache.
   * Next time it is requested, it will be created again.
   * If <code>prototype</code> is null, all icons are removed from the cache.
   */
  public static void removeIcon(IlvPrototype prototype)
  {
    if (_icons == null)
      return;
    if (prototype != null)
      _icons.remove(prototype);
    else
      _icons.clear();
  }
  
  /**
   * Finds all the IlvIcon objects contained in group and sets their image
   * location to an absolute URL resolved against baseURL.
   */
  public static void setAbsoluteImageLocations(IlvGroup group, final URL baseURL)
  {
    if (baseURL == null)
      return;
    group.traverse(new IlvGroupTraverser() {
        public boolean preOrder(IlvGroupElement element)
        {
          if (element instanceof IlvGraphicElement){
            IlvGraphic graphic = ((IlvGraphicElement) element).getGraphic();
            if (graphic instanceof IlvIcon){
              String location = ((IlvIcon) graphic).getImageLocation();
              if (location != null) {
                try {
                  URL newURL = new URL(baseURL, location);
                  ((IlvIcon) graphic).setImageLocation(newURL.toString());
                } catch (MalformedURLException exc) {
                }
              }
            }
          }
          return true;
        }
        public boolean postOrder(IlvGroupElement element)
        {
          return true;
        }
      });
  }

  static Class classForName(String name)
  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }

}
