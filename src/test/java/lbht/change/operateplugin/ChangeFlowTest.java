package lbht.change.operateplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import example.ChangeFlowExample;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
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
	private DynamicObject contract;
	private DynamicObject model;

	@Before
	public void setUp() {
		DataStore.clear();
		contract = ChangeFlowExample.saveContract("HT-001");
		model = ChangeFlowExample.saveChangeModel();
	}

	private OperationResult bizchange(OperateOption option) {
		return OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", new Object[] { contract.getPkValue() }, option);
	}

	/** The open change bill of the contract, after a successful bizchange. */
	private DynamicObject changeBill() {
		assertTrue(bizchange(OperateOption.create()).isSuccess());
		QFilter[] open = { new QFilter("fxyz_sourcebillid", "=", contract.getPkValue()), new QFilter("fxyz_changestatus", "!=", "D"),
				new QFilter("fxyz_validstatus", "=", "A") };
		return BusinessDataServiceHelper.loadSingle("fxyz_changerecord", null, open);
	}

	private static OperationResult run(String key, DynamicObject bill) {
		return OperationServiceHelper.executeOperate(key, "fxyz_changerecord", new Object[] { bill.getPkValue() }, OperateOption.create());
	}

	private DynamicObject source() {
		return BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "fxyz_billinfo");
	}

	private void save(DynamicObject obj) {
		SaveServiceHelper.save(new DynamicObject[] { obj });
	}

	private List<Object> resumeNumbers() {
		List<Object> numbers = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("fxyz_changeresume", "fxyz_currentchangenumber",
				new QFilter[] { new QFilter("fxyz_srcbillid", "=", contract.getPkValue()) }, "fxyz_currentchangenumber")) {
			numbers.add(row.get("fxyz_currentchangenumber"));
		}
		return numbers;
	}

	private static void attach(String form, Object pk, String panel) {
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
		attach("fxyz_billinfo", contract.getPkValue(), "attachmentpanel");
		OperateOption option = OperateOption.create();
		OperationResult result = bizchange(option);
		assertTrue(result.isSuccess());
		assertEquals(model.getPkValue().toString(), option.getVariableValue("changemodel"));
		assertEquals("fxyz_changerecord", option.getVariableValue("xBillEntityID"));
		DynamicObject xBill = QueryServiceHelper.queryOne("fxyz_changerecord", "id,billno", new QFilter[] { new QFilter("fxyz_sourcebillid", "=", contract.getPkValue()) });
		assertEquals("HT-001_V1.0", xBill.get("billno"));
		List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachments("fxyz_changerecord", xBill.get("id"), "fxyz_changeattachment");
		assertEquals("/files/fxyz_billinfo.pdf", atts.get(0).get("url"));
	}

	private String refusal() {
		OperationResult result = bizchange(OperateOption.create());
		assertFalse(result.isSuccess());
		return result.getMessage();
	}

	@Test
	public void bizchangeIsRefusedForEachUnmetCondition() {
		contract.set("billstatus", "B");
		save(contract);
		assertEquals("请选择已审核通过的数据进行变更操作。", refusal());
		contract.set("billstatus", "E");
		contract.set("fxyz_filestatus", "A");
		save(contract);
		assertEquals("请选择已归档合同进行变更操作。", refusal());
		contract.set("fxyz_filestatus", "B");
		contract.set("fxyz_changestatus", "B");
		save(contract);
		assertEquals("不能选择正在变更的数据进行变更操作。", refusal());
		contract.set("fxyz_changestatus", "A");
		save(contract);
		changeBill();
		assertEquals("不能选择正在变更的数据进行变更操作。", refusal());
		DataStore.delete("fxyz_changerecord", null);

		FilterCondition range = new FilterCondition();
		range.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">=", "5000"));
		model.set("fxyz_areaconditionjson_tag", SerializationUtils.toJsonString(range));
		save(model);
		assertEquals("不符合变更条件，请检查变更模型的【数据范围】设置。", refusal());
		model.set("fxyz_mul_areaconditiondesc", "仅限大额合同");
		save(model);
		assertEquals("仅限大额合同", refusal());
		Map<Long, List<Object>> area = ChangeModelHelper.getAreaConditionArray((Long) model.getPkValue(), "fxyz_billinfo");
		assertTrue(area.get(model.getPkValue()).get(0) instanceof FilterBuilder);
		assertEquals("仅限大额合同", area.get(model.getPkValue()).get(1));

		model.set("fxyz_enable", "0");
		save(model);
		assertEquals("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", refusal());
	}

	@Test
	public void bizchangeChecksEveryBillOfABatchAndRefusesAnUnsavedOne() {
		contract.set("billstatus", "B");
		save(contract);
		DynamicObject unfiled = ChangeFlowExample.saveContract("HT-002");
		unfiled.set("fxyz_filestatus", "A");
		save(unfiled);
		OperationResult result = OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo",
				new Object[] { contract.getPkValue(), unfiled.getPkValue() }, OperateOption.create());
		assertEquals(Arrays.asList("请选择已审核通过的数据进行变更操作。", "请选择已归档合同进行变更操作。"), result.getMessages());
		assertFalse(QueryServiceHelper.exists("fxyz_changerecord", null));

		DynamicObject unsaved = new DynamicObject(MetadataServiceHelper.getDataEntityType("fxyz_billinfo"));
		result = OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", new DynamicObject[] { unsaved }, OperateOption.create());
		assertEquals("请选择已审核通过的数据进行变更操作。", result.getMessage());
	}

	@Test
	public void theLogKeepsTheWholeVersionNumber() {
		contract.set("fxyz_version", "V10.0");
		save(contract);
		assertTrue(run("submit", changeBill()).isSuccess());
		assertEquals(10, QueryServiceHelper.queryOne("fxyz_xbilllog", "fxyz_srcbillversion", null).get("fxyz_srcbillversion"));
	}

	@Test
	public void submitMarksTheSourceChangingAndWritesLogDetailAndNumberedResumes() {
		DynamicObject xBill = changeBill();
		xBill.set("fxyz_amount", new BigDecimal("1500"));
		save(xBill);
		assertTrue(run("submit", xBill).isSuccess());
		assertEquals("B", source().getString("fxyz_changestatus"));
		QFilter[] byBill = { new QFilter("fxyz_xbillid", "=", xBill.getPkValue()) };
		assertTrue(BusinessDataServiceHelper.loadSingle("fxyz_xbilllog", null, byBill).getString("fxyz_xmdjson_tag").contains("|金额 |1000 |1500|"));
		assertTrue(BusinessDataServiceHelper.loadSingle("fxyz_changeresumedetail", null, byBill).getString("fxyz_crdheadjson_tag")
				.contains("\"fxyz_amount\":{\"o\":\"1000\",\"n\":\"1500↑\",\"c\":\"金额\",\"e\":\"*\"}"));
		List<Object> one = new ArrayList<>();
		one.add(0);
		one.add(1);
		assertEquals(one, resumeNumbers());
		assertTrue(QueryServiceHelper.exists("fxyz_changerecord", new QFilter[] { new QFilter("billno", "=", "HT-001_0"), new QFilter("fxyz_changestatus", "=", "D") }));

		assertTrue(run("submit", xBill).isSuccess());
		assertEquals(one, resumeNumbers());
		assertEquals(1, QueryServiceHelper.query("fxyz_xbilllog", "id", byBill).size());

		assertTrue(run("audit", xBill).isSuccess());
		DynamicObject second = changeBill();
		assertEquals("HT-001_V2.0", second.getString("billno"));
		assertTrue(run("submit", second).isSuccess());
		one.add(2);
		assertEquals(one, resumeNumbers());
	}

	@Test
	public void auditChecksTheModelsRulesAndAnAutoModelTakesEffect() {
		DynamicObject xBill = changeBill();
		xBill.set("fxyz_amount", BigDecimal.ZERO);
		save(xBill);
		OperationResult refused = run("audit", xBill);
		assertFalse(refused.isSuccess());
		assertEquals("合同金额必须大于0", refused.getMessage());

		model.set("fxyz_updatetype", "manual");
		save(model);
		xBill.set("fxyz_amount", new BigDecimal("900"));
		save(xBill);
		assertTrue(run("audit", xBill).isSuccess());
		assertEquals(0, new BigDecimal("1000").compareTo(source().getBigDecimal("fxyz_amount")));

		model.set("fxyz_updatetype", "auto");
		save(model);
		assertTrue(run("audit", xBill).isSuccess());
		assertEquals(0, new BigDecimal("900").compareTo(source().getBigDecimal("fxyz_amount")));
		assertEquals("B", BusinessDataServiceHelper.loadSingle(xBill.getPkValue(), "fxyz_changerecord").getString("fxyz_validstatus"));
	}

	@Test
	public void bizvalidWritesBackWhatTheModelAllowsAndSyncsLedgerResumeAndAttachments() {
		model.getDynamicObjectCollection("fxyz_mappingentity").get(1).set("fxyz_canwriteback", false);
		save(model);
		DynamicObject xBill = changeBill();
		xBill.set("fxyz_contractname", "不回写");
		xBill.set("fxyz_amount", new BigDecimal("1300"));
		DynamicObjectCollection rows = xBill.getDynamicObjectCollection("billentry");
		rows.get(0).set("fxyz_qty", new BigDecimal("11"));
		DynamicObjectCollection subRows = rows.get(0).getDynamicObjectCollection("fxyz_thetemplatentry");
		subRows.get(0).set("fxyz_warrantyterm", "24个月");
		DynamicObject addedSub = subRows.addNew();
		addedSub.set("fxyz_billentrychangetype", "A");
		addedSub.set("fxyz_warrantyterm", "36个月");
		rows.get(1).set("billentrychangetype", "C");
		DynamicObject added = rows.addNew();
		added.set("billentrychangetype", "A");
		added.set("fxyz_itemname", "培训");
		added.getDynamicObjectCollection("fxyz_thetemplatentry").addNew().set("fxyz_warrantyterm", "6个月");
		save(xBill);
		attach("fxyz_changerecord", xBill.getPkValue(), "attachmentpanel");
		assertTrue(run("submit", xBill).isSuccess());
		assertTrue(run("bizvalid", xBill).isSuccess());

		DynamicObject src = source();
		assertEquals("设备采购合同", src.getString("fxyz_contractname"));
		assertEquals(0, new BigDecimal("1300").compareTo(src.getBigDecimal("fxyz_amount")));
		assertEquals("V2.0", src.getString("fxyz_version"));
		assertEquals("C", src.getString("fxyz_changestatus"));
		assertEquals("管理员", src.getDynamicObject("fxyz_changer").getString("name"));
		assertNotNull(src.getDate("fxyz_changedate"));
		DynamicObjectCollection srcRows = src.getDynamicObjectCollection("billentry");
		assertEquals(2, srcRows.size());
		assertEquals(0, new BigDecimal("11").compareTo(srcRows.get(0).getBigDecimal("fxyz_qty")));
		DynamicObjectCollection srcSubs = srcRows.get(0).getDynamicObjectCollection("fxyz_thetemplatentry");
		assertEquals("24个月", srcSubs.get(0).getString("fxyz_warrantyterm"));
		assertEquals("36个月", srcSubs.get(1).getString("fxyz_warrantyterm"));
		assertEquals("培训", srcRows.get(1).getString("fxyz_itemname"));
		assertEquals("6个月", srcRows.get(1).getDynamicObjectCollection("fxyz_thetemplatentry").get(0).getString("fxyz_warrantyterm"));

		DynamicObject ledger = BusinessDataServiceHelper.loadSingle("fxyz_contractparameter", null,
				new QFilter[] { new QFilter("fxyz_srcbillid", "=", contract.getPkValue()) });
		assertEquals(0, new BigDecimal("1300").compareTo(ledger.getBigDecimal("fxyz_amount")));
		assertEquals("C", ledger.getString("fxyz_processtatus"));
		assertEquals("B", QueryServiceHelper.queryOne("fxyz_changeresume", "fxyz_xvalidstatus",
				new QFilter[] { new QFilter("fxyz_xbillid", "=", xBill.getPkValue()) }).get("fxyz_xvalidstatus"));
		assertEquals(1, AttachmentServiceHelper.getAttachments("fxyz_billinfo", contract.getPkValue(), "fxyz_attachment_change").size());
		assertEquals(1, AttachmentServiceHelper.getAttachments("fxyz_contractparameter", ledger.getPkValue(), "fxyz_attachment_change").size());
	}

	@Test
	public void aModelThatKeepsTheVersionLeavesItAlone() {
		model.set("fxyz_isnotupdateversion", true);
		save(model);
		DynamicObject xBill = changeBill();
		assertTrue(run("bizvalid", xBill).isSuccess());
		assertEquals("V1.0", source().getString("fxyz_version"));
		assertEquals("HT-001", source().getString("billno"));
	}

	@Test
	public void deleteResetsTheSourceAndRemovesItsRecords() {
		DynamicObject xBill = changeBill();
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
		DynamicObject row = model.getDynamicObjectCollection("fxyz_mappingentity").addNew();
		row.set("fxyz_targetfield", "fxyz_sign_mechanism");
		row.set("fxyz_targetfieldname", "单据头.签署方式");
		row.set("fxyz_sourcefield", "fxyz_sign_mechanism");
		row.set("fxyz_sourcefieldname", "单据头.签署方式");
		DynamicObject plugin = model.getDynamicObjectCollection("fxyz_pluginentity").addNew();
		plugin.set("fxyz_pluginenable", true);
		plugin.set("fxyz_classname", "lbht.change.common.XSaleContractChangeService");
		save(model);
		DynamicObject xBill = changeBill();
		assertEquals("OFFLINE", xBill.getString("fxyz_sign_mechanism"));
		assertEquals(2, xBill.getDynamicObjectCollection("billentry").size());
		assertNull(source().get("fxyz_sign_mechanism"));
	}

	/** Records each hook with the bill it was given and the source's version at that moment. */
	public static class RecordingService extends XBillChangeService {
		static final List<String> CALLS = new ArrayList<>();

		private static void record(String hook, DynamicObject bill) {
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
		DynamicObject plugin = model.getDynamicObjectCollection("fxyz_pluginentity").addNew();
		plugin.set("fxyz_pluginenable", true);
		plugin.set("fxyz_classname", RecordingService.class.getName());
		save(model);
		RecordingService.CALLS.clear();
		assertTrue(run("audit", changeBill()).isSuccess());
		assertEquals(Arrays.asList("afterSrcBillChange fxyz_changerecord V1.0", "afterSrcBillChange fxyz_changerecord V1.0",
				"beforeXBillAudit fxyz_changerecord V1.0", "afterXBillAudit fxyz_changerecord V1.0",
				"beforeXBillBizValid fxyz_changerecord V1.0", "afterXBillBizValid fxyz_changerecord V2.0"), RecordingService.CALLS);
	}
}
