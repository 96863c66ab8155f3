package ilog.views.composer.prototypes.choosers;

import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;

/**
 * An interface that allows  communication and sharing of information between the
 * different choosers.
 */
public interface ChooserContext {
    /**
     * Returns the name of the property for which a chooser is created.
     */
    String getPropertyName(Component chooser);

    /**
     * Returns the name of the parameter associated with a chooser if this
     * chooser is created for parameter edition instead of property editing.
     * Returns null if there is no such parameter.
     */
    String getParameterName(Component chooser);

    /**
     * Returns the type of the property for which a chooser is created.
     */
    Class getPropertyType(Component chooser);

    /**
     * Returns the default value of the attribute that this chooser should
     * edit or null if there is none.
     */
    Object getDefaultValue(Component chooser);

    /**
     * Returns the list of possible values allowed for the property edited
     * by the given chooser.
     */
    String[] getChoices(Component chooser);

    /**
     * Returns whether the given element can be selected by this chooser.
     */
    boolean acceptElement(Component chooser,
                          IlvGroupElement element);

    /**
     * Returns whether the given property can be selected by this chooser.
     */
    boolean acceptProperty(Component chooser,
                           String path);

    /**
     * Returns true if this chooser supports user-defined property names.
     */
    boolean isNewPropertyAllowed(Component chooser);

    /**
     * Returns true if this chooser supports user-defined property names
     * associated with the currently selected element.
     */
    boolean isNewPropertyAllowedForElement(Component chooser);

    /**
     * Returns the prefix that is used for hidden properties.
     */
    String getInternalPropertyPrefix();
}
