/*
 * Maps a change type's stored code (A, B or C) to a localized name, and back again through
 * getName(String).
 */
package lbht.change.common;

import kd.bos.bundle.MultiLangEnumBridge;
import kd.bos.dataentity.resource.ResManager;

/**
 * 变更类型
 * 
 *
 */
public enum ChangeTypeEnum {

	/**
	 * The bridge's default text is itself a ResManager.loadKDString result for the same key,
	 * evaluated once when the enum class initializes.
	 */
	ADDNEW(new MultiLangEnumBridge(ResManager.loadKDString("新增","ChangeTypeEnum_0","lbht-change-changemodel"),"ChangeTypeEnum_0","lbht-change-changemodel"), "A"),
	UPDATE(new MultiLangEnumBridge(ResManager.loadKDString("修改","ChangeTypeEnum_1","lbht-change-changemodel"),"ChangeTypeEnum_1","lbht-change-changemodel"), "B"),
	CANCEL(new MultiLangEnumBridge(ResManager.loadKDString("取消","ChangeTypeEnum_2","lbht-change-changemodel"),"ChangeTypeEnum_2","lbht-change-changemodel"), "C");

	private MultiLangEnumBridge bridge = null;
	private String value;

	ChangeTypeEnum(MultiLangEnumBridge bridge, String value) {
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
	 * Compares from the constant side, so a null code returns null, as does an unknown one.
	 */
	public static String getName(String value) {
		String name = null;
		for (ChangeTypeEnum type : ChangeTypeEnum.values()) {
			if (type.getValue().equals(value)) {
				name = type.getName();
				break;
			}
		}
		return name;
	}
}
