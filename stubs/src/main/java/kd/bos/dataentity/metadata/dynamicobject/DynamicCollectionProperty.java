// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
	private DynamicObjectType itemType;

	public IDataEntityType getItemType() {
		return itemType;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}

	public void setItemType(DynamicObjectType itemType) {
		this.itemType = itemType;
	}
}
