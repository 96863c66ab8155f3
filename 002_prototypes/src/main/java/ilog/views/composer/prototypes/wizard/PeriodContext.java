package ilog.views.composer.prototypes.wizard;

/**
 * A ParameterContext for a period in milliseconds: a number, one second by
 * default, with a few usual periods as choices.
 */
class PeriodContext extends ParameterContext {
	private static final String[] PERIODS = {"100", "250", "500", "1000", "2000", "5000"};

	public PeriodContext(PrototypeWizardPage page, String name) {
		super(page, name, Number.class, "1000", PERIODS);
	}
}
