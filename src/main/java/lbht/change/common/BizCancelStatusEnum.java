/*
 * Maps a business bill's cancel state between its stored code (A not cancelled, B cancelled) and a
 * localized caption; getName(String) turns a stored code back into that caption.
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 业务单据的作废状态
 * 
 */
public enum BizCancelStatusEnum {

	UNCANCEL(new MultiLangEnumBridge("未作废", "BizCancelStatusEnum_0", "lbht-change-changemodel"), "A"),// 未作废
	CANCEL(new MultiLangEnumBridge("已作废", "BizCancelStatusEnum_1", "lbht-change-changemodel"), "B");		// 已作废
	

	private String value;
	private MultiLangEnumBridge bridge=null;
	BizCancelStatusEnum(MultiLangEnumBridge bridge, String value) {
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
	 * Unknown codes such as C return null; the code must not be null, because equals is called on
	 * it.
	 */
	public static String getName(String value) {
		String name = null;
		for (BizCancelStatusEnum status : BizCancelStatusEnum.values()) {
			if (value.equals(status.getValue())) {
				name = status.getName();
				break;
			}
		}
		return name;
	}


}
