/*
 * Contract for a bill-change service. An implementer describes which entries of the bill take part
 * and how their controls and fields are named. It may also hook into points around the change,
 * save, submit, audit and validation of bills. Every hook has an empty default, so implementers
 * override only the ones they need.
 */
package lbht.change.common;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IXBillChangeService {
	public static final String ENTRY_ENTITY = "entity";
	public static final String ENTRY_SRCID = "srcid";
	public static final String ENTRY_CHANGETYPE = "changetype";
	public static final String ENTRY_BTN_TOOLBAR = "entry_toolbar";
	public static final String ENTRY_BTN_ADD = "btn_add";
	public static final String ENTRY_BTN_DELETE = "btn_delete";
	public static final String ENTRY_BTN_MODIFY = "btn_modify";

	/**
	 * The outer key names an entry; its inner map is keyed by the ENTRY_ constants above.
	 */
	public Map<String, Map<String, String>> getXBillEntryAndOp();

	public default void beforeSrcBillChange(DynamicObject srcBill) {

	}
	public default void afterSrcBillChange(DynamicObject xBill) {
	}
	public default void beforeXBillBizValid(DynamicObject xBill) {

	}
	public default void afterXBillBizValid(DynamicObject xBill) {

	}
	public default void beforeXBillSubmit(DynamicObject xBill) {

	}
	public default void afterXBillSubmit(DynamicObject xBill) {

	}
	public default void beforeXBillAudit(DynamicObject xBill) {
	}
	public default void afterXBillAudit(DynamicObject xBill) {
	}
	public default void beforeXBillSave(DynamicObject xBill) {

	}

	public default void afterXBillSave(DynamicObject xBill) {

	}
}
