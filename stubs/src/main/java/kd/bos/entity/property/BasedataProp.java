// Stand-in for the platform class kd.bos.entity.property.BasedataProp: a reference to another entity's object.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;

public class BasedataProp extends DynamicProperty {
	private String baseEntityId;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** A pk set on the field loads the referenced object. */
	@Override
	public Object convert(Object value) {
		if (value == null || value instanceof DynamicObject) {
			return value;
		}
		DynamicObject ref = DataStore.load(baseEntityId, value);
		if (ref == null) {
			ref = new DynamicObject(EntityMetadataCache.getDataEntityType(baseEntityId));
			ref.set("id", value);
		}
		return ref;
	}

	public String getDisplayValue(Object value) {
		return value == null ? "" : value.toString();
	}
}
