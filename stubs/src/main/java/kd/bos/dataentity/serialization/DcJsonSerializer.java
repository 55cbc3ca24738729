// Stand-in for the platform class kd.bos.dataentity.serialization.DcJsonSerializer: writes a bean's properties as
// JSON under their capitalised names (Id, Enabled, Description, ...) and reads them back into the binder's first
// type; multi-language texts are maps of language to text, or the current language's text alone.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DcJsonSerializer {
	private final ListDcxmlBinder binder;
	private boolean localeValueFull;

	public DcJsonSerializer(ListDcxmlBinder binder) {
		this.binder = binder;
	}

	public void setIsLocaleValueFull(boolean localeValueFull) {
		this.localeValueFull = localeValueFull;
	}

	public String serializeToString(Object obj, Object baseObj) {
		Map<String, Object> map = new LinkedHashMap<>();
		// Public getters of the object's class are read by reflection, unlike the platform
		// serializer, which writes the properties of the binder's types; here any public getter is
		// written, and a null value is left out.
		for (Method m : obj.getClass().getMethods()) {
			String name = m.getName();
			int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (skip == 0 || m.getParameterCount() > 0 || m.getDeclaringClass() == Object.class || name.length() == skip) {
				continue;
			}
			try {
				Object value = m.invoke(obj);
				if (value instanceof LocaleString && !localeValueFull) {
					value = ((LocaleString) value).getLocaleValue();
				}
				if (value != null) {
					map.put(name.substring(skip), value);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return JSON.toJSONString(map);
	}

	public Object deserializeFromMap(Map<?, ?> map, Object baseObj) {
		if (map == null || binder.getTypes().isEmpty()) {
			return null;
		}
		try {
			Class<?> clazz = ((DataEntityType) binder.getTypes().get(0)).getClazz();
			Object obj = clazz.newInstance();
			for (Method m : clazz.getMethods()) {
				if (!m.getName().startsWith("set") || m.getParameterCount() != 1 || !map.containsKey(m.getName().substring(3))) {
					continue;
				}
				Object value = map.get(m.getName().substring(3));
				Class<?> type = m.getParameterTypes()[0];
				if (value == null) {
					continue;
				}
				if (type == LocaleString.class) {
					LocaleString text = new LocaleString();
					if (value instanceof Map) {
						for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
							text.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
						}
					} else {
						text.setLocaleValue(value.toString());
					}
					value = text;
				} else if (type == boolean.class || type == Boolean.class) {
					value = Boolean.valueOf(value.toString());
				} else if (type == String.class) {
					value = value.toString();
				} else {
					value = JSON.parseObject(JSON.toJSONString(value), type);
				}
				m.invoke(obj, value);
			}
			return obj;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
