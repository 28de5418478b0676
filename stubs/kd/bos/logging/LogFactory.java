// Stand-in for the host platform's LogFactory, which can't be had here.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> clazz) {
		return new Log(Logger.getLogger(clazz.getName()));
	}
}
