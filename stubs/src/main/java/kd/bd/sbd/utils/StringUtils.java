// Stand-in for the platform class kd.bd.sbd.utils.StringUtils.
package kd.bd.sbd.utils;

public class StringUtils {
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
