/* Stand-in for the host graphics library's exception thrown when a file cannot be read back. */
package ilog.views.io;

import java.io.IOException;

public class IlvReadFileException extends IOException {
	public IlvReadFileException(String message) {
		super(message);
	}

	public IlvReadFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
