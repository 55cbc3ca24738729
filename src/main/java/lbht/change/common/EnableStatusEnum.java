/*
 * Maps the enable state between its stored code and a localized caption, using digits rather than
 * letters: 1 for enabled, 0 for disabled. getName(String) resolves a stored code.
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 启用状态
 * 
 */
public enum EnableStatusEnum {

	ENABLE(new MultiLangEnumBridge("可用", "EnableStatusEnum_0", "lbht-basci-common"), "1"),	// 可用
	DISABLE(new MultiLangEnumBridge("禁用", "EnableStatusEnum_1", "lbht-basci-common"), "0");// 禁用
	
	private String value;
	private MultiLangEnumBridge bridge=null;
	EnableStatusEnum(MultiLangEnumBridge bridge, String value) {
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
	 * Returns null for any other code; the code must not be null.
	 */
	public static String getName(String value) {
		String name = null;
		for (EnableStatusEnum status : EnableStatusEnum.values()) {
			if (value.equals(status.getValue())) {
				name = status.getName();
				break;
			}
		}
		return name;
	}


}
