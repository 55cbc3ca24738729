/*
 * Change service for sales contracts. It declares seven change-tracked entries. Before the source
 * bill is changed, it switches the bill's signing mechanism to OFFLINE when the bill has that
 * field. The entry description is rebuilt from scratch rather than taken from XBillChangeService,
 * so a change to the base billentry mapping does not reach this class.
 */
package lbht.change.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class XSaleContractChangeService extends XBillChangeService {

	@Override
	public Map<String, Map<String, String>> getXBillEntryAndOp() {
		// Each inner map is stored under its own ENTRY_ENTITY value, so the outer key and the
		// entity name always agree; a later put with the same entity name would replace the
		// earlier map.
		Map<String, Map<String, String>> result = new HashMap<>();
		Map<String, String> value = new HashMap<>();
		value.put(ENTRY_ENTITY, "billentry");
		value.put(ENTRY_BTN_TOOLBAR, "tbmainentry");
		value.put(ENTRY_BTN_ADD, "addrow");
		value.put(ENTRY_BTN_DELETE, "deleterow");
		value.put(ENTRY_BTN_MODIFY, "modifyrow");
		value.put(ENTRY_CHANGETYPE, "billentrychangetype");
		value.put(ENTRY_SRCID, "billentrysrcid");
		result.put(value.get(ENTRY_ENTITY), value);

		// This entry defines only the change-type and source-id fields, so reading any toolbar or
		// button key for it gives null.
		Map<String, String> partyvalue = new HashMap<>();
		partyvalue.put(ENTRY_ENTITY, "fxyz_entryentity");
		partyvalue.put(ENTRY_CHANGETYPE, "fxyz_partychangetype");
		partyvalue.put(ENTRY_SRCID, "fxyz_partysrcid");
		result.put(partyvalue.get(ENTRY_ENTITY), partyvalue);
		
		// Like the entries after it, this one has no ENTRY_BTN_MODIFY key; only billentry defines
		// a modify button.
		Map<String, String> bdwvalue = new HashMap<>();
		bdwvalue.put(ENTRY_ENTITY, "fxyz_bdw");
		bdwvalue.put(ENTRY_BTN_TOOLBAR, "fxyz_tbbdw");
		bdwvalue.put(ENTRY_BTN_ADD, "fxyz_matternewentry");
		bdwvalue.put(ENTRY_BTN_DELETE, "fxyz_matterdeleteentry");
		bdwvalue.put(ENTRY_CHANGETYPE, "fxyz_bdwchangetype");
		bdwvalue.put(ENTRY_SRCID, "fxyz_bdwsrcid");
		result.put(bdwvalue.get(ENTRY_ENTITY), bdwvalue);
		
		//质保模板
		Map<String, String> thetemplatvalue = new HashMap<>();
		thetemplatvalue.put(ENTRY_ENTITY, "fxyz_thetemplatentry");
		thetemplatvalue.put(ENTRY_BTN_TOOLBAR, "fxyz_tbthetemplatentry");
		thetemplatvalue.put(ENTRY_BTN_ADD, "fxyz_plannewentry");
		thetemplatvalue.put(ENTRY_BTN_DELETE, "fxyz_plandeleteentry");
		thetemplatvalue.put(ENTRY_CHANGETYPE, "fxyz_billentrychangetype");
		thetemplatvalue.put(ENTRY_SRCID, "fxyz_thetemplatsrcid");
		result.put(thetemplatvalue.get(ENTRY_ENTITY), thetemplatvalue);
		
		//品质标准
		Map<String, String> qualitystavalue = new HashMap<>();
		qualitystavalue.put(ENTRY_ENTITY, "fxyz_qualitystaentry");
		qualitystavalue.put(ENTRY_BTN_TOOLBAR, "fxyz_tbqualitystaentry");
		qualitystavalue.put(ENTRY_BTN_ADD, "fxyz_zlnewentry");
		qualitystavalue.put(ENTRY_BTN_DELETE, "fxyz_zldeleteentry");
		qualitystavalue.put(ENTRY_CHANGETYPE, "fxyz_qualitychangetype");
		qualitystavalue.put(ENTRY_SRCID, "fxyz_qualitysrcid");
		result.put(qualitystavalue.get(ENTRY_ENTITY), qualitystavalue);
		
		//有权机构采用
		Map<String, String> pickvalue = new HashMap<>();
		pickvalue.put(ENTRY_ENTITY, "fxyz_pick");
		pickvalue.put(ENTRY_BTN_TOOLBAR, "fxyz_tbpick");
		pickvalue.put(ENTRY_BTN_ADD, "fxyz_newentrypk");
		pickvalue.put(ENTRY_BTN_DELETE, "fxyz_deleteentrypk");
		pickvalue.put(ENTRY_CHANGETYPE, "fxyz_pickchangetype");
		pickvalue.put(ENTRY_SRCID, "fxyz_picksrcid");
		result.put(pickvalue.get(ENTRY_ENTITY), pickvalue);
		
		//考核政策
		Map<String, String> deentryvalue = new HashMap<>();
		deentryvalue.put(ENTRY_ENTITY, "fxyz_deentry");
		deentryvalue.put(ENTRY_BTN_TOOLBAR, "fxyz_tbdeentry");
		deentryvalue.put(ENTRY_BTN_ADD, "fxyz_denewentry");
		deentryvalue.put(ENTRY_BTN_DELETE, "fxyz_dedeleteentry");
		deentryvalue.put(ENTRY_CHANGETYPE, "fxyz_dechangetype");
		deentryvalue.put(ENTRY_SRCID, "fxyz_desrcid");
		result.put(deentryvalue.get(ENTRY_ENTITY), deentryvalue);
		
	
		// The returned maps are new HashMaps on every call, so callers can change them without
		// affecting later calls.
		return result;
	}

	@Override
	public void beforeSrcBillChange(DynamicObject srcBill) {
		// The property check means bills without this field are left untouched.
		if (srcBill.containsProperty("fxyz_sign_mechanism")) {
			srcBill.set("fxyz_sign_mechanism", "OFFLINE");
		}
	}
	
	@Override
	public void beforeXBillSubmit(DynamicObject xBill) {
		System.out.println();	
	}
	
	@Override
	public void beforeXBillAudit(DynamicObject xBill) {
		System.out.println();	
	}
	
	@Override
	public void beforeXBillBizValid(DynamicObject xBill) {
		System.out.println();
	}
}
