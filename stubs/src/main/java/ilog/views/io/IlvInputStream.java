/* Stand-in for the host graphics library's input stream of .ivl files: reads the text format written by
   IlvOutputStream. Fields are looked up by name inside the object being read (the first field of that name not
   read yet), so subclasses read their own fields after their superclass. Objects are re-created by class name
   with their constructor (IlvInputStream); references may point to objects written later. */
package ilog.views.io;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Parses the whole stream into nested blocks of named fields when it is constructed, then answers
 * each read by name from the block of the object being re-created. A missing field throws a plain
 * IlvReadFileException here, while JViews throws its IlvFieldNotFoundException subclass.
 */
public class IlvInputStream {
	private static final class Entry {
		String name, type;
		String[] tokens;
		Block child;
		Object instance;
		boolean building;
		boolean used;
	}

	private static final class Block {
		final ArrayList<Entry> entries = new ArrayList<>();
		String className;
	}

	private final Block root = new Block();
	private final HashMap<Integer, Entry> byId = new HashMap<>();
	private final ArrayDeque<Block> stack = new ArrayDeque<>();

	public IlvInputStream(InputStream stream) throws IlvReadFileException {
		this(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	public IlvInputStream(Reader reader) throws IlvReadFileException {
		try {
			parse(new BufferedReader(reader));
		} catch (IlvReadFileException e) {
			throw e;
		} catch (IOException | RuntimeException e) {
			throw new IlvReadFileException("Cannot read file: " + e.getMessage(), e);
		}
		stack.push(root);
	}

	// parsing

	private void parse(BufferedReader r) throws IOException {
		String first = r.readLine();
		while (first != null && first.trim().isEmpty())
			first = r.readLine();
		if (first == null || !first.trim().equals(IlvOutputStream.HEADER))
			throw new IlvReadFileException("Not a file of this format (first line must be \"" + IlvOutputStream.HEADER + "\")");
		ArrayDeque<Block> blocks = new ArrayDeque<>();
		blocks.push(root);
		String line;
		int n = 1;
		while ((line = r.readLine()) != null) {
			n++;
			String s = line.trim();
			if (s.isEmpty())
				continue;
			if (s.equals("}")) {
				if (blocks.size() < 2)
					throw new IlvReadFileException("Line " + n + ": unexpected }");
				blocks.pop();
				continue;
			}
			String[] t = s.split(" ");
			if (t.length < 2)
				throw new IlvReadFileException("Line " + n + ": bad field " + s);
			Entry e = new Entry();
			e.name = unescape(t[0]);
			e.type = t[1];
			e.tokens = new String[t.length - 2];
			System.arraycopy(t, 2, e.tokens, 0, e.tokens.length);
			blocks.peek().entries.add(e);
			if (t[t.length - 1].equals("{")) {
				e.child = new Block();
				if (e.type.equals("obj")) {
					e.child.className = unescape(e.tokens[0]);
					byId.put(Integer.parseInt(e.tokens[1]), e);
				}
				blocks.push(e.child);
			}
		}
		if (blocks.size() != 1)
			throw new IlvReadFileException("Unexpected end of file");
	}

	static String unescape(String s) {
		if (s.indexOf('\\') < 0)
			return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				b.append(c);
				continue;
			}
			char d = s.charAt(++i);
			switch (d) {
			case 's': b.append(' '); break;
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			default: b.append(d);
			}
		}
		return b.toString();
	}

	private static String str(String token) {
		return unescape(token.startsWith("=") ? token.substring(1) : token);
	}

	// lookup

	private Entry find(String name, boolean required) throws IlvReadFileException {
		Block b = stack.peek();
		for (Entry e : b.entries)
			if (!e.used && e.name.equals(name)) {
				e.used = true;
				return e;
			}
		if (required)
			throw new IlvReadFileException("Field \"" + name + "\" not found"
					+ (b.className != null ? " in object of class " + b.className : ""));
		return null;
	}

	/** True if the object being read has a field of that name not read yet. */
	public boolean has(String name) {
		for (Entry e : stack.peek().entries)
			if (!e.used && e.name.equals(name))
				return true;
		return false;
	}

	private static IlvReadFileException bad(Entry e, String what) {
		return new IlvReadFileException("Field \"" + e.name + "\" of type " + e.type + " is not " + what);
	}

	private Entry number(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (!(e.type.equals("i") || e.type.equals("l") || e.type.equals("f") || e.type.equals("d")))
			throw bad(e, "a number");
		return e;
	}

	// typed fields

	public int readInt(String name) throws IlvReadFileException {
		Entry e = number(name);
		return e.type.equals("i") ? Integer.parseInt(e.tokens[0]) : (int) Double.parseDouble(e.tokens[0]);
	}

	public long readLong(String name) throws IlvReadFileException {
		Entry e = number(name);
		return e.type.equals("i") || e.type.equals("l") ? Long.parseLong(e.tokens[0])
				: (long) Double.parseDouble(e.tokens[0]);
	}

	public float readFloat(String name) throws IlvReadFileException {
		return Float.parseFloat(number(name).tokens[0]);
	}

	public double readDouble(String name) throws IlvReadFileException {
		return Double.parseDouble(number(name).tokens[0]);
	}

	public boolean readBoolean(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (!e.type.equals("z"))
			throw bad(e, "a boolean");
		return Boolean.parseBoolean(e.tokens[0]);
	}

	public String readString(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals("s"))
			throw bad(e, "a string");
		return str(e.tokens.length > 0 ? e.tokens[0] : "=");
	}

	public Color readColor(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals("c"))
			throw bad(e, "a colour");
		return new Color(Integer.parseInt(e.tokens[0]), Integer.parseInt(e.tokens[1]), Integer.parseInt(e.tokens[2]),
				Integer.parseInt(e.tokens[3]));
	}

	public Font readFont(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals("font"))
			throw bad(e, "a font");
		return new Font(str(e.tokens[0]), Integer.parseInt(e.tokens[1]), 1)
				.deriveFont(Float.parseFloat(e.tokens[2]));
	}

	public IlvRect readRect(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals("rect"))
			throw bad(e, "a rectangle");
		return new IlvRect(f(e, 0), f(e, 1), f(e, 2), f(e, 3));
	}

	public IlvPoint readPoint(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals("pt"))
			throw bad(e, "a point");
		return new IlvPoint(f(e, 0), f(e, 1));
	}

	public IlvPoint[] readPoints(String name) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals("pts"))
			throw bad(e, "an array of points");
		return pointsOf(e);
	}

	private static IlvPoint[] pointsOf(Entry e) {
		IlvPoint[] a = new IlvPoint[Integer.parseInt(e.tokens[0])];
		for (int i = 0; i < a.length; i++)
			a[i] = new IlvPoint(f(e, 1 + 2 * i), f(e, 2 + 2 * i));
		return a;
	}

	private static float f(Entry e, int i) {
		return Float.parseFloat(e.tokens[i]);
	}

	public IlvTransformer readTransformer(String name) throws IlvReadFileException {
		double[] a = readDoubleArray(name);
		return a == null ? null : new IlvTransformer(a[0], a[1], a[2], a[3], a[4], a[5]);
	}

	private Entry array(String name, String type) throws IlvReadFileException {
		Entry e = find(name, true);
		if (e.type.equals("null"))
			return null;
		if (!e.type.equals(type))
			throw bad(e, "an array of type " + type);
		return e;
	}

	public float[] readFloatArray(String name) throws IlvReadFileException {
		Entry e = array(name, "fa");
		return e == null ? null : floatsOf(e);
	}

	private static float[] floatsOf(Entry e) {
		float[] a = new float[Integer.parseInt(e.tokens[0])];
		for (int i = 0; i < a.length; i++)
			a[i] = Float.parseFloat(e.tokens[i + 1]);
		return a;
	}

	public double[] readDoubleArray(String name) throws IlvReadFileException {
		Entry e = array(name, "da");
		return e == null ? null : doublesOf(e);
	}

	private static double[] doublesOf(Entry e) {
		double[] a = new double[Integer.parseInt(e.tokens[0])];
		for (int i = 0; i < a.length; i++)
			a[i] = Double.parseDouble(e.tokens[i + 1]);
		return a;
	}

	public int[] readIntArray(String name) throws IlvReadFileException {
		Entry e = array(name, "ia");
		return e == null ? null : intsOf(e);
	}

	private static int[] intsOf(Entry e) {
		int[] a = new int[Integer.parseInt(e.tokens[0])];
		for (int i = 0; i < a.length; i++)
			a[i] = Integer.parseInt(e.tokens[i + 1]);
		return a;
	}

	public boolean[] readBooleanArray(String name) throws IlvReadFileException {
		Entry e = array(name, "za");
		return e == null ? null : booleansOf(e);
	}

	private static boolean[] booleansOf(Entry e) {
		boolean[] a = new boolean[Integer.parseInt(e.tokens[0])];
		for (int i = 0; i < a.length; i++)
			a[i] = Boolean.parseBoolean(e.tokens[i + 1]);
		return a;
	}

	public String[] readStringArray(String name) throws IlvReadFileException {
		Entry e = array(name, "sa");
		return e == null ? null : stringsOf(e);
	}

	private static String[] stringsOf(Entry e) {
		String[] a = new String[Integer.parseInt(e.tokens[0])];
		for (int i = 0; i < a.length; i++)
			a[i] = e.tokens[i + 1].equals("-") ? null : str(e.tokens[i + 1]);
		return a;
	}

	// objects

	/** A graphic written with IlvOutputStream.write(name, graphic) (in full or as a reference). */
	public IlvGraphic readObject(String name) throws IlvReadFileException {
		Object o = readValue(name);
		if (o != null && !(o instanceof IlvGraphic))
			throw new IlvReadFileException("Field \"" + name + "\" is not a graphic object");
		return (IlvGraphic) o;
	}

	public IlvGraphic readReference(String name) throws IlvReadFileException {
		return readObject(name);
	}

	/** Any value written with IlvOutputStream.writeValue. */
	public Object readValue(String name) throws IlvReadFileException {
		return valueOf(find(name, true));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object valueOf(Entry e) throws IlvReadFileException {
		switch (e.type) {
		case "null": return null;
		case "i": return Integer.valueOf(e.tokens[0]);
		case "l": return Long.valueOf(e.tokens[0]);
		case "f": return Float.valueOf(e.tokens[0]);
		case "d": return Double.valueOf(e.tokens[0]);
		case "z": return Boolean.valueOf(e.tokens[0]);
		case "s": return str(e.tokens.length > 0 ? e.tokens[0] : "=");
		case "c":
			return new Color(Integer.parseInt(e.tokens[0]), Integer.parseInt(e.tokens[1]),
					Integer.parseInt(e.tokens[2]), Integer.parseInt(e.tokens[3]));
		case "font":
			return new Font(str(e.tokens[0]), Integer.parseInt(e.tokens[1]), 1).deriveFont(f(e, 2));
		case "rect": return new IlvRect(f(e, 0), f(e, 1), f(e, 2), f(e, 3));
		case "pt": return new IlvPoint(f(e, 0), f(e, 1));
		case "pts": return pointsOf(e);
		case "fa": return floatsOf(e);
		case "da": return doublesOf(e);
		case "ia": return intsOf(e);
		case "za": return booleansOf(e);
		case "sa": return stringsOf(e);
		case "ref": {
			Entry target = byId.get(Integer.parseInt(e.tokens[0]));
			if (target == null)
				throw new IlvReadFileException("Reference to unknown object " + e.tokens[0]);
			return build(target);
		}
		case "obj": return build(e);
		case "list": {
			ArrayList<Object> items = new ArrayList<>();
			stack.push(e.child);
			try {
				for (Entry c : e.child.entries)
					items.add(valueOf(c));
			} finally {
				stack.pop();
			}
			switch (e.tokens[0]) {
			case "array": return items.toArray();
			case "vector": return new Vector<>(items);
			default: return items;
			}
		}
		case "map": {
			Map m = e.tokens[0].equals("hashtable") ? new Hashtable() : e.tokens[0].equals("hashmap") ? new HashMap()
					: new LinkedHashMap();
			stack.push(e.child);
			try {
				List<Entry> c = e.child.entries;
				for (int i = 0; i + 1 < c.size(); i += 2) {
					Object k = valueOf(c.get(i)), v = valueOf(c.get(i + 1));
					if (k != null && v != null)
						m.put(k, v);
				}
			} finally {
				stack.pop();
			}
			return m;
		}
		case "ser":
			try (ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.getDecoder().decode(e.tokens[0])))) {
				return in.readObject();
			} catch (IOException | ClassNotFoundException ex) {
				throw new IlvReadFileException("Cannot read value of field \"" + e.name + "\": " + ex, ex);
			}
		default:
			throw new IlvReadFileException("Unknown type " + e.type + " of field \"" + e.name + "\"");
		}
	}

	private Object build(Entry e) throws IlvReadFileException {
		if (e.instance != null || e.building)
			return e.instance;
		e.building = true;
		try {
			Class<?> c = loadClass(e.child.className);
			Constructor<?> k = c.getDeclaredConstructor(IlvInputStream.class);
			k.setAccessible(true);
			stack.push(e.child);
			try {
				e.instance = k.newInstance(this);
			} finally {
				stack.pop();
			}
			return e.instance;
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			if (t instanceof IlvReadFileException)
				throw (IlvReadFileException) t;
			throw new IlvReadFileException("Cannot read object of class " + e.child.className + ": " + t, t);
		} catch (ReflectiveOperationException | RuntimeException ex) {
			throw new IlvReadFileException("Cannot create object of class " + e.child.className + ": " + ex, ex);
		} finally {
			e.building = false;
		}
	}

	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		if (l != null) {
			try {
				return Class.forName(name, true, l);
			} catch (ClassNotFoundException e) {
				// fall back below
			}
		}
		return Class.forName(name);
	}

	/** Reads the content of a file written with IlvOutputStream.writeManager into manager (objects are added). */
	public void readManager(IlvManager manager) throws IlvReadFileException {
		Entry top = null;
		for (Entry e : root.entries)
			if (e.name.equals("manager") && e.type.equals("obj"))
				top = e;
		if (top == null)
			throw new IlvReadFileException("No manager in this file");
		top.instance = manager;
		stack.push(top.child);
		try {
			manager.readContents(this);
		} catch (RuntimeException ex) {
			throw new IlvReadFileException("Cannot read file: " + ex, ex);
		} finally {
			stack.pop();
		}
	}
}
