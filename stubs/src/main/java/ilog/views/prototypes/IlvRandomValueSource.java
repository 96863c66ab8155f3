/* Stand-in for the prototype library's random value source: while running, sets its value "value" every "period"
   milliseconds to a random number between "min" and "max". */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.util.Random;

import javax.swing.Timer;

public class IlvRandomValueSource extends IlvValueSource {
	private final Random random = new Random();
	private Timer timer;

	public IlvRandomValueSource(String name) {
		super(name);
		values.put("min", Double.valueOf(0));
		values.put("max", Double.valueOf(100));
		values.put("period", Integer.valueOf(1000));
		values.put("value", Double.valueOf(0));
	}

	public IlvRandomValueSource(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		stateChanged();
	}

	void stateChanged() {
		if (getState() == RUNNING) {
			if (timer == null) {
				int period;
				try {
					period = Math.max(10, IlvValueConverter.convertToInt(values.get("period")));
				} catch (IlvValueException e) {
					period = 1000;
				}
				timer = new Timer(period, e -> tick());
				timer.start();
			}
		} else if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	void tick() {
		try {
			double min = IlvValueConverter.convertToDouble(values.get("min"));
			double max = IlvValueConverter.convertToDouble(values.get("max"));
			set("value", Double.valueOf(min + random.nextDouble() * (max - min)));
		} catch (IlvValueException e) {
			IlvGroup.message(getName() + ": " + e.getMessage());
		}
	}

	IlvValueSource newInstance() {
		return new IlvRandomValueSource(getName());
	}
}
