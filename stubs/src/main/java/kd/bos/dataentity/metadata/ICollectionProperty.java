// Stand-in for the platform interface kd.bos.dataentity.metadata.ICollectionProperty.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
	IDataEntityType getItemType();
}
