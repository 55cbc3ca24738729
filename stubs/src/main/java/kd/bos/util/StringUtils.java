// Stand-in for the platform class kd.bos.util.StringUtils.
package kd.bos.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNull(String s) {
		return isEmpty(s) || "null".equals(s);
	}
}
