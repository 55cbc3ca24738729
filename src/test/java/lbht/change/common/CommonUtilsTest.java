/*
 * Pins down two helpers of CommonUtils. isNull treats null and empty texts, buffers, collections,
 * object arrays and maps as empty. isRealChanged compares an old and a new value by meaning rather
 * than by identity: decimals by numeric value, referenced objects by primary key, and locale
 * values by their current text. The two helpers at the end build bos_user objects with a chosen id
 * and OrmLocaleValue objects with a chosen text.
 */
package lbht.change.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.servicehelper.MetadataServiceHelper;

public class CommonUtilsTest {

	@Test
	public void isNullCountsEmptyTextsCollectionsArraysAndMaps() {
		assertTrue(CommonUtils.isNull(null));
		assertTrue(CommonUtils.isNull(""));
		assertTrue(CommonUtils.isNull(new StringBuffer()));
		assertTrue(CommonUtils.isNull(new ArrayList<>()));
		assertTrue(CommonUtils.isNull(new Object[0]));
		assertTrue(CommonUtils.isNull(new HashMap<>()));
		// A single space and the number 0 count as present, and so does an empty int[], which is
		// not an array of objects.
		assertFalse(CommonUtils.isNull(" "));
		assertFalse(CommonUtils.isNull(0));
		assertFalse(CommonUtils.isNull(new int[0]));
	}

	@Test
	public void decimalsCompareByValueNotScale() {
		// 1.0 and 1.00 differ in scale but have the same numeric value, so this is no change.
		assertFalse(CommonUtils.isRealChanged(new BigDecimal("1.0"), new BigDecimal("1.00")));
		assertTrue(CommonUtils.isRealChanged(new BigDecimal("1"), new BigDecimal("2")));
		// A decimal compared with a text matches when the text holds the same number: 3 and
		// "3.000" are no change, while 3 and "4" are.
		assertFalse(CommonUtils.isRealChanged(new BigDecimal("3"), "3.000"));
		assertTrue(CommonUtils.isRealChanged(new BigDecimal("3"), "4"));
	}

	@Test
	public void referencesCompareByPk() {
		DynamicObject a = user(7L, "甲");
		// The same primary key 7 with a different name is no change, and a different key 8 with
		// the same name is a change.
		assertFalse(CommonUtils.isRealChanged(a, user(7L, "乙")));
		assertTrue(CommonUtils.isRealChanged(a, user(8L, "甲")));
	}

	@Test
	public void localeValuesCompareTheirCurrentText() {
		assertFalse(CommonUtils.isRealChanged(locale("名称"), locale("名称")));
		assertTrue(CommonUtils.isRealChanged(locale("名称"), locale("新名称")));
		// Two empty locale values still count as a change, unlike two values holding the same
		// text.
		assertTrue(CommonUtils.isRealChanged(new OrmLocaleValue(), new OrmLocaleValue()));
	}

	@Test
	public void oneSideNullIsAChangeBothNullIsNot() {
		assertTrue(CommonUtils.isRealChanged(null, "a"));
		assertTrue(CommonUtils.isRealChanged("a", null));
		// Both sides null is no change, and so are the text "1" and the decimal 1.
		assertFalse(CommonUtils.isRealChanged((Object) null, null));
		assertFalse(CommonUtils.isRealChanged("1", new BigDecimal("1")));
	}

	private static DynamicObject user(long id, String name) {
		// Only id and name are set, and the comparison above goes by id as the primary key.
		DynamicObject user = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_user"));
		user.set("id", id);
		user.set("name", name);
		return user;
	}

	private static OrmLocaleValue locale(String text) {
		OrmLocaleValue value = new OrmLocaleValue();
		value.setLocaleValue(text);
		return value;
	}
}
