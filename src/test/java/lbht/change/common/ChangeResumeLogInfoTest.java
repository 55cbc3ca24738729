/*
 * Checks the JSON text that ChangeResumeLogInfo builds: the row's key and flag, the per-field
 * records that follow them, and how a caption wraps rows that were already formatted.
 */
package lbht.change.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChangeResumeLogInfoTest {

	@Test
	public void fieldRecordsNestInOrderAndAResetKeepsItsPlace() {
		ChangeResumeLogInfo row = new ChangeResumeLogInfo();
		row.setKeyId("7");
		row.setKeyFlag("*");
		row.setLogFieldInfo("qty", field("10", "12", "数量", "*"));
		// A null old value, caption or flag is written as an empty string.
		row.setLogFieldInfo("name", field(null, "", null, null));
		// Setting "qty" a second time replaces its record but keeps it in its first place, ahead
		// of "name".
		row.setLogFieldInfo("qty", field("10", "15", "数量", "*"));
		assertEquals("{\"k\":\"7\",\"n\":\"\",\"f\":\"*\",\"l\":\"\","
				+ "\"qty\":{\"o\":\"10\",\"n\":\"15\",\"c\":\"数量\",\"e\":\"*\"},"
				+ "\"name\":{\"o\":\"\",\"n\":\"\",\"c\":\"\",\"e\":\"\"}}", row.formatJson());
	}

	@Test
	public void captionWrapsRowsAsANamedArray() {
		ChangeResumeLogInfo entry = new ChangeResumeLogInfo();
		// With no caption the rows pass through as given; once a caption is set, they become a
		// named JSON array.
		assertEquals("{a},{b}", entry.formatJson("{a},{b}"));
		entry.setKey_caption("billentry");
		assertEquals("\"billentry\":[{a},{b}]", entry.formatJson("{a},{b}"));
	}

	private static ChangeResumeLogFieldInfo field(String o, String n, String c, String e) {
		ChangeResumeLogFieldInfo info = new ChangeResumeLogFieldInfo();
		info.setOldValue(o);
		info.setNewValue(n);
		info.setFieldname(c);
		info.setIsequals(e);
		return info;
	}
}
