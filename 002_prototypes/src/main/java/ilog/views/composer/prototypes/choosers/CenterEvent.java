/*
 * Carries the old and new centerX/centerY expressions of one change in a CenterChooser, with the
 * chooser as source. Any of the four strings may be null, because setCenter accepts null values
 * and passes them through unchanged.
 */
package ilog.views.composer.prototypes.choosers;

import java.util.EventObject;

/**
 * This class represents the events used to notify that a new center point has
 * been selected using the center chooser.
 *
 */
public class CenterEvent
    extends EventObject {
    /**
     * Set once in the constructor; the class offers no setters.
     */
    String _oldCenterX;
    String _newCenterX;
    String _oldCenterY;
    String _newCenterY;
    
    CenterEvent(Object src,
                String oldX, String newX, String oldY, String newY) {
        super(src);
        _oldCenterX = oldX;
        _newCenterX = newX;
        _oldCenterY = oldY;
        _newCenterY = newY;
    }

    /**
     * Returns the previous "centerX" value as an expression.
     */
    public String getOldCenterX() {
        return _oldCenterX;
    }

    /**
     * Returns the new "centerX" value as an expression.
     */
    public String getNewCenterX() {
        return _newCenterX;
    }

    /**
     * Returns the previous "centerY" value as an expression.
     */
    public String getOldCenterY() {
        return _oldCenterY;
    }

    /**
     * Returns the new "centerY" value as an expression.
     */
    public String getNewCenterY() {
        return _newCenterY;
    }
}
