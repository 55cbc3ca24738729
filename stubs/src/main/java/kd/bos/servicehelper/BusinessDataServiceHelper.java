// Stand-in for the platform class kd.bos.servicehelper.BusinessDataServiceHelper: reads whole objects from the
// in-memory store (the field lists are not needed: every field is loaded).
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject loadSingle(Object pk, String entity) {
		return DataStore.load(entity, pk);
	}

	public static DynamicObject loadSingle(Object pk, String entity, String fields) {
		return DataStore.load(entity, pk);
	}

	public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
		List<DynamicObject> rows = DataStore.query(entity, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * The stub keeps no cache, so each call reads the store again and a save made after an earlier
	 * read shows at once, unlike the platform's cached reads.
	 */
	public static DynamicObject loadSingleFromCache(Object pk, String entity) {
		return DataStore.load(entity, pk);
	}

	public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
		return loadSingle(entity, null, filters);
	}

	public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
		return loadSingle(entity, fields, filters);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
		return loadFromCache(entity, null, filters, null);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters, String orderBy) {
		Map<Object, DynamicObject> map = new LinkedHashMap<>();
		for (DynamicObject obj : DataStore.query(entity, filters, orderBy)) {
			map.put(obj.getPkValue(), obj);
		}
		return map;
	}
}
