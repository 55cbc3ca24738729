// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.
// A plain field: its value type (String, Long, Integer, BigDecimal, Date, Boolean) converts what is set.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
	private String name;
	private LocaleString displayName;
	private IDataEntityType parent;
	private Class<?> propertyType = String.class;
	private Object defaultValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	/** The schema's default of the field, set when the form is loaded. */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The value a new object holds: the field's default, else the value type's empty value. */
	public Object getDefaultValue() {
		if (defaultValue != null) {
			return convert(defaultValue);
		}
		if (propertyType == Boolean.class) {
			return Boolean.FALSE;
		}
		if (propertyType == BigDecimal.class) {
			return BigDecimal.ZERO;
		}
		if (propertyType == Long.class) {
			return 0L;
		}
		if (propertyType == Integer.class) {
			return 0;
		}
		if (propertyType == OrmLocaleValue.class) {
			return new OrmLocaleValue();
		}
		return null;
	}

	/** Converts a value set on this property to its value type. */
	public Object convert(Object value) {
		if (value == null || propertyType.isInstance(value)) {
			return value;
		}
		if (propertyType == OrmLocaleValue.class) {
			OrmLocaleValue locale = new OrmLocaleValue();
			if (value instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					locale.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
				}
			} else {
				locale.setLocaleValue(value.toString());
			}
			return locale;
		}
		String text = value.toString();
		if (propertyType == String.class) {
			return text;
		}
		if (propertyType == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : (text.isEmpty() ? null : Long.valueOf(text));
		}
		if (propertyType == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : (text.isEmpty() ? null : Integer.valueOf(text));
		}
		if (propertyType == BigDecimal.class) {
			return text.isEmpty() ? null : new BigDecimal(text);
		}
		if (propertyType == Boolean.class) {
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		if (propertyType == Date.class && value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		return value;
	}
}
