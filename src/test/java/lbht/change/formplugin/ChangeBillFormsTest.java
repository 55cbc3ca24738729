/*
 * Drives the contract and change bill forms and lists end to end, with the project's plug-ins
 * acting on a store that is cleared before each test. Setup saves one audited contract and an
 * enabled change model through ChangeFlowExample. The tests then exercise bizchange with its
 * confirm, row editing and field locks on the change bill, refusals when no model is enabled,
 * audit and bizvalid under the auto and manual update types, and the log and resume viewers opened
 * from each form and list. Helpers make change bills through the operation service, which asks for
 * no confirm, and find the page a view opened last.
 */
package lbht.change.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import example.ChangeFlowExample;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import lbht.change.operateplugin.ChangeFlowTest;

public class ChangeBillFormsTest {
	/**
	 * Expected tip texts, compared with the last tip a view showed.
	 */
	private static final String NO_MODEL = "当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。";
	private static final String NO_RESUME = "没有实际录入变更数据，暂未记录变更履历信息。";
	private static final String NO_LOG = "没有实际录入变更数据，暂未记录日志。";
	private static final String ONE_RESUME = "仅支持单张单据查看变更履历，请选择1张单据。";
	private static final String XBILL = "fxyz_changerecord";
	private DynamicObject contract;
	/**
	 * The model form is kept open, so a test can disable the model or change its settings before
	 * acting.
	 */
	private FormView model;

	@Before
	public void setUp() {
		// Emptying the store makes every query below see only the bills that this test made.
		DataStore.clear();
		contract = ChangeFlowExample.saveContract("HT-001");
		model = ChangeFlowExample.saveChangeModel();
	}

	/** The open change bill of that contract, made by bizchange. */
	private static Object changeBill(DynamicObject c) {
		// Running bizchange through the operation service skips the form's confirm step, which is
		// handled in the form tests.
		assertTrue(OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", new Object[] { c.getPkValue() }, OperateOption.create()).isSuccess());
		return openChangeBill(c);
	}

	private static Object openChangeBill(DynamicObject c) {
		// The contract's open change bill is its change bill whose change status is not D; the
		// original version kept with status D is left out.
		List<DynamicObject> open = DataStore.query(XBILL,
				new QFilter[] { new QFilter("fxyz_sourcebillid", "=", c.getPkValue()), new QFilter("fxyz_changestatus", "!=", "D") }, null);
		// Returns null when the contract has no open change bill, so tests can assert that nothing
		// was created.
		return open.isEmpty() ? null : open.get(0).getPkValue();
	}

	/** The change bill of that contract, submitted (its log and resume written). */
	private static Object submitted(DynamicObject c) {
		Object x = changeBill(c);
		assertTrue(OperationServiceHelper.executeOperate("submit", XBILL, new Object[] { x }, OperateOption.create()).isSuccess());
		return x;
	}

	private static FormShowParameter lastShown(FormView view) {
		// Shown forms are kept in order, so the last entry is the page opened most recently.
		return view.getShownForms().get(view.getShownForms().size() - 1);
	}

	private static FormView opened(FormView view) {
		return (FormView) view.getView(lastShown(view).getPageId());
	}

	private static String last(List<String> tips) {
		// Returns null instead of failing when no tip was shown.
		return tips.isEmpty() ? null : tips.get(tips.size() - 1);
	}

	private static List<Object> pks(ListView list) {
		List<Object> pks = new ArrayList<>();
		for (DynamicObject row : list.getPageData()) {
			pks.add(row.getPkValue());
		}
		return pks;
	}

	/** The change bill shown by bizchange: the saved one, with the resume switch on. */
	private static void assertOpensChangeBill(FormView from, DynamicObject c) {
		// bizchange shows the change bill as a bill, so the cast to BillShowParameter holds; the
		// pk check ties it to the stored open change bill.
		BillShowParameter shown = (BillShowParameter) lastShown(from);
		assertEquals(XBILL, shown.getFormId());
		assertEquals(openChangeBill(c), shown.getPkId());
		assertEquals("true", shown.getCustomParam("fxyz_enable_changeresume"));
		assertEquals(c.getPkValue(), opened(from).getModel().getValue("fxyz_sourcebillid"));
	}

	@Test
	public void bizchangeOnTheContractFormAsksAndChangesOnlyAfterYes() {
		FormView form = FormHost.openBill("fxyz_billinfo", contract.getPkValue());
		// The first call only queues one confirm and returns null; nothing happens until it is
		// answered.
		assertNull(form.invokeOperation("bizchange"));
		assertEquals(1, form.getConfirms().size());
		FormHost.answerConfirm(form, MessageBoxResult.No);
		// Answering No creates no change bill and opens no page, so a second run is needed before
		// Yes is given.
		assertNull(openChangeBill(contract));
		assertTrue(form.getShownForms().isEmpty());

		assertNull(form.invokeOperation("bizchange"));
		FormHost.answerConfirm(form, MessageBoxResult.Yes);
		assertOpensChangeBill(form, contract);
	}

	@Test
	public void anUnsavedContractIsRefusedWithItsReasonAndHasNoHistory() {
		FormView form = FormHost.openBill("fxyz_billinfo");
		// A contract that was never saved passes the confirm but is refused with a reason in the
		// operation errors.
		form.invokeOperation("bizchange");
		FormHost.answerConfirm(form, MessageBoxResult.Yes);
		assertEquals(Arrays.asList("请选择已审核通过的数据进行变更操作。"), form.getOperationErrors());
		assertTrue(form.getShownForms().isEmpty());
		// The resume on that contract only tips, while the log list still opens, with "0" as the
		// source id, and it is empty.
		assertNull(form.invokeOperation("bizchangeresume"));
		assertEquals(NO_RESUME, last(form.getTips()));
		form.invokeOperation("bizchangelog");
		assertEquals("0", lastShown(form).getCustomParam("srcbillid"));
		assertTrue(((ListView) opened(form)).getPageData().isEmpty());
	}

	@Test
	public void bizchangeOnTheContractListTakesOneBillAndAsks() {
		DynamicObject other = ChangeFlowExample.saveContract("HT-002");
		ListView both = FormHost.openList("fxyz_billinfo", contract.getPkValue(), other.getPkValue());
		// With two rows selected, bizchange tips at once and queues no confirm.
		assertNull(both.invokeOperation("bizchange"));
		assertEquals("仅支持单张单据变更，请选择1张单据。", last(both.getTips()));
		assertTrue(both.getConfirms().isEmpty());

		ListView list = FormHost.openList("fxyz_billinfo", contract.getPkValue());
		assertNull(list.invokeOperation("bizchange"));
		FormHost.answerConfirm(list, MessageBoxResult.No);
		assertNull(openChangeBill(contract));
		list.invokeOperation("bizchange");
		FormHost.answerConfirm(list, MessageBoxResult.Yes);
		assertOpensChangeBill(list, contract);
		// The contract that was not selected gets no change bill.
		assertNull(openChangeBill(other));
	}

	@Test
	public void contractChangeListShowsTheSelectionsOpenChangeBillsOrTipsWithoutModel() {
		Object mine = submitted(contract);
		// A second contract with an open change bill, which must not appear in the first
		// contract's filtered list.
		changeBill(ChangeFlowExample.saveContract("HT-002"));
		ListView list = FormHost.openList("fxyz_billinfo", contract.getPkValue());
		list.invokeOperation("contractchangelist");
		assertEquals(XBILL, ((ListShowParameter) lastShown(list)).getBillFormId());
		// the other contract's change bill and the original version (status D) of mine are left out
		assertEquals(Arrays.asList(mine), pks((ListView) opened(list)));
		ListView none = FormHost.openList("fxyz_billinfo");
		none.invokeOperation("contractchangelist");
		// With nothing selected the list shows both contracts' open change bills, that is 2, and
		// still leaves out the original versions.
		assertEquals(2, ((ListView) opened(none)).getPageData().size());

		// Once the model is disabled, the same operation only tips, so the count of shown forms
		// stays at 1.
		FormHost.clickItem(model, "fxyz_bardisable");
		list.invokeOperation("contractchangelist");
		assertEquals(1, list.getShownForms().size());
		assertEquals(NO_MODEL, last(list.getTips()));
	}

	@Test
	public void changeBillFieldsFollowTheModelAndEachRowsChangeType() {
		// Unticking price's enable flag and saving the model means that price is locked on the
		// change bill opened afterwards.
		model.getModel().setValue("fxyz_canenable", false, ChangeFlowTest.mapping(model, "fxyz_price"));
		assertTrue(model.invokeOperation("save").isSuccess());
		FormView x = ChangeFlowExample.startChange(contract);
		FormHost.clickRow(x, "billentry", 1);
		// Deleting source row 1 cancels it rather than removing it, and addrow appends a third
		// row.
		FormHost.clickItem(x, "deleterow");
		FormHost.clickItem(x, "addrow");
		assertTrue(x.invokeOperation("save").isSuccess());

		FormView form = FormHost.openBill(XBILL, x.getModel().getValue("id"));
		// Version is not ticked in the model, so it stays locked, while contract name is ticked
		// and stays open.
		assertFalse(form.getEnable("fxyz_version"));
		assertTrue(form.getEnable("fxyz_contractname"));
		assertTrue(form.getEnable("fxyz_itemname", 0));
		assertFalse(form.getEnable("fxyz_price", 0));
		// The cancelled row 1 is locked, while the added row 2 gives null: no lock was set on it
		// either way.
		assertFalse(form.getEnable("fxyz_itemname", 1));
		assertNull(form.getEnable("fxyz_itemname", 2));
	}

	@Test
	public void addedRowIsNewAndDeletingASourceRowCancelsAndKeepsIt() {
		FormView form = FormHost.openBill(XBILL, changeBill(contract));
		IDataModel bill = form.getModel();
		int added = bill.createNewEntryRow("billentry");
		// A new row starts with change type A.
		assertEquals("A", bill.getValue("billentrychangetype", added));

		bill.deleteEntryRows("billentry", new int[] { 0 });
		// Deleting source row 0 keeps it, so there are 2 source rows plus the added one, that is
		// 3; the row turns C, and its fields and its source id are locked.
		assertEquals(3, bill.getEntryRowCount("billentry"));
		assertEquals("C", bill.getValue("billentrychangetype", 0));
		assertFalse(form.getEnable("fxyz_itemname", 0));
		assertFalse(form.getEnable("billentrysrcid", 0));

		bill.deleteEntryRows("billentry", new int[] { added });
		// Deleting the added row removes it outright, so 3 rows become 2.
		assertEquals(2, bill.getEntryRowCount("billentry"));
	}

	@Test
	public void clickingARowShowsTheLocksOfItsSubRows() {
		FormView form = FormHost.openBill(XBILL, changeBill(contract));
		FormHost.clickRow(form, "billentry", 1);
		// With row 1 current, its only sub-row is deleted, which cancels it rather than removing
		// it.
		form.getModel().deleteEntryRows("fxyz_thetemplatentry", new int[] { 0 });
		FormHost.clickRow(form, "billentry", 0);
		// The sub-row locks follow the current row: row 0's sub-row is open, and row 1's cancelled
		// sub-row is locked.
		assertEquals(Boolean.TRUE, form.getEnable("fxyz_warrantyterm", 0));
		FormHost.clickRow(form, "billentry", 1);
		assertEquals(Boolean.FALSE, form.getEnable("fxyz_warrantyterm", 0));
	}

	@Test
	public void modifyButtonMarksSelectedCancelledRowsUpdated() {
		FormView form = FormHost.openBill(XBILL, changeBill(contract));
		IDataModel bill = form.getModel();
		// With no row selected, both buttons return false and each one shows the select-row tip,
		// so 2 tips.
		assertFalse(FormHost.clickItem(form, "modifyrow"));
		assertFalse(FormHost.clickItem(form, "deleterow"));
		assertEquals(Arrays.asList("请先选择分录行。", "请先选择分录行。"), form.getTips());

		FormHost.clickRow(form, "billentry", 1);
		// On a row that is not cancelled, modify runs but only tips.
		assertTrue(FormHost.clickItem(form, "modifyrow"));
		assertEquals("请选择变更方式为“取消”状态的分录行进行修改操作。", last(form.getTips()));

		bill.deleteEntryRows("billentry", new int[] { 0 });
		form.<EntryGrid>getControl("billentry").selectRows(0, 1);
		// Row 0 is now cancelled; modifying a selection of rows 0 and 1 turns row 0 into B and
		// unlocks it.
		assertTrue(FormHost.clickItem(form, "modifyrow"));
		assertEquals("B", bill.getValue("billentrychangetype", 0));
		assertTrue(form.getEnable("fxyz_itemname", 0));
		// Still 3 tips: the selected row 1, which is not cancelled, added no new tip this time.
		assertEquals(3, form.getTips().size());
	}

	@Test
	public void changeBillWithoutAnEnabledModelIsRefused() {
		Object x = changeBill(contract);
		FormView form = FormHost.openBill(XBILL, x);
		FormHost.clickItem(model, "fxyz_bardisable");
		// Disabling the model after the form was opened makes save return null with the no-model
		// tip.
		assertNull(form.invokeOperation("save"));
		assertEquals(NO_MODEL, last(form.getTips()));

		FormView refused = FormHost.openBill(XBILL, x);
		// Opening the change bill again is cancelled with the same message.
		assertFalse(refused.isOpened());
		assertEquals(NO_MODEL, refused.getCancelMessage());
	}

	@Test
	public void resumeSwitchOfTheOpenedChangeBillReachesTheOperation() {
		Object x = changeBill(contract);
		BillShowParameter off = new BillShowParameter();
		off.setFormId(XBILL);
		off.setPkId(x);
		off.setCustomParam("fxyz_enable_changeresume", "false");
		OperateOption option = OperateOption.create();
		assertTrue(FormHost.openForm(off).invokeOperation("submit", option).isSuccess());
		// The switch "false" on the show parameter is copied into the operation's option, and
		// submit then writes no resume record for this change bill.
		assertEquals("false", option.getVariableValue("fxyz_enable_changeresume"));
		assertTrue(DataStore.query("fxyz_changeresume", new QFilter[] { new QFilter("fxyz_xbillid", "=", x) }, null).isEmpty());

		FormView form = FormHost.openBill(XBILL, x);
		option = OperateOption.create();
		form.invokeOperation("save", option);
		assertEquals("true", option.getVariableValue("fxyz_enable_changeresume"));
		// Opened normally, the switch is "true", both in the option and in the page cache.
		assertEquals("true", form.getPageCache().get("fxyz_enable_changeresume"));
	}

	@Test
	public void auditOnTheFormUnderAnAutoModelTakesEffectOnceAndShowsTheStoredBill() {
		FormView form = FormHost.openBill(XBILL, changeBill(contract));
		form.getModel().createNewEntryRow("billentry");
		form.invokeOperation("save");
		form.invokeOperation("submit");
		assertTrue(form.invokeOperation("audit").isSuccess());
		// Under the auto model, audit on the form sets the change bill's valid status to B.
		assertEquals("B", form.getModel().getValue("fxyz_validstatus"));
		DynamicObject source = DataStore.load("fxyz_billinfo", contract.getPkValue());
		assertEquals("C", source.getString("fxyz_changestatus"));
		assertEquals("V2.0", source.getString("fxyz_version"));
		// The contract is then changed: status C, version V2.0, and 3 rows, the 2 source rows plus
		// the added one.
		assertEquals(3, source.getDynamicObjectCollection("billentry").size());
	}

	@Test
	public void auditOnTheFormUnderAManualModelLeavesTheChangePendingUntilBizvalid() {
		ChangeFlowTest.setModel(model, "fxyz_updatetype", "manual");
		FormView form = FormHost.openBill(XBILL, submitted(contract));
		assertTrue(form.invokeOperation("audit").isSuccess());
		// Under a manual model, audit shows no success tip and leaves the contract in change
		// status B.
		assertTrue(form.getSuccessTips().isEmpty());
		assertEquals("B", DataStore.load("fxyz_billinfo", contract.getPkValue()).getString("fxyz_changestatus"));
		assertTrue(form.invokeOperation("bizvalid").isSuccess());
		assertEquals(Arrays.asList("合同变更生效成功!"), form.getSuccessTips());
		// bizvalid then applies the change, shows the success tip and refreshes the valid status
		// field.
		assertTrue(form.getUpdatedViews().contains("fxyz_validstatus"));
		assertEquals("C", DataStore.load("fxyz_billinfo", contract.getPkValue()).getString("fxyz_changestatus"));
	}

	@Test
	public void changeBillListRefusesOperationsWithoutModel() {
		ListView list = FormHost.openList(XBILL, submitted(contract));
		FormHost.clickItem(model, "fxyz_bardisable");
		assertNull(list.invokeOperation("audit"));
		assertEquals(NO_MODEL, last(list.getTips()));
		// The list was opened while the model was still enabled, yet audit is refused, and the
		// change bill stays submitted (B).
		assertEquals("B", DataStore.load(XBILL, openChangeBill(contract)).getString("billstatus"));
	}

	@Test
	public void changeBillListAuditsSeveralBillsOnlyUnderAManualModel() {
		Object[] both = { submitted(contract), submitted(ChangeFlowExample.saveContract("HT-002")) };
		ListView list = FormHost.openList(XBILL, both);
		assertNull(list.invokeOperation("audit"));
		// Under the auto model, the list refuses to audit more than one bill at a time.
		assertEquals("当前变更单据使用的变更模型设置为“审核即生效”，只能选择一条记录进行审核，请重新选择。", last(list.getTips()));

		ChangeFlowTest.setModel(model, "fxyz_updatetype", "manual");
		// Under a manual model the same two bills are audited, in the order they were selected.
		assertEquals(Arrays.asList(both), list.invokeOperation("audit").getSuccessPkIds());
	}

	@Test
	public void changeBillListRefreshesAfterUnaudit() {
		ChangeFlowTest.setModel(model, "fxyz_updatetype", "manual");
		Object x = submitted(contract);
		OperationServiceHelper.executeOperate("audit", XBILL, new Object[] { x }, OperateOption.create());
		ListView list = FormHost.openList(XBILL, x);
		Object later = changeBill(ChangeFlowExample.saveContract("HT-002"));
		assertTrue(list.invokeOperation("unaudit").isSuccess());
		// After unaudit the list reloads from the store, so it also shows the change bill made
		// after it was opened, and x is back in status A.
		assertEquals(Arrays.asList(x, later), pks(list));
		assertEquals("A", list.getPageData().get(0).getString("billstatus"));
	}

	@Test
	public void historyFromTheContractForm() {
		FormView form = FormHost.openBill("fxyz_billinfo", contract.getPkValue());
		Object x = changeBill(contract);
		// Before submit there is no resume, so only the tip is shown.
		assertNull(form.invokeOperation("bizchangeresume"));
		assertEquals(NO_RESUME, last(form.getTips()));

		OperationServiceHelper.executeOperate("submit", XBILL, new Object[] { x }, OperateOption.create());
		form.invokeOperation("bizchangelog");
		// The log list gets the source pk as text, while the resume form at the end gets the pk
		// value itself.
		assertEquals(contract.getPkValue() + "", lastShown(form).getCustomParam("srcbillid"));
		assertEquals(1, ((ListView) opened(form)).getPageData().size());
		form.invokeOperation("bizchangeresume");
		assertEquals("fxyz_changeresumeform", lastShown(form).getFormId());
		assertEquals(contract.getPkValue(), lastShown(form).getCustomParam("srcbillid"));
		assertEquals("HT-001", opened(form).getModel().getValue("fxyz_srcbillno"));
	}

	@Test
	public void historyFromTheContractList() {
		DynamicObject other = ChangeFlowExample.saveContract("HT-002");
		submitted(contract);
		submitted(other);
		ListView both = FormHost.openList("fxyz_billinfo", contract.getPkValue(), other.getPkValue());
		both.invokeOperation("bizchangelog");
		// From a list, the log takes every selected contract as a comma-joined text, and the
		// resume refuses more than one.
		assertEquals(contract.getPkValue() + "," + other.getPkValue(), lastShown(both).getCustomParam("srcbillid"));
		assertEquals(2, ((ListView) opened(both)).getPageData().size());
		both.invokeOperation("bizchangeresume");
		assertEquals(ONE_RESUME, last(both.getTips()));

		ListView one = FormHost.openList("fxyz_billinfo", other.getPkValue());
		one.invokeOperation("bizchangeresume");
		assertEquals("HT-002", opened(one).getModel().getValue("fxyz_srcbillno"));
		ListView none = FormHost.openList("fxyz_billinfo", ChangeFlowExample.saveContract("HT-003").getPkValue());
		none.invokeOperation("bizchangeresume");
		// A contract that has never been changed only gets the resume tip.
		assertEquals(NO_RESUME, last(none.getTips()));
	}

	@Test
	public void historyFromTheChangeBillForm() {
		Object x = changeBill(contract);
		FormView form = FormHost.openBill(XBILL, x);
		// Before submit the change bill has neither a log nor a resume, so both operations return
		// null with tips.
		assertNull(form.invokeOperation("bizchangelog"));
		assertEquals(NO_LOG, last(form.getTips()));
		assertNull(form.invokeOperation("bizchangeresume"));
		assertEquals(NO_RESUME, last(form.getTips()));

		OperationServiceHelper.executeOperate("submit", XBILL, new Object[] { x }, OperateOption.create());
		form.invokeOperation("bizchangelog");
		String log = DataStore.query("fxyz_xbilllog", null, null).get(0).getString("fxyz_xmdjson_tag");
		// After submit the viewer shows the markdown text stored in the log record.
		assertEquals(log, opened(form).<Markdown>getControl("fxyz_markdownap").getText());
		form.invokeOperation("bizchangeresume");
		assertEquals(x, lastShown(form).getCustomParam("xbillid"));
		assertEquals(contract.getPkValue(), lastShown(form).getCustomParam("srcbillid"));
		assertEquals("HT-001", opened(form).getModel().getValue("fxyz_srcbillno"));
	}

	@Test
	public void historyFromTheChangeBillList() {
		Object x = submitted(contract);
		Object y = submitted(ChangeFlowExample.saveContract("HT-002"));
		ListView both = FormHost.openList(XBILL, x, y);
		both.invokeOperation("bizchangelog");
		// From the change bill list, the log takes the selected change bills as a comma-joined
		// xbillid.
		assertEquals(x + "," + y, lastShown(both).getCustomParam("xbillid"));
		assertEquals(2, ((ListView) opened(both)).getPageData().size());
		both.invokeOperation("bizchangeresume");
		assertEquals(ONE_RESUME, last(both.getTips()));

		ListView one = FormHost.openList(XBILL, y);
		one.invokeOperation("bizchangelog");
		assertEquals("fxyz_xbilllogshow", lastShown(one).getFormId());
		assertTrue(opened(one).<Markdown>getControl("fxyz_markdownap").getText().length() > 0);
		one.invokeOperation("bizchangeresume");
		assertEquals(y, lastShown(one).getCustomParam("xbillid"));
		assertEquals("HT-002", opened(one).getModel().getValue("fxyz_srcbillno"));

		ListView none = FormHost.openList(XBILL, changeBill(ChangeFlowExample.saveContract("HT-003")));
		none.invokeOperation("bizchangelog");
		assertEquals(NO_LOG, last(none.getTips()));
		none.invokeOperation("bizchangeresume");
		assertEquals(NO_RESUME, last(none.getTips()));
		// A change bill that was never submitted tips for both and opens no page.
		assertTrue(none.getShownForms().isEmpty());
	}

	/** The contract opened from that page. */
	private FormView showContract(FormView parent) {
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId("fxyz_billinfo");
		bill.setPkId(contract.getPkValue());
		// Opening the contract as a child of parent lets its form read parent's page cache.
		parent.showForm(bill);
		return opened(parent);
	}

	@Test
	public void agreementAndTerminationFollowTheParentsFlagsWhichAreThenCleared() {
		FormView parent = FormHost.openList("fxyz_billinfo");
		parent.getPageCache().put("agreementinfo", "agreementinfo");
		FormView shown = showContract(parent);
		assertTrue(shown.getVisible("fxyz_agreementinfo"));
		assertFalse(shown.getVisible("fxyz_terminateinfo"));
		// The flag in the parent's cache shows the agreement panel only, and it is then reset to
		// "", so the next opening is not affected.
		assertEquals("", parent.getPageCache().get("agreementinfo"));

		parent.getPageCache().put("terminateinfo", "terminateinfo");
		shown = showContract(parent);
		assertFalse(shown.getVisible("fxyz_agreementinfo"));
		// The termination flag works the same way and shows only the termination panel.
		assertTrue(shown.getVisible("fxyz_terminateinfo"));
		assertEquals("", parent.getPageCache().get("terminateinfo"));

		FormView alone = FormHost.openBill("fxyz_billinfo", contract.getPkValue());
		assertFalse(alone.getVisible("fxyz_agreementinfo"));
		// A contract opened without a parent shows neither panel.
		assertFalse(alone.getVisible("fxyz_terminateinfo"));
	}
}
