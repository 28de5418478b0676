// Stand-in for the tax cloud's common StringUtil, which can't be had here.
package kd.taxc.bdtaxr.common.util.string;

public class StringUtil {

	private StringUtil() {
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
