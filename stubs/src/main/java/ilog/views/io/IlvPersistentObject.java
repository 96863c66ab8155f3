/* Stand-in for the host graphics library's persistent object: written by field name to an IlvOutputStream and
   re-created from an IlvInputStream by its constructor (IlvInputStream). */
package ilog.views.io;

import java.io.IOException;

public interface IlvPersistentObject {
	void write(IlvOutputStream stream) throws IOException;
}
