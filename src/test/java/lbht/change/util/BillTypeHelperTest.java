/*
 * Checks the bill-type lookups against types saved for two forms, one of them disabled. It covers
 * membership checks, the default type, the full list in save order, and the enabled types with the
 * default first.
 */
package lbht.change.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BillTypeHelperTest {

	@Before
	public void setUp() {
		DataStore.clear();
		// The app cache is cleared as well as the store, so no lookup can be answered from bill
		// types cached by an earlier test.
		AppCacheUtils.clear();
	}

	@Test
	public void billTypesOfAFormWithTheDefaultFirst() {
		DynamicObject other = ChangeModelHelperTest.billType("HT02", "fxyz_billinfo", false);
		DynamicObject standard = ChangeModelHelperTest.billType("HT01", "fxyz_billinfo", true);
		DynamicObject disabled = ChangeModelHelperTest.billType("HT03", "fxyz_billinfo", false);
		// HT03 is disabled after its first save, so getAllBillTypes still lists it while
		// getBillTypesByEntity leaves it out.
		disabled.set("enable", "0");
		SaveServiceHelper.save(new DynamicObject[] { disabled });
		ChangeModelHelperTest.billType("BG01", "fxyz_changerecord", true);

		// checkBillType is true for a type of that form, and false for another form, a null id or
		// a form with no types.
		assertTrue(BillTypeHelper.checkBillType("fxyz_billinfo", (Long) other.getPkValue()));
		assertFalse(BillTypeHelper.checkBillType("fxyz_changerecord", (Long) other.getPkValue()));
		assertFalse(BillTypeHelper.checkBillType("fxyz_billinfo", null));
		assertFalse(BillTypeHelper.checkBillType("fxyz_xbilllog", 1L));
		assertEquals(standard.getPkValue(), BillTypeHelper.getDefaultBillType("fxyz_billinfo"));
		// getAllBillTypes keeps save order, HT02, HT01, HT03, while the enabled map puts the
		// default HT01 first.
		assertEquals(Arrays.asList(other.getPkValue(), standard.getPkValue(), disabled.getPkValue()), BillTypeHelper.getAllBillTypes("fxyz_billinfo"));
		assertEquals(Arrays.asList(standard.getPkValue(), other.getPkValue()),
				Arrays.asList(BillTypeHelper.getBillTypesByEntity("fxyz_billinfo").keySet().toArray()));
		assertEquals("HT01", BillTypeHelper.getBillTypeByEntity("fxyz_billinfo").getString("number"));
		assertNull(BillTypeHelper.getBillTypeByEntity("fxyz_xbilllog"));
	}

}
