/*
 * Maps a bill's submit state between its stored code (A saved, B submitted, C audited) and a
 * localized caption, with getName(String) resolving a code back to it.
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 提交状态
 * 
 */
public enum StatusEnum {
	SAVE(new MultiLangEnumBridge("保存", "StatusEnum_1", "lbht-basic-common"), "A"), SUBMIT(new MultiLangEnumBridge("已提交", "StatusEnum_2", "lbht-basic-common"), "B"), AUDIT(
			new MultiLangEnumBridge("已审核", "StatusEnum_3", "lbht-basic-common"),"C");
	private MultiLangEnumBridge bridge = null;
	private String value;

	StatusEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public String getName() {
		return this.bridge.loadKDString();
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Compares from the constant side, so a null or unknown code returns null.
	 */
	public static String getName(String value) {
		String name = null;
		for (StatusEnum status : StatusEnum.values()) {
			if (status.getValue().equals(value)) {
				name = status.getName();
				break;
			}
		}
		return name;
	}
}
