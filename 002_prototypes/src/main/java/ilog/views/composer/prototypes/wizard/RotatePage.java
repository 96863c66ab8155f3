/*
 * Builds the two wizard pages that collect the settings of a rotation behavior. The first page
 * picks the element to rotate and restricts which group elements the chooser offers. Its next page
 * is a nested page that collects the rotation center, angle and period. Each value goes into the
 * wizard's shared named parameters, and each is required before Next is enabled. Leaving the
 * second page runs the shared center check, and the wizard then moves on to the page named
 * "ConfirmAddBehavior".
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGraphic;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.CenterChooser;
import ilog.views.composer.prototypes.choosers.CenterEvent;
import ilog.views.composer.prototypes.choosers.CenterListener;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvScale;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;

import javax.swing.JSeparator;

public class RotatePage extends PrototypeWizardPage {

    private ElementChooser _elementChooser;

    public void init() {

        vspace();
	
        add(I18N.Get("RotatePage_1805_Choose_the_"), // "Choose the "
			   I18N.Get("RotatePage_1806_element"),          // "element"
			   I18N.Get("RotatePage_1807__that_will_rotate_"));
					
	ParameterContext context = new ElementContext(this, "elementName") {

                // Groups are always accepted; a graphic element is refused when its graphic is an
                // ellipse, icon, label, rectangle or scale, and any other kind of element is
                // refused.
                public boolean acceptElement(Component comp, IlvGroupElement elem) {
		    
		    if (elem instanceof IlvGroup)
			return true;
		    else if (elem instanceof IlvGraphicElement) {
			IlvGraphic graphic = ((IlvGraphicElement)elem).getGraphic();
			if ((graphic instanceof IlvEllipse)||(graphic instanceof IlvIcon)
			    ||(graphic instanceof IlvLabel)||(graphic instanceof IlvRectangle)
			    ||(graphic instanceof IlvScale))
			    return false;
			else return true;
		    }
		    return false;
                }
            }; 
	
        _elementChooser = new ElementChooser(context, getGroup());
        // The context and chooser refer to each other, so the chooser is built from the context
        // first and then handed back to it through init.
        context.init(_elementChooser);

        add(_elementChooser);
	vspace(2);
        add(new JSeparator());
        vspace(2);

        vspace(10);
        add(I18N.Get("RotatePage_1809_Click___Next___to_supply_the_other_parameters_of_t"));

        vspace(20);

        // Requiring "elementName" last keeps Next disabled until the chooser has stored an element
        // under that parameter.
        require("elementName");
    }

    public WizardPage getNextPage() {
        // A new second page is built on each call, and it is given this first page.
        return new RotatePage2(this);
    }

    static class RotatePage2 extends PrototypeWizardPage 
	implements CenterListener {

	RotatePage2(RotatePage pp) {
	    rotatePage = pp;
	}

	private final RotatePage rotatePage;
	private CenterChooser _centerChooser;
	private ExpressionField _periodField;
	private ExpressionField _angleField;

	public void init() {

	    vspace();

	    add(I18N.Get("RotatePage_1811_Choose_the_"),                           //"Choose the " 
		       I18N.Get("RotatePage_1812_center"),                                 //"center"
		       I18N.Get("RotatePage_1813__of_the_rotation_"));

	    vspace(1);
	    _centerChooser = new CenterChooser(this, getGroup());
	    _centerChooser.addCenterListener(this);
	    // If the center parameters are unset, the literal names "centerX" and "centerY" are passed
	    // as their defaults.
	    _centerChooser.setCenter((String)getParameter("centerX", "centerX"),
				     (String)getParameter("centerY", "centerY"));

	    add(_centerChooser);

	    vspace(2);
	    add(new JSeparator());
	    vspace(2);

	    add(I18N.Get("RotatePage_1818_By_"),                       // "By "
			       I18N.Get("RotatePage_1819_how_many_degrees"),       //"how many degrees"
			       I18N.Get("RotatePage_1820__will_the_element_rotate_each_time_?"));

	    // These presets are the choices offered in the angle field, and "20" is passed as its
	    // default.
	    String[] angles = new String[] {"5", "10", "20", "30", "45", "60", "90"};
	    ParameterContext context = new AngleContext(this, "angle", "20", angles);
 
	    _angleField = new ExpressionField(context, getGroup());
	    context.init(_angleField);

	    add(_angleField);
	    vspace(2);
	    add(new JSeparator());
	    vspace(2);

	    add(I18N.Get("RotatePage_1830_Choose_the_"),                          // "Choose the "
			       I18N.Get("RotatePage_1831_rotation_period"),       // "rotation period"
			       I18N.Get("RotatePage_1832__(in_milliseconds)_"));

	    ParameterContext periodContext = new PeriodContext(this, "period");
	    _periodField = new ExpressionField(periodContext, getGroup());
	    periodContext.init(_periodField);

	    add(_periodField);

	    vspace(10);

	    // All four parameters must be set; the center pair is filled by centerSelected, and each
	    // setParameter call re-runs checkRequired.
	    require("centerX");
	    require("centerY");
	    require("angle");
	    require("period");
	}

	public void centerSelected(CenterEvent ev) {
	    setParameter("centerX", ev.getNewCenterX());
	    setParameter("centerY", ev.getNewCenterY());
	}

	public boolean leavePage(){
	    // The "centerX" parameter is the center path compared against the rotating element, so
	    // leaving returns false, after an error dialog, when both resolve to the same element.
	    return checkCenter("elementName","centerX");
	}

	public String getNextPageName() {
	    // The next page is named instead of built here, so the wizard resolves
	    // "ConfirmAddBehavior" by name.
	    return "ConfirmAddBehavior";
	}
    }

}
