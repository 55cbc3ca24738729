// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: a data object of a metadata type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDException;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();
	private final DataEntityState state = new DataEntityState(this);

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof DynamicCollectionProperty) {
				values.put(p.getName(), new DynamicObjectCollection(
						((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType()));
			} else {
				values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
			}
		}
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public DataEntityState getDataEntityState() {
		return state;
	}

	public boolean containsProperty(String name) {
		return type.getProperty(name) != null;
	}

	private DynamicProperty property(String name) {
		DynamicProperty p = type.getProperty(name);
		if (p == null) {
			throw new KDException(type.getName() + " has no property " + name);
		}
		return p;
	}

	public Object get(String name) {
		property(name);
		return values.get(name);
	}

	public void set(String name, Object value) {
		DynamicProperty p = property(name);
		values.put(name, p.convert(value));
		state.markDirty(type.getProperties().indexOf(p));
	}

	public Object getPkValue() {
		return containsProperty("id") ? values.get("id") : null;
	}

	public String getString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public long getLong(String name) {
		Object v = get(name);
		if (v instanceof DynamicObject) {
			v = ((DynamicObject) v).getPkValue();
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		return v instanceof Boolean ? (Boolean) v : v != null && ("true".equals(v.toString()) || "1".equals(v.toString()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public BigDecimal getBigDecimal(String name) {
		Object v = get(name);
		return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	public ILocaleString getLocaleString(String name) {
		Object v = get(name);
		return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v.toString());
	}

	/** A referenced object shows its name, else its number, else its pk. */
	@Override
	public String toString() {
		for (String key : new String[] { "name", "number" }) {
			if (containsProperty(key) && values.get(key) != null && !values.get(key).toString().isEmpty()) {
				return values.get(key).toString();
			}
		}
		return String.valueOf(getPkValue());
	}
}
