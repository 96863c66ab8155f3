/*
 * A ParameterContext for element-name parameters whose default value is the path of a suitable
 * graphic element in the page's group.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;

/**
 * A ParameterContext that preselects suitable elements.
 */
class ElementContext extends ParameterContext {
    public ElementContext(PrototypeWizardPage page, String name) {
        super(page, name, null, null, null);
    }

    /**
     * Precedence: an explicit default first, then the page's suggested element if acceptElement
     * accepts it, then the group's first acceptable graphic element. Returns null when none is
     * found.
     */
    public Object getDefaultValue(Component c) {
        if (_defaultValue != null) return _defaultValue;

        // See whether the page gives a default target element.
        IlvGroupElement target =
            _page.getDefaultElement(this, c);
        if (target == null || ! acceptElement(c, target)) {
            target = GroupUtils.getFirstAcceptableGraphicElement
                (_page.getGroup(), this, c);
        }
        if (target != null) {
            return GroupUtils.getPath(_page.getGroup(),
                                      target, false);
        }
        return null;
    }
}
