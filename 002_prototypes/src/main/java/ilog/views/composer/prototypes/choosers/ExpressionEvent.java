package ilog.views.composer.prototypes.choosers;

import java.util.EventObject;

/**
 * A class to describe expression events.
 */
public class ExpressionEvent extends EventObject {
    String _oldExpression;
    String _newExpression;
    boolean _valid;

    ExpressionEvent(Object source,
                    String oldExpression,
                    String newExpression,
                    boolean valid) {
        super(source);

        this._oldExpression = oldExpression;
        this._newExpression = newExpression;
        this._valid = valid;
    }

    ExpressionEvent(Object source,
                    String oldExpression,
                    String newExpression) {
        this(source, oldExpression, newExpression, true);
    }

    /**
     * Returns the old expression.
     */
    public String getOldExpression() {
        return _oldExpression;
    }

    /**
     * Returns the new expression.
     */
    public String getNewExpression() {
        return _newExpression;
    }

    /**
     * Returns true if the new expression is valid.
     */
    public boolean isValid() {
        return _valid;
    }
}
