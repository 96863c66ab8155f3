/*
 * Collects three parameters for a scale behavior: the element name, a "vertical" flag and a
 * "center" value. init builds the page from top to bottom and seeds the radio buttons and the
 * CenterChooser from the stored "vertical" and "center" parameters. Afterwards itemStateChanged
 * and centerSelected write the user's choices back with setParameter. The stored center is the X
 * value while horizontal is selected and the Y value while vertical is selected, so the
 * orientation decides which coordinate a center event contributes.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.CenterChooser;
import ilog.views.composer.prototypes.choosers.CenterEvent;
import ilog.views.composer.prototypes.choosers.CenterListener;
import ilog.views.composer.prototypes.choosers.ElementChooser;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * A wizard page that lets the user choose an element to scale, the scale
 * direction (horizontal or vertical) and the scale center.
 */
public class ScalePage
    extends PrototypeWizardPage
    implements CenterListener, ItemListener
{

    private ElementChooser _elementChooser;
    private CenterChooser _centerChooser;
    private JRadioButton _horizontalButton;
    private JRadioButton _verticalButton;
    
    
    /**
     * Initializes this page.
     */
    public void init() {

        // "Choose the <Component> to scale."
        add(I18N.Get("ScalePage_2009_Choose_the_"),
            I18N.Get("ScalePage_2010_element"),
            I18N.Get("ScalePage_2011__to_scale_"));

        // Create the element chooser.
        ParameterContext elementContext = 
            new ElementContext(this, "elementName");
        // The context is built first because the chooser takes it, and it is initialised with the
        // chooser afterwards, so each holds a reference to the other.
        _elementChooser = new ElementChooser(elementContext, getGroup());
        elementContext.init(_elementChooser);
        add(_elementChooser);

        // Create the orientation chooser.
        vspace(2);
        add(new JSeparator());
        vspace(2);
        add(I18N.Get("ScalePage_2013_In_which_direction_do_you_want_to_scale_the_elemen"));

        _horizontalButton = new JRadioButton(I18N.Get("ScalePage_2014_Horizontally"));
        _verticalButton = new JRadioButton(I18N.Get("ScalePage_2015_Vertically"));
        
        Box box = BoxUtils.hbox();
        box.add(_horizontalButton);
        BoxUtils.hspace(box);
        box.add(_verticalButton);

        add(box);
        // The ButtonGroup lets only one of the two directions be selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(_horizontalButton);
        buttonGroup.add(_verticalButton);

        // Precondition: the "vertical" parameter must already hold a Boolean, or this cast and
        // unboxing throw.
        boolean vertical =
            ((Boolean)getParameter("vertical")).booleanValue();
        if (vertical)
            _verticalButton.setSelected(true);
        else
            _horizontalButton.setSelected(true);

        // The listeners are added only after the initial selection, so seeding the buttons does
        // not call itemStateChanged and reset the center.
        _horizontalButton.addItemListener(this);
        _verticalButton.addItemListener(this);

        // Create the center chooser.
        vspace(2);
        add(new JSeparator());
        vspace(2);
        add(I18N.Get("ScalePage_2017_Choose_the_"),
            I18N.Get("ScalePage_2018_center"),
            I18N.Get("ScalePage_2019__of_the_scaling_operation_"));

        vspace(1);
        _centerChooser = new CenterChooser(this, getGroup());
        // Orientation: 0 = horizontal, 1 = vertical.
        if (vertical) {
            // Only the coordinate that matches the orientation comes from the stored "center"
            // parameter. For example, with vertical true and center "myY", the chooser receives
            // ("centerX", "myY").
            _centerChooser.setOrientation(1);
            _centerChooser.setCenter("centerX",
                                     (String)getParameter("center",
                                                          "centerY"));
        }
        else {
            _centerChooser.setOrientation(0);
            _centerChooser.setCenter((String)getParameter("center",
                                                          "centerX"),
                                     "centerY");
        }
        // The listener is registered after the initial setCenter, so seeding the chooser does not
        // call centerSelected.
        _centerChooser.addCenterListener(this);
        add(_centerChooser);

        vspace();
        require("elementName");
        require("vertical");
        require("center");
    }
    
    
    /**
     * Called when the user selects a scaling orientation.
     *
     * @param e Event object.
     */
    public void itemStateChanged(ItemEvent e) {
        
        // A switch between radio buttons fires one event for the deselected button and one for the
        // selected one. Both events read the current selection, so each one sets the same values.
        if (_horizontalButton.isSelected()) {
            setParameter("vertical", Boolean.FALSE);
            _centerChooser.setOrientation(0);
        }
        else if (_verticalButton.isSelected()) {
            setParameter("vertical", Boolean.TRUE);
            _centerChooser.setOrientation(1);
        }
        // Any orientation change resets the chooser to the ("centerX", "centerY") pair, so a
        // center picked for the other direction is not kept.
        _centerChooser.setCenter("centerX",
                                 "centerY");
    }
    

    // When the User selects a new center, update the "center" parameter.
    public void centerSelected(CenterEvent e) {
        // horizontal -> centerX
        // vertical -> centerY
        if (_horizontalButton.isSelected())
            setParameter("center", e.getNewCenterX());
        else if (_verticalButton.isSelected())
            setParameter("center", e.getNewCenterY());
    }

    // Checks the element name and the center before leaving the page.
    public boolean leavePage() {
        // The element name and the center parameters are checked together when the page is left.
        return checkCenter("elementName", "center");
    }

    public String getNextPageName() {
        return "ConfirmAddBehavior";
    }
}
