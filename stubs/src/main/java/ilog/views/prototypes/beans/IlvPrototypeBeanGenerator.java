/* Stand-in for the prototype library's bean generator: writes, for each prototype, a JavaBean source file with one
   property per public value of the prototype (typed and initialised from the prototype's initial value, or else its
   current value, bound when the value is an output) into the chosen directory and package; when asked, icons (GIF,
   16 and 32 pixels, drawn from the prototype or taken from the chosen icon files) with a BeanInfo per bean, and a
   jar made with the configured compiler and jar commands. Its errors (compiler and jar output included) go to the
   groups' message writer. Icons of prototypes are also drawn for the palette. */
package ilog.views.prototypes.beans;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

public class IlvPrototypeBeanGenerator {
	private String prototypeName;
	private String directory;
	private String packageName;
	private String baseClass = "javax.swing.JComponent";
	private boolean generatingIcons;
	private boolean makingJar;
	private boolean usingAutoIcons = true;
	private String defaultIcon;
	private String classPath = System.getProperty("java.class.path", ".");
	private String javaCompiler = "javac";
	private String jarCommand = "jar";
	private int iconHints;
	private int iconMargin = 2;
	private int iconShadowThickness;
	private final Map<String, String> iconFiles = new HashMap<>();

	private final List<Generated> generated = new ArrayList<>();
	private volatile boolean stopped;
	private volatile Process process;

	/** A bean written since the last reset. */
	private static final class Generated {
		final IlvPrototype prototype;
		final String className;
		final File source;

		Generated(IlvPrototype prototype, String className, File source) {
			this.prototype = prototype;
			this.className = className;
			this.source = source;
		}
	}

	public IlvPrototypeBeanGenerator() {
	}

	// options

	/** "library.prototype" or "library": what the beans are made for. */
	public String getPrototypeName() { return prototypeName; }
	public void setPrototypeName(String name) { prototypeName = name; }
	public String getDirectory() { return directory; }
	public void setDirectory(String dir) { directory = dir; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String name) { packageName = name; }
	public String getBaseClass() { return baseClass; }
	public void setBaseClass(String name) { baseClass = name; }
	public boolean isGeneratingIcons() { return generatingIcons; }
	public void setGeneratingIcons(boolean b) { generatingIcons = b; }
	public boolean isMakingJar() { return makingJar; }
	public void setMakingJar(boolean b) { makingJar = b; }
	public boolean isUsingAutoIcons() { return usingAutoIcons; }
	public void setUsingAutoIcons(boolean b) { usingAutoIcons = b; }
	public void setDefaultIcon(String file) { defaultIcon = file; }
	public String getClassPath() { return classPath; }
	public void setClassPath(String path) { classPath = path; }
	public String getJavaCompiler() { return javaCompiler; }
	public void setJavaCompiler(String command) { javaCompiler = command; }
	public String getJarCommand() { return jarCommand; }
	public void setJarCommand(String command) { jarCommand = command; }
	public int getIconHints() { return iconHints; }
	public void setIconHints(int hints) { iconHints = hints; }
	public int getIconMargin() { return iconMargin; }
	public void setIconMargin(int margin) { iconMargin = margin; }
	public int getIconShadowThickness() { return iconShadowThickness; }
	public void setIconShadowThickness(int thickness) { iconShadowThickness = thickness; }

	/** The icon of a prototype: "default" (the default icon), "custom" (drawn from the prototype) or a file;
	    null when not chosen. */
	public String getIconFile(String prototype) {
		return iconFiles.get(prototype);
	}

	public void setIconFile(String prototype, String file) {
		iconFiles.put(prototype, file);
	}

	/** Forgets the beans of the last run (the options stay). */
	public void reset() {
		generated.clear();
		stopped = false;
	}

	/** Stops the generation in progress. */
	public void stop() {
		stopped = true;
		Process p = process;
		if (p != null)
			p.destroy();
	}

	public int getBeanCount() {
		return generated.size();
	}

	/** Writes the options to "beangenerator.properties" in the directory. */
	public void writeOptions() {
		if (directory == null)
			return;
		Properties p = new Properties();
		put(p, "prototypeName", prototypeName);
		put(p, "directory", directory);
		put(p, "packageName", packageName);
		put(p, "baseClass", baseClass);
		p.setProperty("generatingIcons", Boolean.toString(generatingIcons));
		p.setProperty("makingJar", Boolean.toString(makingJar));
		p.setProperty("usingAutoIcons", Boolean.toString(usingAutoIcons));
		put(p, "classPath", classPath);
		put(p, "javaCompiler", javaCompiler);
		put(p, "jarCommand", jarCommand);
		for (Map.Entry<String, String> e : iconFiles.entrySet())
			put(p, "icon." + e.getKey(), e.getValue());
		File dir = new File(directory);
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "beangenerator.properties"))) {
			p.store(out, "Bean generator options");
		} catch (IOException e) {
			report(e.getMessage());
		}
	}

	private static void put(Properties p, String key, String value) {
		if (value != null)
			p.setProperty(key, value);
	}

	private static void report(String message) {
		IlvGroup.message(message);
	}

	// generation

	/** Generates the bean of prototype, and its icons and the jar when these options are set. */
	public void generateBeans(IlvPrototype prototype) {
		try {
			generateBean(prototype, null);
			finish();
		} catch (IOException e) {
			report(e.getMessage());
		}
	}

	/** Generates the beans of the prototypes of library, and their icons and the jar when these options are set. */
	public void generateBeans(IlvPrototypeLibrary library) {
		try {
			for (Enumeration<IlvPrototype> e = library.getPrototypes(); e.hasMoreElements() && !stopped;)
				generateBean(e.nextElement(), null);
			finish();
		} catch (IOException e) {
			report(e.getMessage());
		}
	}

	private void finish() throws IOException {
		if (generatingIcons && !stopped)
			generateBeanIcons();
		if (makingJar && !stopped) {
			String msg = compile();
			if (msg == null) {
				copyDataFiles();
				msg = makeJar();
			}
			if (msg != null)
				report(msg);
		}
	}

	private File packageDir() throws IOException {
		if (directory == null)
			throw new IOException("No directory for the beans");
		File dir = new File(directory);
		if (packageName != null && !packageName.isEmpty())
			dir = new File(dir, packageName.replace('.', File.separatorChar));
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create directory " + dir);
		return dir;
	}

	static String javaName(String s, boolean type) {
		StringBuilder b = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray())
			if (b.length() == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c))
				b.append(c);
			else if (b.length() > 0 && Character.isJavaIdentifierPart(c))
				b.append(c);
		if (b.length() == 0)
			b.append(type ? "Bean" : "value");
		b.setCharAt(0, type ? Character.toUpperCase(b.charAt(0)) : Character.toLowerCase(b.charAt(0)));
		return b.toString();
	}

	/** Writes the bean source of prototype (class className, or named after the prototype if null). */
	public void generateBean(IlvPrototype prototype, String className) throws IOException {
		String cls = className != null ? className : javaName(prototype.getName(), true);
		File file = new File(packageDir(), cls + ".java");
		StringBuilder b = new StringBuilder();
		b.append("// Java Bean generated from the prototype ");
		if (prototype.getLibrary() != null)
			b.append(prototype.getLibrary().getName()).append('.');
		b.append(prototype.getName()).append('\n');
		if (packageName != null && !packageName.isEmpty())
			b.append("package ").append(packageName).append(";\n");
		b.append('\n');
		b.append("public class ").append(cls).append(" extends ").append(baseClass)
				.append(" implements java.io.Serializable\n{\n");
		List<String[]> props = properties(prototype);
		for (String[] p : props)
			b.append("    private ").append(p[1]).append(' ').append(p[0]).append(" = ").append(p[2]).append(";\n");
		b.append('\n');
		IlvRect r = prototype.boundingBox(null);
		b.append("    public java.awt.Dimension getPreferredSize() {\n")
				.append("        return new java.awt.Dimension(").append(Math.max(1, Math.round(r.width))).append(", ")
				.append(Math.max(1, Math.round(r.height))).append(");\n    }\n");
		for (String[] p : props) {
			String cap = Character.toUpperCase(p[0].charAt(0)) + p[0].substring(1);
			b.append('\n');
			b.append("    public ").append(p[1]).append(p[1].equals("boolean") ? " is" : " get").append(cap)
					.append("() {\n        return ").append(p[0]).append(";\n    }\n\n");
			b.append("    public void set").append(cap).append('(').append(p[1]).append(" newValue) {\n");
			if (p[3].equals("bound")) {
				b.append("        ").append(p[1]).append(" oldValue = this.").append(p[0]).append(";\n");
				b.append("        this.").append(p[0]).append(" = newValue;\n");
				b.append("        firePropertyChange(\"").append(p[0]).append("\", oldValue, newValue);\n");
			} else
				b.append("        this.").append(p[0]).append(" = newValue;\n");
			b.append("        repaint();\n    }\n");
		}
		b.append("}\n");
		Files.write(file.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
		generated.add(new Generated(prototype, cls, file));
	}

	/** For each public value of prototype: Java name, type, initial value (Java literal), "bound" or "". */
	private static List<String[]> properties(IlvPrototype prototype) throws IOException {
		List<String[]> r = new ArrayList<>();
		LinkedHashSet<String> names = new LinkedHashSet<>();
		try {
			for (String n : prototype.getValueNames(false))
				if (prototype.isABehaviorValue(n, false) && !prototype.isPrivate(n) && !n.startsWith("_"))
					names.add(n);
		} catch (IlvValueException e) {
			throw new IOException("Cannot read the values of " + prototype.getName() + ": " + e.getMessage(), e);
		}
		LinkedHashSet<String> used = new LinkedHashSet<>();
		for (String n : names) {
			String id = javaName(n, false);
			if (!used.add(id))
				continue;
			Object v;
			try {
				v = prototype.getInitialValue(n);
				if (v == null)
					v = prototype.get(n);
			} catch (IlvValueException e) {
				v = null;
			}
			String[] tl = typeAndLiteral(v);
			r.add(new String[] { id, tl[0], tl[1], prototype.isOutput(n) ? "bound" : "" });
		}
		return r;
	}

	private static String[] typeAndLiteral(Object v) {
		if (v instanceof Boolean)
			return new String[] { "boolean", v.toString() };
		if (v instanceof Integer || v instanceof Short || v instanceof Byte)
			return new String[] { "int", v.toString() };
		if (v instanceof Long)
			return new String[] { "long", v + "L" };
		if (v instanceof Float)
			return new String[] { "float", finite(((Float) v).doubleValue()) + "f" };
		if (v instanceof Number)
			return new String[] { "double", finite(((Number) v).doubleValue()) };
		if (v instanceof Color) {
			Color c = (Color) v;
			return new String[] { "java.awt.Color", "new java.awt.Color(" + c.getRed() + ", " + c.getGreen() + ", "
					+ c.getBlue() + ", " + c.getAlpha() + ")" };
		}
		if (v instanceof Font) {
			Font f = (Font) v;
			return new String[] { "java.awt.Font", "new java.awt.Font(" + quote(f.getName()) + ", " + f.getStyle()
					+ ", " + f.getSize() + ")" };
		}
		if (v instanceof String)
			return new String[] { "String", quote((String) v) };
		return new String[] { "Object", "null" };
	}

	private static String finite(double d) {
		return Double.isFinite(d) ? Double.toString(d) : "0.0";
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 32 || c > 126)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	/** Writes the icons (16 and 32 pixels, GIF) and a BeanInfo giving them, for each bean of this run. */
	public void generateBeanIcons() throws IOException {
		File dir = packageDir();
		for (Generated g : new ArrayList<>(generated)) {
			if (stopped)
				return;
			for (int size : new int[] { 16, 32 }) {
				Image img = getIcon(g.prototype, size, Color.white);
				BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = bi.createGraphics();
				g2.drawImage(img, 0, 0, size, size, null);
				g2.dispose();
				File f = new File(dir, g.className + "Icon" + size + ".gif");
				if (!ImageIO.write(bi, "gif", f))
					throw new IOException("Cannot write icon " + f);
			}
			StringBuilder b = new StringBuilder();
			if (packageName != null && !packageName.isEmpty())
				b.append("package ").append(packageName).append(";\n\n");
			b.append("public class ").append(g.className).append("BeanInfo extends java.beans.SimpleBeanInfo\n{\n")
					.append("    public java.awt.Image getIcon(int kind) {\n")
					.append("        if (kind == ICON_COLOR_16x16 || kind == ICON_MONO_16x16)\n")
					.append("            return loadImage(\"").append(g.className).append("Icon16.gif\");\n")
					.append("        return loadImage(\"").append(g.className).append("Icon32.gif\");\n")
					.append("    }\n}\n");
			Files.write(new File(dir, g.className + "BeanInfo.java").toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Compiles the sources of this run with the configured compiler; null if it succeeded, else its messages. */
	public String compile() throws IOException {
		File dir = packageDir();
		List<String> cmd = new ArrayList<>(command(javaCompiler));
		cmd.add("-classpath");
		cmd.add(classPath == null || classPath.isEmpty() ? "." : classPath);
		cmd.add("-d");
		cmd.add(directory);
		File[] sources = dir.listFiles((d, n) -> n.endsWith(".java"));
		if (sources == null || sources.length == 0)
			return "No source file to compile in " + dir;
		for (File f : sources)
			cmd.add(f.getPath());
		return run(cmd, null);
	}

	/** Copies the library files of the prototypes of this run next to the beans. */
	public void copyDataFiles() throws IOException {
		File dir = packageDir();
		LinkedHashSet<URL> urls = new LinkedHashSet<>();
		for (Generated g : generated)
			if (g.prototype.getLibrary() != null && g.prototype.getLibrary().getURL() != null)
				urls.add(g.prototype.getLibrary().getURL());
		for (URL u : urls) {
			String name = new File(u.getPath()).getName();
			try (InputStream in = u.openStream()) {
				Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// images used by the prototypes are data files too
		for (Generated g : generated)
			g.prototype.traverse(new IlvGroupTraverser() {
				public boolean preOrder(IlvGroupElement e) {
					if (e instanceof IlvGraphicElement)
						copyImage((IlvGraphicElement) e, g.prototype, dir);
					return true;
				}

				public boolean postOrder(IlvGroupElement e) {
					return true;
				}
			});
	}

	private static void copyImage(IlvGraphicElement e, IlvPrototype p, File dir) {
		try {
			java.lang.reflect.Method m = e.getGraphic().getClass().getMethod("getImageLocation");
			Object loc = m.invoke(e.getGraphic());
			if (loc == null)
				return;
			URL base = p.getLibrary() != null ? p.getLibrary().getURL() : null;
			URL u = base != null ? new URL(base, loc.toString()) : new File(loc.toString()).toURI().toURL();
			try (InputStream in = u.openStream()) {
				Files.copy(in, new File(dir, new File(u.getPath()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (ReflectiveOperationException | IOException ex) {
			// not an image, or an image that cannot be read: nothing to copy
		}
	}

	/** Makes "<package>.jar" in the directory with the configured jar command and a manifest naming the beans;
	    null if it succeeded, else its messages. */
	public String makeJar() throws IOException {
		if (directory == null)
			throw new IOException("No directory for the beans");
		File dir = new File(directory);
		String pkgPath = packageName == null || packageName.isEmpty() ? "" : packageName.replace('.', '/') + "/";
		File manifest = new File(dir, "beans.manifest");
		try (PrintWriter w = new PrintWriter(manifest, "UTF-8")) {
			w.println("Manifest-Version: 1.0");
			w.println();
			for (Generated g : generated) {
				w.println("Name: " + pkgPath + g.className + ".class");
				w.println("Java-Bean: True");
				w.println();
			}
		}
		String jarName = (packageName == null || packageName.isEmpty() ? "beans" : packageName) + ".jar";
		List<String> cmd = new ArrayList<>(command(jarCommand));
		cmd.add("cfm");
		cmd.add(jarName);
		cmd.add(manifest.getName());
		cmd.add(pkgPath.isEmpty() ? "." : pkgPath.substring(0, pkgPath.indexOf('/')));
		return run(cmd, dir);
	}

	private static List<String> command(String s) throws IOException {
		if (s == null || s.trim().isEmpty())
			throw new IOException("No command given");
		return Arrays.asList(s.trim().split("\\s+"));
	}

	private String run(List<String> cmd, File dir) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		if (dir != null)
			pb.directory(dir);
		Process p = pb.start();
		process = p;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
			int code = p.waitFor();
			if (stopped)
				return "Stopped";
			return code == 0 ? null : String.join(" ", cmd) + " failed (" + code + "):\n" + out.toString();
		} catch (InterruptedException e) {
			p.destroy();
			Thread.currentThread().interrupt();
			return "Interrupted";
		} finally {
			process = null;
		}
	}

	// icons

	/** The icon of prototype, size pixels wide and high, on background: the chosen icon file, the default icon,
	    or the prototype drawn to fit (with the margin, shadow and rendering hints set). */
	public Image getIcon(IlvPrototype prototype, int size, Color background) {
		String file = iconFiles.get(prototype.getName());
		String chosen = null;
		if (file != null && !file.equals("default") && !file.equals("custom"))
			chosen = file;
		else if ("default".equals(file) || (file == null && !usingAutoIcons))
			chosen = defaultIcon;
		if (chosen != null && new File(chosen).isFile()) {
			try {
				BufferedImage img = ImageIO.read(new File(chosen));
				if (img != null)
					return img.getScaledInstance(size, size, Image.SCALE_SMOOTH);
			} catch (IOException e) {
				// drawn below
			}
		}
		return drawIcon(prototype, size, background);
	}

	private Image drawIcon(IlvPrototype prototype, int size, Color background) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		try {
			if (iconHints > 0) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			int s = Math.max(0, iconShadowThickness);
			int inner = size - 2 * iconMargin - s;
			if (background != null) {
				g.setColor(background);
				g.fillRect(0, 0, size, size);
			}
			if (inner <= 0)
				return img;
			if (s > 0) {
				g.setColor(Color.gray);
				g.fillRect(iconMargin + s, iconMargin + s, inner, inner);
				g.setColor(background != null ? background.brighter() : Color.white);
				g.fillRect(iconMargin, iconMargin, inner, inner);
			}
			IlvRect box = prototype.boundingBox(null);
			if (box.width <= 0 && box.height <= 0)
				return img;
			float scale = Math.min(inner / Math.max(box.width, 1f), inner / Math.max(box.height, 1f));
			float dx = iconMargin + (inner - box.width * scale) / 2, dy = iconMargin + (inner - box.height * scale) / 2;
			IlvTransformer t = new IlvTransformer(scale, 0, 0, scale, dx - scale * box.x, dy - scale * box.y);
			prototype.traverse(new IlvGroupTraverser() {
				public boolean preOrder(IlvGroupElement e) {
					if (e instanceof IlvGraphicElement && ((IlvGraphicElement) e).getGraphic().isVisible())
						((IlvGraphicElement) e).getGraphic().draw(g, t);
					return true;
				}

				public boolean postOrder(IlvGroupElement e) {
					return true;
				}
			});
		} finally {
			g.dispose();
		}
		return img;
	}
}
