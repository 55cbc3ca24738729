/*
 * Drives the change flow end to end against a data store cleared before each test. Every test
 * starts from one saved source contract and one saved change model. It then runs operations such
 * as bizchange on the contract, or submit, audit, bizvalid and delete on the change bill. Finally
 * it checks what reaches the source, the change bill, the log, the resume rows, the ledger and the
 * attachments. The model helpers here save the model at once, and the helper tests in another
 * package reuse them. So a test that changes the model can open a change bill straight after.
 */
package lbht.change.operateplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import example.ChangeFlowExample;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormHost;
import kd.bos.form.FormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import lbht.change.common.XBillChangeService;
import lbht.change.util.ChangeModelHelper;

public class ChangeFlowTest {
	/**
	 * The source bill every test changes; its primary key is the id passed to bizchange and the
	 * key used to find its change bill, resumes and ledger row.
	 */
	private DynamicObject contract;
	/**
	 * Form of the change model saved in setUp; its id is expected back in the changemodel variable
	 * that bizchange sets.
	 */
	private FormView model;

	@Before
	public void setUp() {
		// Clearing first keeps rows from earlier tests out of the exists and count checks, such as
		// the empty change-record check after a refused batch.
		DataStore.clear();
		// HT-001 is the prefix the change bill numbers are expected to carry, as in HT-001_V1.0.
		contract = ChangeFlowExample.saveContract("HT-001");
		// An enabled model must be stored before bizchange runs, since with no enabled model
		// bizchange is expected to refuse.
		model = ChangeFlowExample.saveChangeModel();
	}

	/** Sets a field of the change model on its form and saves it. */
	public static void setModel(FormView model, String field, Object value) {
		model.getModel().setValue(field, value);
		// Asserting the save makes a failed model save stop the test here rather than show up
		// later as an unexpected refusal.
		assertTrue(model.invokeOperation("save").isSuccess());
	}

	/** The mapping row of that change-bill field on the model's form. */
	public static int mapping(FormView model, String field) {
		IDataModel m = model.getModel();
		// Scans the mapping rows in order and returns the first whose target field matches, or -1
		// when no row maps that field.
		for (int row = 0; row < m.getEntryRowCount("fxyz_mappingentity"); row++) {
			// Calling equals on the given field lets a row whose target field is null simply not
			// match; the field argument itself must not be null.
			if (field.equals(m.getValue("fxyz_targetfield", row))) {
				return row;
			}
		}
		return -1;
	}

	/** A change service added on the model's form through the plug-in dialog. */
	public static void addService(FormView model, String className) {
		// The add-plugin bar item opens the registration dialog. Closing that shown form with this
		// map hands the class name and enabled flag to the model form, which the save then stores.
		FormHost.clickItem(model, "fxyz_baraddplugin");
		Map<String, Object> plugin = new HashMap<>();
		plugin.put("ClassName", className);
		plugin.put("Enabled", true);
		FormHost.closeShownForm(model, "ide_registerplugin", plugin);
		assertTrue(model.invokeOperation("save").isSuccess());
	}

	/**
	 * Callers that need the variables bizchange writes, such as changemodel and xBillEntityID,
	 * pass their own option and read it afterwards.
	 */
	private OperationResult bizchange(OperateOption option) {
		return OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", new Object[] { contract.getPkValue() }, option);
	}

	/** The form of the contract's change bill, opened by the change button on the contract form. */
	private FormView changeBill() {
		return ChangeFlowExample.startChange(contract);
	}

	/**
	 * The operation receives only the change bill's id, so it works from the saved bill; edit
	 * saves before any run for that reason.
	 */
	private static OperationResult run(String key, FormView bill) {
		return OperationServiceHelper.executeOperate(key, "fxyz_changerecord", new Object[] { bill.getModel().getValue("id") }, OperateOption.create());
	}

	/** Sets a header field of the change bill on its form and saves it. */
	private static void edit(FormView bill, String field, Object value) {
		bill.getModel().setValue(field, value);
		assertTrue(bill.invokeOperation("save").isSuccess());
	}

	private DynamicObject source() {
		// Reloads the contract by id, so checks see what the operations wrote rather than the
		// contract object held since setUp.
		return BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "fxyz_billinfo");
	}

	private void save(DynamicObject obj) {
		// Direct field changes on the contract must be saved, because bizchange loads the bill by
		// id.
		SaveServiceHelper.save(new DynamicObject[] { obj });
	}

	private List<Object> resumeNumbers() {
		List<Object> numbers = new ArrayList<>();
		// Resume numbers for this contract come back sorted by the number itself, so the lists
		// compare in ascending order, e.g. [0, 1] after one submit.
		for (DynamicObject row : QueryServiceHelper.query("fxyz_changeresume", "fxyz_currentchangenumber",
				new QFilter[] { new QFilter("fxyz_srcbillid", "=", contract.getPkValue()) }, "fxyz_currentchangenumber")) {
			numbers.add(row.get("fxyz_currentchangenumber"));
		}
		return numbers;
	}

	private static void attach(String form, Object pk, String panel) {
		// Builds an attachment row bound to a form, a bill id and a panel. The id is stored as a
		// string, and the url is made from the form id, so a copied attachment shows where it came
		// from, e.g. /files/fxyz_billinfo.pdf.
		DynamicObject att = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_attachment"));
		att.set("FBillType", form);
		att.set("FInterID", pk.toString());
		att.set("fattachmentpanel", panel);
		att.set("url", "/files/" + form + ".pdf");
		att.set("size", 10L);
		SaveServiceHelper.save(new DynamicObject[] { att });
	}

	@Test
	public void bizchangeSavesAChangeBillWithTheSourceAttachmentsAndTellsTheCaller() {
		// The file goes on the contract's own attachment panel; the change bill is expected to
		// carry it on its change-attachment panel.
		attach("fxyz_billinfo", contract.getPkValue(), "attachmentpanel");
		OperateOption option = OperateOption.create();
		OperationResult result = bizchange(option);
		assertTrue(result.isSuccess());
		// The option is read back after the call: bizchange is expected to have put the model id,
		// as a string, and the change bill's entity id into it.
		assertEquals(model.getModel().getValue("id").toString(), option.getVariableValue("changemodel"));
		assertEquals("fxyz_changerecord", option.getVariableValue("xBillEntityID"));
		DynamicObject xBill = QueryServiceHelper.queryOne("fxyz_changerecord", "id,billno", new QFilter[] { new QFilter("fxyz_sourcebillid", "=", contract.getPkValue()) });
		// Source number, underscore, current version: HT-001 at V1.0 gives HT-001_V1.0.
		assertEquals("HT-001_V1.0", xBill.get("billno"));
		List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachments("fxyz_changerecord", xBill.get("id"), "fxyz_changeattachment");
		// Only the first attachment is checked; its url proves it was copied from the contract.
		assertEquals("/files/fxyz_billinfo.pdf", atts.get(0).get("url"));
	}

	private String refusal() {
		// Expects failure and returns the single message, so each check in the caller pins one
		// refused condition.
		OperationResult result = bizchange(OperateOption.create());
		assertFalse(result.isSuccess());
		return result.getMessage();
	}

	@Test
	public void bizchangeIsRefusedForEachUnmetCondition() {
		// Each block fixes the field that failed before and breaks the next one, so every expected
		// message belongs to one unmet condition, in the order the checks run.
		contract.set("billstatus", "B");
		save(contract);
		assertEquals("请选择已审核通过的数据进行变更操作。", refusal());
		// With E as the bill status the first check passes, so the filing check is reached next.
		contract.set("billstatus", "E");
		contract.set("fxyz_filestatus", "A");
		save(contract);
		assertEquals("请选择已归档合同进行变更操作。", refusal());
		// A file status of B passes the filing check; a change status of B is expected to be
		// refused as a bill already being changed.
		contract.set("fxyz_filestatus", "B");
		contract.set("fxyz_changestatus", "B");
		save(contract);
		assertEquals("不能选择正在变更的数据进行变更操作。", refusal());
		// With the change status back at A, an open change bill by itself is still expected to
		// block a second change; deleting it clears the way for the range checks.
		contract.set("fxyz_changestatus", "A");
		save(contract);
		FormView open = changeBill();
		assertEquals("不能选择正在变更的数据进行变更操作。", refusal());
		assertTrue(run("delete", open).isSuccess());

		// A data range of amount at least 5000 is saved on the model; the contract's amount of
		// 1000 falls outside it, so the generic range message is expected.
		FilterCondition range = new FilterCondition();
		range.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">=", "5000"));
		model.<FilterGrid>getControl("fxyz_areafilter").SetValue(range);
		assertTrue(model.invokeOperation("save").isSuccess());
		assertEquals("不符合变更条件，请检查变更模型的【数据范围】设置。", refusal());
		// Once the model has its own range description, that text is returned in place of the
		// generic message.
		setModel(model, "fxyz_mul_areaconditiondesc", "仅限大额合同");
		assertEquals("仅限大额合同", refusal());
		Long pk = (Long) model.getModel().getValue("id");
		// The helper is expected to map the model id to a list holding the built filter first and
		// the description second.
		Map<Long, List<Object>> area = ChangeModelHelper.getAreaConditionArray(pk, "fxyz_billinfo");
		assertTrue(area.get(pk).get(0) instanceof FilterBuilder);
		assertEquals("仅限大额合同", area.get(pk).get(1));

		// Disabling the model leaves the contract with no enabled model, the last refusal checked.
		FormHost.clickItem(model, "fxyz_bardisable");
		assertEquals("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", refusal());
	}

	@Test
	public void bizchangeChecksEveryBillOfABatchAndRefusesAnUnsavedOne() {
		// In a batch each bill is checked on its own: one fails the audit-status check, the other
		// the filing check. Both messages come back in the order of the ids, and no change bill is
		// saved.
		contract.set("billstatus", "B");
		save(contract);
		DynamicObject unfiled = ChangeFlowExample.saveContract("HT-002");
		unfiled.set("fxyz_filestatus", "A");
		save(unfiled);
		OperationResult result = OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo",
				new Object[] { contract.getPkValue(), unfiled.getPkValue() }, OperateOption.create());
		assertEquals(Arrays.asList("请选择已审核通过的数据进行变更操作。", "请选择已归档合同进行变更操作。"), result.getMessages());
		assertFalse(QueryServiceHelper.exists("fxyz_changerecord", null));

		// A bill object that was never saved has no status, so it fails the first check, the
		// audit-status one.
		DynamicObject unsaved = new DynamicObject(MetadataServiceHelper.getDataEntityType("fxyz_billinfo"));
		result = OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", new DynamicObject[] { unsaved }, OperateOption.create());
		assertEquals("请选择已审核通过的数据进行变更操作。", result.getMessage());
	}

	@Test
	public void theLogKeepsTheWholeVersionNumber() {
		// V10.0 shows the log keeps the whole number before the dot, storing 10 rather than a
		// single digit.
		contract.set("fxyz_version", "V10.0");
		save(contract);
		assertTrue(run("submit", changeBill()).isSuccess());
		assertEquals(10, QueryServiceHelper.queryOne("fxyz_xbilllog", "fxyz_srcbillversion", null).get("fxyz_srcbillversion"));
	}

	@Test
	public void submitMarksTheSourceChangingAndWritesLogDetailAndNumberedResumes() {
		FormView xBill = changeBill();
		// The amount rises from 1000 to 1500 before submit.
		edit(xBill, "fxyz_amount", new BigDecimal("1500"));
		assertTrue(run("submit", xBill).isSuccess());
		// Submit marks the source with change status B.
		assertEquals("B", source().getString("fxyz_changestatus"));
		QFilter[] byBill = { new QFilter("fxyz_xbillid", "=", xBill.getModel().getValue("id")) };
		// The log holds a markdown table row per changed header field: caption, old value, new
		// value.
		assertTrue(BusinessDataServiceHelper.loadSingle("fxyz_xbilllog", null, byBill).getString("fxyz_xmdjson_tag").contains("|金额 |1000 |1500|"));
		// In the detail JSON, o holds the old value, n the new one with an up arrow for a rise,
		// and c the caption. Here e is *, against = for the unchanged amount in the next test.
		assertTrue(BusinessDataServiceHelper.loadSingle("fxyz_changeresumedetail", null, byBill).getString("fxyz_crdheadjson_tag")
				.contains("\"fxyz_amount\":{\"o\":\"1000\",\"n\":\"1500↑\",\"c\":\"金额\",\"e\":\"*\"}"));
		// One submit writes two resumes, numbered 0 and 1.
		List<Object> one = new ArrayList<>();
		one.add(0);
		one.add(1);
		assertEquals(one, resumeNumbers());
		// A change record numbered HT-001_0 with change status D is expected next to the submitted
		// bill.
		assertTrue(QueryServiceHelper.exists("fxyz_changerecord", new QFilter[] { new QFilter("billno", "=", "HT-001_0"), new QFilter("fxyz_changestatus", "=", "D") }));

		// Submitting the same bill again must add neither resumes nor a second log row.
		assertTrue(run("submit", xBill).isSuccess());
		assertEquals(one, resumeNumbers());
		assertEquals(1, QueryServiceHelper.query("fxyz_xbilllog", "id", byBill).size());

		// Once the first bill is audited, the next change bill carries V2.0 in its number.
		assertTrue(run("audit", xBill).isSuccess());
		FormView second = changeBill();
		assertEquals("HT-001_V2.0", second.getModel().getValue("billno"));
		// Its submit adds only the number 2.
		assertTrue(run("submit", second).isSuccess());
		one.add(2);
		assertEquals(one, resumeNumbers());

		// the earlier change bill submitted again follows the highest number
		assertTrue(run("unaudit", xBill).isSuccess());
		assertTrue(run("submit", xBill).isSuccess());
		// [0, 1, 2] becomes [0, 2, 3]: the earlier bill's 1 is gone and its new resume takes 3,
		// one above 2.
		assertEquals(Arrays.asList(0, 2, 3), resumeNumbers());
	}

	@Test
	public void anAmountOfAnotherScaleIsNoChangeAndOnlyChangedHeaderFieldsAreLogged() {
		FormView xBill = changeBill();
		// 1000.00 differs from the stored 1000 only in scale, so the amount counts as unchanged
		// while the name does change.
		xBill.getModel().setValue("fxyz_contractname", "设备采购合同（补充）");
		edit(xBill, "fxyz_amount", new BigDecimal("1000.00"));
		assertTrue(run("submit", xBill).isSuccess());
		QFilter[] byBill = { new QFilter("fxyz_xbillid", "=", xBill.getModel().getValue("id")) };
		String markdown = BusinessDataServiceHelper.loadSingle("fxyz_xbilllog", null, byBill).getString("fxyz_xmdjson_tag");
		// The name row ends with a blank line, and no amount row is written at all.
		assertTrue(markdown, markdown.contains("|合同名称 |设备采购合同 |设备采购合同（补充）|\n\n"));
		assertFalse(markdown, markdown.contains("|金额 "));
		// The detail still lists the unchanged amount, with e set to = and no arrow on the new
		// value.
		assertTrue(BusinessDataServiceHelper.loadSingle("fxyz_changeresumedetail", null, byBill).getString("fxyz_crdheadjson_tag")
				.contains("\"fxyz_amount\":{\"o\":\"1000\",\"n\":\"1000\",\"c\":\"金额\",\"e\":\"=\"}"));
	}

	@Test
	public void auditChecksTheModelsRulesAndAnAutoModelTakesEffect() {
		FormView xBill = changeBill();
		// A zero amount breaks a rule held by the model; audit is refused with that rule's
		// message.
		edit(xBill, "fxyz_amount", BigDecimal.ZERO);
		OperationResult refused = run("audit", xBill);
		assertFalse(refused.isSuccess());
		assertEquals("合同金额必须大于0", refused.getMessage());

		// With manual update, audit passes but the source keeps 1000.
		setModel(model, "fxyz_updatetype", "manual");
		edit(xBill, "fxyz_amount", new BigDecimal("900"));
		assertTrue(run("audit", xBill).isSuccess());
		assertEquals(0, new BigDecimal("1000").compareTo(source().getBigDecimal("fxyz_amount")));

		// Switching the model to auto and auditing the same bill again writes 900 back and sets
		// the change bill's valid status to B. compareTo ignores scale, so 900 and 900.00 count as
		// equal.
		setModel(model, "fxyz_updatetype", "auto");
		assertTrue(run("audit", xBill).isSuccess());
		assertEquals(0, new BigDecimal("900").compareTo(source().getBigDecimal("fxyz_amount")));
		assertEquals("B", BusinessDataServiceHelper.loadSingle(xBill.getModel().getValue("id"), "fxyz_changerecord").getString("fxyz_validstatus"));
	}

	@Test
	public void bizvalidWritesBackWhatTheModelAllowsAndSyncsLedgerResumeAndAttachments() {
		// Turning off write-back on the name's mapping row keeps the later name edit on the change
		// bill only.
		model.getModel().setValue("fxyz_canwriteback", false, mapping(model, "fxyz_contractname"));
		assertTrue(model.invokeOperation("save").isSuccess());
		FormView xBill = changeBill();
		IDataModel bill = xBill.getModel();
		bill.setValue("fxyz_contractname", "不回写");
		bill.setValue("fxyz_amount", new BigDecimal("1300"));
		// The clickRow calls choose the parent row whose sub-entry each createNewEntryRow adds to.
		bill.setValue("fxyz_qty", new BigDecimal("11"), 0);
		FormHost.clickRow(xBill, "billentry", 0);
		// Row 0 ends with two sub-rows: the existing one set to 24 months, and a new one at 36
		// months.
		bill.setValue("fxyz_warrantyterm", "24个月", 0);
		bill.setValue("fxyz_warrantyterm", "36个月", bill.createNewEntryRow("fxyz_thetemplatentry"));
		// Row 1 is removed and a new row gets a name and one sub-row; after write-back the source
		// is expected to hold the first row and the new one.
		FormHost.clickRow(xBill, "billentry", 1);
		FormHost.clickItem(xBill, "deleterow");
		FormHost.clickItem(xBill, "addrow");
		bill.setValue("fxyz_itemname", "培训", 2);
		FormHost.clickRow(xBill, "billentry", 2);
		bill.setValue("fxyz_warrantyterm", "6个月", bill.createNewEntryRow("fxyz_thetemplatentry"));
		assertTrue(xBill.invokeOperation("save").isSuccess());
		// The file is attached after the save, because it needs the saved bill id.
		attach("fxyz_changerecord", bill.getValue("id"), "attachmentpanel");
		assertTrue(run("submit", xBill).isSuccess());
		assertTrue(run("bizvalid", xBill).isSuccess());

		DynamicObject src = source();
		// The name stays because its mapping row has write-back off; the amount and the entries do
		// flow back.
		assertEquals("设备采购合同", src.getString("fxyz_contractname"));
		assertEquals(0, new BigDecimal("1300").compareTo(src.getBigDecimal("fxyz_amount")));
		// Taking effect moves the version from V1.0 to V2.0 and sets change status C.
		assertEquals("V2.0", src.getString("fxyz_version"));
		assertEquals("C", src.getString("fxyz_changestatus"));
		assertEquals("管理员", src.getDynamicObject("fxyz_changer").getString("name"));
		assertNotNull(src.getDate("fxyz_changedate"));
		DynamicObjectCollection srcRows = src.getDynamicObjectCollection("billentry");
		// Two rows: the edited first row and the added one, with the removed row gone.
		assertEquals(2, srcRows.size());
		assertEquals(0, new BigDecimal("11").compareTo(srcRows.get(0).getBigDecimal("fxyz_qty")));
		DynamicObjectCollection srcSubs = srcRows.get(0).getDynamicObjectCollection("fxyz_thetemplatentry");
		assertEquals("24个月", srcSubs.get(0).getString("fxyz_warrantyterm"));
		assertEquals("36个月", srcSubs.get(1).getString("fxyz_warrantyterm"));
		assertEquals("培训", srcRows.get(1).getString("fxyz_itemname"));
		assertEquals("6个月", srcRows.get(1).getDynamicObjectCollection("fxyz_thetemplatentry").get(0).getString("fxyz_warrantyterm"));

		// The contract's ledger row is synced with the new amount and process status C.
		DynamicObject ledger = BusinessDataServiceHelper.loadSingle("fxyz_contractparameter", null,
				new QFilter[] { new QFilter("fxyz_srcbillid", "=", contract.getPkValue()) });
		assertEquals(0, new BigDecimal("1300").compareTo(ledger.getBigDecimal("fxyz_amount")));
		assertEquals("C", ledger.getString("fxyz_processtatus"));
		assertEquals("B", QueryServiceHelper.queryOne("fxyz_changeresume", "fxyz_xvalidstatus",
				new QFilter[] { new QFilter("fxyz_xbillid", "=", bill.getValue("id")) }).get("fxyz_xvalidstatus"));
		// The change bill's one attachment is expected once on the change panel of both the
		// contract and the ledger row.
		assertEquals(1, AttachmentServiceHelper.getAttachments("fxyz_billinfo", contract.getPkValue(), "fxyz_attachment_change").size());
		assertEquals(1, AttachmentServiceHelper.getAttachments("fxyz_contractparameter", ledger.getPkValue(), "fxyz_attachment_change").size());
	}

	@Test
	public void aModelThatKeepsTheVersionLeavesItAlone() {
		// With the keep-version flag set, bizvalid leaves both the version and the bill number as
		// they were.
		setModel(model, "fxyz_isnotupdateversion", true);
		FormView xBill = changeBill();
		assertTrue(run("bizvalid", xBill).isSuccess());
		assertEquals("V1.0", source().getString("fxyz_version"));
		assertEquals("HT-001", source().getString("billno"));
	}

	@Test
	public void deleteResetsTheSourceAndRemovesItsRecords() {
		FormView xBill = changeBill();
		// Deleting a submitted bill sets the source back to A and removes the bill, log, resume
		// and detail rows.
		assertTrue(run("submit", xBill).isSuccess());
		assertTrue(run("delete", xBill).isSuccess());
		assertEquals("A", source().getString("fxyz_changestatus"));
		assertFalse(QueryServiceHelper.exists("fxyz_changerecord", null));
		assertFalse(QueryServiceHelper.exists("fxyz_xbilllog", null));
		assertFalse(QueryServiceHelper.exists("fxyz_changeresume", null));
		assertFalse(QueryServiceHelper.exists("fxyz_changeresumedetail", null));
	}

	@Test
	public void aChangeServiceOnTheModelSuppliesEntriesAndHooks() {
		// This service sets the sign mechanism on the change bill only, so the source field stays
		// null, and the bill still gets both entry rows.
		addService(model, "lbht.change.common.XSaleContractChangeService");
		IDataModel xBill = changeBill().getModel();
		assertEquals("OFFLINE", xBill.getValue("fxyz_sign_mechanism"));
		assertEquals(2, xBill.getEntryRowCount("billentry"));
		assertNull(source().get("fxyz_sign_mechanism"));
	}

	/** Records each hook with the bill it was given and the source's version at that moment. */
	public static class RecordingService extends XBillChangeService {
		/**
		 * Static and shared, so the test clears it right before use; entries from earlier runs
		 * stay until then.
		 */
		static final List<String> CALLS = new ArrayList<>();

		private static void record(String hook, DynamicObject bill) {
			// Reloads the source through the bill's source id, so each entry shows the version
			// stored at the moment of the hook.
			DynamicObject src = BusinessDataServiceHelper.loadSingle(bill.get("fxyz_sourcebillid"), "fxyz_billinfo");
			CALLS.add(hook + " " + bill.getDataEntityType().getName() + " " + src.getString("fxyz_version"));
		}

		@Override
		public void afterSrcBillChange(DynamicObject xBill) {
			record("afterSrcBillChange", xBill);
		}

		@Override
		public void beforeXBillAudit(DynamicObject xBill) {
			record("beforeXBillAudit", xBill);
		}

		@Override
		public void afterXBillAudit(DynamicObject xBill) {
			record("afterXBillAudit", xBill);
		}

		@Override
		public void beforeXBillBizValid(DynamicObject xBill) {
			record("beforeXBillBizValid", xBill);
		}

		@Override
		public void afterXBillBizValid(DynamicObject xBill) {
			record("afterXBillBizValid", xBill);
		}
	}

	@Test
	public void aChangeServiceIsGivenTheChangeBillAndSeesItsAuditAndTakeEffect() {
		addService(model, RecordingService.class.getName());
		RecordingService.CALLS.clear();
		// With the default model, audit goes on to take effect. afterSrcBillChange is expected
		// twice before the audit and bizvalid hooks. Only afterXBillBizValid sees V2.0, so the
		// version is raised between the two bizvalid hooks.
		assertTrue(run("audit", changeBill()).isSuccess());
		assertEquals(Arrays.asList("afterSrcBillChange fxyz_changerecord V1.0", "afterSrcBillChange fxyz_changerecord V1.0",
				"beforeXBillAudit fxyz_changerecord V1.0", "afterXBillAudit fxyz_changerecord V1.0",
				"beforeXBillBizValid fxyz_changerecord V1.0", "afterXBillBizValid fxyz_changerecord V2.0"), RecordingService.CALLS);
	}
}
