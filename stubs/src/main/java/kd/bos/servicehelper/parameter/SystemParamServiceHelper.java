// Stand-in for the platform class kd.bos.servicehelper.parameter.SystemParamServiceHelper: a bill type's parameters
// are the row of the parameter form whose billtype is that type.
package kd.bos.servicehelper.parameter;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {
	public static Object getBillTypeParameter(String formId, String parameterFormId, long billTypeId) {
		return BusinessDataServiceHelper.loadSingle(parameterFormId, null, new QFilter[] { new QFilter("billtype", "=", billTypeId) });
	}
}
