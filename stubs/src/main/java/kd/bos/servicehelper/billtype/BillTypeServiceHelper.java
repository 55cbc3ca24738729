// Stand-in for the platform class kd.bos.servicehelper.billtype.BillTypeServiceHelper.
package kd.bos.servicehelper.billtype;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillTypeServiceHelper {
	/** The bill types of a form by pk. */
	public static Map<Object, DynamicObject> getBillTypeObject(String formId) {
		return BusinessDataServiceHelper.loadFromCache("bos_billtype", new QFilter[] { new QFilter("billformid", "=", formId) });
	}
}
