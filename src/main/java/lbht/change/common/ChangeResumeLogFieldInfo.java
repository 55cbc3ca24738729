package lbht.change.common;

import com.alibaba.fastjson.JSON;

/**
 * 字段变更信息
 * 
 *
 */
public  class ChangeResumeLogFieldInfo {
	/**
	 * One-letter keys keep each field record short in the stored change log.
	 */
	public final static String key_oldValue ="o";
	public final static String key_newValue ="n";
	public final static String key_fieldname =  "c";
	public final static String key_isequals =  "e";

	public String oldValue;
	public String newValue;
	public String fieldname;
	public String isequals;


	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getOldValue() {
		return oldValue;
	}
	public String getNewValue() {
		return newValue;
	}
	public String getFieldname() {
		return fieldname;
	}
	public String getIsequals() {
		return isequals;
	}
	public void setIsequals(String isequals) {
		this.isequals = isequals;
	}
	/*
	 * {
	 * "o":"老值",
	 * "n":"新值",
	 * "c":"字段caption",
	 * "e":"是否相同"
	 * }
	 */
	public String fieldFormatJson() {
		// Always writes all four keys in the order o, n, c, e, and a null or empty value becomes
		// "". Each value is escaped as a JSON string. Example: old "10", new "12", caption "Qty"
		// and isequals unset give {"o":"10","n":"12","c":"Qty","e":""}.
		String fieldStr="";
		if(CommonUtils.isNull(oldValue)) {
			fieldStr = "{\""+key_oldValue+"\":\"\",";
		}else {
			fieldStr = "{\""+key_oldValue+"\":"+JSON.toJSONString(oldValue)+",";
		}
		if(CommonUtils.isNull(newValue)) {
			fieldStr = fieldStr +"\""+key_newValue+"\":\"\",";
		}else {
			fieldStr = fieldStr +"\""+key_newValue+"\":"+JSON.toJSONString(newValue)+",";	
		}
		if(CommonUtils.isNull(fieldname)) {
			fieldStr = fieldStr +"\""+key_fieldname+"\":\"\",";
		}else {
			fieldStr = fieldStr +"\""+key_fieldname+"\":"+JSON.toJSONString(fieldname)+",";
		}
		if(CommonUtils.isNull(isequals)) {
			fieldStr = fieldStr +"\""+key_isequals+"\":\"\"}";
		}else {
			fieldStr = fieldStr +"\""+key_isequals+"\":"+JSON.toJSONString(isequals)+"}";
		}
		return fieldStr;
	}
}
