/*
 * Default change service describing a single bill entry, billentry, with its row toolbar, its add,
 * delete and modify buttons, its change-type field and its source-id field. All hooks behave as
 * the empty defaults.
 */
package lbht.change.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class XBillChangeService implements IXBillChangeService {

	@Override
	public Map<String, Map<String, String>> getXBillEntryAndOp() {
		// The single entry is stored under its entry name "billentry", as the readers look it up.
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
		
		return result;
	}
	
	@Override
	public void afterSrcBillChange(DynamicObject xBill) {
		// Delegates to the interface default, which does nothing.
		IXBillChangeService.super.afterSrcBillChange(xBill);
	}

}
