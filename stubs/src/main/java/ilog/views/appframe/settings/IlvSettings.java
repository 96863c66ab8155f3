/*
 * Stand-in for the host framework's settings: one tree of settings elements under a root. The
 * user settings file is read first; each extension's defaults (the <settings> element of its
 * resource) then fill in what the file lacks; write() puts the whole tree back into the file.
 */
package ilog.views.appframe.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IlvSettings {
	private final IlvSettingsElement _root = new IlvSettingsElement("settings");

	public IlvSettingsElement getRoot() {
		return _root;
	}

	/** The element at the query's path, or null when a step is missing. */
	public IlvSettingsElement selectElement(IlvSettingsQuery query) {
		IlvSettingsElement current = _root;
		for (String name : query.getPath()) {
			current = current.getChild(name, null, null);
			if (current == null)
				return null;
		}
		return current;
	}

	/** The element at the query's path, created with its missing steps. */
	public IlvSettingsElement ensureSettingsElement(IlvSettingsQuery query) {
		IlvSettingsElement current = _root;
		for (String name : query.getPath())
			current = current.ensureChildElement(name);
		return current;
	}

	/**
	 * Adds (copies of) the children of the given element as top elements. When a top element of
	 * that name is already there (read from the user file), only the default children whose names
	 * it lacks are added to it.
	 */
	public void addDefaults(IlvSettingsElement defaults) {
		for (IlvSettingsElement element : defaults.getChildren()) {
			IlvSettingsElement existing = _root.getChild(element.getName(), null, null);
			if (existing == null) {
				_root.add(element.copy());
				continue;
			}
			Set<String> names = new HashSet<>();
			for (IlvSettingsElement child : existing.getChildren())
				names.add(child.getName());
			for (IlvSettingsElement child : element.getChildren())
				if (!names.contains(child.getName()))
					existing.add(child.copy());
		}
	}

	public void read(File file) throws IOException {
		try (InputStream in = new java.io.FileInputStream(file)) {
			for (IlvSettingsElement element : Parse(in).getChildren()) {
				IlvSettingsElement old = _root.getChild(element.getName(), null, null);
				if (old != null)
					_root.remove(old);
				_root.add(element);
			}
		}
	}

	public void write(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Write(_root, out);
		}
	}

	/** Parses an XML stream into a settings element tree (its document element). */
	public static IlvSettingsElement Parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(in);
			return FromDom(doc.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot parse settings: " + e.getMessage(), e);
		}
	}

	public static IlvSettingsElement FromDom(Element element) {
		IlvSettingsElement result = new IlvSettingsElement(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			result.setString(a.getNodeName(), a.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element)
				result.add(FromDom((Element) n));
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
		String t = text.toString().trim();
		if (!t.isEmpty())
			result.setText(t);
		return result;
	}

	public static void Write(IlvSettingsElement element, OutputStream out) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(ToDom(doc, element));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("Cannot write settings: " + e.getMessage(), e);
		}
	}

	private static Element ToDom(Document doc, IlvSettingsElement element) {
		Element result = doc.createElement(element.getName());
		for (java.util.Map.Entry<String, String> a : element.getAttributes().entrySet())
			result.setAttribute(a.getKey(), a.getValue());
		if (element.getText() != null)
			result.appendChild(doc.createTextNode(element.getText()));
		for (IlvSettingsElement child : element.getChildren())
			result.appendChild(ToDom(doc, child));
		return result;
	}
}
