/*
 * Maps a business bill's change state between its stored code (A normal, B changing, C changed)
 * and a localized caption, and getName(String) turns a stored code back into that caption.
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 业务单据的变更状态
 * 
 */
public enum BizChangeStatusEnum {

	UNCHANGE(new MultiLangEnumBridge("正常", "BizChangeStatusEnum_0", "lbht-change-changemodel"), "A"),// 正常
	CHANGING(new MultiLangEnumBridge("变更中", "BizChangeStatusEnum_1", "lbht-change-changemodel"), "B"),// 变更中
	CHANGED(new MultiLangEnumBridge("已变更", "BizChangeStatusEnum_2", "lbht-change-changemodel"), "C");		// 已变更
	
	private String value;
	private MultiLangEnumBridge bridge=null;

	BizChangeStatusEnum(MultiLangEnumBridge bridge, String value) {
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
	 * Scans the three constants in order; an unknown code returns null, and a null code fails
	 * because equals is called on it.
	 */
	public static String getName(String value) {
		String name = null;
		for (BizChangeStatusEnum status : BizChangeStatusEnum.values()) {
			if (value.equals(status.getValue())) {
				name = status.getName();
				break;
			}
		}
		return name;
	}
	


}
