// Stand-in for the platform class kd.bos.entity.MainEntityType: a form's main entity, read from its schema.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
	public MainEntityType(String name) {
		super(name);
	}

	/** This entity and every entry and sub-entry below it, by name. */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> all = new LinkedHashMap<>();
		collect(this, all);
		return all;
	}

	private static void collect(EntityType type, Map<String, EntityType> all) {
		all.put(type.getName(), type);
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
				collect((EntityType) ((ICollectionProperty) p).getItemType(), all);
			}
		}
	}

	/** A field of this entity or of any entry below it, by key; null when there is none. */
	public IDataEntityProperty findProperty(String key) {
		for (EntityType type : getAllEntities().values()) {
			IDataEntityProperty p = type.getProperties().get(key);
			if (p != null) {
				return p;
			}
		}
		return null;
	}
}
