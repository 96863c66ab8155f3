/*
 * Builds a chain of wizard pages that set up a rotation behavior on an element of a prototype
 * group. RotationPage picks the element to rotate. Its getNextPage walks the group with the page
 * itself as traverser, and the result of that walk chooses between RotationPage1 and
 * RotationPage2. RotationPage1 can derive every parameter from a circular scale or an arc,
 * RotationPage2 edits the center, and RotationPage3 edits angles and values and offers
 * calibration. The inner pages share the outer page's radio buttons and choosers through their
 * _this field. All pages read and write the named parameters centerX, centerY, angleMin,
 * angleRange, valueMin and valueRange.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGraphic;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.CenterChooser;
import ilog.views.composer.prototypes.choosers.CenterEvent;
import ilog.views.composer.prototypes.choosers.CenterListener;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvCircularScale;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvScale;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvRotationBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * First page of the rotation wizard; it also serves as its own group traverser when getNextPage
 * scans the group for scale or arc graphics.
 */
public class RotationPage
extends PrototypeWizardPage
implements IlvGroupTraverser
{

    /**
     * Chooser bound to the "elementName" parameter; RotationPage1.elementSelected compares event
     * sources against it.
     */
    private ElementChooser _elementChooser;
    /**
     * Created only in RotationPage1.init, so it stays null when the wizard goes straight to
     * RotationPage2; later pages test it for null before reading its state.
     */
    private JRadioButton _scaleButton;
    private JRadioButton _paramsButton;
    /**
     * Also created by RotationPage1; it writes all six rotation parameters derived from the chosen
     * scale or arc.
     */
    private ElementChooser _scaleChooser;

    /**
     * Lays out the prompt and the element chooser, and declares elementName as this page's
     * required parameter.
     */
    public void init() {
	vspace();
	add(I18N.Get("RotationPage_1843_Choose_the_"),
	    I18N.Get("RotationPage_1844_element"), 
	    I18N.Get("RotationPage_1845__to_rotate_"));

	// Accepts groups in every case and accepts graphic elements unless they are ellipses, icons,
	// labels, rectangles or scales; any other kind of element is rejected.
	ParameterContext ctxt = new ElementContext(this, "elementName") {
		public boolean acceptElement(Component comp, IlvGroupElement elem) {
		    if (elem instanceof IlvGroup)
			return true;
		    if (elem instanceof IlvGraphicElement) {
			IlvGraphic g = ((IlvGraphicElement) elem).getGraphic();
			return !(g instanceof IlvEllipse)
			    && !(g instanceof IlvIcon)
			    && !(g instanceof IlvLabel)
			    && !(g instanceof IlvRectangle)
			    && !(g instanceof IlvScale);
		    }
		    return false;
		}
	    };
	_elementChooser = new ElementChooser(ctxt, getGroup());
	// The chooser needs the context in its constructor, and the context needs the finished
	// chooser, so init runs only after the chooser exists.
	ctxt.init(_elementChooser);
	add(_elementChooser);

	vspace(10);
	add(new JSeparator());
	vspace(10);
	add(I18N.Get("RotationPage_1847_Click___Next___to_supply_the_parameters_of_the_rot"));
	vspace(10);

	require("elementName");
    }

    /**
     * The traversal uses preOrder below as its per-element callback, and its boolean result
     * chooses the next page: false leads to RotationPage1, which offers the scale/arc option, and
     * true leads to RotationPage2.
     */
    public WizardPage getNextPage() {
	if (!getGroup().traverse(this))
	    return new RotationPage1(this);
	return new RotationPage2(this);
    }

    /**
     * Answers false for any graphic element whose graphic is an IlvCircularScale or IlvArc, and
     * true for everything else.
     */
    public boolean preOrder(IlvGroupElement elem) {
	if (elem instanceof IlvGraphicElement
	    && (((IlvGraphicElement)elem).getGraphic() instanceof IlvCircularScale
		|| ((IlvGraphicElement)elem).getGraphic() instanceof IlvArc))
	    return false;
	return true;
    }

    /**
     * Never vetoes, so only preOrder's answer can differ from true during the traversal.
     */
    public boolean postOrder(IlvGroupElement elem) {
	return true;
    }


    /**
     * Asks whether the rotation parameters should come from a scale or arc, or be entered by hand.
     * It is both the item listener of the two radio buttons and the context and listener of the
     * scale chooser.
     */
    static class RotationPage1
	extends PrototypeWizardPage
	implements ItemListener, ElementListener
    {

	/**
	 * Card panel that holds a "Chooser" card shown in scale mode and a "Text" card shown in manual
	 * mode.
	 */
	JPanel _scaleBox;

	
	public void init() {
	    vspace();
	    add(I18N.Get("RotationPage_1849_How_do_you_want_to_supply_the_rotation_parameters?"));
	    vspace();
	    // Stored on the outer page so RotationPage2 and RotationPage3 can word their headings by
	    // the chosen mode.
	    _this._scaleButton = new JRadioButton(I18N.Get("RotationPage_1850_Rotate_the_object_along_a_circular_scale_or_an_arc"));
	    _this._paramsButton = new JRadioButton(I18N.Get("RotationPage_1851_Let_me_supply_the_rotation_parameters_myself"));
	    
	    add(_this._paramsButton);
	    add(_this._scaleButton);
	    ButtonGroup group = new ButtonGroup();
	    group.add(_this._scaleButton);
	    group.add(_this._paramsButton);

	    _this._scaleButton.addItemListener(this);
	    _this._paramsButton.addItemListener(this);

	    vspace(1);
	    _scaleBox = new JPanel(new CardLayout());
	    Box box = BoxUtils.vbox();
	    BoxUtils.vspace(box);
	    BoxUtils.add(box, I18N.Get("RotationPage_1852_Choose_the_scale_or_arc_object_along_which_the_obj"));
	    BoxUtils.vspace(box);
	    // This page acts as the context, so acceptElement below limits the choices to groups, arcs
	    // and circular scales.
	    _this._scaleChooser = new ElementChooser(this, getGroup());
	    _this._scaleChooser.addElementListener(this);
	    BoxUtils.vspace(box);
	    box.add(_this._scaleChooser);
	    BoxUtils.vspace(box);
	    BoxUtils.add(box, I18N.Get("RotationPage_1853_Click___Next___to_review_and_confirm_the_rotation_"));
	    BoxUtils.vspace(box);
	    _scaleBox.add(box, "Chooser");

	    box = BoxUtils.vbox();
	    BoxUtils.vspace(box);
	    BoxUtils.add(box, I18N.Get("RotationPage_1855_If_your_prototype_contains_a_circular_scale_or_an_"));
	    BoxUtils.add(box, I18N.Get("RotationPage_1856_you_can_check_the_choice___Rotate_the_object_along"));
	    BoxUtils.add(box, I18N.Get("RotationPage_1857_the_scale_or_arc_object_"));
	    BoxUtils.vspace(box, 1);
	    BoxUtils.add(box, I18N.Get("RotationPage_1858_This_will_set_the_parameters_of_the_rotation_autom"));
	    BoxUtils.add(box, I18N.Get("RotationPage_1859_the_object_rotates_from_one_end_of_the_scale_or_ar"));
	    BoxUtils.vspace(box);
	    BoxUtils.add(box, I18N.Get("RotationPage_1860_Otherwise,_click___Next___to_supply_the_center_and"));
	    BoxUtils.add(box, I18N.Get("RotationPage_1861_of_the_rotation_"));
	    BoxUtils.vspace(box);
	    _scaleBox.add(box, "Text");
	    add(_scaleBox);
	    vspace();
	    
	    // All six parameters are required here, so in scale mode Next depends on elementSelected
	    // having filled them.
	    require("centerX");
	    require("centerY");
	    require("angleMin");
	    require("angleRange");
	    require("valueMin");
	    require("valueRange");

	    // Finds the element that the centerX expression refers to, then checks whether every
	    // parameter equals exactly what elementSelected would write for it. For a path p on a
	    // circular scale, that means centerX is p+"centerX", angleRange is "-"+p+"range" and
	    // valueRange is p+"max"+"-"+p+"min". On a match the page restores scale mode.
	    IlvGroupElement elem = GroupUtils.getElement(getGroup(), (String) getParameter("centerX"), true);
	    if (elem != null) {
		String path = GroupUtils.getPath(getGroup(), elem, true);
		if (elem instanceof IlvGraphicElement
		    && ((IlvGraphicElement)elem).getGraphic() instanceof IlvCircularScale) {
		    if ((path + "centerX").equals(getParameter("centerX"))
			&& (path + "centerY").equals(getParameter("centerY"))
			&&  "0".equals(getParameter("angleMin"))
			&& ("-" + path + "range").equals(getParameter("angleRange"))
			&& (path + "min").equals(getParameter("valueMin"))
			&& (path + "max" + "-" + path + "min").equals(getParameter("valueRange"))
			&& !((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax()) {
			_this._scaleChooser.setElement(elem);
			_this._scaleButton.setSelected(true);
		    }
		}
		else if (elem instanceof IlvGraphicElement
			 && ((IlvGraphicElement)elem).getGraphic() instanceof IlvArc) {
		    // Arc form of the same check: the angle range is the negated deltaAngle, and the value
		    // span is the fixed 0 to 100.
		    if ((path + "centerX").equals(getParameter("centerX"))
			&& (path + "centerY").equals(getParameter("centerY"))
			&&  "0".equals(getParameter("angleMin"))
			&& ("-" + path + "deltaAngle").equals(getParameter("angleRange"))
			&& "0".equals(getParameter("valueMin"))
			&& "100".equals(getParameter("valueRange"))
			&& !((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax()) {
			_this._scaleChooser.setElement(elem);
			_this._scaleButton.setSelected(true);
		    }
		}		
	    }
	    // Manual entry is the default whenever the stored parameters do not match either derived
	    // form.
	    if (!_this._scaleButton.isSelected())
		_this._paramsButton.setSelected(true);
	}

	/**
	 * Handles events from both choosers. Scale-chooser events either write the six derived
	 * parameters and return early, or fall through to clearing them all. A null selection or a
	 * group therefore empties them, which leaves the required parameters unmet.
	 */
	public void elementSelected(ElementEvent e) {
	    if (e.getSource() == _this._elementChooser)
		setNextEnabled(GroupUtils.isInitialized(getParameter("elementName")));
	    else if (e.getSource() == _this._scaleChooser) {
		IlvGroupElement elem = _this._scaleChooser.getElement();
		// The instanceof test already rejects null, so the null check adds nothing.
		if (elem != null && elem instanceof IlvGraphicElement) {
		    IlvGraphic graphic = ((IlvGraphicElement) elem).getGraphic();
		    String path = GroupUtils.getPath(getGroup(), elem, true);
		    if (graphic instanceof IlvCircularScale) {
			setParameter("centerX", path + "centerX");
			setParameter("centerY", path + "centerY");
			setParameter("angleMin", "0");
			// The minus sign makes the rotation run opposite to the scale's range, starting from
			// angle 0.
			setParameter("angleRange", "-" + path + "range");
			setParameter("valueMin", path + "min");
			// The value range is an expression, max minus min of the same scale, so it follows
			// later edits to the scale.
			setParameter("valueRange", path + "max" + "-" + path + "min");
			((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax(false);
			return;
		    }
		    if (graphic instanceof IlvArc) {
			setParameter("centerX", path + "centerX");
			setParameter("centerY", path + "centerY");
			setParameter("angleMin", "0");
			setParameter("angleRange", "-" + path + "deltaAngle");
			setParameter("valueMin", "0");
			setParameter("valueRange", "100");
			((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax(false);
			return;
		    }
		}
		// No usable scale or arc is selected, so every derived parameter is blanked.
		setParameter("centerX", "");
		setParameter("centerY", "");
		setParameter("angleMin", "");
		setParameter("angleRange", "");
		setParameter("valueMin", "");
		setParameter("valueRange", "");
	    }
	}

	/**
	 * Filter for the scale chooser: groups are accepted, and graphic elements only when they wrap
	 * an arc or a circular scale.
	 */
	public boolean acceptElement(Component comp, IlvGroupElement e) {
	    if (e instanceof IlvGroup)
		return true;
	    if (!(e instanceof IlvGraphicElement))
		return false;
	    IlvGraphic graphic = ((IlvGraphicElement) e).getGraphic();
	    return (graphic instanceof IlvArc || graphic instanceof IlvCircularScale);
	}

	/**
	 * Scale mode re-checks the required parameters, because the chooser may still be empty. Manual
	 * mode always allows Next, because RotationPage2 and RotationPage3 collect the values.
	 */
	public void itemStateChanged(ItemEvent e) {
	    if (_this._scaleButton.isSelected()) {
		((CardLayout) _scaleBox.getLayout()).show(_scaleBox, "Chooser");
		checkRequired();
	    }
	    else if (_this._paramsButton.isSelected()) {
		((CardLayout) _scaleBox.getLayout()).show(_scaleBox, "Text");
		setNextEnabled(true);
	    }
	}

	/**
	 * Scale mode skips the center page, since the center was derived from the scale or arc.
	 */
	public WizardPage getNextPage() {
	    if (_this._scaleButton.isSelected())
		return new RotationPage3(_this);
	    return new RotationPage2(_this);
	}

	RotationPage1(RotationPage r) {
	    _this = r;
	}
	
	RotationPage _this;
    }

    
    /**
     * Lets the user pick or confirm the rotation center with a CenterChooser and writes the result
     * into centerX and centerY.
     */
    static class RotationPage2
	extends PrototypeWizardPage
	implements CenterListener
    {

	private CenterChooser _centerChooser;

        public void init()
        {
            vspace();
            // The heading says "Confirm" in scale mode and "Choose" otherwise. The null check
            // covers arrival straight from RotationPage, where no buttons exist.
            add(new StringBuffer().append
		((_this._scaleButton != null && _this._scaleButton.isSelected()) ? I18N.Get("RotationPage_1935_Confirm") :
		 I18N.Get("RotationPage_1936_Choose")).append
		(I18N.Get("RotationPage_1937__the_")).toString(),
		I18N.Get("RotationPage_1938_center"),
		I18N.Get("RotationPage_1939__of_the_rotation_"));
            vspace(1);
            _centerChooser = new CenterChooser(this, getGroup());
            _centerChooser.addCenterListener(this);
            // Falls back to the literal strings "centerX" and "centerY" when the parameters are
            // not yet set.
            _centerChooser.setCenter((String)getParameter("centerX", "centerX"),
                    (String)getParameter("centerY", "centerY"));
            add(_centerChooser);
            vspace(20);

	    require("centerX");
	    require("centerY");
        }

	public void centerSelected(CenterEvent e) {
            setParameter("centerX", e.getNewCenterX());
            setParameter("centerY", e.getNewCenterY());
	}

	/**
	 * Leaving is allowed only if checkCenter accepts the center parameter for the chosen element.
	 */
	public boolean leavePage() {
	    return checkCenter("elementName", "centerX");
	}

	public WizardPage getNextPage() {
	    return new RotationPage3(_this);
	}

	private RotationPage _this;
	RotationPage2(RotationPage r) {
	    _this = r;
	}
    }

    
    /**
     * Edits the angle minimum/range, the value minimum/range and the shared range-or-maximum mode.
     * It also offers a calibration dialog that rotates the element under a temporary behavior.
     */
    static class RotationPage3
	extends PrototypeWizardPage
	implements ActionListener
    {

	private ExpressionField _angleMinField;
	private ExpressionField _angleRangeField;
	private ExpressionField _valueMinField;
	private ExpressionField _valueRangeField;
	private JButton _calibrate;
	
        public void init() {

            vspace();
            add(new StringBuffer().append
		((_this._scaleButton != null && _this._scaleButton.isSelected()) ? I18N.Get("RotationPage_1950_Confirm") :
		 I18N.Get("RotationPage_1951_Choose")).append
		(I18N.Get("RotationPage_1952__the_")).toString(),
		I18N.Get("RotationPage_1953_minimum_and_range"),
		I18N.Get("RotationPage_1954__for_the_"),
		I18N.Get("RotationPage_1955_angle_of_rotation_"),
		"");
            vspace(1);
            add("", I18N.Get("RotationPage_1956_Note_"),
		I18N.Get("RotationPage_1957__the_minimum_and_maximum_angles_are_relative"));
            add(I18N.Get("RotationPage_1958_to_the_initial_position_of_the_rotating_element_"));
            vspace(1);
            Box box = BoxUtils.hbox();
            BoxUtils.add(box, I18N.Get("RotationPage_1959_Minimum_"));
            BoxUtils.hspace(box, 1);
            // Angle minimum defaults to "0"; the angle range field below defaults to "360".
            ParameterContext ctxt = new AngleContext(this, "angleMin", "0", null);
            _angleMinField = new ExpressionField(ctxt, getGroup());
            ctxt.init(_angleMinField);
            box.add(_angleMinField);
	    BoxUtils.hspace(box, 2);
	    String[] options =
		{ I18N.Get("RotationPage_1962_Range_"),
		  I18N.Get("RotationPage_1963_Maximum_") };
	    // Index 0 means the second field is a range and index 1 means it is a maximum; both boxes
	    // share the options array.
	    final JComboBox angleComboBox = new JComboBox(options);
	    final JComboBox valueComboBox = new JComboBox(options);
	    angleComboBox.setFont(BoxUtils.plainFont);
	    valueComboBox.setFont(BoxUtils.plainFont);
	    angleComboBox.setBorder(null);
	    valueComboBox.setBorder(null);
	    // Both boxes start from the edited behavior's current mode.
	    boolean useMax = ((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax();
	    angleComboBox.setSelectedIndex(useMax ? 1 : 0);
	    valueComboBox.setSelectedIndex(useMax ? 1 : 0);
	    // Both combo boxes share the range/maximum mode and are kept in sync
	    angleComboBox.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax(angleComboBox.getSelectedIndex() == 1);
			// Setting the other box's index fires its own listener, which finds the indices equal
			// and stops, so the pair never loops.
			if (valueComboBox.getSelectedIndex() != angleComboBox.getSelectedIndex())
			    valueComboBox.setSelectedIndex(angleComboBox.getSelectedIndex());
		    }
		});
	    valueComboBox.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax(valueComboBox.getSelectedIndex() == 1);
			if (angleComboBox.getSelectedIndex() != valueComboBox.getSelectedIndex())
			    angleComboBox.setSelectedIndex(valueComboBox.getSelectedIndex());
		    }
		});
	    box.add(angleComboBox);
            BoxUtils.hspace(box, 1);
            ctxt = new AngleContext(this, "angleRange", "360", null);
            _angleRangeField = new ExpressionField(ctxt, getGroup());
            ctxt.init(_angleRangeField);
            box.add(_angleRangeField);
            BoxUtils.alignLeft(box);
            BoxUtils.alignCenterY(box);
            add(box);
            vspace();

            add(new JSeparator());
            vspace();
	    add(new StringBuffer().append
		((_this._scaleButton != null && _this._scaleButton.isSelected()) ? I18N.Get("RotationPage_1966_Confirm") :
		 I18N.Get("RotationPage_1967_Choose")).append
		(I18N.Get("RotationPage_1968__the_")).toString(),
		I18N.Get("RotationPage_1969_minimum_and_range"),
		I18N.Get("RotationPage_1970__for_the_"),
		I18N.Get("RotationPage_1971_property_s_value_"),
		"");
            vspace(1);
            box = BoxUtils.hbox();
            BoxUtils.add(box, I18N.Get("RotationPage_1972_Minimum_"));
            BoxUtils.hspace(box, 1);
            // Value fields are typed as Double, with defaults "0" for the minimum and "100" for
            // the range.
            ctxt = new ParameterContext(this, "valueMin", Double.class, "0", null);
            _valueMinField = new ExpressionField(ctxt, getGroup());
            ctxt.init(_valueMinField);
            box.add(_valueMinField);
            BoxUtils.hspace(box, 2);
            box.add(valueComboBox);
            BoxUtils.hspace(box, 1);
            ctxt = new ParameterContext(this, "valueRange", Double.class, "100", null);
            _valueRangeField = new ExpressionField(ctxt, getGroup());
            ctxt.init(_valueRangeField);
            box.add(_valueRangeField);
            BoxUtils.alignLeft(box);
            BoxUtils.alignCenterY(box);
            add(box);
            vspace();

            add(new JSeparator());
            vspace();
	    String value;
	    try {
		// Reads the property's current value for the explanation text; if reading fails, "0" is
		// shown instead.
		value = getGroup().getString(getProperty());
	    }
	    catch (IlvValueException ex) {
		value = "0";
	    }
            add(I18N.Get("RotationPage_1978_The_"),
		I18N.Get("RotationPage_1979_initial_position"),
		I18N.Get("RotationPage_1980__of_the_rotating_object_must_correspond_to"));
            add(I18N.Get("RotationPage_1981_the_value_"),
		value,
		I18N.Get("RotationPage_1982__of_the_property_"),
		getProperty(),
		I18N.Get("RotationPage_1983__"));

            vspace(1);
            add(I18N.Get("RotationPage_1984_You_can_click_the_button_below_to_rotate_manually_"));
            add(new StringBuffer().append(I18N.Get("RotationPage_1985_so_that_it_matches_the_value_")).append(value).append(I18N.Get("RotationPage_1986__")).toString());
            vspace();
            _calibrate = new JButton(I18N.Get("RotationPage_1987_Calibrate___"));
            _calibrate.addActionListener(this);
            add(_calibrate);
            vspace(20);

	    require("angleMin");
	    require("angleRange");
	    require("valueMin");
	    require("valueRange");
        }
 
        public void actionPerformed(ActionEvent e)
        {
            // Re-evaluates the required parameters first; calibration goes on only when Next would
            // be enabled, and otherwise an error dialog explains why.
            checkRequired();
            if (!isNextEnabled()) {
                JOptionPane.showMessageDialog(
                        (JFrame)Composer.CONTEXT.getMainWindow(), I18N.Get("RotationPage_1992_Enter_all_the_rotation_parameters_first_"), I18N.Get("RotationPage_1993_Error"), 0);
                return;
            }

            // Temporary rotation behavior letting the user rotate the element by hand
            String sampleVariable = I18N.Get("RotationPage_1994_calibration_angle");
            IlvGroup model = getGroup();
            // Maps 0 to 360 degrees onto values 0 to 360 around the chosen center, so the sample
            // variable reads the rotation angle directly.
            IlvRotationBehavior sample = new IlvRotationBehavior(sampleVariable, 
                    (String)getParameter("elementName"), "0", "360", "0", "360", 
		    (String)getParameter("centerX"), (String)getParameter("centerY"), 
                    true, "0");
	    // Copies the range-as-max mode so the sample reads its numbers the same way the edited
	    // behavior will.
	    sample.useRangeAsMax(((IlvRotationBehavior) getEditedBehavior()).useRangeAsMax());
            model.addBehavior(sample);
            // An existing edited behavior has dragging turned off during the test and restored
            // afterwards from wasAllowedDrag; a new behavior is left untouched.
            boolean wasAllowedDrag = ((IlvRotationBehavior) getEditedBehavior()).isDragAllowed();
            if(!editedBehaviorIsNew())
                ((IlvRotationBehavior) getEditedBehavior()).setDragAllowed(false);
            // The tester watches the sample variable and reports the angle in degrees that the
            // user reached by dragging.
            ValueTester tester = new ValueTester(this, this, model, sampleVariable, true, I18N.Get("RotationPage_2003_The_element_has_been_rotated_by_(degrees)_"));
            tester.testValue(this, I18N.Get("RotationPage_2004_Calibrate_Rotation"), new StringBuffer().append(I18N.Get("RotationPage_2005_Click_and_rotate_the_element___")).append(getParameter("elementName")).append(I18N.Get("RotationPage_p_850____")).toString());
            // The sample is removed once testValue returns, so the group keeps only the edited
            // behavior.
            model.removeBehavior(sample);
            if(!editedBehaviorIsNew())
                ((IlvRotationBehavior) getEditedBehavior()).setDragAllowed(wasAllowedDrag);
        }

	/**
	 * Hands control to the page registered as "DragAllowedPage" instead of building a page object.
	 */
	public String getNextPageName() {
	    return "DragAllowedPage";
	}

	private RotationPage _this;
	RotationPage3(RotationPage r) {
	    _this = r;
	}
    }

}
