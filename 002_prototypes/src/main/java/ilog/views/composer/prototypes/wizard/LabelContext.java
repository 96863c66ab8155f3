package ilog.views.composer.prototypes.wizard;

/**
 * A ParameterContext for the "target" parameter of a format behavior: the
 * label property that receives the formatted text, so only properties with
 * a string value are offered.
 */
class LabelContext extends ParameterContext {
	public LabelContext(PrototypeWizardPage page) {
		super(page, "target", String.class, null, null);
	}
}
