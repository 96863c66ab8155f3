/*
 * Serves as the common base for the prototype wizard's pages. Nearly every getter and setter
 * forwards to the PrototypeWizard returned by getWizard(), so pages share one set of wizard state
 * and named parameters instead of keeping their own. As a ChooserContext it gives choosers
 * permissive defaults that subclasses override. Pages call require() for each mandatory parameter,
 * and every later setParameter() re-runs checkRequired(), so the Next button tracks whether all of
 * them are set. It also builds unique internal property names and checks that a center element
 * differs from the transformed one.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvSingleBehavior;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Base class of the pages of the prototype wizard.
 *
 * This class provides convenience methods used often in the wizard pages
 * (  that makes the creation of wizard pages easier ) and also
 * implements the ChooserContext interface.
 * 
 */
class PrototypeWizardPage extends WizardPage implements ChooserContext {

    // List of required parameters
    Vector _required = new Vector();

    PrototypeWizardPage() {}

    // Convenience methods to get more easily fields of the wizard

    IlvGroup getGroup() {
        // Each forwarding method casts getWizard() to PrototypeWizard, so a page hosted by any
        // other wizard fails here with a ClassCastException.
        return ((PrototypeWizard)getWizard()).getGroup();
    }

    IlvSingleBehavior getEditedBehavior() {
        return ((PrototypeWizard)getWizard()).getEditedBehavior();
    }

    void setEditedBehavior(IlvSingleBehavior b) {
        ((PrototypeWizard)getWizard()).setEditedBehavior(b);
    }

    boolean editedBehaviorIsNew() {
        return ((PrototypeWizard)getWizard()).editedBehaviorIsNew();
    }

    void editedBehaviorIsNew(boolean b) {
        ((PrototypeWizard)getWizard()).editedBehaviorIsNew(b);
    }

    String getBehaviorClassName() {
        return ((PrototypeWizard)getWizard()).getBehaviorClassName();
    }

    void setBehaviorClassName(String s) {
        ((PrototypeWizard)getWizard()).setBehaviorClassName(s);
    }

    String getProperty() {
        return ((PrototypeWizard)getWizard()).getProperty();
    }

    void setProperty(String s) {
        ((PrototypeWizard)getWizard()).setProperty(s);
    }

    void setCondition(String s) {
        ((PrototypeWizard)getWizard()).setCondition(s);
    }

    String getCondition() {
        return ((PrototypeWizard)getWizard()).getCondition();
    }

    void setTriggerExpression(String s) {
        ((PrototypeWizard)getWizard()).setTriggerExpression(s);
    }

    String getTriggerExpression() {
        return ((PrototypeWizard)getWizard()).getTriggerExpression();
    }

    void setElseExpression(String s) {
        ((PrototypeWizard)getWizard()).setElseExpression(s);
    }

    String getElseExpression() {
        return ((PrototypeWizard)getWizard()).getElseExpression();
    }

    int getTriggerProperty() {
        return ((PrototypeWizard)getWizard()).getTriggerProperty();
    }

    void setTriggerProperty(int property) {
        ((PrototypeWizard)getWizard()).setTriggerProperty(property);
    }

    IlvGroupElement getDefaultElement(ChooserContext context, Component cp) {
        return ((PrototypeWizard)getWizard()).getDefaultElement(context, cp);
    }

    boolean isModified() {
        return ((PrototypeWizard)getWizard()).isModified();
    }

    void setModified(boolean b) {
        ((PrototypeWizard)getWizard()).setModified(b);
    }

    // Implementation of the ChooserContext methods.

    public String getPropertyName(Component comp) {
        // The component is ignored, so every chooser on the page sees the wizard's current
        // property name.
        return getProperty();
    }

    public String getParameterName(Component comp) {
        return "";
    }

    static Class objectClass;
    public Class getPropertyType(Component comp) {
        // The Object class is looked up once and cached in the static field, so every component
        // reports Object as its property type.
        if (objectClass == null)
            objectClass = classForName("java.lang.Object");
        return objectClass;
    }
    public Object getDefaultValue(Component comp) { return null; }
    public String[] getChoices(Component comp) { return null; }
    public boolean acceptElement(Component comp, IlvGroupElement elem) {
        return true;
    }
    public boolean acceptProperty(Component comp, String prop) {
        return true;
    }
    public boolean isNewPropertyAllowed(Component comp) {
        return true;
    }
    public boolean isNewPropertyAllowedForElement(Component comp) {
        // New properties may be created in general but not on an element, since the previous
        // method answers true and this one false.
        return false;
    }
    public String getInternalPropertyPrefix() {
        return ((PrototypeWizard)getWizard()).getInternalPropertyPrefix();
    }
    /**
     * Returns the behavior currently edited in the wizard.
     */
    protected Object getTarget() {
        return getEditedBehavior();
    }

    public String[] getParameterNames(String behaviorName){
        return ((PrototypeWizard)getWizard()).getParameterNames(behaviorName);
    }

    public void setParameter(String name, Object value){
        ((PrototypeWizard)getWizard()).setParameter(name,value);
        // Re-checking after each update keeps the Next button in step with the parameters the
        // moment a chooser stores a value.
        checkRequired();
    }

    public Object getParameter(String name){
        return ((PrototypeWizard)getWizard()).getParameter(name);
    }

    public Object getParameter(String name, Object defaultValue){
        return ((PrototypeWizard)getWizard()).getParameter(name,defaultValue);
    }

    public IlvBehavior findBehavior(IlvBehavior behavior) {
        return ((PrototypeWizard)getWizard()).findBehavior(behavior);
    }

    /**
     * Declares a named parameter as being required. I.e., the Next button
     * will not be enabled as long as this parameter is not set.
     */
    public void require(String parameterName) {
        // Names are appended without a duplicate check; a repeated name is simply tested twice.
        // The immediate check disables Next at once if the parameter is still unset.
        _required.addElement(parameterName);
        checkRequired();
    }
    /**
     * Checks if all required parameters have been set. If it is not the case,
     * disables the Next button until all required parameters are set.
     */
    public void checkRequired() {
        // With no required names the loop never runs and Next stays enabled; otherwise the first
        // parameter that GroupUtils.isInitialized rejects disables it and stops the scan.
        boolean enable = true;
        for(int i = 0; i < _required.size(); i++) {
            if (!GroupUtils.isInitialized(getParameter((String)_required.elementAt(i)))) {
                enable = false;
                break;
            }
        }
        setNextEnabled(enable);
    }

    public String getPath(IlvGroupElement elem, boolean full) {
        return GroupUtils.getPath(getGroup(), elem, full);
    }
    public IlvGroupElement getElement(String path, boolean expose) {
        return GroupUtils.getElement(getGroup(), path, expose);
    }
    public String getProperty(String path) {
        return GroupUtils.getProperty(getGroup(), path);
    }

    public boolean isChildOf(Component comp, Component child) {
        // The walk climbs AWT parents but jumps from a ChooserDialog to its parent chooser, so it
        // returns true when child is comp itself or any ancestor along that chain.
        Component c = comp;
        while(c != null) {
            if (c == child)
                return true;
            if (c instanceof ChooserDialog) 
                c = ((ChooserDialog)c).getParentChooser();
            else c = c.getParent();
        }
        return false;
    }

    String getBehaviorString() {
        // Reduces the behavior class name to a short tag, for example
        // "ilog.views.prototypes.IlvRotationBehavior" becomes "IlvRotationBehavior", then
        // "RotationBehavior", then "Rotation"; a null class name yields an empty tag.
        String s = getBehaviorClassName();
        if (s == null)
            return "";
        int idx = s.lastIndexOf('.');
        if (idx >= 0)
            s = s.substring(idx+1);
        if (s.startsWith("Ilv"))
            s = s.substring(3);
        // The 8 removed characters are the length of "Behavior".
        if (s.endsWith("Behavior"))
            s = s.substring(0, s.length() - 8);
        // A trigger is renamed from the trigger property: 1 gives "SetColor", 2 gives
        // "SetVisible", and any other value gives "SetProperty".
        if (s.equals("Trigger"))
            if (getTriggerProperty() == 1)
                s = "SetColor";
            else if (getTriggerProperty() == 2)
                s = "SetVisible";
            else s = "SetProperty";
        return s;
    }

    public String makeInternalPropertyName() {
        // The candidate name joins the prefix, the edited property and the behavior tag.
        String base = getInternalPropertyPrefix() + getProperty() + getBehaviorString();
        String s = base;
        int i = 1;
        // Numeric suffixes are added to the base, not to the last try: if "xRotation" is taken,
        // the next tries are "xRotation1", then "xRotation2", until the group reports no behavior
        // value with that name.
        while(getGroup().isABehaviorValue(s, false)) {
            s = base + i;
            i++;
        }
        return s;
    }

    /**
     * Checks if the center element is not the same as the transformed element.
     * @return true if it is OK.
     */
    public boolean checkCenter(String elementName, String centerName){
	// Both parameters are cast to String, so a non-String value stored under either name throws
	// ClassCastException.
	String path = (String)getParameter(elementName);
	String centerPath = (String)getParameter(centerName);
	// Only the center path is resolved to an element, with expose set to true, and rebuilt as a
	// non-full path; the element path is compared exactly as stored.
	centerPath = GroupUtils.getPath(getGroup(),GroupUtils.getElement(getGroup(),centerPath,true),false);
	if (centerPath!=null && path!=null && centerPath.equals(path)) {
	    // Passing a String array makes JOptionPane show each localized sentence on its own line.
	    String [] s = new String[] {
		I18N.Get("PrototypeWizardPage_1800_The_center_element_is_the_same_as_the_transformed_"),
		I18N.Get("PrototypeWizardPage_1801_this_can_cause_the_prototype_to_behave_incorrectly"),
		I18N.Get("PrototypeWizardPage_1802_Please_choose_a_fixed_element_of_the_prototype_as_"),
		I18N.Get("PrototypeWizardPage_1803_or_use_the___Create_Marker_____button_to_place_the")
	    };
	    // The dialog is modal, so false is returned only after the user dismisses the error.
	    JOptionPane.showMessageDialog(getWizard(), s,
					  I18N.Get("PrototypeWizardPage_1804_Bad_Center_Element"),JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	return true;
    }

    protected String truncate(String s, int length) {
	// A longer string keeps length-3 characters plus "...", so the result is exactly length long;
	// for example "rotation" with 6 gives "rot...". This needs length of at least 3 whenever s is
	// longer.
	return ((s.length() > length)?
		(s.substring(0,length-3) + "..."):s);
    }

    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException ex) {
	    // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError carrying
	    // the same message, so callers such as getPropertyType need no throws clause.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
