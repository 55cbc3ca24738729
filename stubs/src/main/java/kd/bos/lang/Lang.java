// Stand-in for the platform class kd.bos.lang.Lang: the current language is zh_CN.
package kd.bos.lang;

public enum Lang {
	zh_CN;

	public static Lang get() {
		return zh_CN;
	}
}
