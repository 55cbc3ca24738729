/*
 * Looks up the bill types registered for a form and reads values from them. checkBillType builds
 * on getAllBillTypes, and getBillTypeByEntity builds on getBillTypesByEntity. The other methods
 * call the bill type service, the system parameter service or the business data cache directly.
 * Most methods answer a null form id or an empty lookup with null or false rather than an
 * exception.
 */
package lbht.change.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import lbht.change.common.CommonUtils;
import lbht.change.common.EnableStatusEnum;
import lbht.change.common.StatusEnum;

public class BillTypeHelper {
	
	/**
	 * @Description 校验单据类型是否属于该单据
	 * @param formId
	 * @param billtypeId
	 * @return boolean
	 */
	public static boolean checkBillType(String formId, Long billtypeId) {
		if(CommonUtils.isNull(billtypeId))
			return false;//未选择单据类型
		// A null list means the form has no bill types, so the given type cannot belong to it;
		// otherwise membership is a contains check on the ids.
		List<Long> billTypeList = BillTypeHelper.getAllBillTypes(formId);
		if(billTypeList==null)
			return false;//该单据未维护任何单据类型
		else
			return billTypeList.contains(billtypeId);
	}
	
	/**
	 * @Description 获取默认单据类型
	 * @param formId
	 * @return Long
	 */
	public static Long getDefaultBillType(String formId) {
		if(CommonUtils.isNull(formId))
			return null;
		Long defaultLong = null;
		Map<Object, DynamicObject> billTypes = BillTypeServiceHelper.getBillTypeObject(formId);
		if(CommonUtils.isNull(billTypes))
			return null;
		// Takes the first entry flagged isdefault in the map's iteration order and stops there; if
		// no entry is flagged, null is returned.
		for(DynamicObject dym:billTypes.values())
			if(dym.getBoolean("isdefault")){
				defaultLong = (Long) dym.getPkValue();
				break;
			}
		return defaultLong;
	}
	
	/**
	 * @Description 获取所有单据类型id
	 * @param formId
	 * @return List<Long>
	 */
	public static List<Long> getAllBillTypes(String formId) {
		if(CommonUtils.isNull(formId))
			return null;
		Map<Object, DynamicObject> billTypes = BillTypeServiceHelper.getBillTypeObject(formId);
		if(CommonUtils.isNull(billTypes))
			return null;
		// Each bill type's id field becomes one Long entry, in the order of the map's values.
		List<Long>billTypeList=billTypes.values().stream().map(dym->{
			return dym.getLong("id");
		}).collect(Collectors.toList());
		return billTypeList;
	}
	
	/**
	 * @Description 获取单据类型参数
	 * @param formId 单据FormID
	 * @param billTypeId 单据类型Id
	 * @param parameterFormId 参数FormID
	 * @param propertyName 参数名
	 * @return Object
	 */
	public static Object getBillTypeParameter(String formId, long billTypeId, String parameterFormId, String propertyName, boolean fromCache) {
		fromCache = false;//不使用缓存
		if(CommonUtils.isNull(formId)||CommonUtils.isNull(billTypeId)||CommonUtils.isNull(parameterFormId)||CommonUtils.isNull(propertyName))
			return null;
		DynamicObject billTypeParam = null;
		if(fromCache) {
			DynamicObject temp = AppCacheUtils.get("getBillTypeParameter"+formId+"_"+billTypeId, DynamicObject.class);
			if(temp!=null)
				billTypeParam = temp;
			else {
				billTypeParam = (DynamicObject)SystemParamServiceHelper.getBillTypeParameter(formId, parameterFormId, billTypeId);
				AppCacheUtils.put("getBillTypeParameter"+formId+"_"+billTypeId, billTypeParam, AppCacheUtils.timeout_short);
			}
		}else
			billTypeParam = (DynamicObject)SystemParamServiceHelper.getBillTypeParameter(formId, parameterFormId, billTypeId);
	    
		// Returns the named property of the parameter object, or null when no parameter object was
		// found.
		return (!CommonUtils.isNull(billTypeParam))?billTypeParam.get(propertyName):null;
	}
	
	/**
	 * @param formid 当前实体id
	 * @return Map<Object, DynamicObject> 单据类型集合,key为pk，并按照默认类型优先排序
	 */
	public static Map<Object, DynamicObject> getBillTypesByEntity(String formid) {
		// Only bill types that are audited, belong to the given form and are enabled are loaded;
		// the isdefault desc ordering puts a default type ahead of the rest.
		QFilter qFilter1 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
		QFilter qFilter2 = new QFilter("billformid", "=", formid);
		QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
		Map<Object, DynamicObject> billTypes = BusinessDataServiceHelper.loadFromCache("bos_billtype",
		    "billformid,number,name", new QFilter[] {qFilter1, qFilter2, qFilter3}, "isdefault desc");
		
		return CommonUtils.isNull(billTypes) ? null : billTypes;
		
	}
	
	/**
	 * @param formid
	 * @return DynamicObject 单据类型动态对象
	 */
	public static DynamicObject getBillTypeByEntity(String formid) {
		Map<Object, DynamicObject> billTypes = getBillTypesByEntity(formid);
		// Takes the first map value, which is the default type when the returned map keeps the
		// isdefault desc order; it returns null when no bill type matches.
		return (billTypes == null || billTypes.isEmpty()) ? null : (DynamicObject)billTypes.values().toArray()[0];
	}
}
