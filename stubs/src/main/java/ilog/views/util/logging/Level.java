/* Stand-in for the host library's logging levels: names for the java.util.logging levels. */
package ilog.views.util.logging;

public class Level {
	public static final Level INFO = new Level(java.util.logging.Level.INFO);
	public static final Level FINE = new Level(java.util.logging.Level.FINE);
	public static final Level FINER = new Level(java.util.logging.Level.FINER);

	private final java.util.logging.Level _level;

	private Level(java.util.logging.Level level) {
		_level = level;
	}

	public java.util.logging.Level toJavaLevel() {
		return _level;
	}

	public String toString() {
		return _level.getName();
	}
}
