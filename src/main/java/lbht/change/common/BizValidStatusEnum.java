/*
 * Maps a business bill's effective state between its stored code (A not yet effective, B
 * effective) and a localized caption; getName(String) resolves a stored code to that caption.
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 业务单据的生效状态
 * 
 */
public enum BizValidStatusEnum {

	UNVALID(new MultiLangEnumBridge("未生效", "BizValidStatusEnum_0", "lbht-change-changemodel"), "A"),	// 未生效
	VALID(new MultiLangEnumBridge("已生效", "BizValidStatusEnum_1", "lbht-change-changemodel"), "B");	// 已生效
	

	private String value;
	private MultiLangEnumBridge bridge=null;
	BizValidStatusEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public String getName() {
		return bridge.loadKDString();
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Unmatched codes give null, and a null code throws because equals is called on it.
	 */
	public static String getName(String value) {
		String name = null;
		for (BizValidStatusEnum status : BizValidStatusEnum.values()) {
			if (value.equals(status.getValue())) {
				name = status.getName();
				break;
			}
		}
		return name;
	}


}
