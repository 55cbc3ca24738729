// Stand-in for the platform class kd.bos.metadata.entity.EntityMetadata: a form's entities and fields as items.
// An item's id is its key; its parent id is the key of the entity holding it ("" for the bill head).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class EntityMetadata {
	private final List<EntityItem<?>> items = new ArrayList<>();

	public EntityMetadata(MainEntityType type) {
		for (EntityType entity : type.getAllEntities().values()) {
			String parentId = entity == type || entity.getParent() == null ? "" : entity.getParent().getName();
			items.add(new EntityItem<Object>(entity.getName(), parentId, entity.getName(), name(entity.getDisplayName(), entity.getName())));
			for (IDataEntityProperty p : entity.getFields().values()) {
				items.add(new EntityItem<Object>(p.getName(), entity.getName(), p.getName(), name(p.getDisplayName(), p.getName())));
			}
		}
	}

	public List<EntityItem<?>> getItems() {
		return items;
	}

	private static LocaleString name(LocaleString name, String key) {
		return name == null ? new LocaleString(key) : name;
	}
}
