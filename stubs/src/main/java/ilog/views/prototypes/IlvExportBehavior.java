/* Stand-in for the prototype library's export behaviour: makes a value of an element of the group (element path
   and value name) a value of the group under its own name. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

public class IlvExportBehavior extends IlvSingleBehavior {
	private String elementName;
	private String property;

	public IlvExportBehavior(String name, String elementName, String property) {
		super(name);
		this.elementName = elementName;
		this.property = property;
	}

	public IlvExportBehavior(IlvInputStream stream) throws IlvReadFileException {
		readParameters(stream);
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/** The name of the exported value in the element. */
	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public boolean isReadable() {
		return true;
	}

	Object get(IlvGroup group, String name) throws IlvValueException {
		return element(group, elementName).get(property);
	}

	Object set(IlvGroup group, String name, Object value) throws IlvValueException {
		element(group, elementName).set(property, value);
		return value;
	}
}
