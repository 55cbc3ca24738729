/*
 * Exercises the change-model helpers. These cover the property lists derived from the change bill
 * entity, the entry configuration taken from defaults or the model's services, and the change bill
 * type chosen from the model. They also cover generateXBilll, which builds a change bill from the
 * contract through the model's field mapping. Each test starts from a cleared store with contract
 * HT-001 and the saved model. Tests edit the model through its form and save it before calling a
 * helper, because the helpers read the stored model.
 */
package lbht.change.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import example.ChangeFlowExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormHost;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import lbht.change.operateplugin.ChangeFlowTest;

public class ChangeModelHelperTest {
	private DynamicObject contract;
	private FormView model;
	/**
	 * Entity type of the change bill, the input of the property-list helpers.
	 */
	private MainEntityType xType;

	@Before
	public void setUp() {
		DataStore.clear();
		contract = ChangeFlowExample.saveContract("HT-001");
		model = ChangeFlowExample.saveChangeModel();
		xType = MetadataServiceHelper.getDataEntityType("fxyz_changerecord");
	}

	/**
	 * Saves a bill type for a form with status C and enabled, the state the lookups are tested
	 * against; callers change fields afterwards for other cases.
	 */
	static DynamicObject billType(String number, String form, boolean isDefault) {
		DynamicObject type = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_billtype"));
		type.set("number", number);
		type.set("billformid", form);
		type.set("isdefault", isDefault);
		type.set("status", "C");
		type.set("enable", "1");
		SaveServiceHelper.save(new DynamicObject[] { type });
		return type;
	}

	/** The enabled model of the change bill, as stored by its form. */
	private static DynamicObject stored() {
		return ChangeModelHelper.getChangeModel4XBill("fxyz_changerecord");
	}

	@Test
	public void propertyListsSplitHeaderAndEntryFieldsByCaption() {
		// The loggable header fields are the name and the amount, in that order. The version is in
		// the locked header list, while the name and the entry field itemname are not.
		assertArrayEquals(new String[] { "fxyz_contractname", "fxyz_amount" }, ChangeModelHelper.getCanLogProperty(xType));
		List<String> locked = Arrays.asList(ChangeModelHelper.getUnEnableProperty(xType));
		assertTrue(locked.contains("fxyz_version") && !locked.contains("fxyz_contractname") && !locked.contains("fxyz_itemname"));
		// Entry lists are per entry: billentry writes back three fields and locks its change-type
		// and source-id fields. The nested entry has only the warranty term enabled.
		assertArrayEquals(new String[] { "fxyz_itemname", "fxyz_qty", "fxyz_price" }, ChangeModelHelper.getCanWritebackProperty(xType, "billentry"));
		assertArrayEquals(new String[] { "fxyz_warrantyterm" }, ChangeModelHelper.getEnableProperty(xType, "fxyz_thetemplatentry"));
		assertArrayEquals(new String[] { "billentrychangetype", "billentrysrcid" }, ChangeModelHelper.getUnEnableProperty(xType, "billentry"));
		// In all, five header fields and six billentry fields can be written back.
		assertEquals(5, ChangeModelHelper.getAllWritebackProperty(xType).length);
		assertEquals(6, ChangeModelHelper.getAllWritebackProperty(xType, "billentry").length);
	}

	@Test
	public void entryPropertiesLeaveOutNestedEntries() {
		assertFalse(Arrays.asList(ChangeModelHelper.getProperty4Entry(xType, "billentry")).contains("fxyz_thetemplatentry"));
	}

	@Test
	public void entryConfigurationComesFromDefaultsOrTheModelsServices() {
		// With no service on the model, the defaults give each entry its source-id field,
		// billentrysrcid for billentry and fxyz_thetemplatsrcid for the nested entry.
		assertEquals("billentrysrcid", ChangeModelHelper.getXBillEntryAndOp(stored()).get("billentry").get("srcid"));
		assertEquals("fxyz_thetemplatsrcid", ChangeModelHelper.getXBillEntryAndOp(stored()).get("fxyz_thetemplatentry").get("srcid"));
		// With XBillChangeService the map holds billentry alone, now with its change-type field.
		ChangeFlowTest.addService(model, "lbht.change.common.XBillChangeService");
		Map<String, Map<String, String>> entries = ChangeModelHelper.getXBillEntryAndOp(stored());
		assertEquals(1, entries.size());
		assertEquals("billentrychangetype", entries.get("billentry").get("changetype"));
		// Adding XSaleContractChangeService as well gives seven entries.
		ChangeFlowTest.addService(model, "lbht.change.common.XSaleContractChangeService");
		assertEquals(7, ChangeModelHelper.getXBillEntryAndOp(stored()).size());
	}

	@Test
	public void changeBillTypeComesFromTheModelElseZero() {
		DynamicObject srcType = billType("HT01", "fxyz_billinfo", true);
		DynamicObject xType1 = billType("BG01", "fxyz_changerecord", false);
		// This row pairs source type HT01 with change bill type BG01 in the model's bill-type
		// entry.
		int row = model.getModel().createNewEntryRow("fxyz_billtypeentity");
		model.getModel().setValue("fxyz_srcbilltype", srcType.getPkValue(), row);
		model.getModel().setValue("fxyz_xbilltype", xType1.getPkValue(), row);
		assertTrue(model.invokeOperation("save").isSuccess());
		assertEquals(xType1.getPkValue(), ChangeModelHelper.getXBillTypeIDFromChangeModel(stored(), (Long) srcType.getPkValue()));
		// A source type with no row, or no type at all, gives 0 rather than null.
		assertEquals(Long.valueOf(0), ChangeModelHelper.getXBillTypeIDFromChangeModel(stored(), 1L));
		assertEquals(Long.valueOf(0), ChangeModelHelper.getXBillTypeIDFromChangeModel(stored(), null));
	}

	@Test
	public void generateXBillTakesTheDefaultTypeAndCopiesEntriesAndSubEntriesThroughTheMapping() {
		// With no pairing on the model, the change bill takes the default type of its own form.
		DynamicObject defaultType = billType("BG00", "fxyz_changerecord", true);
		DynamicObject xBill = ChangeModelHelper.generateXBilll("fxyz_billinfo", (Long) contract.getPkValue());
		assertEquals(defaultType.getPkValue(), xBill.getDynamicObject("fxyz_billtype").getPkValue());
		DynamicObjectCollection src = contract.getDynamicObjectCollection("billentry");
		DynamicObjectCollection rows = xBill.getDynamicObjectCollection("billentry");
		assertEquals(2, rows.size());
		// Each copied row records the source row's id and a change type; the second row is
		// expected to have B.
		assertEquals(src.get(1).getPkValue(), rows.get(1).get("billentrysrcid"));
		assertEquals("B", rows.get(1).getString("billentrychangetype"));
		assertEquals("交换机", rows.get(1).getString("fxyz_itemname"));
		DynamicObject sub = rows.get(0).getDynamicObjectCollection("fxyz_thetemplatentry").get(0);
		assertEquals("12个月", sub.getString("fxyz_warrantyterm"));
		// Sub-rows are copied too, each keeping the id of its source sub-row.
		assertEquals(src.get(0).getDynamicObjectCollection("fxyz_thetemplatentry").get(0).getPkValue(), sub.get("fxyz_thetemplatsrcid"));
	}

	@Test
	public void generateXBillSkipsMappingRowsWithoutSourceAndVersionsByModel() {
		// Clearing the source field of the name's mapping row makes generateXBilll skip that row,
		// so the name stays null.
		FormHost.clickHyperLink(model, "fxyz_mappingentity", "fxyz_clearsourcefield", ChangeFlowTest.mapping(model, "fxyz_contractname"));
		ChangeFlowTest.setModel(model, "fxyz_isnotupdateversion", true);
		DynamicObject xBill = ChangeModelHelper.generateXBilll("fxyz_billinfo", (Long) contract.getPkValue());
		assertNull(xBill.get("fxyz_contractname"));
		// With the keep-version flag the number ends in _BG instead of a version. No bill type was
		// saved in this test, so the type is null.
		assertEquals("HT-001_BG", xBill.getString("billno"));
		assertNull(xBill.getDynamicObject("fxyz_billtype"));
	}

	@Test
	public void generateXBillCopiesEntryRowsOfAModelWithTheChangeService() {
		ChangeFlowTest.addService(model, "lbht.change.common.XBillChangeService");
		DynamicObject xBill = ChangeModelHelper.generateXBilll("fxyz_billinfo", (Long) contract.getPkValue());
		// With XBillChangeService the configuration holds only billentry, so its rows are copied
		// but their nested entries stay empty.
		assertEquals(2, xBill.getDynamicObjectCollection("billentry").size());
		assertTrue(xBill.getDynamicObjectCollection("billentry").get(0).getDynamicObjectCollection("fxyz_thetemplatentry").isEmpty());
	}
}
