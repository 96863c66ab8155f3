/*
 * Asks whether the user may change the edited behavior's value with the mouse, and for a numeric
 * increment for that value. The check box writes the "dragAllowed" parameter directly, while the
 * increment is edited through an ExpressionField typed as Double. The page is rebuilt on every
 * entry, because its wording depends on the current edited behavior. The next page is the one
 * named "ConfirmAddBehavior".
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.prototypes.IlvFillBehavior;
import ilog.views.prototypes.IlvRotationBehavior;
import ilog.views.prototypes.IlvTranslateBehavior;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JSeparator;

class DragAllowedPage extends PrototypeWizardPage
    implements ItemListener {

    JCheckBox _dragAllowedBox;
    ExpressionField _incrementField;

    /**
     * Every toggle stores the box state as a Boolean under "dragAllowed".
     */
    public void itemStateChanged(ItemEvent e) {
        setParameter("dragAllowed", new Boolean(_dragAllowedBox.isSelected())); //$NON-NLS-1$
    }

    public void enterPage() {
        // Clears the components from any earlier visit, so re-entering the page does not add a
        // second copy.
        removeAll();

        vspace(5);
        add(I18N.Get("DragAllowedPage_1170_If_you_check_the_box_below,_the_user_will_be_able_")); //$NON-NLS-1$
        String specificText;
        String actionName;
        // The wording is chosen by behavior type; rotation, translation and fill behaviors get
        // their own text, and every other behavior falls back to the generic drag text.
        if (getEditedBehavior() instanceof IlvRotationBehavior) {
            actionName = I18N.Get("DragAllowedPage_1171_rotate_the_element"); //$NON-NLS-1$
            specificText = I18N.Get("DragAllowedPage_1172_the_element_and_to_rotate_it_interactively_"); //$NON-NLS-1$
        } else if (getEditedBehavior() instanceof IlvTranslateBehavior) {
            actionName = I18N.Get("DragAllowedPage_1173_translate_the_element"); //$NON-NLS-1$
            specificText = I18N.Get("DragAllowedPage_1174_the_element_and_to_translate_it_interactively_"); //$NON-NLS-1$
        } else if (getEditedBehavior() instanceof IlvFillBehavior) {
            actionName = I18N.Get("DragAllowedPage_1175_change_the_fill_level"); //$NON-NLS-1$
            specificText = I18N.Get("DragAllowedPage_1176_the_filler_element_and_to_change_the_fill_level_in"); //$NON-NLS-1$
        } else {
            actionName = I18N.Get("DragAllowedPage_1177_drag_the_element"); //$NON-NLS-1$
            specificText = I18N.Get("DragAllowedPage_1178_the_element_and_to_drag_it_interactively_"); //$NON-NLS-1$
        }
        add(specificText);
        add(I18N.Get("DragAllowedPage_1179_The_propertie_s_value_will_be_changed_accordingly_")); //$NON-NLS-1$
        vspace(1);
        _dragAllowedBox =
            new JCheckBox(I18N.Get("DragAllowedPage_1180_Allow_user_to_") + actionName + I18N.Get("DragAllowedPage_1181__with_the_mouse")); //$NON-NLS-1$ //$NON-NLS-2$
        // The "dragAllowed" parameter must already hold a Boolean: a null value throws
        // NullPointerException and any other type throws ClassCastException.
        _dragAllowedBox.setSelected(((Boolean) getParameter("dragAllowed")).booleanValue()); //$NON-NLS-1$
        // The listener is added after the initial setSelected, so showing the page does not write
        // the parameter back.
        _dragAllowedBox.addItemListener(this);
        add(_dragAllowedBox);
        vspace(20);

        vspace(2);
        add(new JSeparator());
        vspace(2);
        add(I18N.Get("DragAllowedPage_1183_You_can_specify_an_increment_for_the_propertie_s_v")); //$NON-NLS-1$
        add(I18N.Get("DragAllowedPage_1184_If_the_increment_is_non-zero,_the_value_will_alway")); //$NON-NLS-1$
        add(I18N.Get("DragAllowedPage_1185_by_multiples_of_the_increment")); //$NON-NLS-1$
        vspace(1);
        BoxUtils.add(this, I18N.Get("DragAllowedPage_1186_Increment_")); //$NON-NLS-1$
        BoxUtils.vspace(this, 1);
        // The increment context gets the type java.lang.Double and the string "0"; the Double
        // class is loaded once and cached in double1Class.
        ParameterContext context =
            new ParameterContext(this, "increment",  //$NON-NLS-1$
                                 (double1Class == null) ? (double1Class = loadClass("java.lang.Double")) //$NON-NLS-1$
                                        : double1Class,
                                 "0", //$NON-NLS-1$
                                 null);
        _incrementField =
            new ExpressionField(context,
                                getGroup());
        context.init(_incrementField);
        add(_incrementField);

        vspace(50);
        require("dragAllowed"); //$NON-NLS-1$
        require("increment"); //$NON-NLS-1$
    }

    public String getNextPageName() {
        return "ConfirmAddBehavior"; //$NON-NLS-1$
    }

    /**
     * Caches the Class object loaded by loadClass; it is static, so it is shared by all instances.
     */
    static Class double1Class;
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
     * be called inside an expression without a try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
