// Stand-in for the platform class kd.bos.servicehelper.QueryServiceHelper: flat rows of the selected fields
// (a reference gives its pk), read from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static boolean exists(String entity, QFilter[] filters) {
		return !DataStore.query(entity, filters, null).isEmpty();
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		return query(entity, fields, filters, null);
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
		DynamicObjectType rowType = new DynamicObjectType(entity);
		for (String field : fields.split(",")) {
			DynamicProperty p = new DynamicProperty();
			p.setName(field.trim());
			// Every column is typed Object in this stub, whereas the platform types each column
			// from the entity's field metadata.
			p.setPropertyType(Object.class);
			rowType.addProperty(p);
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
		for (DynamicObject obj : DataStore.query(entity, filters, orderBy)) {
			DynamicObject row = new DynamicObject(rowType);
			for (String field : fields.split(",")) {
				row.set(field.trim(), QFilter.valueOf(obj, field.trim()));
			}
			rows.add(row);
		}
		return rows;
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entity, fields, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
