// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: one language, the default text.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
	public static String loadKDString(String text, String key, String project, Object... args) {
		return args == null || args.length == 0 ? text : String.format(text, args);
	}

	public static LocaleString getLocaleString(String text, String key, String project) {
		return new LocaleString(text);
	}
}
