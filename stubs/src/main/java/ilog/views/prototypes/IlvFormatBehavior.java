/* Stand-in for the prototype library's format behaviour: formats the value with the format expression (a
   java.text.DecimalFormat pattern such as "####.##", or a printf pattern such as "%.2f"), cuts it to max characters
   and sets the target value (a label) to the text. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

import java.text.DecimalFormat;

public class IlvFormatBehavior extends IlvSingleBehavior {
	private String target;
	private String format;
	private String max;

	public IlvFormatBehavior(String name, String target, String format, String max) {
		super(name);
		this.target = target;
		this.format = format;
		this.max = max;
	}

	public IlvFormatBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getTarget() { return target; }
	public void setTarget(String s) { target = s; }
	public String getFormat() { return format; }
	public void setFormat(String s) { format = s; }
	public String getMax() { return max; }
	public void setMax(String s) { max = s; }

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		if (!isSet(target))
			return value;
		Object f = eval(format, group);
		String pattern = f == null ? null : f.toString();
		String text;
		try {
			if (pattern == null || pattern.isEmpty())
				text = IlvValueConverter.convertToString(value);
			else if (pattern.indexOf('%') >= 0)
				text = String.format(pattern, value instanceof Number && pattern.matches(".*%[-+ 0,(#]*[0-9]*(\\.[0-9]+)?[feEgGaA].*")
						? Double.valueOf(((Number) value).doubleValue()) : value);
			else
				text = new DecimalFormat(pattern).format(IlvValueConverter.convertToDouble(value));
		} catch (IllegalArgumentException e) {
			throw new IlvValueException("Cannot format " + value + " with " + pattern, e);
		}
		int m = (int) number(max, group, 100);
		if (m > 0 && text.length() > m)
			text = text.substring(0, m);
		group.set(target, text);
		return value;
	}
}
