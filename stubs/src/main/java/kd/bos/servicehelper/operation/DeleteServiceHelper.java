// Stand-in for the platform class kd.bos.servicehelper.operation.DeleteServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
	public static int delete(String entity, QFilter[] filters) {
		return DataStore.delete(entity, filters);
	}

	public static int delete(IDataEntityType type, Object[] pks) {
		return DataStore.delete(type.getName(), new QFilter[] { new QFilter("id", "in", pks) });
	}
}
