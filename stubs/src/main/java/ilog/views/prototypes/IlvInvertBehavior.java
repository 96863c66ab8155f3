/* Stand-in for the prototype library's invert behaviour: while its value is true, swaps the two colour values
   value1 and value2 ("element.foreground", "element.background") every period milliseconds; when the value becomes
   false the colours get back to their places. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvInvertBehavior extends IlvSingleBehavior {
	private String value1;
	private String value2;
	private String period;
	private transient boolean inverted;

	public IlvInvertBehavior(String name, String value1, String value2, String period) {
		super(name);
		this.value1 = value1;
		this.value2 = value2;
		this.period = period;
	}

	public IlvInvertBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	void copied() {
		super.copied();
		inverted = false;
	}

	private void swap(IlvGroup group) throws IlvValueException {
		Object a = group.get(value1), b = group.get(value2);
		group.set(value1, b);
		group.set(value2, a);
		inverted = !inverted;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (!isSet(value1) || !isSet(value2))
			return value;
		if (truth(value)) {
			if (!isTimerRunning())
				startTimer(group, period, e -> {
					try {
						swap(group);
					} catch (IlvValueException ex) {
						stopTimer();
						IlvGroup.message(ex.getMessage());
					}
				});
		} else {
			stopTimer();
			if (inverted)
				swap(group);
		}
		return value;
	}
}
