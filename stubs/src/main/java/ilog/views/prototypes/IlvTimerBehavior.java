/* Stand-in for the prototype library's timer behaviour: while its value is true, sets the target value of the
   group to the source expression every period milliseconds. The count (steps after which instances get back in
   step) is kept as a parameter. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvTimerBehavior extends IlvSingleBehavior {
	private String target;
	private String source;
	private String period;
	private String count;

	public IlvTimerBehavior(String name, String target, String source, String period, String count) {
		super(name);
		this.target = target;
		this.source = source;
		this.period = period;
		this.count = count;
	}

	public IlvTimerBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (!isSet(target))
			return value;
		if (truth(value)) {
			if (!isTimerRunning())
				startTimer(group, period, e -> {
					try {
						group.set(target, eval(source, group));
					} catch (IlvValueException ex) {
						stopTimer();
						IlvGroup.message(ex.getMessage());
					}
				});
		} else
			stopTimer();
		return value;
	}
}
