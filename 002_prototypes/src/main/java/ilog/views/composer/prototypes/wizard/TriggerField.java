/*
 * Expression field tied to a wizard page's trigger expression: each edit is pushed to the page,
 * and when the page holds no trigger expression the field shows the page's property name instead.
 * An edit whose trimmed text equals that property name is stored as null, so the default shown
 * value and an unset trigger are saved the same way.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ExpressionListener;

/**
 * ExpressionField decorated to accept properties.
 */

class TriggerField
    extends ExpressionField
{
    /**
     * Page that supplies the default property name and receives the trigger expression.
     */
    PrototypeWizardPage _page;
    public TriggerField(final PrototypeWizardPage page, String[] decorations) {
        super(page, page.getGroup(), decorations);
        _page = page;
        addExpressionListener
            (new ExpressionListener() {
                    public void expressionChanged(ExpressionEvent e) {
                        String expression = getExpression();
                        // If it's the default expression (same as
                        // name of the property), leave it blank
                        if(expression != null && 
                           expression.trim().equals(_page.getPropertyName(TriggerField.this))) 
                            expression = null;
                        _page.setTriggerExpression(expression);
                    }
                });

        // Set default expression
        String expression = page.getTriggerExpression();
        if(expression == null) {
            expression = page.getPropertyName(this);
        }
        setExpression(expression);
    }
}
