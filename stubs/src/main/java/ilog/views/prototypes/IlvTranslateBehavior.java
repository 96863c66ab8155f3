/* Stand-in for the prototype library's translate behaviour: moves an element horizontally (or vertically) between
   positionMin and positionMin + positionRange as the value goes from valueMin over valueRange (useRangeAsMax: the
   range is the maximum). Inside: the element stays within the positions; otherwise its centre follows them.
   With dragAllowed, the user drags the element (in run mode) to set the value; increment rounds the values set. */
package ilog.views.prototypes;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public class IlvTranslateBehavior extends DraggableBehavior {
	private String elementName;
	private boolean vertical;
	private String positionMin;
	private String positionRange;
	private boolean inside;
	private String valueMin;
	private String valueRange;
	private boolean dragAllowed;
	private String increment;
	private boolean rangeAsMax;

	public IlvTranslateBehavior(String name, String elementName, boolean vertical, String positionMin,
			String positionRange, boolean inside, String valueMin, String valueRange, boolean dragAllowed,
			String increment) {
		super(name);
		this.elementName = elementName;
		this.vertical = vertical;
		this.positionMin = positionMin;
		this.positionRange = positionRange;
		this.inside = inside;
		this.valueMin = valueMin;
		this.valueRange = valueRange;
		this.dragAllowed = dragAllowed;
		this.increment = increment;
	}

	public IlvTranslateBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
		if (stream.has("useRangeAsMax"))
			rangeAsMax = stream.readBoolean("useRangeAsMax");
	}

	public String getElementName() { return elementName; }
	public void setElementName(String s) { elementName = s; }
	public boolean isVertical() { return vertical; }
	public void setVertical(boolean b) { vertical = b; }
	public String getPositionMin() { return positionMin; }
	public void setPositionMin(String s) { positionMin = s; }
	public String getPositionRange() { return positionRange; }
	public void setPositionRange(String s) { positionRange = s; }
	public boolean isInside() { return inside; }
	public void setInside(boolean b) { inside = b; }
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

	/** The move along the axis over the positions' range (less the element's size when it stays inside). */
	double dragged(IlvGroup group, IlvPoint from, IlvPoint to) throws IlvValueException {
		IlvRect r = element(group, elementName).boundingBox(null);
		double range = number(positionRange, group, 0);
		double span = inside ? range - Math.signum(range) * (vertical ? r.height : r.width) : range;
		return span == 0 ? 0 : (vertical ? to.y - from.y : to.x - from.x) / span;
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		IlvGroupElement e = element(group, elementName);
		double f = fraction(round(value, increment, group), valueMin, valueRange, rangeAsMax, group);
		double min = number(positionMin, group, 0), range = number(positionRange, group, 0);
		IlvRect r = e.boundingBox(null);
		double size = vertical ? r.height : r.width, start = vertical ? r.y : r.x;
		double to;
		if (inside) {
			double pos = min + f * (range - Math.signum(range) * size);
			to = range >= 0 ? pos : pos - size;
		} else
			to = min + f * range - size / 2;
		double d = to - start;
		if (d != 0)
			transform(e, vertical ? new IlvTransformer(1, 0, 0, 1, 0, d) : new IlvTransformer(1, 0, 0, 1, d, 0));
		return value;
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("useRangeAsMax", rangeAsMax);
	}
}
