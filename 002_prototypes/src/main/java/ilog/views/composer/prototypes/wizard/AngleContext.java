package ilog.views.composer.prototypes.wizard;

/**
 * A ParameterContext for an angle in degrees: a number, with the given
 * default value and choices.
 */
class AngleContext extends ParameterContext {
	public AngleContext(PrototypeWizardPage page, String name, String defaultValue, String[] choices) {
		super(page, name, Number.class, defaultValue, choices);
	}
}
