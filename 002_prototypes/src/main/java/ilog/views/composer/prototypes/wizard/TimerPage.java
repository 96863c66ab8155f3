/*
 * Builds a page that collects a timer behavior's "target" property, "source" expression, "period"
 * and optional "count" parameters. Each field is linked to its parameter through a
 * ParameterContext, which is initialised with the field right after the field is created. The four
 * shortcut buttons write a ready-made expression into the source field from the selected target
 * property. They are enabled only while the target chooser has a property, and propertySelected
 * keeps that state current. The count field is never added to the page layout. It is shown only
 * inside a ChooserDialog opened by the synchronization button, and the old expression is put back
 * when the dialog is not confirmed.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JSeparator;

/**
 * A wizard page that lets the user create a timer behavior.
 */
public class TimerPage
    extends PrototypeWizardPage
    implements ActionListener, PropertyListener
{

    /**
     * Holds the property whose name the shortcut expressions are built from.
     */
    private SubpropertyChooser _targetChooser;
    private ExpressionField _sourceField;
    private ExpressionField _periodField;
    /**
     * Used only by the synchronization dialog and not placed in the page layout.
     */
    private ExpressionField _countField;

    // The buttons for the shortcuts
    private JButton _increment;
    private JButton _decrement;
    private JButton _toggle;
    private JButton _cycle;

    // A button to modify the synchronization settings.
    private JButton _synchronize;
    // And the corresponding dialog.
    private ChooserDialog _dialog;

    
    /**
     * Initializes this page.
     */
    public void init() {

        // Create the buttons.
        Insets margin = new Insets(2, 2, 2, 2);

        // The shortcut buttons are created before the layout and share the same 2-pixel margin as
        // the synchronization button.
        _increment = new JButton(I18N.Get("TimerPage_2038_Increment"));
        _increment.setMargin(margin);

        _decrement = new JButton(I18N.Get("TimerPage_2039_Decrement"));
        _decrement.setMargin(margin);

        _toggle = new JButton(I18N.Get("TimerPage_2040_Toggle"));
        _toggle.setMargin(margin);

        _cycle = new JButton(I18N.Get("TimerPage_2041_Cycle"));
        _cycle.setMargin(margin);

        // First, choose the target property.
        vspace();
        add(I18N.Get("TimerPage_2042_Choose_the_"),
            I18N.Get("TimerPage_2043_property"),
            I18N.Get("TimerPage_2044__that_will_be_modified_periodically_"));

        vspace(1);
        // Unlike the count context below, the target and source contexts pass no type or extra
        // string.
        ParameterContext targetContext =
            new ParameterContext(this, "target", null, null, null);
        _targetChooser = new SubpropertyChooser(targetContext, getGroup());
        // The chooser offers the subproperties of the page's own group.
        _targetChooser.setElement(getGroup());
        _targetChooser.addPropertyListener(this);
        targetContext.init(_targetChooser);
        add(_targetChooser);

        // Enter the source expression.
        vspace(2);
        add(new JSeparator());
        vspace(2);
        add(I18N.Get("TimerPage_2046_Enter_the_"),
            I18N.Get("TimerPage_2047_expression"),
            I18N.Get("TimerPage_2048__to_which_the_property_will_be_set_"));
        
        vspace(1);
        ParameterContext sourceContext =
            new ParameterContext(this, "source", null, null, null);
        _sourceField = new ExpressionField(sourceContext, getGroup());
        sourceContext.init(_sourceField);
        add(_sourceField);

        vspace(1);
        add(I18N.Get("TimerPage_2050_You_can_use_one_of_the_buttons_below_for_commonly_"));

        vspace(1);
        Box buttons = BoxUtils.hbox();
        _increment.addActionListener(this);
        // The initial enabled state follows whatever property the chooser already holds. With no
        // property, the shortcuts would build expressions such as "null + 1".
        _increment.setEnabled(_targetChooser.getProperty() != null);
        buttons.add(_increment);
        BoxUtils.hspace(buttons, 1);

        _decrement.addActionListener(this);
        _decrement.setEnabled(_targetChooser.getProperty() != null);
        buttons.add(_decrement);
        BoxUtils.hspace(buttons, 1);

        _toggle.addActionListener(this);
        _toggle.setEnabled(_targetChooser.getProperty() != null);
        buttons.add(_toggle);
        BoxUtils.hspace(buttons, 1);

        _cycle.addActionListener(this);
        _cycle.setEnabled(_targetChooser.getProperty() != null);
        buttons.add(_cycle);

        BoxUtils.alignCenterY(buttons);
        add(buttons);

        // Enter the period.
        vspace(2);
        add(new JSeparator());
        vspace(2);
        add(I18N.Get("TimerPage_2051_Choose_the_"),
            I18N.Get("TimerPage_2052_timer_period"),
            I18N.Get("TimerPage_2053__(in_milliseconds)_"));

        vspace(1);
        // The period uses the PeriodContext subclass rather than a plain ParameterContext.
        ParameterContext periodContext =
            new PeriodContext(this, "period");
        _periodField = new ExpressionField(periodContext, getGroup());
        periodContext.init(_periodField);
        add(_periodField);

        // Enter the count param (optional).
        vspace(2);
        add(new JSeparator());
        vspace(2);
        Box synchronization = BoxUtils.hbox();
        BoxUtils.add(synchronization, I18N.Get("TimerPage_2055_(Optional)_You_can_specify_how_the_timer_will_be_s"));
        BoxUtils.hspace(synchronization, 1);
        _synchronize = new JButton(I18N.Get("TimerPage_2056_Synchronization___"));
        _synchronize.setMargin(margin);
        _synchronize.addActionListener(this);
        synchronization.add(_synchronize);
        BoxUtils.alignCenterY(synchronization);
        add(synchronization);
        
        // Do no display this component. When the synchronize button is
        // clicked, the user will still be able to modify this parameter.
        ParameterContext countContext =
            new ParameterContext(this, "count",
                                 Integer.class, "0", null);
        _countField = new ExpressionField(countContext, getGroup());
        countContext.init(_countField);

        vspace();
        // "count" is not required, which matches the "(Optional)" label above.
        require("target");
        require("source");
        require("period");
    }

    
    /**
     * Called when the user selects a new property.
     */
    public void propertySelected(PropertyEvent e) {
        
        // All four shortcuts share the same condition, so they are always enabled or disabled
        // together.
        _increment.setEnabled(_targetChooser.getProperty() != null);
        _decrement.setEnabled(_targetChooser.getProperty() != null);
        _toggle.setEnabled(_targetChooser.getProperty() != null);
        _cycle.setEnabled(_targetChooser.getProperty() != null);
    }

    
    /**
     * Called when the user click on one of the buttons.
     *
     * @param e Event object.
     */
    public void actionPerformed(ActionEvent e) {
        
        if (e.getSource() == _increment) {
            // For example, a target property "value" gives the source expression "value + 1".
            _sourceField.setExpression(_targetChooser.getProperty() + " + 1");
        }
        else if (e.getSource() == _decrement) {
            _sourceField.setExpression(_targetChooser.getProperty() + " - 1");
        }
        else if (e.getSource() == _toggle) {
            // With target "value" the result is "! value", which negates the property on each
            // tick.
            _sourceField.setExpression("! " + _targetChooser.getProperty());
        }
        else if (e.getSource() == _cycle) {
            // The expression cycles the value through 0 to 9. For example, 9 gives (9 + 1)%10 = 0.
            _sourceField.setExpression("(" + _targetChooser.getProperty() + " + 1)%10");
        }
        else if (e.getSource() == _synchronize) {
            
            // The dialog is built only on the first click and reused afterwards.
            if (_dialog == null) {
                String[] text = new String[] {
                    I18N.Get("TimerPage_2067_You_can_specify_a_step_count_that_will_be_used_to_"),
                    I18N.Get("TimerPage_2068_the_animation_for_different_instances_of_the_proto"),
                    I18N.Get("TimerPage_2069_(for_example,_if_you_toggle_a_property_between_tru"),
                    I18N.Get("TimerPage_2070__you_can_specify_a_step_count_of_2)_")
                };
                _dialog = new ChooserDialog(this, _countField, 
                                            I18N.Get("TimerPage_2071_Synchronization_Count"),
                                            text);
            }
            
            // The dialog edits _countField directly, so its current expression is saved first.
            // When isOK is false, the saved text is restored.
            String old = _countField.getExpression();
            _dialog.setVisible(true);
            if (!_dialog.isOK()) {
                _countField.setExpression(old);
            }
        }
    }
    
    
    public String getNextPageName() {
        return "ConfirmAddBehavior";
    }
}
