/*
 * Three chained wizard pages that configure a fill behavior. FillPage chooses the filled element,
 * FillPage2 the filler element, and FillPage3 the fill angle and the minimum and range (or
 * maximum) of the value; after that the wizard moves to the page named "DragAllowedPage". The
 * nested pages keep a reference to the first FillPage and store their choosers and fields in its
 * private fields. Parameters set on one page are read back by name on later pages, for example to
 * check that the filled and filler elements differ.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ExpressionEvaluator;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.graphic.IlvPolyPoints;
import ilog.views.prototypes.IlvFillBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueConverter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

public class FillPage extends PrototypeWizardPage {

    private ElementChooser _filledElementChooser;
    private ElementChooser _fillerElementChooser;
    private ExpressionField _angleField;
    private ExpressionField _valueMinField;
    private ExpressionField _valueRangeField;

    public void init() {
	vspace();
	add(I18N.Get("FillPage_1277_Choose_the_"),
	    I18N.Get("FillPage_1278_filled_element"),
	    "");
	add(I18N.Get("FillPage_1279_(this_is_an_element_that_will_be_partially_covered"));
	add(I18N.Get("FillPage_1280_by_a___filler___element)_"));
	vspace(1);

	// The chooser is built from the context first, and then the context is initialized with that
	// chooser. Every field below follows the same order.
	ParameterContext c = new ElementContext(this, "elementName");
	_filledElementChooser = new ElementChooser(c, getGroup());
	c.init(_filledElementChooser);
	add(_filledElementChooser);

	vspace(2);
	add(new JSeparator());
	vspace(10);
	add(I18N.Get("FillPage_1282_Click___Next___to_choose_the_filler_element_"));
	vspace(10);

	require("elementName");
    }

    public WizardPage getNextPage() {
	// A new FillPage2 is created on each call and given this page, so it can store its chooser
	// here.
	return new FillPage2(this);
    }

    static class FillPage2 extends PrototypeWizardPage {

	private final FillPage fillPage;

	FillPage2(FillPage p) {
	    fillPage = p;
	}

	public void init() {
	    vspace();
	    add(I18N.Get("FillPage_1284_Choose_the_"),
		I18N.Get("FillPage_1285_filler_element"),
		"");
	    add(I18N.Get("FillPage_1286_(this_is_another_element_that_will_be_reshaped_so_"));
	    add(I18N.Get("FillPage_1287_cover_the___filled___element_partially)_"));
	    vspace(1);

	    ParameterContext c = new ElementContext(this, "fillerElementName");
	    fillPage._fillerElementChooser = new ElementChooser(c, getGroup());
	    c.init(fillPage._fillerElementChooser);
	    add(fillPage._fillerElementChooser);

	    vspace(2);
	    add(new JSeparator());
	    vspace(10);
	    add(I18N.Get("FillPage_1289_Click___Next___to_select_the_other_parameters_of_t"));
	    vspace(10);

	    require("fillerElementName");
	}

	/**
	 * Blocks leaving only when both names resolve to the very same element. A name that resolves
	 * to null, or any exception during lookup, lets the user go on.
	 */
	public boolean leavePage() {
	    try {
		IlvGroupElement e = GroupUtils.
		    getElement(getGroup(),
			       (String) getParameter("elementName"),
			       false);
		IlvGroupElement f = GroupUtils.
		    getElement(getGroup(),
			       (String) getParameter("fillerElementName"),
			       false);
		// The null check keeps two unresolved names from counting as "the same element".
		if (e != null && f != null && e == f) {
		    String[] lines =
			{
			    I18N.Get("FillPage_1293_The_filler_and_filled_elements_are_equal_"),
			    I18N.Get("FillPage_1294_You_cannot_fill_an_element_with_itself_"),
			    I18N.Get("FillPage_1295_Please_choose_different_elements_")
			};
		    JOptionPane.showMessageDialog
			(getWizard(),
			 lines,
			 I18N.Get("FillPage_1296_Wrong_Elements"),
			 JOptionPane.ERROR_MESSAGE);
		    return false;
		}
	    } catch (Exception ex) {}
	    return true;
	}

	public WizardPage getNextPage() {
	    // A new FillPage3 is created on each call, with the same first page, so every stored field
	    // ends up on one object.
	    return new FillPage3(fillPage);
	};
    }

    static class FillPage3 extends PrototypeWizardPage {

	private final FillPage fillPage;

	FillPage3(FillPage p) {
	    fillPage = p;
	}

	public void init() {
	    vspace();

	    add(I18N.Get("FillPage_1297_Choose_the_"),
		I18N.Get("FillPage_1298_angle"),
		I18N.Get("FillPage_1299__at_which_the_element_will_be_filled"));
	    add(I18N.Get("FillPage_1300_(for_example,_a_fill_angle_of_90_degrees_will_fill"));
	    vspace(1);

	    // Add a menu with standard angles.
	    String[] menu = {
		"0", "90", "180", "270"
	    };
	    // The angle defaults to "0", and the menu offers the four right-angle values.
	    ParameterContext c = new AngleContext(this, "angle", "0", menu);
	    fillPage._angleField = new ExpressionField(c, getGroup());
	    c.init(fillPage._angleField);
	    add(fillPage._angleField);

	    vspace(2);
	    add(new JSeparator());
	    vspace(2);
	    add(I18N.Get("FillPage_1307_Choose_the_"),
		I18N.Get("FillPage_1308_minimum_and_range"),
		I18N.Get("FillPage_1309__for_the_"),
		I18N.Get("FillPage_1310_property_s_value_"),
		"");
	    vspace(1);

	    Box b = BoxUtils.hbox();
	    BoxUtils.add(b, I18N.Get("FillPage_1311_Minimum_"));
	    BoxUtils.hspace(b, 1);
	    c = new ParameterContext(this, "valueMin",
				     Double.class,
				     "0", null);
	    fillPage._valueMinField = new ExpressionField(c, getGroup());
	    c.init(fillPage._valueMinField);
	    b.add(fillPage._valueMinField);
	    BoxUtils.hspace(b, 2);
	    final String[] menu2 = {
		I18N.Get("FillPage_1314_Range_"),
		I18N.Get("FillPage_1315_Maximum_")
	    };
	    final JComboBox combo = new JComboBox(menu2);
	    combo.setFont(BoxUtils.plainFont);
	    combo.setBorder(null);
	    // Index 1 ("Maximum") matches useRangeAsMax true and index 0 ("Range") matches false. The
	    // listener writes each change straight into the edited behavior, so it takes effect at
	    // once, not when the page is left.
	    combo.setSelectedIndex(((IlvFillBehavior) getEditedBehavior()).useRangeAsMax() ? 1 : 0);
	    combo.addActionListener(new ActionListener() {
		    public void  actionPerformed(ActionEvent ev) {
			((IlvFillBehavior) getEditedBehavior()).useRangeAsMax
			    (combo.getSelectedIndex() == 1);
		    }
		});

	    b.add(combo);
	    BoxUtils.hspace(b, 1);
	    // With the defaults (minimum "0", this field "100"), the upper end is 100 whether the
	    // field is read as a range or as a maximum.
	    c = new ParameterContext(this, "valueRange",
				     Double.class,
				     "100", null);
	    fillPage._valueRangeField = new ExpressionField(c, getGroup());
	    c.init(fillPage._valueRangeField);
	    b.add(fillPage._valueRangeField);
	    BoxUtils.alignLeft(b);
	    BoxUtils.alignCenterY(b);
	    add(b);
	    vspace(10);

	    require("angle");
	    require("valueMin");
	    require("valueRange");
	}

	public boolean leavePage() {
	    try {
		IlvGroupElement e = GroupUtils.
		    getElement(getGroup(),
			       (String) getParameter("elementName"),
			       false);
		IlvGroupElement f = GroupUtils.
		    getElement(getGroup(),
			       (String) getParameter("fillerElementName"),
			       false);
		// The angle check applies unless both elements are graphic elements whose graphic is an
		// IlvPolyPoints. A missing element also leads into the check.
		if (! (e instanceof IlvGraphicElement &&
		       ((IlvGraphicElement)e).getGraphic() instanceof IlvPolyPoints &&
		       f instanceof IlvGraphicElement &&
		       ((IlvGraphicElement)f).getGraphic() instanceof IlvPolyPoints)) {
		    // The angle expression is evaluated against the group, converted to a double and
		    // divided by 90. For example, 180 gives 2 and passes, while 45 gives 0.5, and
		    // rint(0.5) is not 0.5, so the dialog is shown.
		    double a =
			IlvValueConverter.convertToDouble
			(ExpressionEvaluator.eval
			 ((String) getParameter("angle"),
			  getGroup())) / 90;

		    if (Math.rint(a) != a) {
			String[] lines =
			    {
				I18N.Get("FillPage_1324_Elements_that_are_not_polygons_or_polylines_cannot"),
				I18N.Get("FillPage_1325_at_an_angle_that_is_not_a_mutliple_of_90_degrees_"),
				"",
				I18N.Get("FillPage_1326_Set_the_angle_to_a_multiple_of_90,_or_choose_polyg")
			    };
			JOptionPane.showMessageDialog
			    (getWizard(),
			     lines,
			     I18N.Get("FillPage_1327_Wrong_Fill_Angle"),
			     JOptionPane.ERROR_MESSAGE);
			return false;
		    }
		}
	    } catch (Exception ex) {
		// Not worth trying anything more.
		return true;
	    }
	    return true;
	}

	/**
	 * The next page is given by name rather than as an object.
	 */
	public String getNextPageName() {
	    return "DragAllowedPage";
	};
    }
}
