/* Stand-in for the prototype library's blink behaviour: while its value is true, toggles the boolean value
   blinkProperty ("element.visible") every period milliseconds; when the value becomes false it sets it back to
   true. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvBlinkBehavior extends IlvSingleBehavior {
	private String blinkProperty;
	private String period;

	public IlvBlinkBehavior(String name, String blinkProperty, String period) {
		super(name);
		this.blinkProperty = blinkProperty;
		this.period = period;
	}

	public IlvBlinkBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getBlinkProperty() {
		return blinkProperty;
	}

	public void setBlinkProperty(String blinkProperty) {
		this.blinkProperty = blinkProperty;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (!isSet(blinkProperty))
			return value;
		if (truth(value)) {
			if (!isTimerRunning())
				startTimer(group, period, e -> {
					try {
						group.set(blinkProperty, Boolean.valueOf(!truth(group.get(blinkProperty))));
					} catch (IlvValueException ex) {
						stopTimer();
						IlvGroup.message(ex.getMessage());
					}
				});
		} else {
			stopTimer();
			group.set(blinkProperty, Boolean.TRUE);
		}
		return value;
	}
}
