/* Stand-in for the prototype library's prototype library: a named, ordered set of prototypes kept in an .ivl file
   (a manager file whose group bag holds the library). Loaded libraries are found by name; libraries not loaded yet
   are looked for as "<name>.ivl" in the directories of the search path. The registered editors are told of each
   library read. */
package ilog.views.prototypes;

import ilog.views.IlvManager;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class IlvPrototypeLibrary implements IlvPersistentObject {
	private static final List<IlvPrototypeLibrary> loaded = new ArrayList<>();
	private static final List<URL> path = new ArrayList<>();
	private static final List<IlvPrototypeLibraryEditor> editors = new ArrayList<>();

	private String name;
	private URL url;
	private final Vector<IlvPrototype> prototypes = new Vector<>();

	public IlvPrototypeLibrary(String name) {
		this.name = name;
		register(this);
	}

	public IlvPrototypeLibrary(IlvInputStream stream) throws IlvReadFileException {
		name = stream.readString("name");
		int n = stream.readInt("prototypeCount");
		for (int i = 0; i < n; i++) {
			Object p = stream.readValue("prototype");
			if (p instanceof IlvPrototype)
				addPrototype((IlvPrototype) p);
		}
		register(this);
	}

	private static synchronized void register(IlvPrototypeLibrary library) {
		loaded.remove(library);
		loaded.add(0, library);
	}

	// registry

	/** Adds a directory (a file name or a URL) where libraries are looked for by name. */
	public static synchronized void addToPath(String directory) throws MalformedURLException {
		URL u;
		try {
			u = new URL(directory);
		} catch (MalformedURLException e) {
			u = new File(directory).toURI().toURL();
		}
		String s = u.toString();
		if (!s.endsWith("/"))
			u = new URL(s + "/");
		if (!path.contains(u))
			path.add(u);
	}

	public static synchronized void registerEditor(IlvPrototypeLibraryEditor editor) {
		if (!editors.contains(editor))
			editors.add(editor);
	}

	/** The loaded library of that name (the last one loaded), else the one read from "<name>.ivl" in the path. */
	public static IlvPrototypeLibrary getLibrary(String name) throws IlvReadFileException {
		synchronized (IlvPrototypeLibrary.class) {
			for (IlvPrototypeLibrary l : loaded)
				if (name != null && name.equals(l.name))
					return l;
		}
		List<URL> dirs;
		synchronized (IlvPrototypeLibrary.class) {
			dirs = new ArrayList<>(path);
		}
		for (URL dir : dirs) {
			URL u;
			try {
				u = new URL(dir, name + ".ivl");
			} catch (MalformedURLException e) {
				continue;
			}
			if (!exists(u))
				continue;
			try {
				for (IlvPrototypeLibrary l : read(u))
					if (name.equals(l.name))
						return l;
			} catch (IlvReadFileException e) {
				throw e;
			} catch (IOException e) {
				throw new IlvReadFileException("Cannot read library " + name + ": " + e.getMessage(), e);
			}
		}
		throw new IlvReadFileException("Prototype library " + name + " not found");
	}

	private static boolean exists(URL u) {
		if (u.getProtocol().equals("file")) {
			try {
				return new File(u.toURI()).isFile();
			} catch (URISyntaxException | IllegalArgumentException e) {
				return false;
			}
		}
		try (InputStream in = u.openStream()) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The prototype protoName of library libName, or null. */
	public static IlvPrototype getPrototype(String libName, String protoName) throws IlvReadFileException {
		return getLibrary(libName).getPrototype(protoName);
	}

	/** As getPrototype, but asks the library editors when the prototype is not found. */
	static IlvPrototype findPrototype(String libName, String protoName) {
		try {
			IlvPrototype p = getPrototype(libName, protoName);
			if (p != null)
				return p;
		} catch (IlvReadFileException e) {
			IlvGroup.message(e.getMessage());
		}
		List<IlvPrototypeLibraryEditor> list;
		synchronized (IlvPrototypeLibrary.class) {
			list = new ArrayList<>(editors);
		}
		for (IlvPrototypeLibraryEditor ed : list) {
			IlvPrototype p = ed.getPrototype(libName, protoName);
			if (p != null)
				return p;
		}
		return null;
	}

	// files

	/** Reads the libraries of a file and tells the editors. */
	public static IlvPrototypeLibrary[] read(URL url) throws IOException {
		IlvManager manager = new IlvManager();
		IlvGroupBag bag = new IlvGroupBag(manager);
		manager.read(url);
		List<IlvPrototypeLibrary> libs = new ArrayList<>();
		for (Enumeration<IlvPrototypeLibrary> e = bag.getLibraries(); e.hasMoreElements();)
			libs.add(e.nextElement());
		for (IlvPrototypeLibrary l : libs) {
			l.setURL(url);
			List<IlvPrototypeLibraryEditor> list;
			synchronized (IlvPrototypeLibrary.class) {
				list = new ArrayList<>(editors);
			}
			for (IlvPrototypeLibraryEditor ed : list)
				ed.libraryLoaded(l, bag);
		}
		return libs.toArray(new IlvPrototypeLibrary[0]);
	}

	public static IlvPrototypeLibrary[] read(String fileName) throws IOException {
		return read(new File(fileName).toURI().toURL());
	}

	/** Writes this library (its prototypes) to the file, which becomes the URL of the library. */
	public void write(String fileName) throws IOException {
		IlvManager manager = new IlvManager();
		manager.setNamedProperty(IlvGroupBag.Contents.of(this));
		manager.write(fileName);
		setURL(new File(fileName).toURI().toURL());
	}

	public void write(IlvOutputStream stream) throws IOException {
		stream.write("name", name);
		stream.write("prototypeCount", prototypes.size());
		for (IlvPrototype p : prototypes)
			stream.writeValue("prototype", p);
	}

	// contents

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URL getURL() {
		return url;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	public void addPrototype(IlvPrototype prototype) {
		if (prototypes.contains(prototype))
			return;
		if (prototype.getLibrary() != null && prototype.getLibrary() != this)
			prototype.getLibrary().removePrototype(prototype);
		prototypes.addElement(prototype);
		prototype.setLibrary(this);
	}

	public void removePrototype(IlvPrototype prototype) {
		if (prototypes.removeElement(prototype) && prototype.getLibrary() == this)
			prototype.setLibrary(null);
	}

	/** Puts newPrototype in the place of oldPrototype (at the end if oldPrototype is not here). */
	public void replacePrototype(IlvPrototype oldPrototype, IlvPrototype newPrototype) {
		int i = prototypes.indexOf(oldPrototype);
		if (i < 0) {
			addPrototype(newPrototype);
			return;
		}
		if (newPrototype.getLibrary() != null && newPrototype.getLibrary() != this)
			newPrototype.getLibrary().removePrototype(newPrototype);
		prototypes.set(i, newPrototype);
		if (oldPrototype.getLibrary() == this)
			oldPrototype.setLibrary(null);
		newPrototype.setLibrary(this);
	}

	public Enumeration<IlvPrototype> getPrototypes() {
		return new Vector<>(prototypes).elements();
	}

	/** The prototype of that name, or null. */
	public IlvPrototype getPrototype(String name) {
		for (IlvPrototype p : prototypes)
			if (p.getName() != null && p.getName().equals(name))
				return p;
		return null;
	}

	public String toString() {
		return name;
	}
}
