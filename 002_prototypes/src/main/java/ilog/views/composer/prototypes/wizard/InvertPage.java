/*
 * Wizard page that collects three parameters: a foreground colour property, a background colour
 * property and an inversion period in milliseconds. Each value is entered through a chooser bound
 * to a context named value1, value2 or period, and all three are declared required. Property
 * selections from the two colour choosers are stored as parameters. The parameter name, type,
 * default value and accepted property names that the choosers ask for are answered according to
 * which chooser is asking.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JSeparator;

// --------------------------------------------------------------------------
// InvertPage
// --------------------------------------------------------------------------
public class InvertPage
    extends PrototypeWizardPage
    implements PropertyListener
{
    // ----------------------------------------------------------------------
    // init
    // ----------------------------------------------------------------------

    public void init() {
	vspace();
	// "Choose the "
	add(I18N.
	    Get("InvertPage_1548_Choose_the_"),
	    I18N.
	    Get("InvertPage_1549_element"),
	    I18N.
	    Get("InvertPage_1550__to_invert_and_the_"),
	    I18N.
	    Get("InvertPage_1551_foreground"),
	    I18N.
	    Get("InvertPage_1552__property_"));
	 // The Color class is looked up only the first time and cached in colorClass; later uses read
	 // the cache.
	 ParameterContext context1 = new ParameterContext(this,
						  "value1",
						  (InvertPage.colorClass == null ?
						   (InvertPage.colorClass = InvertPage.classForName("java.awt.Color")) :
						   InvertPage.colorClass),
						  null,
						  null);
	m_value1Chooser = new SubpropertyChooser(context1, getGroup());
	// The context is given its chooser only after the chooser, which is built from the context,
	// exists.
	context1.init(m_value1Chooser);
	add(m_value1Chooser);
	vspace(2);
	add(new JSeparator());
	vspace(2);
	add(I18N.Get("InvertPage_1554_Choose_the_"),
	    I18N.Get("InvertPage_1555_background"),
	    I18N.Get("InvertPage_1556__property_"));
	ParameterContext context2 = new ParameterContext(this,
						  "value2",
						  (InvertPage.colorClass == null ?
						   (InvertPage.colorClass = InvertPage.classForName("java.awt.Color")) :
						   InvertPage.colorClass),
						  null,
						  null);
	m_value2Chooser =
	    new SubpropertyChooser(context2, getGroup());
	context2.init(m_value2Chooser);
	add(m_value2Chooser);
	vspace(2);
	add(new JSeparator());
	vspace(2);
	add(I18N.
	    Get("InvertPage_1558_Choose_the_"),
	    I18N.
	    Get("InvertPage_1559_inversion_period"),
	    I18N.
	    Get("InvertPage_1560__(in_milliseconds)_"));
	// The period uses a PeriodContext rather than a Color-typed ParameterContext.
	ParameterContext context3 = new PeriodContext(this, "period");
	m_periodField = new ExpressionField(context3, getGroup());
	context3.init(m_periodField);
	add(m_periodField);
	vspace(10);
	
	require("value1");
	require("value2");
	require("period");
    }

    // ----------------------------------------------------------------------
    // propertySelected
    // ----------------------------------------------------------------------

    public void propertySelected(PropertyEvent event) {
	// Only the two colour choosers store a parameter here; events from any other source are
	// ignored.
	if (event.getSource() == m_value1Chooser) {
	    setParameter("value1", m_value1Chooser.getProperty());
	} else if (event.getSource() == m_value2Chooser) {
	    setParameter("value2", m_value2Chooser.getProperty());
	}
    }


    // ----------------------------------------------------------------------
    // getParameterName
    // ----------------------------------------------------------------------

    public String getParameterName(Component chooser) {
	// Components inside the first colour chooser are named foreground; any other component is
	// named background.
	return isChildOf(chooser, m_value1Chooser) ?
	    "foreground" : "background";
    }

    // ----------------------------------------------------------------------
    // getPropertyType
    // ----------------------------------------------------------------------

    public Class getPropertyType(Component chooser) {
	// Every chooser gets Color as its type, from the same cached class.
	return (InvertPage.colorClass == null ?
		(InvertPage.colorClass = InvertPage.classForName("java.awt.Color")) :
		InvertPage.colorClass);
    }

    // ----------------------------------------------------------------------
    // getDefaultValue
    // ----------------------------------------------------------------------

    public Object getDefaultValue(Component component) {
	// Components inside the first chooser default to black; any other component defaults to white.
	return isChildOf(component, m_value1Chooser) ?
	    (Object) Color.black : Color.white;
    }

    // ----------------------------------------------------------------------
    // acceptProperty
    // ----------------------------------------------------------------------

    public boolean acceptProperty(Component chooser, String name) {
	// Filters properties by a case-sensitive name suffix: foreground, background and bordercolor
	// pass, but fillColor does not.
	return name.endsWith("ground") || name.endsWith("color");
    }

    // ----------------------------------------------------------------------
    // getNextPageName
    // ----------------------------------------------------------------------

    public String getNextPageName() {
	// After this page, the wizard moves to the page named ConfirmAddBehavior.
	return "ConfirmAddBehavior";
    }

    /**
     * Lazily filled cache for the Color class, shared by all instances.
     */
    static Class colorClass;

    // ----------------------------------------------------------------------
    // Instance variables
    // ----------------------------------------------------------------------

    private SubpropertyChooser m_value1Chooser;
    private SubpropertyChooser m_value2Chooser;
    private ExpressionField m_periodField;
    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class classForName(String className){
	try{
	    return Class.forName(className);
	}
	catch(ClassNotFoundException cnf){
	    throw new NoClassDefFoundError(cnf.getMessage());
	}
    }

}
