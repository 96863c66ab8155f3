/*
 * Expression field for the page's group whose ParameterContext ties it to a named parameter,
 * taking type and default from the page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.choosers.ExpressionField;

class ParameterField extends ExpressionField {

  ParameterContext _context;

  public ParameterField(PrototypeWizardPage page,
                        String parameterName,
                        String[] choices) {
    super(page, page.getGroup(), choices);
    
    _context = new ParameterContext(page, parameterName, null, null, choices);
  }

}
