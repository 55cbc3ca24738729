// The stand-in's own in-memory database (no platform class of this name): one table per entity, rows kept as
// copies, pks given on first save. Platform tables (forms, users) are filled from the loaded schema.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class DataStore {
	/** The pk of the signed-in user. */
	public static final long CURRENT_USER_ID = 100001L;
	private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
	private static long nextId = 1000000L;

	private static synchronized Map<Object, DynamicObject> table(String entity) {
		Map<Object, DynamicObject> table = TABLES.get(entity);
		if (table == null) {
			table = new LinkedHashMap<>();
			TABLES.put(entity, table);
			seed(entity);
		}
		return table;
	}

	private static void seed(String entity) {
		if ("bos_user".equals(entity)) {
			DynamicObject user = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
			user.set("id", CURRENT_USER_ID);
			user.set("number", "admin");
			user.set("name", "管理员");
			save(user);
		} else if ("bos_entityobject".equals(entity) || "bos_formmeta".equals(entity)) {
			for (String number : EntityMetadataCache.getFormNumbers()) {
				DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
				row.set("id", number);
				row.set("number", number);
				row.set("name", EntityMetadataCache.getForm(number).getString("name"));
				if (row.containsProperty("inheritpath")) {
					row.set("inheritpath", EntityMetadataCache.getForm(number).getString("inheritpath"));
					row.set("istemplate", EntityMetadataCache.getForm(number).getBooleanValue("istemplate"));
				}
				save(row);
			}
		}
	}

	/** Empties every table (a test starts from a clean store). */
	public static synchronized void clear() {
		TABLES.clear();
	}

	/** Writes the object, giving it and its entry rows pks where they have none. */
	public static synchronized DynamicObject save(DynamicObject obj) {
		givePks(obj);
		table(obj.getDataEntityType().getName()).put(key(obj.getPkValue()), copy(obj));
		return obj;
	}

	private static void givePks(DynamicObject obj) {
		Object pk = obj.getPkValue();
		if (pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty()) {
			obj.set("id", ++nextId);
		}
		for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
			if (p instanceof DynamicCollectionProperty) {
				for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
					givePks(row);
				}
			}
		}
	}

	private static Object key(Object pk) {
		return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
	}

	/** A copy of the stored object with that pk, or null. */
	public static synchronized DynamicObject load(String entity, Object pk) {
		Map<Object, DynamicObject> table = table(entity);
		DynamicObject obj = pk == null ? null : table.get(key(pk));
		if (obj == null && pk != null && pk.toString().matches("-?\\d+")) {
			obj = table.get(Long.valueOf(pk.toString()));
		}
		return obj == null ? null : copy(obj);
	}

	/** Copies of the stored objects that meet every filter, in the order asked ("field [desc]", ...). */
	public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject obj : table(entity).values()) {
			if (matches(obj, filters)) {
				rows.add(copy(obj));
			}
		}
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			String[] keys = orderBy.split(",");
			for (int i = keys.length - 1; i >= 0; i--) {
				final String[] parts = keys[i].trim().split("\\s+");
				Comparator<DynamicObject> c = (a, b) -> compare(QFilter.valueOf(a, parts[0]), QFilter.valueOf(b, parts[0]));
				rows.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c);
			}
		}
		return rows;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a instanceof Comparable ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
	}

	private static boolean matches(DynamicObject obj, QFilter[] filters) {
		for (QFilter f : filters == null ? new QFilter[0] : filters) {
			if (f != null && !f.test(obj)) {
				return false;
			}
		}
		return true;
	}

	/** Removes the objects that meet every filter; gives how many. */
	public static synchronized int delete(String entity, QFilter[] filters) {
		int count = 0;
		for (Iterator<DynamicObject> it = table(entity).values().iterator(); it.hasNext();) {
			if (matches(it.next(), filters)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	/** A deep copy: entry rows are copied, referenced objects shared. */
	public static DynamicObject copy(DynamicObject obj) {
		DynamicObject copy = new DynamicObject(obj.getDataEntityType());
		for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
			if (p instanceof DynamicCollectionProperty) {
				DynamicObjectCollection rows = copy.getDynamicObjectCollection(p.getName());
				for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
					rows.add(copy(row));
				}
			} else {
				copy.set(p.getName(), obj.get(p.getName()));
			}
		}
		copy.getDataEntityState().setDirty(false);
		return copy;
	}
}
