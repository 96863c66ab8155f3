/* Stand-in for the prototype library's single behaviour: a behaviour defining one value of its group, its name.
   Holds the helpers its subclasses share: element lookup, expression evaluation, transformations of elements, a
   timer for the animations, and the user's events over an element (see IlvEventBehavior.Dispatcher). */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvTransformer;

import java.awt.AWTEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class IlvSingleBehavior extends IlvBehavior {
	private String name;
	private transient Timer timer;

	protected IlvSingleBehavior(String name) {
		this.name = name;
	}

	protected IlvSingleBehavior() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	String[] valueNames(IlvGroup group) {
		return name == null ? new String[0] : new String[] { name };
	}

	public boolean isWritable() {
		return true;
	}

	void copied() {
		timer = null;
	}

	void detach(IlvGroup group) {
		stopTimer();
	}

	/** Handles an input event over element (t: the view's transformer); true if it was used. */
	boolean handle(IlvGroup group, IlvGraphicElement element, AWTEvent event, IlvTransformer t) {
		return false;
	}

	// helpers

	static boolean isElement(IlvGroup group, String path, IlvGroupElement element) {
		try {
			return element(group, path) == element;
		} catch (IlvValueException e) {
			return false;
		}
	}

	/** Gives the graphic of the element at path the object interactor that passes the user's events to the
	    behaviours of its groups (listen), or takes it back. */
	static void listen(IlvGroup group, String path, boolean listen) {
		try {
			IlvGroupElement e = element(group, path);
			IlvGraphic g = e instanceof IlvGraphicElement ? ((IlvGraphicElement) e).getGraphic() : null;
			if (g != null && listen && g.getObjectInteractor() == null)
				g.setObjectInteractor(IlvEventBehavior.DISPATCHER);
			else if (g != null && !listen && g.getObjectInteractor() == IlvEventBehavior.DISPATCHER)
				g.setObjectInteractor(null);
		} catch (IlvValueException ex) {
			if (listen)
				IlvGroup.message(ex.getMessage());
		}
	}

	static boolean isSet(String expression) {
		return Expression.isSet(expression);
	}

	static IlvGroupElement element(IlvGroup group, String path) throws IlvValueException {
		if (!isSet(path))
			throw new IlvValueException("No element given");
		try {
			return group.findElement(path);
		} catch (IlvGroupException e) {
			throw new IlvValueException(e.getMessage(), e);
		}
	}

	static Object eval(String expression, IlvGroup group) throws IlvValueException {
		return Expression.eval(expression, group);
	}

	static double number(String expression, IlvGroup group, double def) throws IlvValueException {
		return Expression.number(expression, group, def);
	}

	static boolean truth(Object value) {
		try {
			return value != null && IlvValueConverter.convertToBoolean(value);
		} catch (IlvValueException e) {
			return false;
		}
	}

	/** (value - min) / range, kept between 0 and 1; with rangeAsMax the range is given as the maximum. */
	static double fraction(Object value, String min, String range, boolean rangeAsMax, IlvGroup group)
			throws IlvValueException {
		double v = IlvValueConverter.convertToDouble(value);
		double m = number(min, group, 0), r = number(range, group, 100);
		if (rangeAsMax)
			r -= m;
		if (r == 0)
			return 0;
		return Math.max(0, Math.min(1, (v - m) / r));
	}

	/** Rounds value to a multiple of the increment expression (if any and not zero). */
	static Object round(Object value, String increment, IlvGroup group) throws IlvValueException {
		double inc = number(increment, group, 0);
		if (inc == 0 || !(value instanceof Number))
			return value;
		return Double.valueOf(Math.rint(((Number) value).doubleValue() / inc) * inc);
	}

	static void transform(IlvGroupElement e, IlvTransformer t) {
		if (e instanceof IlvGraphicElement)
			((IlvGraphicElement) e).transform(t);
		else if (e instanceof IlvGroup)
			((IlvGroup) e).applyTransform(t);
	}

	static IlvTransformer rotation(double cx, double cy, double degrees) {
		double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
		return new IlvTransformer(c, -s, s, c, cx - c * cx + s * cy, cy - s * cx - c * cy);
	}

	/** Runs step every period (an expression, in milliseconds) until stopTimer. */
	void startTimer(IlvGroup group, String period, ActionListener step) throws IlvValueException {
		int p = (int) Math.max(10, number(period, group, 1000));
		if (timer != null)
			timer.stop();
		timer = new Timer(p, step);
		timer.start();
	}

	void stopTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	boolean isTimerRunning() {
		return timer != null;
	}
}
