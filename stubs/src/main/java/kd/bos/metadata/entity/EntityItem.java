// Stand-in for the platform class kd.bos.metadata.entity.EntityItem: an entity or field of a form's metadata.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
	private final String id;
	private final String parentId;
	private final String key;
	private final LocaleString name;

	public EntityItem(String id, String parentId, String key, LocaleString name) {
		this.id = id;
		this.parentId = parentId;
		this.key = key;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getKey() {
		return key;
	}

	public LocaleString getName() {
		return name;
	}
}
