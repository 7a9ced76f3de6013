/*
 * Prints each message to standard error as level, logger class name and text, followed by the
 * throwable's stack trace when one is given.
 */
package brilato.host;

import org.eclipse.e4.core.services.log.Logger;

/**
 * Stand-in for the logger that the host program hands in: every level is on and goes to the
 * console.
 */
public class ConsoleLogger extends Logger {

	private final String name;

	public ConsoleLogger(Class<?> type) {
		name = type.getName();
	}

	private void log(String level, Throwable t, String message) {
		System.err.println(level + " " + name + ": " + message);
		if (t != null) {
			t.printStackTrace();
		}
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public void error(Throwable t, String message) {
		log("ERROR", t, message);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(Throwable t, String message) {
		log("WARN", t, message);
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public void info(Throwable t, String message) {
		log("INFO", t, message);
	}

	@Override
	public boolean isTraceEnabled() {
		return true;
	}

	@Override
	public void trace(Throwable t, String message) {
		log("TRACE", t, message);
	}

	@Override
	public boolean isDebugEnabled() {
		return true;
	}

	@Override
	public void debug(Throwable t) {
		log("DEBUG", t, "");
	}

	@Override
	public void debug(Throwable t, String message) {
		log("DEBUG", t, message);
	}
}
