// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DynamicObjectType extends DataEntityType {
	public DynamicObjectType(String name) {
		super(name, new DynamicPropertyCollection());
	}

	@Override
	public DynamicPropertyCollection getProperties() {
		return (DynamicPropertyCollection) super.getProperties();
	}

	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) getProperties().get(name);
	}

	public void addProperty(DynamicProperty property) {
		property.setParent(this);
		getProperties().add(property);
	}
}
