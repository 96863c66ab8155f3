/*
 * Provides one page for both translate and rotation behaviors, chosen by the constructor flag. The
 * flag changes the prompt wording and the behavior class that is created. The user picks a
 * property from a PropertyChooser, and Next stays disabled until propertySelected receives a
 * non-null property. On leaving, the page creates the behavior through PrototypesExtension,
 * records it as the new edited behavior with the "dragAllowed" parameter set to true, and adds an
 * output behavior for the property unless findBehavior finds one. It then continues to the
 * wizard's behavior page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.PropertyChooser;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvSingleBehavior;

import java.awt.Component;

import javax.swing.JOptionPane;

class TranslateOrRotate
    extends PrototypeWizardPage
    implements PropertyListener
{
    
    /**
     * True selects the translation wording and IlvTranslateBehavior; false selects the rotation
     * wording and IlvRotationBehavior.
     */
    private boolean _translate;
    private PropertyChooser _propertyChooser;
    private String _property; // Not null when the user has selected a property.
    
    
    /**
     * Creates the panel.
     */
    TranslateOrRotate(boolean translate) {
        
        _translate = translate;
    }
    

    public void init() {
        
        vspace();
        
        // The sentence is built from pieces so that only the highlighted word and the
        // position/angle word vary; it ends with an empty piece.
        add(I18N.Get("AddInteraction_909_Choose_the_"),
            I18N.Get("AddInteraction_910_property"),
            I18N.Get("AddInteraction_911__that_will_hold_the_"),
            _translate
            ? I18N.Get("AddInteraction_912_position")
            : I18N.Get("AddInteraction_913_angle"),
            "");
        
        add(I18N.Get("AddInteraction_914_of_the_") +
            (_translate
             ? I18N.Get("AddInteraction_915_translated")
             : I18N.Get("AddInteraction_916_rotated")) +
            I18N.Get("AddInteraction_917__element,"));
        add(I18N.Get("AddInteraction_918_or_choose___New_property______to_create_a_new_prop"));

        vspace();

        _propertyChooser = new PropertyChooser(this, getGroup());
        _propertyChooser.addPropertyListener(this);
        add(_propertyChooser);

        vspace();
    }
    
    
    /**
     * Called when the user selects a property.
     */
    public void propertySelected(PropertyEvent e) {
        // A null property disables Next, so leavePage is reached only after a property has been
        // chosen.
        _property = e.getNewProperty();
        setNextEnabled(_property != null);
    }
    
    
    /**
     * Only behavior properties are accepted.
     */
    public boolean acceptProperty(Component comp, String property) {
        // Accepts only the names the group reports as behavior values.
        return getGroup().isABehaviorValue(property, false);
    }
    
    
    public boolean leavePage() {
        
        if (_translate) {
            // The class name must be set before createObject, because the call reads it back
            // through getBehaviorClassName.
            setBehaviorClassName("IlvTranslateBehavior");
        }
        else {
            setBehaviorClassName("IlvRotationBehavior");
        }

        // A null result passes the cast and is handled by the error dialog below. Any non-null
        // result must be an IlvSingleBehavior.
        setEditedBehavior((IlvSingleBehavior)
                          PrototypesExtension.Get().
                          createObject(getBehaviorClassName(), _property));
        if (getEditedBehavior() == null) {
            // Display a message.
            JOptionPane.showMessageDialog
                (getWizard(),
                 I18N.Get("AddInteraction_921_Could_not_create_behavior_of_class_") + getBehaviorClassName() ,
                 I18N.Get("AddInteraction_922_Error"), JOptionPane.ERROR_MESSAGE);
            // Returning false after the error message keeps the user on this page.
            return false;
        }
        
        setProperty(_property);
        editedBehaviorIsNew(true);
        setParameter("dragAllowed", Boolean.TRUE);

        // The output behavior is added only when findBehavior returns null, so the group does not
        // get a second matching output behavior for the same property.
        IlvOutputBehavior b = new IlvOutputBehavior(_property);
        if (findBehavior(b) == null)
            getGroup().addBehavior(b);

        return true;
    }
    
    
    public WizardPage getNextPage() {
        // Assumes the hosting wizard is a PrototypeWizard, so the cast succeeds.
        PrototypeWizard wiz = (PrototypeWizard)getWizard();
        return wiz.getBehaviorPage();
    }
}
