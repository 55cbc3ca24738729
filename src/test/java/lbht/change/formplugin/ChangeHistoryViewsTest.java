/*
 * Tests the views that show a change after it was made: the log list and its markdown viewer, the
 * resume form with its card list, change bill page and detail page, and the detail's tree of
 * changed header fields, rows, sub-rows and fields, paged ten lines at a time. Each test starts
 * from a cleared store holding one contract and an enabled model. It makes changes by editing a
 * change bill on its own form through submitChange, then reads the pages that a view opened, found
 * by form id. tree and lines render the detail's first entry slot as text, so a single assert can
 * check labels, indents, values and colours.
 */
package lbht.change.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import example.ChangeFlowExample;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ChangeHistoryViewsTest {
	private DynamicObject contract;

	@Before
	public void setUp() {
		DataStore.clear();
		contract = ChangeFlowExample.saveContract("HT-001");
		ChangeFlowExample.saveChangeModel();
	}

	private static boolean run(String key, DynamicObject xBill) {
		// Runs an operation on the change bill outside any form and reports only whether it
		// succeeded.
		return OperationServiceHelper.executeOperate(key, "fxyz_changerecord", new Object[] { xBill.getPkValue() }, OperateOption.create()).isSuccess();
	}


	/** The change started on the source bill's form, the edit made on the change bill's form, saved and submitted there. */
	private static DynamicObject submitChange(DynamicObject source, Consumer<FormView> edit) {
		FormView form = ChangeFlowExample.startChange(source);
		// The edit is made on the open change bill form before save, so the form's plug-ins see
		// each step.
		edit.accept(form);
		assertTrue(form.invokeOperation("save").isSuccess());
		assertTrue(form.invokeOperation("submit").isSuccess());
		// Loads the change bill from the store by the form's id, so callers see what was saved and
		// submitted.
		return BusinessDataServiceHelper.loadSingle(form.getModel().getValue("id"), "fxyz_changerecord");
	}

	/** Rows added with the entry's add button, each named. */
	private static Consumer<FormView> addRows(int count) {
		return form -> {
			for (int i = 0; i < count; i++) {
				FormHost.clickItem(form, "addrow");
				// The row just added is the last one, so the names run 新增0, 新增1, and so on, in
				// order.
				form.getModel().setValue("fxyz_itemname", "新增" + i, form.getModel().getEntryRowCount("billentry") - 1);
			}
		};
	}

	/** The warranty of the first payment template sub-row of that contract row, typed with the row current. */
	private static void setWarranty(FormView form, int row, String value) {
		// Sub-rows belong to the current row, so the click makes sub-row index 0 belong to that
		// row.
		FormHost.clickRow(form, "billentry", row);
		form.getModel().setValue("fxyz_warrantyterm", value, 0);
	}

	/** The row deleted with the entry's delete button, which cancels a row of the source bill. */
	private static void cancelRow(FormView form, int row) {
		FormHost.clickRow(form, "billentry", row);
		FormHost.clickItem(form, "deleterow");
	}

	/** The parameter of the form last shown from the view (a list counts by its bill form). */
	private static FormShowParameter shown(FormView view, String formId) {
		FormShowParameter last = null;
		for (FormShowParameter p : view.getShownForms()) {
			// A list matches by its bill form id; every other page matches by its form id. The
			// last match is kept, and null means none was shown.
			if (formId.equals(p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : p.getFormId())) {
				last = p;
			}
		}
		return last;
	}

	@SuppressWarnings("unchecked")
	private static <T extends FormView> T page(FormView view, String formId) {
		// The caller chooses the view type it expects, ListView or FormView.
		return (T) view.getView(shown(view, formId).getPageId());
	}

	private static FormView resumeOf(FormView bill) {
		bill.invokeOperation("bizchangeresume");
		return page(bill, "fxyz_changeresumeform");
	}

	private static void clickCard(ListView list, int row) {
		// The row is selected before the card is clicked, so the click acts on that row.
		list.<BillList>getControl("billlistap").selectRows(row);
		FormHost.click(list, "fxyz_cardflexpanelap");
	}

	private static Object pk(FormView view, String formId) {
		return ((BillShowParameter) shown(view, formId)).getPkId();
	}

	/** The change bill numbers of the log list opened with those custom parameters (key, value, ...). */
	private static String logs(String... params) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("fxyz_xbilllog");
		// The parameters are read in key, value pairs.
		for (int i = 0; i < params.length; i += 2) {
			parameter.setCustomParam(params[i], params[i + 1]);
		}
		List<String> numbers = new ArrayList<>();
		for (DynamicObject row : ((ListView) FormHost.openForm(parameter)).getPageData()) {
			numbers.add(row.getString("fxyz_xbillno"));
		}
		// Gives "" when the list is empty.
		return String.join(",", numbers);
	}

	/** The pk of the record of that form written for the change bill. */
	private static Object recordOf(String formId, DynamicObject xBill) {
		// Only id is loaded, since only the primary key is needed.
		return BusinessDataServiceHelper.loadSingle(formId, "id", new QFilter[] { new QFilter("fxyz_xbillid", "=", xBill.getPkValue()) }).getPkValue();
	}

	/** The label of each top row (a changed line) of the detail's first entry slot. */
	private static List<String> lines(FormView detail) {
		List<String> lines = new ArrayList<>();
		for (DynamicObject row : detail.getModel().getEntryEntity("fxyz_treeentryentity0")) {
			// Top rows have pid 0, and their child rows carry the parent's id.
			if (row.getLong("fxyz_pid") == 0) {
				lines.add(row.getString("fxyz_seq_entry0"));
			}
		}
		return lines;
	}

	/** Each row of the first slot on its own line: its label or its field (old>new), indented under a parent, and its colour. */
	private static String tree(FormView detail) {
		EntryGrid grid = detail.getControl("fxyz_treeentryentity0");
		DynamicObjectCollection rows = detail.getModel().getEntryEntity("fxyz_treeentryentity0");
		StringBuilder tree = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = rows.get(i);
			String seq = row.getString("fxyz_seq_entry0");
			// A child row is indented two spaces; a labelled row shows its label, otherwise field
			// name old>new, and then its colour, as in "  数量 10>15↑ #ecf6ff".
			tree.append(row.getLong("fxyz_pid") == 0 ? "" : "  ").append(seq != null ? seq : row.getString("fxyz_fieldname_entry0") + " "
					+ row.getString("fxyz_oldvalue_entry0") + ">" + row.getString("fxyz_newvalue_entry0")).append(" ").append(grid.getRowBackcolor(i)).append('\n');
		}
		return tree.toString();
	}

	private static String label(FormView view, String... keys) {
		List<String> texts = new ArrayList<>();
		for (String key : keys) {
			texts.add(view.<Label>getControl(key).getText());
		}
		return String.join(" ", texts);
	}

	@Test
	public void logListOfTheSourceBillOpensTheSelectedLogsMarkdown() {
		DynamicObject xBill = submitChange(contract, x -> x.getModel().setValue("fxyz_contractname", "设备采购合同（补充）"));
		submitChange(ChangeFlowExample.saveContract("HT-002"), x -> x.getModel().setValue("fxyz_amount", new BigDecimal("1500")));
		FormView bill = FormHost.openBill("fxyz_billinfo", contract.getPkValue());
		bill.invokeOperation("bizchangelog");
		ListView list = page(bill, "fxyz_xbilllog");
		// Only this contract's log is listed; the second contract's log is left out.
		assertEquals(1, list.getPageData().size());
		assertEquals("HT-001_V1.0", list.getPageData().get(0).getString("fxyz_xbillno"));

		list.<BillList>getControl("billlistap").selectRows(0);
		list.invokeOperation("changecontent");
		String markdown = BusinessDataServiceHelper.loadSingle("fxyz_xbilllog", null, new QFilter[] { new QFilter("fxyz_xbillid", "=", xBill.getPkValue()) })
				.getString("fxyz_xmdjson_tag");
		// The markdown holds one table line per changed field, with caption, old and new value.
		assertTrue(markdown.contains("|合同名称 |设备采购合同 |设备采购合同（补充）|"));
		FormView viewer = page(list, "fxyz_xbilllogshow");
		assertEquals(markdown, viewer.<Markdown>getControl("fxyz_markdownap").getText());

		assertTrue(run("delete", xBill));
		list.invokeOperation("changecontent");
		// Once the change bill is deleted, changecontent only tips, and no second viewer is
		// opened.
		assertEquals("[没有变更日志可以查看。]", list.getTips().toString());
		assertEquals(1, list.getShownForms().size());
	}

	@Test
	public void logOnTheContractListWithNothingSelectedOnlyTips() {
		ListView list = FormHost.openList("fxyz_billinfo");
		assertNull(list.invokeOperation("bizchangelog"));
		// With nothing selected, the log only tips and opens no page.
		assertEquals("[请选择要执行的数据。]", list.getTips().toString());
		assertTrue(list.getShownForms().isEmpty());
	}

	@Test
	public void logListFiltersAreCommaListsThatAllApply() {
		DynamicObject first = submitChange(contract, x -> x.getModel().setValue("fxyz_contractname", "甲"));
		DynamicObject other = ChangeFlowExample.saveContract("HT-002");
		submitChange(other, x -> x.getModel().setValue("fxyz_contractname", "乙"));
		String both = "HT-001_V1.0,HT-002_V1.0";
		// Every filter is a comma list, and all given filters must match. The logs' source entity
		// is fxyz_billinfo, so naming only the change bill's entity matches nothing.
		assertEquals("", logs("srcbillentity", "fxyz_changerecord"));
		assertEquals(both, logs("srcbillentity", "fxyz_changerecord,fxyz_billinfo"));
		assertEquals("HT-002_V1.0", logs("srcbillid", other.getPkValue().toString()));
		// A trailing comma adds no value, and unknown numbers such as HT-009 are ignored.
		assertEquals(both, logs("srcbillid", contract.getPkValue() + "," + other.getPkValue() + ","));
		assertEquals("HT-002_V1.0", logs("srcbillno", "HT-009,HT-002"));
		assertEquals("HT-001_V1.0", logs("xbillid", first.getPkValue().toString()));
		assertEquals("HT-002_V1.0", logs("xbillno", "HT-009_V1.0,HT-002_V1.0"));
		// Two filters that point at different changes match nothing.
		assertEquals("", logs("xbillno", "HT-002_V1.0", "srcbillno", "HT-001"));
	}

	@Test
	public void resumeFormCountsRealChangesAndShowsTheChangeBillItWasGiven() {
		DynamicObject first = submitChange(contract, x -> x.getModel().setValue("fxyz_amount", new BigDecimal("1200")));
		// Under the auto model, the audit applies the first change, and a second change is then
		// made on the same contract.
		assertTrue(run("audit", first));
		submitChange(contract, x -> x.getModel().setValue("fxyz_amount", new BigDecimal("1300")));
		submitChange(ChangeFlowExample.saveContract("HT-002"), x -> x.getModel().setValue("fxyz_amount", new BigDecimal("1400")));
		FormView resume = resumeOf(FormHost.openBill("fxyz_changerecord", first.getPkValue()));
		// The resume counts 2 changes for HT-001; the change on HT-002 is not counted.
		assertEquals(2, resume.getModel().getValue("fxyz_currentchangenumber"));
		assertEquals("HT-001", resume.getModel().getValue("fxyz_srcbillno"));

		assertEquals("fxyz_changerecord", shown(resume, "fxyz_changeresume").getOpenStyle().getTargetKey());
		ListView list = page(resume, "fxyz_changeresume");
		// Three cards for HT-001, the baseline and two changes; the selected card is the record of
		// the change bill the form was opened from.
		assertEquals(3, list.getPageData().size());
		assertEquals(recordOf("fxyz_changeresume", first), list.<BillList>getControl("billlistap").getCurrentSelectedRowInfo().getPrimaryKeyValue());
		assertEquals(first.getPkValue(), pk(resume, "fxyz_changerecord"));
		// The change bill page opens inside the fxyz_billinfo container, and the list inside
		// fxyz_changerecord.
		assertEquals("fxyz_billinfo", shown(resume, "fxyz_changerecord").getOpenStyle().getTargetKey());
		FormView detail = page(resume, "fxyz_changeresumedetail");
		assertEquals(first.getPkValue(), detail.getModel().getValue("fxyz_xbillid"));
		assertEquals("fxyz_change_tabap", resume.<Tab>getControl("fxyz_tabap").getCurrentTab());
		assertTrue(resume.getVisible("fxyz_change_tabap"));
		assertTrue(resume.getVisible("fxyz_billinfo"));
	}

	@Test
	public void resumeListStartsOnTheFirstCardAndAClickOnAnotherSwitchesDetailAndBill() {
		DynamicObject xBill = submitChange(contract, x -> x.getModel().setValue("fxyz_amount", new BigDecimal("1200")));
		FormView resume = resumeOf(FormHost.openBill("fxyz_billinfo", contract.getPkValue()));
		ListView list = page(resume, "fxyz_changeresume");
		DynamicObject baseline = list.getPageData().get(0);
		// Opened from the contract, the list selects its first card, the baseline with number 0,
		// and shows that card's change bill.
		assertEquals(0, baseline.get("fxyz_currentchangenumber"));
		assertEquals(baseline.getPkValue(), list.<BillList>getControl("billlistap").getCurrentSelectedRowInfo().getPrimaryKeyValue());
		assertEquals(baseline.get("fxyz_xbillid"), pk(resume, "fxyz_changerecord"));
		// The baseline has no detail, so the change tab is hidden and the bill tab is current.
		assertNull(shown(resume, "fxyz_changeresumedetail"));
		assertFalse(resume.getVisible("fxyz_change_tabap"));
		assertEquals("fxyz_billinfo_tabap", resume.<Tab>getControl("fxyz_tabap").getCurrentTab());

		int shownFirst = resume.getShownForms().size();
		clickCard(list, 0);
		// Clicking the card that is already selected opens no page.
		assertEquals(shownFirst, resume.getShownForms().size());
		clickCard(list, 1);
		// Clicking the second card shows that change bill with its detail and switches to the
		// change tab.
		assertEquals(xBill.getPkValue(), pk(resume, "fxyz_changerecord"));
		assertEquals(xBill.getPkValue(), page(resume, "fxyz_changeresumedetail").getModel().getValue("fxyz_xbillid"));
		assertTrue(resume.getVisible("fxyz_change_tabap"));
		assertEquals("fxyz_change_tabap", resume.<Tab>getControl("fxyz_tabap").getCurrentTab());

		int shownBefore = resume.getShownForms().size();
		clickCard(list, 1);
		assertEquals(shownBefore, resume.getShownForms().size());
	}

	@Test
	public void resumeListHidesDetailAndBillWhenNothingIsLeftToShow() {
		FormShowParameter none = new FormShowParameter();
		none.setFormId("fxyz_changeresumeform");
		none.setCustomParam("srcbillid", contract.getPkValue());
		FormView empty = FormHost.openForm(none);
		// With a source id but no resume records, the number is 0, and both the change tab and the
		// bill panel are hidden.
		assertEquals(0, empty.getModel().getValue("fxyz_currentchangenumber"));
		assertFalse(empty.getVisible("fxyz_change_tabap"));
		assertFalse(empty.getVisible("fxyz_billinfo"));

		DynamicObject xBill = submitChange(contract, x -> x.getModel().setValue("fxyz_amount", new BigDecimal("1200")));
		FormView resume = resumeOf(FormHost.openBill("fxyz_billinfo", contract.getPkValue()));
		ListView list = page(resume, "fxyz_changeresume");
		assertTrue(run("delete", xBill));
		int shownBefore = resume.getShownForms().size();
		clickCard(list, 1);
		// A card whose change bill was deleted tips, hides both panels, and opens no page.
		assertEquals("[数据已不存在，请刷新页面。]", list.getTips().toString());
		assertFalse(resume.getVisible("fxyz_billinfo"));
		assertFalse(resume.getVisible("fxyz_change_tabap"));
		assertEquals(shownBefore, resume.getShownForms().size());
	}

	@Test
	public void detailShowsChangedHeaderFieldsAndEachChangedRowWithItsSubRowsAndFields() {
		DynamicObject xBill = submitChange(contract, x -> {
			x.getModel().setValue("fxyz_contractname", "设备采购合同（补充）");
			x.getModel().setValue("fxyz_qty", new BigDecimal("15"), 0);
			setWarranty(x, 0, "24个月");
			cancelRow(x, 1);
			addRows(1).accept(x);
		});
		FormView detail = page(resumeOf(FormHost.openBill("fxyz_changerecord", xBill.getPkValue())), "fxyz_changeresumedetail");
		IDataModel model = detail.getModel();
		// Only contract name changed in the header, so the header entry has one row and counts one
		// update.
		assertEquals(1, model.getEntryRowCount("fxyz_billxinfo"));
		assertEquals("修改 合同名称 设备采购合同 设备采购合同（补充）", model.getValue("fxyz_changetype", 0) + " " + model.getValue("fxyz_fieldname", 0) + " "
				+ model.getValue("fxyz_oldvalue", 0) + " " + model.getValue("fxyz_newvalue", 0));
		assertEquals("共(1)条 修改(1)", label(detail, "fxyz_xsum", "fxyz_xupdate"));

		assertEquals("合同明细", detail.getControlMetadata("fxyz_entity0").get("text").toString());
		// Three changed lines, each counted by its type; ten lines or fewer leave the paging panel
		// hidden.
		assertEquals("共(3)条 修改(1) 新增(1) 取消(1)", label(detail, "fxyz_sum0", "fxyz_update0", "fxyz_new0", "fxyz_delete0"));
		assertFalse(detail.getVisible("fxyz_pageflexpanelap0"));
		// The contract has one entry, so slots 1 to 5 are hidden.
		for (int i = 1; i < 6; i++) {
			assertFalse(detail.getVisible("fxyz_entity" + i));
		}
		// Each line is labelled with the entry caption, the row number and the change type, in row
		// order.
		assertEquals("[合同明细1_修改, 合同明细2_取消, 合同明细3_新增]", lines(detail).toString());
		String shown = tree(detail);
		assertTrue(shown, shown.contains("合同明细1_修改 #ecf6ff"));
		assertTrue(shown, shown.contains("  数量 10>15↑ #ecf6ff"));
		// Unchanged fields, such as price 80, are left out of the tree.
		assertFalse(shown, shown.contains("单价 80>80"));
		assertTrue(shown, shown.contains("  付款模板1_修改 #ecf6ff\n  质保期限 12个月>24个月 #ecf6ff"));
		// Each change type has its own colour: #ecf6ff for modify, #fef1d0 for cancel, #d5fbe2 for
		// new.
		assertTrue(shown, shown.contains("合同明细2_取消 #fef1d0\n合同明细3_新增 #d5fbe2"));
		// The added row has no old value, so the concatenation in tree writes it as null.
		assertTrue(shown, shown.contains("  项目名称 null>新增0 #d5fbe2"));
	}

	@Test
	public void aValueWithQuotesBackslashesAndLineBreaksIsStoredEscapedAndShownAsTyped() {
		String name = "设备\"采购\\合同\n第二行";
		DynamicObject xBill = submitChange(contract, x -> x.getModel().setValue("fxyz_contractname", name));
		Object detailPk = recordOf("fxyz_changeresumedetail", xBill);
		// Line breaks are escaped in the stored JSON, and the detail still shows the text as it
		// was typed.
		assertFalse(BusinessDataServiceHelper.loadSingle(detailPk, "fxyz_changeresumedetail").getString("fxyz_crdheadjson_tag").contains("\n"));
		assertEquals(name, FormHost.openBill("fxyz_changeresumedetail", detailPk).getModel().getValue("fxyz_newvalue", 0));
	}

	@Test
	public void subRowsAfterACancelledSubRowKeepTheirOwnLabelsAndFields() {
		DynamicObjectCollection subs = contract.getDynamicObjectCollection("billentry").get(0).getDynamicObjectCollection("fxyz_thetemplatentry");
		// Row 0 gets three sub-rows in all, each with a warranty of 12个月.
		subs.addNew().set("fxyz_warrantyterm", "12个月");
		subs.addNew().set("fxyz_warrantyterm", "12个月");
		SaveServiceHelper.save(new DynamicObject[] { contract });
		DynamicObject xBill = submitChange(contract, x -> {
			setWarranty(x, 0, "24个月");
			// Sub-row 1 is cancelled rather than removed, so index 2 still points at row 0's third
			// sub-row.
			x.getModel().deleteEntryRow("fxyz_thetemplatentry", 1);
			x.getModel().setValue("fxyz_warrantyterm", "36个月", 2);
		});
		FormView detail = FormHost.openBill("fxyz_changeresumedetail", recordOf("fxyz_changeresumedetail", xBill));
		// A summary line counts the sub-row changes, and the sub-rows after the cancelled one keep
		// their own numbers, 2 and 3.
		assertEquals("合同明细1_修改 #ecf6ff\n  合同明细1_付款模板(取消1、修改2、新增0) #ecf6ff\n  付款模板1_修改 #ecf6ff\n  质保期限 12个月>24个月 #ecf6ff\n"
				+ "  付款模板2_取消 #fef1d0\n  付款模板3_修改 #ecf6ff\n  质保期限 12个月>36个月 #ecf6ff\n", tree(detail));
	}

	@Test
	public void detailPagesTenLinesAtATimeWithButtonsEnabledToMatch() {
		DynamicObject xBill = submitChange(contract, addRows(21));
		FormView detail = FormHost.openBill("fxyz_changeresumedetail", recordOf("fxyz_changeresumedetail", xBill));
		// 21 added rows give 21 lines, which at ten a page makes 3 pages.
		assertEquals("共(21)条 共(3)页", label(detail, "fxyz_sum0", "fxyz_pagecount0"));
		// Source rows 1 and 2 did not change, so the first line is row 3. On opening, next and
		// last give null, since they are not set until the user moves.
		assertPage(detail, 1, "合同明细3_新增", 10, "false false null null");

		FormHost.click(detail, "fxyz_nextpage0");
		assertPage(detail, 2, "合同明细13_新增", 10, "true true true true");
		FormHost.click(detail, "fxyz_lastpage0");
		assertPage(detail, 3, "合同明细23_新增", 1, "true true false false");
		FormHost.click(detail, "fxyz_previouspage0");
		assertPage(detail, 2, "合同明细13_新增", 10, "true true true true");
		FormHost.click(detail, "fxyz_firstpage0");
		assertPage(detail, 1, "合同明细3_新增", 10, "false false true true");
		detail.getModel().setValue("fxyz_currentpagenum0", 99);
		// A page number above the last is clamped to 3, and 0 or below is clamped to 1.
		assertPage(detail, 3, "合同明细23_新增", 1, "true true false false");
		detail.getModel().setValue("fxyz_currentpagenum0", 0);
		assertPage(detail, 1, "合同明细3_新增", 10, "false false true true");
	}

	/** The page shown, its first line and line count, and first, previous, next, last enabled. */
	private static void assertPage(FormView detail, int page, String firstLine, int lineCount, String enabled) {
		assertEquals(page, detail.getModel().getValue("fxyz_currentpagenum0"));
		List<String> lines = lines(detail);
		assertEquals(firstLine, lines.get(0));
		assertEquals(lineCount, lines.size());
		assertEquals(enabled, detail.getEnable("fxyz_firstpage0") + " " + detail.getEnable("fxyz_previouspage0") + " " + detail.getEnable("fxyz_nextpage0")
				+ " " + detail.getEnable("fxyz_lastpage0"));
	}

	@Test
	public void aRowChangedOnlyInItsSubRowCountsOnLaterPagesToo() {
		DynamicObject xBill = submitChange(contract, x -> {
			setWarranty(x, 0, "24个月");
			cancelRow(x, 1);
			// Row 1 changed only in a sub-row and row 2 is cancelled, so 24 lines result, and rows
			// 1 to 10 fill page 1.
			addRows(22).accept(x);
		});
		FormView detail = FormHost.openBill("fxyz_changeresumedetail", recordOf("fxyz_changeresumedetail", xBill));
		FormHost.click(detail, "fxyz_nextpage0");
		// Page 2 starts at row 11, which shows that the row changed only in its sub-row still
		// counts toward paging.
		assertPage(detail, 2, "合同明细11_新增", 10, "true true true true");
	}

	@Test
	public void pagingStartsAboveTenLines() {
		FormView ten = FormHost.openBill("fxyz_changeresumedetail", recordOf("fxyz_changeresumedetail", submitChange(contract, addRows(10))));
		assertEquals(10, lines(ten).size());
		// Exactly ten lines leave paging off: the panel is hidden, the page count is never set,
		// and page 2 shows all ten lines.
		assertFalse(ten.getVisible("fxyz_pageflexpanelap0"));
		assertNull(ten.<Label>getControl("fxyz_pagecount0").getText());
		ten.getModel().setValue("fxyz_currentpagenum0", 2);
		assertEquals(10, lines(ten).size());
	}

	@Test
	public void anUnchangedRowCountsOnlyWhenASubRowChangedAndAnUnchangedHeaderIsHidden() {
		DynamicObject xBill = submitChange(contract, x -> setWarranty(x, 0, "24个月"));
		FormView detail = FormHost.openBill("fxyz_changeresumedetail", recordOf("fxyz_changeresumedetail", xBill));
		// No header field changed, so the header slot is hidden.
		assertFalse(detail.getVisible("fxyz_entity"));
		// A row whose fields are all unchanged counts as a modify when one of its sub-rows
		// changed.
		assertEquals("共(1)条 修改(1) 新增(0) 取消(0)", label(detail, "fxyz_sum0", "fxyz_update0", "fxyz_new0", "fxyz_delete0"));
		assertEquals("合同明细1_修改 #ecf6ff\n  合同明细1_付款模板(取消0、修改1、新增0) #ecf6ff\n  付款模板1_修改 #ecf6ff\n  质保期限 12个月>24个月 #ecf6ff\n", tree(detail));
	}
}
