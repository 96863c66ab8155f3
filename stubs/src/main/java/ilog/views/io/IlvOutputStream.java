/* Stand-in for the host graphics library's output stream of .ivl files. A plain UTF-8 text format of this
   stand-in: one field per line, "<name> <type> <value>", indented inside objects:
     name i 12 | l 12 | f 1.5 | d 1.5 | z true | s =text | null | c r g b a | font =family style size
     rect x y w h | pt x y | pts n x y ... | fa n ... | ia n ... | da n ... | za n ... | sa n =s1 =s2 ...
     ser <base64 of a serialized value>
     obj <class> <id> {  ... fields written by the object's write(IlvOutputStream) ...  }
     ref <id>           (an object already written in this stream)
     list <array|vector|arraylist> <n> { item ... }   map <hashtable|hashmap|linkedhashmap> <n> { key ... value ... }
   Tokens escape backslash, space and control characters. Objects are graphics, named properties, manager frames,
   and any object with a write(IlvOutputStream) method and a constructor (IlvInputStream). */
package ilog.views.io;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerFrame;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class IlvOutputStream {
	static final String HEADER = "IVL-TEXT 1";

	private final Writer out;
	private final IdentityHashMap<Object, Integer> ids = new IdentityHashMap<>();
	private int nextId = 1;
	private int depth;
	private boolean headerWritten;

	public IlvOutputStream(OutputStream stream) {
		out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
	}

	public IlvOutputStream(Writer writer) {
		out = writer;
	}

	private void header() throws IOException {
		if (!headerWritten) {
			headerWritten = true;
			out.write(HEADER);
			out.write('\n');
		}
	}

	private void line(String name, String type, String value) throws IOException {
		header();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < depth; i++)
			b.append('\t');
		b.append(escape(name)).append(' ').append(type);
		if (value != null)
			b.append(' ').append(value);
		b.append('\n');
		out.write(b.toString());
	}

	private void end() throws IOException {
		depth--;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < depth; i++)
			b.append('\t');
		out.write(b.append("}\n").toString());
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': b.append("\\\\"); break;
			case ' ': b.append("\\s"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 32 || c == 127 || Character.isWhitespace(c) || Character.isSpaceChar(c))
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
		}
		return b.toString();
	}

	private static String str(String s) {
		return "=" + escape(s);
	}

	// typed fields

	public void write(String name, int v) throws IOException {
		line(name, "i", Integer.toString(v));
	}

	public void write(String name, long v) throws IOException {
		line(name, "l", Long.toString(v));
	}

	public void write(String name, float v) throws IOException {
		line(name, "f", Float.toString(v));
	}

	public void write(String name, double v) throws IOException {
		line(name, "d", Double.toString(v));
	}

	public void write(String name, boolean v) throws IOException {
		line(name, "z", Boolean.toString(v));
	}

	public void write(String name, String v) throws IOException {
		if (v == null)
			line(name, "null", null);
		else
			line(name, "s", str(v));
	}

	public void write(String name, Color c) throws IOException {
		if (c == null)
			line(name, "null", null);
		else
			line(name, "c", c.getRed() + " " + c.getGreen() + " " + c.getBlue() + " " + c.getAlpha());
	}

	public void write(String name, Font f) throws IOException {
		if (f == null)
			line(name, "null", null);
		else
			line(name, "font", str(f.getName()) + " " + f.getStyle() + " " + f.getSize2D());
	}

	public void write(String name, IlvRect r) throws IOException {
		if (r == null)
			line(name, "null", null);
		else
			line(name, "rect", r.x + " " + r.y + " " + r.width + " " + r.height);
	}

	public void write(String name, IlvPoint p) throws IOException {
		if (p == null)
			line(name, "null", null);
		else
			line(name, "pt", p.x + " " + p.y);
	}

	public void write(String name, IlvPoint[] pts) throws IOException {
		if (pts == null) {
			line(name, "null", null);
			return;
		}
		StringBuilder b = new StringBuilder().append(pts.length);
		for (IlvPoint p : pts)
			b.append(' ').append(p.x).append(' ').append(p.y);
		line(name, "pts", b.toString());
	}

	public void write(String name, IlvTransformer t) throws IOException {
		if (t == null)
			line(name, "null", null);
		else
			write(name, new double[] { t.getx11(), t.getx12(), t.getx21(), t.getx22(), t.getx0(), t.gety0() });
	}

	public void write(String name, float[] a) throws IOException {
		if (a == null) {
			line(name, "null", null);
			return;
		}
		StringBuilder b = new StringBuilder().append(a.length);
		for (float v : a)
			b.append(' ').append(v);
		line(name, "fa", b.toString());
	}

	public void write(String name, double[] a) throws IOException {
		if (a == null) {
			line(name, "null", null);
			return;
		}
		StringBuilder b = new StringBuilder().append(a.length);
		for (double v : a)
			b.append(' ').append(v);
		line(name, "da", b.toString());
	}

	public void write(String name, int[] a) throws IOException {
		if (a == null) {
			line(name, "null", null);
			return;
		}
		StringBuilder b = new StringBuilder().append(a.length);
		for (int v : a)
			b.append(' ').append(v);
		line(name, "ia", b.toString());
	}

	public void write(String name, boolean[] a) throws IOException {
		if (a == null) {
			line(name, "null", null);
			return;
		}
		StringBuilder b = new StringBuilder().append(a.length);
		for (boolean v : a)
			b.append(' ').append(v);
		line(name, "za", b.toString());
	}

	public void write(String name, String[] a) throws IOException {
		if (a == null) {
			line(name, "null", null);
			return;
		}
		StringBuilder b = new StringBuilder().append(a.length);
		for (String v : a)
			b.append(' ').append(v == null ? "-" : str(v));
		line(name, "sa", b.toString());
	}

	// objects

	/** Writes a graphic: in full the first time, then as a reference. */
	public void write(String name, IlvGraphic g) throws IOException {
		writeValue(name, g);
	}

	/** A reference to a graphic of the same file (written in full if it was not written yet). */
	public void writeReference(String name, IlvGraphic g) throws IOException {
		writeValue(name, g);
	}

	/** Writes any value: null, boxed numbers, booleans, strings, colours, fonts, points, rectangles, arrays,
	    lists, maps, graphics, named properties, persistent objects, else a serializable value. */
	@SuppressWarnings("rawtypes")
	public void writeValue(String name, Object v) throws IOException {
		if (v == null)
			line(name, "null", null);
		else if (v instanceof Integer)
			write(name, ((Integer) v).intValue());
		else if (v instanceof Long)
			write(name, ((Long) v).longValue());
		else if (v instanceof Float)
			write(name, ((Float) v).floatValue());
		else if (v instanceof Double)
			write(name, ((Double) v).doubleValue());
		else if (v instanceof Boolean)
			write(name, ((Boolean) v).booleanValue());
		else if (v instanceof String)
			write(name, (String) v);
		else if (v instanceof Color && v.getClass() == Color.class)
			write(name, (Color) v);
		else if (v instanceof Font && v.getClass() == Font.class)
			write(name, (Font) v);
		else if (v instanceof IlvRect && v.getClass() == IlvRect.class)
			write(name, (IlvRect) v);
		else if (v instanceof IlvPoint && v.getClass() == IlvPoint.class)
			write(name, (IlvPoint) v);
		else if (v instanceof IlvPoint[])
			write(name, (IlvPoint[]) v);
		else if (v instanceof float[])
			write(name, (float[]) v);
		else if (v instanceof double[])
			write(name, (double[]) v);
		else if (v instanceof int[])
			write(name, (int[]) v);
		else if (v instanceof boolean[])
			write(name, (boolean[]) v);
		else if (v instanceof String[])
			write(name, (String[]) v);
		else if (ids.containsKey(v))
			line(name, "ref", Integer.toString(ids.get(v)));
		else if (isPersistent(v))
			writeObjectBlock(name, v);
		else if (v instanceof Object[] && v.getClass() == Object[].class)
			writeList(name, "array", java.util.Arrays.asList((Object[]) v));
		else if (v.getClass() == Vector.class)
			writeList(name, "vector", (Collection) v);
		else if (v.getClass() == ArrayList.class)
			writeList(name, "arraylist", (Collection) v);
		else if (v.getClass() == Hashtable.class)
			writeMap(name, "hashtable", (Map) v);
		else if (v.getClass() == java.util.HashMap.class)
			writeMap(name, "hashmap", (Map) v);
		else if (v.getClass() == LinkedHashMap.class)
			writeMap(name, "linkedhashmap", (Map) v);
		else if (v instanceof Serializable) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
				o.writeObject(v);
			}
			line(name, "ser", Base64.getEncoder().encodeToString(bytes.toByteArray()));
		} else
			line(name, "null", null);
	}

	static Method writeMethod(Class<?> c) {
		try {
			return c.getMethod("write", IlvOutputStream.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static boolean isPersistent(Object v) {
		if (v instanceof IlvGraphic || v instanceof IlvNamedProperty || v instanceof IlvManagerFrame
				|| v instanceof IlvPersistentObject)
			return true;
		if (writeMethod(v.getClass()) == null)
			return false;
		try {
			v.getClass().getDeclaredConstructor(IlvInputStream.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private void writeObjectBlock(String name, Object v) throws IOException {
		int id = nextId++;
		ids.put(v, id);
		line(name, "obj", escape(v.getClass().getName()) + " " + id + " {");
		depth++;
		if (v instanceof IlvGraphic)
			((IlvGraphic) v).write(this);
		else if (v instanceof IlvNamedProperty)
			((IlvNamedProperty) v).write(this);
		else if (v instanceof IlvManagerFrame)
			((IlvManagerFrame) v).write(this);
		else if (v instanceof IlvPersistentObject)
			((IlvPersistentObject) v).write(this);
		else {
			try {
				writeMethod(v.getClass()).invoke(v, this);
			} catch (java.lang.reflect.InvocationTargetException e) {
				if (e.getCause() instanceof IOException)
					throw (IOException) e.getCause();
				throw new IOException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
		end();
	}

	@SuppressWarnings("rawtypes")
	private void writeList(String name, String kind, Collection c) throws IOException {
		line(name, "list", kind + " " + c.size() + " {");
		depth++;
		for (Object o : c)
			writeValue("item", o);
		end();
	}

	@SuppressWarnings("rawtypes")
	private void writeMap(String name, String kind, Map m) throws IOException {
		line(name, "map", kind + " " + m.size() + " {");
		depth++;
		for (Object o : m.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			writeValue("key", e.getKey());
			writeValue("value", e.getValue());
		}
		end();
	}

	/** Writes a whole manager as the file's content (read back with IlvInputStream.readManager). */
	public void writeManager(IlvManager manager) throws IOException {
		ids.put(manager, 0);
		line("manager", "obj", escape(manager.getClass().getName()) + " 0 {");
		depth++;
		manager.write(this);
		end();
		out.flush();
	}

	public void flush() throws IOException {
		header();
		out.flush();
	}

	public void close() throws IOException {
		flush();
		out.close();
	}
}
