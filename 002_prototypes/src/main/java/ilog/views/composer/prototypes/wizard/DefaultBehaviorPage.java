/*
 * Builds one input per parameter of a behavior class, using the names returned by
 * getParameterNames. Parameters whose name ends in "lementName" get an ElementChooser; each
 * selection in it is written back as a path by elementSelected. All other parameters get an
 * ExpressionField bound through a ParameterContext. The next page is the one named
 * "ConfirmAddBehavior".
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JSeparator;

/**
 * A Composer Prototype Wizard page prompting for the parameters
 * of a default behavior class.
 */
public class DefaultBehaviorPage extends PrototypeWizardPage
    implements ElementListener {

    String _className;
    String[] _params;
    /**
     * Parallel to _params, so index i of both refers to the same parameter; elementSelected
     * depends on that pairing.
     */
    Component[] _choosers;

    public DefaultBehaviorPage(String className) {
        _className = className;
    }

    public void init() {
        _params = getParameterNames(_className);
        // With no parameters, only a message is shown, Next is enabled and _choosers stays null.
        if (_params == null || _params.length == 0) {
            add(I18N.Get("DefaultBehaviorPage_1157_This_behavior_class_has_no_parameters_")); //$NON-NLS-1$
            vspace();
            add(I18N.Get("DefaultBehaviorPage_1158_Click___Next___to_continue_")); //$NON-NLS-1$
            setNextEnabled(true);
        } else {
            _choosers = new Component[_params.length];
            String behaviorString = getBehaviorString();
            add(I18N.Get("DefaultBehaviorPage_1159_You_have_selected_a_"), //$NON-NLS-1$
                behaviorString,
                I18N.Get("DefaultBehaviorPage_1160__effect_")); //$NON-NLS-1$
            vspace(2);
            for (int i = 0; i < _params.length; i++) {
                String param = _params[i];
                add(new JSeparator());
                vspace(1);
                Box common;
                // The suffix matches both "elementName" and, for example, "targetElementName".
                if (param.endsWith("lementName")) { //$NON-NLS-1$
                    add(I18N.Get("DefaultBehaviorPage_1162_Choose_the_"), //$NON-NLS-1$
                        I18N.Get("DefaultBehaviorPage_1163_element"), //$NON-NLS-1$
                        I18N.Get("DefaultBehaviorPage_1164__to_which_the_") + //$NON-NLS-1$
                        behaviorString +
                        I18N.Get("DefaultBehaviorPage_1165__will_be_applied_")); //$NON-NLS-1$
                    vspace(1);
                    ElementChooser chooser = new ElementChooser(this, getGroup());
                    chooser.addElementListener(this);
                    // Pre-selects the element named by the parameter's current value, which is
                    // cast to String.
                    chooser.setElement(getElement((String) getParameter(param), false));
                    common = chooser;
                } else {
                    add(I18N.Get("DefaultBehaviorPage_1166_Enter_the_"), //$NON-NLS-1$
                        param,
                        I18N.Get("DefaultBehaviorPage_1167__parameter_")); //$NON-NLS-1$
                    vspace(1);
                    // The context is created first and then linked to the field through init,
                    // because the field's constructor needs the context.
                    ParameterContext context =
                        new ParameterContext(this, param, null, null, null);
                    ExpressionField field =
                        new ExpressionField(context, getGroup(), null);
                    context.init(field);
                    common = field;
                }
                add(common);
                _choosers[i] = common;
                require(param);
                vspace(1);
            }
            vspace(2);
        }
    }

    /**
     * Identifies the chooser that fired the event by identity and writes the selected element's
     * path to its parameter; only element choosers register this listener, so the cast holds.
     */
    public void elementSelected(ElementEvent e) {
        for (int i = 0; i < _choosers.length; i++) {
            if (_choosers[i] == e.getSource()) {
                setParameter(_params[i],
                             getPath(((ElementChooser) _choosers[i]).getElement(), false));
                return;
            }
        }
    }

    public String getNextPageName() {
        return "ConfirmAddBehavior"; //$NON-NLS-1$
    }
}
