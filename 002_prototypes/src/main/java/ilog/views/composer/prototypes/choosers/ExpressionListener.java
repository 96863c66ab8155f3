package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Listener for expression events.
 */
public interface ExpressionListener
        extends EventListener {
    /**
     * Invoked when an expression is changed.
     */
    public void expressionChanged(ExpressionEvent event);

}
