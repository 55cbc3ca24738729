// Stand-in for the platform class kd.bos.entity.EntityType: an entity (the bill head, an entry or a sub-entry).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
	public EntityType(String name) {
		super(name);
	}

	/** The entity's own fields by key, entries left out. */
	public Map<String, IDataEntityProperty> getFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (IDataEntityProperty p : getProperties()) {
			if (!(p instanceof ICollectionProperty) && !"id".equals(p.getName()) && !"seq".equals(p.getName())) {
				fields.put(p.getName(), p);
			}
		}
		return fields;
	}
}
