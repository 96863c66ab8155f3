/* Stand-in for the prototype library's rotation behaviour: rotates an element around (centerX, centerY) so that
   its angle follows the value: from valueMin (angle angleMin) over valueRange (angle range angleRange); with
   useRangeAsMax the two ranges are given as maxima. The element's position when the behaviour is added stands for
   the value the group holds then. All parameters but dragAllowed are expressions. With dragAllowed, the user turns
   the element by dragging it around the center (in run mode) to set the value; increment rounds the values set. */
package ilog.views.prototypes;

import ilog.views.IlvPoint;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public class IlvRotationBehavior extends DraggableBehavior {
	private String elementName;
	private String angleMin;
	private String angleRange;
	private String valueMin;
	private String valueRange;
	private String centerX;
	private String centerY;
	private boolean dragAllowed;
	private String increment;
	private boolean rangeAsMax;
	private transient double angle = Double.NaN;

	public IlvRotationBehavior(String name, String elementName, String angleMin, String angleRange, String valueMin,
			String valueRange, String centerX, String centerY, boolean dragAllowed, String increment) {
		super(name);
		this.elementName = elementName;
		this.angleMin = angleMin;
		this.angleRange = angleRange;
		this.valueMin = valueMin;
		this.valueRange = valueRange;
		this.centerX = centerX;
		this.centerY = centerY;
		this.dragAllowed = dragAllowed;
		this.increment = increment;
	}

	public IlvRotationBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
		if (stream.has("useRangeAsMax"))
			rangeAsMax = stream.readBoolean("useRangeAsMax");
	}

	public String getElementName() { return elementName; }
	public void setElementName(String s) { elementName = s; }
	public String getAngleMin() { return angleMin; }
	public void setAngleMin(String s) { angleMin = s; }
	public String getAngleRange() { return angleRange; }
	public void setAngleRange(String s) { angleRange = s; }
	public String getValueMin() { return valueMin; }
	public void setValueMin(String s) { valueMin = s; }
	public String getValueRange() { return valueRange; }
	public void setValueRange(String s) { valueRange = s; }
	public String getCenterX() { return centerX; }
	public void setCenterX(String s) { centerX = s; }
	public String getCenterY() { return centerY; }
	public void setCenterY(String s) { centerY = s; }
	public boolean isDragAllowed() { return dragAllowed; }
	public void setDragAllowed(boolean b) { dragAllowed = b; }
	public String getIncrement() { return increment; }
	public void setIncrement(String s) { increment = s; }

	/** True if valueRange and angleRange are the maxima rather than the ranges. */
	public boolean useRangeAsMax() {
		return rangeAsMax;
	}

	public void useRangeAsMax(boolean b) {
		rangeAsMax = b;
	}

	private double angleFor(Object value, IlvGroup group) throws IlvValueException {
		double f = fraction(value, valueMin, valueRange, rangeAsMax, group);
		double min = number(angleMin, group, 0), range = number(angleRange, group, 360);
		if (rangeAsMax)
			range -= min;
		return min + f * range;
	}

	void added(IlvGroup group) {
		Object v = group.storedValue(getName());
		try {
			angle = v == null ? Double.NaN : angleFor(v, group);
		} catch (IlvValueException e) {
			angle = Double.NaN;
		}
	}

	/** The turn around the center over the angle range. */
	double dragged(IlvGroup group, IlvPoint from, IlvPoint to) throws IlvValueException {
		double cx = number(centerX, group, 0), cy = number(centerY, group, 0);
		double turn = Math.IEEEremainder(Math.toDegrees(Math.atan2(to.y - cy, to.x - cx) - Math.atan2(from.y - cy, from.x - cx)), 360);
		double range = number(angleRange, group, 360) - (rangeAsMax ? number(angleMin, group, 0) : 0);
		return range == 0 ? 0 : turn / range;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		double a = angleFor(round(value, increment, group), group);
		if (!Double.isNaN(angle) && a != angle)
			transform(element(group, elementName),
					rotation(number(centerX, group, 0), number(centerY, group, 0), a - angle));
		angle = a;
		return value;
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("useRangeAsMax", rangeAsMax);
	}
}
