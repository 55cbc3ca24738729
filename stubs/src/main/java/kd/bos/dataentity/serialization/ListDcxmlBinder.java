// Stand-in for the platform class kd.bos.dataentity.serialization.ListDcxmlBinder: the types a serializer reads.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
	private final List<IDataEntityType> types;

	public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
		this.types = types;
	}

	public List<IDataEntityType> getTypes() {
		return types;
	}
}
