/*
 * Collects one change-log line and renders it as JSON object text. Callers set the four header
 * values and add field changes through setLogFieldInfo, which serializes each
 * ChangeResumeLogFieldInfo at once and keeps the text in an insertion-ordered map under its flag.
 * formatJson() then writes the headers followed by those stored field objects. formatJson(String)
 * separately wraps text that is already built under key_caption.
 */
package lbht.change.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 变更日志行信息
 * 
 *
 */
public  class ChangeResumeLogInfo {
	public final static String key_Id =  "k";
	public final static String key_Name =  "n";
	public final static String key_Flag =  "f";
	public final static String key_Line =  "l";

	public String keyId;
	public String keyName;
	public String keyFlag;
	public String keyLine;
	public ChangeResumeLogFieldInfo logFieldInfo;
	public String key_caption;

	LinkedHashMap<String, Object> linkedHashMap=new LinkedHashMap<String, Object>();

	public ChangeResumeLogFieldInfo getLogFieldInfo() {
		return logFieldInfo;
	}
	/**
	 * Reusing a flag replaces its stored JSON but keeps its original position; the text is
	 * captured now, so later edits to logFieldInfo do not show in the output.
	 */
	public void setLogFieldInfo(String flag,ChangeResumeLogFieldInfo logFieldInfo) {
		this.logFieldInfo = logFieldInfo;
		linkedHashMap.put(flag, logFieldInfo.fieldFormatJson());
	}
	public String getKey_caption() {
		return key_caption;
	}
	public void setKey_caption(String key_caption) {
		this.key_caption = key_caption;
	}
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public String getKeyFlag() {
		return keyFlag;
	}
	public void setKeyFlag(String keyFlag) {
		this.keyFlag = keyFlag;
	}
	public String getKeyLine() {
		return keyLine;
	}
	public void setKeyLine(String keyLine) {
		this.keyLine = keyLine;
	}

	public String formatJson() {
		StringBuilder json = new StringBuilder();
		if(CommonUtils.isNull(keyId)) {
			json.append("\"").append(key_Id).append("\":\"").append("\",");
		}else {
			json.append("\"").append(key_Id).append("\":\"").append(keyId).append("\",");
		}
		if(CommonUtils.isNull(keyName)) {
			json.append("\"").append(key_Name).append("\":\"").append("\",");
		}else {
			json.append("\"").append(key_Name).append("\":\"").append(keyName).append("\",");	
		}
		if(CommonUtils.isNull(keyFlag)) {
			json.append("\"").append(key_Flag).append("\":\"").append("\",");
		}else {
			json.append("\"").append(key_Flag).append("\":\"").append(keyFlag).append("\",");	
		}
		if(CommonUtils.isNull(keyLine)) {
			json.append("\"").append(key_Line).append("\":\"").append("\",");
		}else {
			json.append("\"").append(key_Line).append("\":\"").append(keyLine).append("\",");
		}


		// Values are appended raw, because they are already JSON objects from fieldFormatJson.
		if(linkedHashMap.size()>0) {
			Iterator<Map.Entry<String, Object>> it = linkedHashMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String, Object> entry=it.next();
				if(entry.getValue()!=null) {
					json.append("\"").append(entry.getKey()).append("\":").append(entry.getValue()).append(",");
				}else {
					json.append("\"").append(entry.getKey()).append("\":").append(",");
				}


			}
		}
		// Strips the trailing comma. Example: keyId 1001 with one change under qty gives
		// {"k":"1001","n":"","f":"","l":"","qty":{...}}.
		if(json.length()>0) {
			json=new StringBuilder(json.substring(0, json.length()-1));
		}
		return "{"+json+"}";
	}


	/**
	 * With key_caption "rows" and field "{a},{b}" this yields "rows":[{a},{b}]; with key_caption
	 * null the field text is returned unchanged.
	 */
	public String formatJson(String field) {
		String fieldStr=field;
		if(key_caption!=null) {
			fieldStr="\""+ key_caption +"\":["+field+"]";	
		}
		return fieldStr;
	}




}
