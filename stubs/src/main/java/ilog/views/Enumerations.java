/* Helper of the stand-ins for the host graphics library: graphic enumerations over collections. */
package ilog.views;

import java.util.Collection;
import java.util.Iterator;

final class Enumerations {
	private Enumerations() {
	}

	static IlvGraphicEnumeration of(Collection<? extends IlvGraphic> c) {
		final Iterator<? extends IlvGraphic> it = c.iterator();
		return new IlvGraphicEnumeration() {
			public boolean hasMoreElements() {
				return it.hasNext();
			}

			public IlvGraphic nextElement() {
				return it.next();
			}
		};
	}
}
