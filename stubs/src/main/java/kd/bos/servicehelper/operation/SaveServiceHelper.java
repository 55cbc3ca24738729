// Stand-in for the platform class kd.bos.servicehelper.operation.SaveServiceHelper: writes to the in-memory
// store without running any operation plug-in.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
	public static Object[] save(DynamicObject[] objs) {
		for (DynamicObject obj : objs) {
			DataStore.save(obj);
		}
		return objs;
	}

	public static void update(DynamicObject[] objs) {
		save(objs);
	}
}
