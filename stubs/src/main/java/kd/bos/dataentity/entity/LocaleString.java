// Stand-in for the platform class kd.bos.dataentity.entity.LocaleString: texts by language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	public LocaleString() {
	}

	public LocaleString(String text) {
		setLocaleValue(text);
	}

	public LocaleString(String lang, String text) {
		put(lang, text);
	}

	public String getItem(String lang) {
		return get(lang);
	}

	public void setItem(String lang, String text) {
		put(lang, text);
	}

	public String getLocaleValue() {
		return get(Lang.get().toString());
	}

	public void setLocaleValue(String text) {
		put(Lang.get().toString(), text);
	}

	@Override
	public String toString() {
		String text = getLocaleValue();
		return text == null ? "" : text;
	}
}
