/* Stand-in for the prototype library's value converter: converts values between numbers, booleans, strings,
   colours and fonts. Colours are written as "#rrggbb" (or "#aarrggbb") and read back from that form, "r,g,b" or a
   colour name. */
package ilog.views.prototypes;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class IlvValueConverter {
	private IlvValueConverter() {
	}

	/** Converts value to type (a class or a primitive type); null stays null. */
	@SuppressWarnings("unchecked")
	public static <T> T convert(Object value, Class<T> type) throws IlvValueException {
		if (value == null || type == null || type.isInstance(value))
			return (T) value;
		Class<?> t = wrapper(type);
		if (t.isInstance(value))
			return (T) value;
		Object r;
		if (t == String.class)
			r = convertToString(value);
		else if (t == Boolean.class)
			r = Boolean.valueOf(convertToBoolean(value));
		else if (t == Integer.class)
			r = Integer.valueOf(convertToInt(value));
		else if (t == Long.class)
			r = Long.valueOf(convertToLong(value));
		else if (t == Short.class)
			r = Short.valueOf((short) convertToInt(value));
		else if (t == Byte.class)
			r = Byte.valueOf((byte) convertToInt(value));
		else if (t == Float.class)
			r = Float.valueOf(convertToFloat(value));
		else if (t == Double.class || t == Number.class)
			r = Double.valueOf(convertToDouble(value));
		else if (t == Character.class) {
			String s = convertToString(value);
			if (s.length() != 1)
				throw cannot(value, type);
			r = Character.valueOf(s.charAt(0));
		} else if (t == Color.class)
			r = toColor(value);
		else if (t == Font.class)
			r = toFont(value);
		else
			throw cannot(value, type);
		return (T) r;
	}

	private static Class<?> wrapper(Class<?> c) {
		if (!c.isPrimitive())
			return c;
		if (c == Integer.TYPE) return Integer.class;
		if (c == Long.TYPE) return Long.class;
		if (c == Short.TYPE) return Short.class;
		if (c == Byte.TYPE) return Byte.class;
		if (c == Float.TYPE) return Float.class;
		if (c == Double.TYPE) return Double.class;
		if (c == Boolean.TYPE) return Boolean.class;
		if (c == Character.TYPE) return Character.class;
		return c;
	}

	private static IlvValueException cannot(Object value, Class<?> type) {
		return new IlvValueException("Cannot convert " + value + " to " + type.getName());
	}

	public static String convertToString(Object value) throws IlvValueException {
		if (value == null)
			return null;
		if (value instanceof Color) {
			Color c = (Color) value;
			return c.getAlpha() == 255 ? String.format("#%06x", c.getRGB() & 0xffffff)
					: String.format("#%08x", c.getRGB());
		}
		if (value instanceof Font) {
			Font f = (Font) value;
			String style = f.isBold() ? (f.isItalic() ? "bolditalic" : "bold") : (f.isItalic() ? "italic" : "plain");
			return f.getName() + "-" + style + "-" + f.getSize();
		}
		return value.toString();
	}

	public static double convertToDouble(Object value) throws IlvValueException {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		if (value instanceof Character)
			return ((Character) value).charValue();
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				throw cannot(value, Double.class);
			}
		}
		throw cannot(value, Double.class);
	}

	public static float convertToFloat(Object value) throws IlvValueException {
		return (float) convertToDouble(value);
	}

	public static int convertToInt(Object value) throws IlvValueException {
		return (int) convertToLong(value);
	}

	public static long convertToLong(Object value) throws IlvValueException {
		if (value instanceof Number && !(value instanceof Double || value instanceof Float))
			return ((Number) value).longValue();
		return Math.round(convertToDouble(value));
	}

	public static boolean convertToBoolean(Object value) throws IlvValueException {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true"))
				return true;
			if (s.equalsIgnoreCase("false"))
				return false;
		}
		throw cannot(value, Boolean.class);
	}

	private static Color toColor(Object value) throws IlvValueException {
		if (value instanceof Number)
			return new Color(((Number) value).intValue());
		if (!(value instanceof String))
			throw cannot(value, Color.class);
		String s = ((String) value).trim();
		if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
			s = s.substring(1, s.length() - 1).trim();
		try {
			if (s.startsWith("#")) {
				long v = Long.parseLong(s.substring(1), 16);
				return s.length() > 7 ? new Color((int) v, true) : new Color((int) v);
			}
			if (s.indexOf(',') > 0) {
				String[] p = s.split(",");
				int r = Integer.parseInt(p[0].trim()), g = Integer.parseInt(p[1].trim()), b = Integer.parseInt(p[2].trim());
				return p.length > 3 ? new Color(r, g, b, Integer.parseInt(p[3].trim())) : new Color(r, g, b);
			}
		} catch (RuntimeException e) {
			throw cannot(value, Color.class);
		}
		for (Field f : Color.class.getFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class && f.getName().equalsIgnoreCase(s)) {
				try {
					return (Color) f.get(null);
				} catch (IllegalAccessException e) {
					break;
				}
			}
		throw cannot(value, Color.class);
	}

	private static Font toFont(Object value) throws IlvValueException {
		if (!(value instanceof String))
			throw cannot(value, Font.class);
		return Font.decode(((String) value).trim());
	}
}
