/* Stand-in for the prototype library's prototype instance: a group made from a prototype (a copy of it) that
   remembers its prototype by library and prototype name. */
package ilog.views.prototypes;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public class IlvPrototypeInstance extends IlvGroup {
	private IlvPrototype prototype;
	private String libraryName;
	private String prototypeName;

	IlvPrototypeInstance(IlvPrototype prototype, String name) {
		super(name);
		this.prototype = prototype;
		prototypeName = prototype.getName();
		libraryName = prototype.getLibrary() == null ? null : prototype.getLibrary().getName();
	}

	public IlvPrototypeInstance(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		libraryName = stream.readString("libraryName");
		prototypeName = stream.readString("prototypeName");
	}

	/** The prototype of this instance, looked up by name in the loaded libraries (then asking the library
	    editors) when the instance was read from a file. */
	public IlvPrototype getPrototype() {
		if (prototype == null && prototypeName != null)
			prototype = IlvPrototypeLibrary.findPrototype(libraryName, prototypeName);
		return prototype;
	}

	IlvGroup newEmptyCopy() {
		IlvPrototypeInstance i = new IlvPrototypeInstance(getName());
		i.prototype = prototype;
		i.libraryName = libraryName;
		i.prototypeName = prototypeName;
		return i;
	}

	private IlvPrototypeInstance(String name) {
		super(name);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("libraryName", prototype != null && prototype.getLibrary() != null
				? prototype.getLibrary().getName() : libraryName);
		stream.write("prototypeName", prototype != null ? prototype.getName() : prototypeName);
	}
}
