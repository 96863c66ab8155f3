/* Stand-in for the host library's logging levels: names for the java.util.logging levels. */
package ilog.views.util.logging;

public class Level {
	public static final Level SEVERE = new Level(java.util.logging.Level.SEVERE);
	public static final Level WARNING = new Level(java.util.logging.Level.WARNING);
	public static final Level INFO = new Level(java.util.logging.Level.INFO);
	public static final Level FINE = new Level(java.util.logging.Level.FINE);
	public static final Level FINER = new Level(java.util.logging.Level.FINER);
	public static final Level FINEST = new Level(java.util.logging.Level.FINEST);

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
