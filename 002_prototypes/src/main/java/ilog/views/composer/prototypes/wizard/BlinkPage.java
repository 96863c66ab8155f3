/*
 * Asks which element should blink and for the blinking period in milliseconds, and keeps both as
 * the wizard parameters "blinkProperty" and "period", which init marks as required. The element
 * starts from the stored "blinkProperty" value, with a default element as fallback, and each new
 * choice rewrites that parameter.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.prototypes.IlvGroupElement;

import javax.swing.JSeparator;

public class BlinkPage extends PrototypeWizardPage implements ElementListener {

    private ElementChooser  _elementChooser;
    private ExpressionField _periodField;

    public void init() {
        vspace();
        add(
            I18N.Get("BlinkPage_1033_Choose_the_"),
            I18N.Get("BlinkPage_1034_element"),
            I18N.Get("BlinkPage_1035__that_will_blink_"));
        _elementChooser = new ElementChooser(this, getGroup());
        _elementChooser.addElementListener(this);
        // Resolves the stored parameter, or "visible" when it is unset, to an element; when that
        // gives null, a default element is chosen instead.
        IlvGroupElement element  = getElement((String)getParameter("blinkProperty", "visible"), true);
        if (element == null)
            element  = getDefaultElement(this, _elementChooser);
        _elementChooser.setElement(element);
        add(_elementChooser);

        vspace(2);
        add(new JSeparator());
        vspace(2);

        add(
            I18N.Get("BlinkPage_1038_Choose_the_"),
            I18N.Get("BlinkPage_1039_blinking_period"),
            I18N.Get("BlinkPage_1040__(in_milliseconds)_"));
        // Binds the period field to the "period" parameter through its context, which is
        // initialized only after the field exists.
        ParameterContext context = new PeriodContext(this, "period");
        _periodField = new ExpressionField(context, getGroup());
        context.init(_periodField);
        add(_periodField);

        vspace(30);

        require("blinkProperty");
        require("period");
    }

    public void elementSelected(ElementEvent e) {
        IlvGroupElement element = _elementChooser.getElement();
        // The parameter is the element's path with "visible" appended directly, or an empty string
        // when no element is selected.
        setParameter(
            "blinkProperty",
            element != null
            ? getPath(element, true) + "visible"
            : ""
            );
    }

    public String getNextPageName() {
        return "ConfirmAddBehavior";
    }
}
