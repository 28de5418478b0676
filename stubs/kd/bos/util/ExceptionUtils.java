// Stand-in for the host platform's ExceptionUtils, which can't be had here.
package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * The throwable's stack trace, its causes included, as text.
	 */
	public static String getExceptionStackTraceMessage(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
