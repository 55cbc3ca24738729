// Stand-in for the platform class kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isBlank(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isNotBlank(Object o) {
		return !isBlank(o);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
