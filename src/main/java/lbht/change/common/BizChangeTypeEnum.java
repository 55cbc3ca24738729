/*
 * Maps the change type of a business bill between its stored code (A added, B modified, C
 * cancelled) and a localized caption; getName(String) resolves a stored code to that caption.
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 业务单据的变更类型
 * 
 */
public enum BizChangeTypeEnum {

	ADDNEW(new MultiLangEnumBridge("新增", "BizChangeTypeEnum_0", "lbht-change-changemodel"), "A"),	// 新增
	UPDATE(new MultiLangEnumBridge("修改", "BizChangeTypeEnum_1", "lbht-change-changemodel"), "B"),	// 修改
	CANCEL(new MultiLangEnumBridge("取消", "BizChangeTypeEnum_2", "lbht-change-changemodel"), "C");	// 取消
	

	private String value;
	private MultiLangEnumBridge bridge=null;
	BizChangeTypeEnum(MultiLangEnumBridge bridge, String value) {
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
	 * Returns null when no constant matches, for example for "D"; the argument must not be null.
	 */
	public static String getName(String value) {
		String name = null;
		for (BizChangeTypeEnum type : BizChangeTypeEnum.values()) {
			if (value.equals(type.getValue())) {
				name = type.getName();
				break;
			}
		}
		return name;
	}


}
