/*
 * Stand-in for the host library's logger: a thin wrapper around java.util.logging. The host
 * attaches a handler to the "ilog.views.composer" logger that copies INFO and above into its
 * message console.
 */
package ilog.views.util.logging;

public class Logger {
	private final java.util.logging.Logger _logger;

	private Logger(java.util.logging.Logger logger) {
		_logger = logger;
	}

	public static Logger getLogger(String name) {
		return new Logger(java.util.logging.Logger.getLogger(name));
	}

	public java.util.logging.Logger getJavaLogger() {
		return _logger;
	}

	public boolean isLoggable(Level level) {
		return _logger.isLoggable(level.toJavaLevel());
	}

	public void info(String message) {
		_logger.info(message);
	}

	public void finer(String message) {
		_logger.finer(message);
	}

	public void log(Level level, String message) {
		_logger.log(level.toJavaLevel(), message);
	}

	public void log(Level level, String message, Object param) {
		_logger.log(level.toJavaLevel(), message, param);
	}

	public void log(Level level, String message, Object[] params) {
		_logger.log(level.toJavaLevel(), message, params);
	}

	public void log(Level level, String message, Throwable thrown) {
		_logger.log(level.toJavaLevel(), message, thrown);
	}
}
