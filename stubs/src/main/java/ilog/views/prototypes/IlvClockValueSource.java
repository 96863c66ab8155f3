/* Stand-in for the prototype library's clock value source: while running, sets its value "time" every "period"
   milliseconds and counts the ticks in "count". In real-time mode (shared by all clocks) the time is the current
   time in milliseconds; otherwise it advances by the period at each tick. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import javax.swing.Timer;

public class IlvClockValueSource extends IlvValueSource {
	private static boolean realTimeMode;
	private Timer timer;

	public IlvClockValueSource(String name) {
		super(name);
		values.put("period", Integer.valueOf(1000));
		values.put("time", Long.valueOf(0));
		values.put("count", Integer.valueOf(0));
	}

	public IlvClockValueSource(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		stateChanged();
	}

	public static boolean getRealTimeMode() {
		return realTimeMode;
	}

	public static void setRealTimeMode(boolean on) {
		realTimeMode = on;
	}

	int period() {
		try {
			return Math.max(10, IlvValueConverter.convertToInt(values.get("period")));
		} catch (IlvValueException e) {
			return 1000;
		}
	}

	void stateChanged() {
		if (getState() == RUNNING) {
			if (timer == null) {
				timer = new Timer(period(), e -> tick());
				timer.start();
			}
		} else if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	public void set(String name, Object value) throws IlvValueException {
		super.set(name, value);
		if (name.equals("period") && timer != null)
			timer.setDelay(period());
	}

	void tick() {
		try {
			long time = realTimeMode ? System.currentTimeMillis()
					: IlvValueConverter.convertToLong(values.get("time")) + period();
			set("count", Integer.valueOf(IlvValueConverter.convertToInt(values.get("count")) + 1));
			set("time", Long.valueOf(time));
		} catch (IlvValueException e) {
			IlvGroup.message(getName() + ": " + e.getMessage());
		}
	}

	IlvValueSource newInstance() {
		return new IlvClockValueSource(getName());
	}
}
