// Stand-in for the platform interface kd.bos.form.IPageCache: texts kept for one page.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
	String get(String key);

	void put(String key, String value);

	void remove(String key);

	Map<String, String> getAll();
}
