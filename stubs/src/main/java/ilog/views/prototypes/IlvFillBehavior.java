/* Stand-in for the prototype library's fill behaviour: reshapes the filler element so that it covers the part of
   the filled element given by the value (valueMin: empty, valueMin + valueRange: full; useRangeAsMax: the range is
   the maximum), filling from the side given by the angle (0: from the left, 90: from the bottom, 180: from the
   right, 270: from the top). dragAllowed and increment are kept as parameters. */
package ilog.views.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public class IlvFillBehavior extends IlvSingleBehavior {
	private String elementName;
	private String fillerElementName;
	private String angle;
	private String valueMin;
	private String valueRange;
	private boolean dragAllowed;
	private String increment;
	private boolean rangeAsMax;

	public IlvFillBehavior(String name, String elementName, String fillerElementName, String angle,
			String valueMin, String valueRange, boolean dragAllowed, String increment) {
		super(name);
		this.elementName = elementName;
		this.fillerElementName = fillerElementName;
		this.angle = angle;
		this.valueMin = valueMin;
		this.valueRange = valueRange;
		this.dragAllowed = dragAllowed;
		this.increment = increment;
	}

	public IlvFillBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
		if (stream.has("useRangeAsMax"))
			rangeAsMax = stream.readBoolean("useRangeAsMax");
	}

	public String getElementName() { return elementName; }
	public void setElementName(String s) { elementName = s; }
	public String getFillerElementName() { return fillerElementName; }
	public void setFillerElementName(String s) { fillerElementName = s; }
	public String getAngle() { return angle; }
	public void setAngle(String s) { angle = s; }
	public String getValueMin() { return valueMin; }
	public void setValueMin(String s) { valueMin = s; }
	public String getValueRange() { return valueRange; }
	public void setValueRange(String s) { valueRange = s; }
	public boolean isDragAllowed() { return dragAllowed; }
	public void setDragAllowed(boolean b) { dragAllowed = b; }
	public String getIncrement() { return increment; }
	public void setIncrement(String s) { increment = s; }

	/** True if valueRange is the maximum value rather than the range. */
	public boolean useRangeAsMax() {
		return rangeAsMax;
	}

	public void useRangeAsMax(boolean b) {
		rangeAsMax = b;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		IlvRect b = element(group, elementName).boundingBox(null);
		IlvGroupElement filler = element(group, fillerElementName);
		float f = (float) Math.max(0.001, fraction(round(value, increment, group), valueMin, valueRange, rangeAsMax, group));
		int side = (int) Math.floorMod(Math.round(number(angle, group, 0) / 90), 4L);
		IlvRect to;
		switch (side) {
		case 1: to = new IlvRect(b.x, b.y + b.height * (1 - f), b.width, b.height * f); break;
		case 2: to = new IlvRect(b.x + b.width * (1 - f), b.y, b.width * f, b.height); break;
		case 3: to = new IlvRect(b.x, b.y, b.width, b.height * f); break;
		default: to = new IlvRect(b.x, b.y, b.width * f, b.height);
		}
		IlvRect from = filler.boundingBox(null);
		IlvTransformer t = new IlvTransformer();
		if (from.width > 0 && from.height > 0 && IlvTransformer.computeTransformer(from, to, t))
			transform(filler, t);
		return value;
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("useRangeAsMax", rangeAsMax);
	}
}
