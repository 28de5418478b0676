// Stand-in for the host platform's Log, which can't be had here: it hands on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable e) {
		logger.log(Level.SEVERE, message, e);
	}
}
