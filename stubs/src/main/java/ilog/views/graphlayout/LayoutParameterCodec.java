/* Part of the graph layout stand-in: turns layout parameters into text kept in named properties
   (global parameters read through the bean getters and setters of the layout, per-node and
   per-link values) and back. */
package ilog.views.graphlayout;

import ilog.views.IlvRect;
import ilog.views.graphlayout.circular.IlvClusterName;
import ilog.views.graphlayout.circular.IlvClusterNumber;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parameters become text in two forms. Global ones are name-to-text maps read and set through the
 * bean properties of the layout's class, with the region kept apart as "layoutRegion" holding
 * "x,y,w,h". Per-object values are a kind prefix and text, so an Integer 5 gives "i:5". encodeMap
 * joins entries as "key=value;key=value" with both sides URL-encoded, so decodeMap can split on
 * ';' and on the first '='.
 */
final class LayoutParameterCodec {
	private LayoutParameterCodec() {
	}

	private static boolean isSimple(Class type) {
		return type == int.class || type == long.class || type == float.class || type == double.class
				|| type == boolean.class || type == String.class;
	}

	private static PropertyDescriptor[] properties(Class c) {
		try {
			BeanInfo info = Introspector.getBeanInfo(c);
			return info.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			return new PropertyDescriptor[0];
		}
	}

	/** Name to text of the simple read-write bean properties; without defaults, only the values
	    that differ from a new layout of the same class. */
	static Map globalParameters(IlvGraphLayout layout, boolean withDefaults) {
		Map result = new LinkedHashMap();
		IlvGraphLayout reference = null;
		if (!withDefaults) {
			try {
				reference = (IlvGraphLayout) layout.getClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				reference = null;
			}
		}
		PropertyDescriptor[] props = properties(layout.getClass());
		for (int i = 0; i < props.length; i++) {
			PropertyDescriptor p = props[i];
			if (p.getReadMethod() == null || p.getWriteMethod() == null || !isSimple(p.getPropertyType()))
				continue;
			try {
				Object value = p.getReadMethod().invoke(layout);
				if (reference != null) {
					Object def = p.getReadMethod().invoke(reference);
					if (value == null ? def == null : value.equals(def))
						continue;
				}
				if (value != null)
					result.put(p.getName(), String.valueOf(value));
			} catch (ReflectiveOperationException | RuntimeException e) {
				// a property that cannot be read is not saved
			}
		}
		IlvRect region = layout.getSpecLayoutRegion();
		if (region != null)
			result.put("layoutRegion", region.x + "," + region.y + "," + region.width + "," + region.height);
		return result;
	}

	static void applyGlobalParameters(IlvGraphLayout layout, Map params) {
		PropertyDescriptor[] props = properties(layout.getClass());
		for (int i = 0; i < props.length; i++) {
			PropertyDescriptor p = props[i];
			String text = (String) params.get(p.getName());
			if (text == null || p.getWriteMethod() == null || !isSimple(p.getPropertyType()))
				continue;
			try {
				p.getWriteMethod().invoke(layout, parse(p.getPropertyType(), text));
			} catch (ReflectiveOperationException | RuntimeException e) {
				// a value that cannot be set is skipped
			}
		}
		String region = (String) params.get("layoutRegion");
		if (region != null) {
			float[] f = floats(region);
			if (f.length == 4)
				layout.setLayoutRegion(new IlvRect(f[0], f[1], f[2], f[3]));
		}
	}

	private static Object parse(Class type, String text) {
		if (type == int.class)
			return Integer.valueOf(text);
		if (type == long.class)
			return Long.valueOf(text);
		if (type == float.class)
			return Float.valueOf(text);
		if (type == double.class)
			return Double.valueOf(text);
		if (type == boolean.class)
			return Boolean.valueOf(text);
		return text;
	}

	private static float[] floats(String text) {
		StringTokenizer st = new StringTokenizer(text, ",");
		float[] f = new float[st.countTokens()];
		for (int i = 0; i < f.length; i++)
			f[i] = Float.parseFloat(st.nextToken());
		return f;
	}

	// ---- maps of text

	static String encodeMap(Map map) {
		StringBuffer b = new StringBuffer();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (b.length() > 0)
				b.append(';');
			b.append(enc((String) e.getKey())).append('=').append(enc((String) e.getValue()));
		}
		return b.toString();
	}

	static Map decodeMap(String text) {
		Map map = new LinkedHashMap();
		if (text == null)
			return map;
		StringTokenizer st = new StringTokenizer(text, ";");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int i = entry.indexOf('=');
			if (i > 0)
				map.put(dec(entry.substring(0, i)), dec(entry.substring(i + 1)));
		}
		return map;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	// ---- per-object values

	/** Text of a per-object value, or null for a value that is not kept in files. */
	static String encodeValue(Object v) {
		if (v instanceof Integer)
			return "i:" + v;
		if (v instanceof Float)
			return "f:" + v;
		if (v instanceof Boolean)
			return "b:" + v;
		if (v instanceof String)
			return "s:" + v;
		if (v instanceof IlvRect) {
			IlvRect r = (IlvRect) v;
			return "r:" + r.x + "," + r.y + "," + r.width + "," + r.height;
		}
		if (v instanceof IlvClusterNumber)
			return "cn:" + ((IlvClusterNumber) v).getNumber();
		if (v instanceof IlvClusterName)
			return "cs:" + ((IlvClusterName) v).getName();
		// Each element is encoded and then URL-encoded, so the commas inside an "r:" element
		// survive the split on ',' in decodeValue. If any element has no encoding, the whole
		// vector gives null.
		if (v instanceof Vector) {
			StringBuffer b = new StringBuffer("v:");
			Vector vec = (Vector) v;
			for (int i = 0; i < vec.size(); i++) {
				String e = encodeValue(vec.elementAt(i));
				if (e == null)
					return null;
				if (i > 0)
					b.append(',');
				b.append(enc(e));
			}
			return b.toString();
		}
		return null;
	}

	static Object decodeValue(String text) {
		int i = text.indexOf(':');
		if (i < 0)
			return null;
		String kind = text.substring(0, i), s = text.substring(i + 1);
		try {
			if (kind.equals("i"))
				return Integer.valueOf(s);
			if (kind.equals("f"))
				return Float.valueOf(s);
			if (kind.equals("b"))
				return Boolean.valueOf(s);
			if (kind.equals("s"))
				return s;
			if (kind.equals("r")) {
				float[] f = floats(s);
				return f.length == 4 ? new IlvRect(f[0], f[1], f[2], f[3]) : null;
			}
			if (kind.equals("cn"))
				return new IlvClusterNumber(Integer.parseInt(s));
			if (kind.equals("cs"))
				return new IlvClusterName(s);
			if (kind.equals("v")) {
				Vector v = new Vector();
				StringTokenizer st = new StringTokenizer(s, ",");
				while (st.hasMoreTokens())
					v.addElement(decodeValue(dec(st.nextToken())));
				return v;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}
}
