/* Stand-in for the prototype library's scale behaviour: scales an element horizontally (or vertically) around the
   center coordinate so that its scale factor follows the value; the element's size when the behaviour is added
   stands for the value the group holds then. */
package ilog.views.prototypes;

import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvScaleBehavior extends IlvSingleBehavior {
	private String elementName;
	private boolean vertical;
	private String center;
	private transient double factor = Double.NaN;

	public IlvScaleBehavior(String name, String elementName, boolean vertical, String center) {
		super(name);
		this.elementName = elementName;
		this.vertical = vertical;
		this.center = center;
	}

	public IlvScaleBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getElementName() { return elementName; }
	public void setElementName(String s) { elementName = s; }
	public boolean isVertical() { return vertical; }
	public void setVertical(boolean b) { vertical = b; }
	public String getCenter() { return center; }
	public void setCenter(String s) { center = s; }

	void added(IlvGroup group) {
		try {
			Object v = group.storedValue(getName());
			factor = v == null ? 1 : IlvValueConverter.convertToDouble(v);
		} catch (IlvValueException e) {
			factor = 1;
		}
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		double f = IlvValueConverter.convertToDouble(value);
		if (!Double.isNaN(factor) && factor != 0 && f != 0 && f != factor) {
			double r = f / factor, c = number(center, group, 0);
			transform(element(group, elementName), vertical ? new IlvTransformer(1, 0, 0, r, 0, c - r * c)
					: new IlvTransformer(r, 0, 0, 1, c - r * c, 0));
		}
		if (f != 0)
			factor = f;
		return value;
	}
}
