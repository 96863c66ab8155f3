/* Stand-in for the host graphics library's named property: a named, persistent piece of data kept by a graphic
   (or a manager) and written to / read from .ivl files with it. Subclasses have a constructor (IlvInputStream). */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public abstract class IlvNamedProperty {
	private String name;

	protected IlvNamedProperty(String name) {
		this.name = name;
	}

	protected IlvNamedProperty(IlvNamedProperty source) {
		this.name = source.name;
	}

	public IlvNamedProperty(IlvInputStream stream) throws IlvReadFileException {
		this.name = stream.readString("name");
	}

	public String getName() {
		return name;
	}

	public abstract IlvNamedProperty copy();

	public boolean isPersistent() {
		return true;
	}

	public void write(IlvOutputStream stream) throws IOException {
		stream.write("name", name);
	}

	/** Called when the property is set on a graphic. */
	public void propertyAdded(IlvGraphic graphic) {
	}

	/** Called when the property is removed from a graphic. */
	public void propertyRemoved(IlvGraphic graphic) {
	}
}
