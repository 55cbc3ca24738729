/*
 * Drives the change-model bill form end to end through FormHost, which opens the form, sets
 * values, clicks controls and closes the dialogs the form shows, while DataStore keeps saved
 * records between steps. Most tests start from modelWithBills, which picks a source bill and then
 * a change bill so that the form fills its field-mapping entry. The helpers find a mapping row by
 * target field, read a row's source cells, and reach into the most recently shown dialog. The
 * tests cover dependent clearing, auto-matching, F7 filters, plugin rows, enable switches,
 * validation rules edited in a child form, and the saved data range. Shared state is reset before
 * each test, and the restricted-attribute entry is removed after each one.
 */
package lbht.change.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import example.ChangeFlowExample;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.metadata.entity.validation.ValidateOptPagePlugin;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import lbht.change.util.ChangeModelHelper;
import lbht.change.util.RestrictedAttributeMap;

public class ChangeModelFormTest {
	/**
	 * Form id of the bill under test; every openBill and DataStore.load in these tests uses it.
	 */
	private static final String FORM = "fxyz_changemodel";
	/**
	 * Key of the entry whose rows pair a change-bill target field with a source field.
	 */
	private static final String MAPPING = "fxyz_mappingentity";

	@Before
	public void setUp() {
		// Runs before every test so that saved models, bill types and templates from one test
		// cannot change the F7 lists or the enabled model seen by the next.
		DataStore.clear();
	}

	@After
	public void tearDown() {
		// The restricted map is static and shared, so the key put by
		// restrictedFieldsAreLockedOnMappingAndReopen would otherwise leak into later tests.
		RestrictedAttributeMap.RESTRICTED_ATTRIBUTE_MAP.remove("fxyz_billinfo");
	}

	/**
	 * The source bill is set before the change bill because changeBillBeforeSourceBillOnlyTips
	 * shows that the reverse order only adds a tip and builds no mapping rows.
	 */
	private FormView modelWithBills() {
		FormView v = FormHost.openBill(FORM);
		v.getModel().setValue("fxyz_srcbill", "fxyz_billinfo");
		v.getModel().setValue("fxyz_xbill", "fxyz_changerecord");
		return v;
	}

	/**
	 * Scans the whole entry and returns the index of the one row whose target field matches, or -1
	 * if none does. Each call also checks that the field is unique: with rows [a, b, a] and target
	 * a, found becomes 0 and the assertion fails at row 2.
	 */
	private int rowOf(IDataModel m, String targetField) {
		int found = -1;
		for (int i = 0; i < m.getEntryRowCount(MAPPING); i++) {
			if (targetField.equals(m.getValue("fxyz_targetfield", i))) {
				assertEquals("one row per field", -1, found);
				found = i;
			}
		}
		return found;
	}

	/**
	 * String concatenation prints null as "null", so an expected "|" means that both cells hold
	 * empty strings rather than null.
	 */
	private String source(IDataModel m, int row) {
		return m.getValue("fxyz_sourcefield", row) + "|" + m.getValue("fxyz_sourcefieldname", row);
	}

	/**
	 * Reads only the first filter row and fails on an empty condition; a row (fxyz_amount, ">",
	 * "0") gives "fxyz_amount>0".
	 */
	private String text(FilterCondition c) {
		FilterCondition.SimpleFilterRow row = c.getFilterRow().get(0);
		return row.getFieldName() + row.getCompareType() + row.getValue();
	}

	private FormShowParameter lastShown(FormView v) {
		// Takes the most recently shown form; if no form has been shown, get(-1) throws.
		return v.getShownForms().get(v.getShownForms().size() - 1);
	}

	private String context(FormView v) {
		// Serialises the fxyz_MetaContext custom parameter so that tests can check with contains
		// whether a quoted field key is present.
		return JSON.toJSONString(v.getFormShowParameter().getCustomParam("fxyz_MetaContext"));
	}

	private void pickSourceField(FormView v, int row, String path) {
		// The row is selected first so the picker belongs to that row; closing botp_selectfield
		// hands path back as the dialog result.
		FormHost.clickRow(v, MAPPING, row);
		FormHost.click(v, "fxyz_sourcefieldname");
		FormHost.closeShownForm(v, "botp_selectfield", path);
	}

	private List<Object> pks(String entity, ListShowParameter list) {
		List<Object> pks = new ArrayList<>();
		// Applies the QFilters of the shown list to DataStore, which gives the primary keys the F7
		// list would offer.
		for (DynamicObject row : DataStore.query(entity, list.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null)) {
			pks.add(row.getPkValue());
		}
		return pks;
	}

	/**
	 * Saves a bos_billtype record with the given form, status and enable values and returns its
	 * generated key; in the F7 test only the "C"/"1" pair passes the filter.
	 */
	private Object billType(String form, String status, String enable) {
		DynamicObject type = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_billtype"));
		type.set("billformid", form);
		type.set("status", status);
		type.set("enable", enable);
		SaveServiceHelper.save(new DynamicObject[] { type });
		return type.getPkValue();
	}

	/**
	 * Must be called right after an action that opens the validation editor, because it asserts on
	 * the last shown form.
	 */
	private FormView editor(FormView v) {
		FormShowParameter p = lastShown(v);
		assertEquals("fxyz_validationedit", p.getFormId());
		FormView editor = (FormView) v.getView(p.getPageId());
		assertTrue(editor.isOpened());
		return editor;
	}

	/**
	 * The editor shows ide_validateopt inside its fxyz_fvalidpanel container; the plugin is
	 * returned so tests can set the condition and message directly.
	 */
	private ValidateOptPagePlugin conditionPage(FormView editor) {
		FormShowParameter opt = lastShown(editor);
		assertEquals("ide_validateopt", opt.getFormId());
		assertEquals("fxyz_fvalidpanel", opt.getOpenStyle().getTargetKey());
		return ((FormView) editor.getView(opt.getPageId())).getPlugIn(ValidateOptPagePlugin.class);
	}

	@Test
	public void sourceBillSetsFilterGridAndClearsDependents() {
		FormView v = FormHost.openBill(FORM);
		IDataModel m = v.getModel();
		m.setValue("fxyz_srcbill", "fxyz_billinfo");
		FilterGrid grid = v.getControl("fxyz_areafilter");
		assertEquals("fxyz_billinfo", grid.getEntityNumber());
		// Setting the source bill points the filter grid at that entity and loads its columns.
		assertTrue(JSON.toJSONString(grid.getFilterColumns()).contains("fxyz_amount"));

		m.setValue("fxyz_xbill", "fxyz_changerecord");
		m.setValue("fxyz_mul_name", "合同变更");
		m.setValue("fxyz_areaconditionjson_tag", "{}");
		m.createNewEntryRow("fxyz_pluginentity");
		m.createNewEntryRow("fxyz_billtypeentity");
		// Clearing the source bill must cascade: change bill, mapping, name, range JSON, plugin
		// and bill-type entries, and the grid's entity, columns and condition.
		m.setValue("fxyz_srcbill", null);
		assertNull(m.getValue("fxyz_xbill"));
		assertEquals(0, m.getEntryRowCount(MAPPING));
		// String.valueOf turns null into "null", so this check also proves that the name was reset
		// to empty text and not to null.
		assertEquals("", String.valueOf(m.getValue("fxyz_mul_name")));
		assertNull(m.getValue("fxyz_areaconditionjson_tag"));
		assertEquals(0, m.getEntryRowCount("fxyz_pluginentity"));
		assertEquals(0, m.getEntryRowCount("fxyz_billtypeentity"));
		assertNull(grid.getEntityNumber());
		assertTrue(grid.getFilterColumns().isEmpty());
		assertTrue(grid.getFilterGridState().getFilterCondition().getFilterRow().isEmpty());
	}

	@Test
	public void changeBillBeforeSourceBillOnlyTips() {
		FormView v = FormHost.openBill(FORM);
		v.getModel().setValue("fxyz_xbill", "fxyz_changerecord");
		// Without a source bill, setting the change bill only adds this tip and builds no mapping.
		assertEquals("选择变更单前，请先选择源单。", v.getTips().get(v.getTips().size() - 1));
		assertEquals(0, v.getModel().getEntryRowCount(MAPPING));
	}

	@Test
	public void changeBillWritesMappingRowsAndRuleContext() {
		FormView v = modelWithBills();
		IDataModel m = v.getModel();
		// System fields such as number, status, bill type, creator and modify time get no mapping
		// row.
		for (String skipped : new String[] { "billno", "billstatus", "fxyz_billtype", "creator", "modifytime" }) {
			assertEquals(skipped, -1, rowOf(m, skipped));
		}
		int name = rowOf(m, "fxyz_contractname");
		assertEquals("单据头.合同名称", m.getValue("fxyz_targetfieldname", name));
		// The "clear" text fills the link column that pickedSourceFieldsAndClearLink clicks to
		// empty a row's source.
		assertEquals("clear", m.getValue("fxyz_clearsourcefield", name));
		assertEquals("合同明细.数量", m.getValue("fxyz_targetfieldname", rowOf(m, "fxyz_qty")));
		assertTrue(rowOf(m, "fxyz_changereason") >= 0);
		assertTrue(rowOf(m, "fxyz_warrantyterm") >= 0);
		assertTrue(context(v).contains("\"fxyz_changereason\""));

		// Rows are added first so that the later change-bill switch can be seen to clear them.
		m.createNewEntryRow("fxyz_validentity");
		int typeRow = m.createNewEntryRow("fxyz_billtypeentity");
		m.setValue("fxyz_srcbilltype", billType("fxyz_billinfo", "C", "1"), typeRow);
		m.setValue("fxyz_xbilltype", billType("fxyz_changerecord", "C", "1"), typeRow);
		// Switching the change bill empties the rules and the change-side bill type, keeps the
		// source-side bill type, and rebuilds the mapping and the context without
		// fxyz_changereason.
		m.setValue("fxyz_xbill", "fxyz_billinfo");
		assertEquals(0, m.getEntryRowCount("fxyz_validentity"));
		assertNull(m.getValue("fxyz_xbilltype", typeRow));
		assertNotNull(m.getValue("fxyz_srcbilltype", typeRow));
		assertEquals(-1, rowOf(m, "fxyz_changereason"));
		assertFalse(context(v).contains("\"fxyz_changereason\""));
	}

	@Test
	public void restrictedFieldsAreLockedOnMappingAndReopen() {
		// The map value is a comma-separated field list keyed by source bill.
		RestrictedAttributeMap.RESTRICTED_ATTRIBUTE_MAP.put("fxyz_billinfo", "fxyz_amount,fxyz_qty");
		FormView v = modelWithBills();
		IDataModel m = v.getModel();
		for (String field : new String[] { "fxyz_amount", "fxyz_qty" }) {
			// getEnable gives FALSE where a cell was locked and null where nothing was set.
			assertEquals(field, Boolean.FALSE, v.getEnable("fxyz_canenable", rowOf(m, field)));
			assertEquals(field, Boolean.FALSE, v.getEnable("fxyz_canwriteback", rowOf(m, field)));
		}
		assertNull(v.getEnable("fxyz_canenable", rowOf(m, "fxyz_contractname")));

		// Auto-match and then save, so that the reopen check reads locks rebuilt from stored rows.
		FormHost.clickItem(v, "fxyz_btn_automatchfield");
		assertTrue(v.invokeOperation("save").isSuccess());
		FormView reopened = FormHost.openBill(FORM, m.getValue("id"));
		// Rows found in the original model index the reopened form, which relies on the saved
		// entry keeping its row order.
		assertEquals(Boolean.FALSE, reopened.getEnable("fxyz_canwriteback", rowOf(m, "fxyz_amount")));
		assertNull(reopened.getEnable("fxyz_canwriteback", rowOf(m, "fxyz_contractname")));
	}

	@Test
	public void autoMatchDropsGoneRowsRefreshesAndAddsFields() {
		FormView empty = FormHost.openBill(FORM);
		FormHost.clickItem(empty, "fxyz_btn_automatchfield");
		// With no bills chosen, auto-match only tips.
		assertEquals("[请先选择源单和变更单。]", empty.getTips().toString());

		FormView v = modelWithBills();
		IDataModel m = v.getModel();
		int rows = m.getEntryRowCount(MAPPING);
		// One row gets a target the change bill lacks; another gets a stale name and a hand-picked
		// source.
		m.setValue("fxyz_targetfield", "fxyz_gone", rowOf(m, "fxyz_version"));
		m.setValue("fxyz_targetfieldname", "旧名称", rowOf(m, "fxyz_contractname"));
		m.setValue("fxyz_sourcefield", "fxyz_contractno", rowOf(m, "fxyz_contractname"));
		FormHost.clickItem(v, "fxyz_btn_automatchfield");

		// Auto-match drops the unknown row and appends the missing fxyz_version row, so with N
		// rows the count stays N and fxyz_version sits at N-1 with a same-named source. Target
		// names are refreshed, a chosen source is kept, fxyz_qty gets its source name, and
		// fxyz_changereason stays unmatched.
		assertEquals(-1, rowOf(m, "fxyz_gone"));
		assertEquals(rows, m.getEntryRowCount(MAPPING));
		assertEquals(rows - 1, rowOf(m, "fxyz_version"));
		assertEquals("fxyz_version", m.getValue("fxyz_sourcefield", rows - 1));
		int name = rowOf(m, "fxyz_contractname");
		assertEquals("单据头.合同名称", m.getValue("fxyz_targetfieldname", name));
		assertEquals("fxyz_contractno|单据头.合同编号", source(m, name));
		assertEquals("合同明细.数量", m.getValue("fxyz_sourcefieldname", rowOf(m, "fxyz_qty")));
		assertNull(m.getValue("fxyz_sourcefield", rowOf(m, "fxyz_changereason")));
	}

	@Test
	public void pickedSourceFieldsAndClearLink() {
		FormView v = modelWithBills();
		IDataModel m = v.getModel();
		int row = rowOf(m, "fxyz_contractname");
		pickSourceField(v, row, "fxyz_contractno");
		// A header field stores its key and its display path.
		assertEquals("fxyz_contractno|单据头.合同编号", source(m, row));

		FormHost.clickHyperLink(v, MAPPING, "fxyz_clearsourcefield", row);
		assertEquals("|", source(m, row));

		// A path under an entry gets the entry key as a prefix: fxyz_material.number becomes
		// fxyz_bdw.fxyz_material.number.
		pickSourceField(v, row, "fxyz_material.number");
		assertEquals("fxyz_bdw.fxyz_material.number|标的物.物料.number", source(m, row));

		pickSourceField(v, row, "fxyz_changer.name");
		assertEquals("fxyz_changer.name|单据头.变更人.名称", source(m, row));

		pickSourceField(v, row, "fxyz_bdw.fxyz_material.number");
		// A path that already carries the entry prefix is refused with the depth tip.
		assertEquals("[选择的属性层级不能超过3级。]", v.getTips().toString());
		pickSourceField(v, row, "fxyz_nosuch");
		// An unknown field leaves the previous pick unchanged.
		assertEquals("fxyz_changer.name|单据头.变更人.名称", source(m, row));
	}

	@Test
	public void f7OffersDerivedChangeBillsAndAuditedEnabledBillTypes() {
		FormView v = FormHost.openBill(FORM);
		// Without a source bill, the change-bill F7 returns null and only tips.
		assertNull(FormHost.selectF7(v, "fxyz_xbill", -1));
		assertEquals("[选择变更单前，请先选择源单。]", v.getTips().toString());

		// The same id is saved in both metadata entities, and the template fields are set only
		// where the type has istemplate.
		for (String entity : new String[] { "bos_entityobject", "bos_formmeta" }) {
			DynamicObject tpl = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
			tpl.set("id", "fxyz_tpl");
			if (tpl.containsProperty("istemplate")) {
				tpl.set("number", "fxyz_tpl");
				tpl.set("inheritpath", "fxyz_billinfo");
				tpl.set("istemplate", true);
			}
			DataStore.save(tpl);
		}
		v.getModel().setValue("fxyz_srcbill", "fxyz_billinfo");
		ListShowParameter list = FormHost.selectF7(v, "fxyz_xbill", -1);
		// Although the template inherits from the source bill, it is not offered; the list holds
		// fxyz_changerecord alone.
		assertEquals("[fxyz_changerecord]", pks("bos_entityobject", list).toString());

		v.getModel().setValue("fxyz_srcbill", "fxyz_changerecord");
		assertNull(FormHost.selectF7(v, "fxyz_xbill", -1));
		// Using the change bill itself as the source leaves no candidates; the tip is at index 1
		// because the first tip came earlier.
		assertEquals("没有可用的变更单，请先选择正确的源单。", v.getTips().get(1));

		// Of three source-side types, only status C with enable 1 is offered; the other two differ
		// in status or enable.
		Object src = billType("fxyz_billinfo", "C", "1");
		billType("fxyz_billinfo", "A", "1");
		billType("fxyz_billinfo", "C", "0");
		Object x = billType("fxyz_changerecord", "C", "1");
		IDataModel m = v.getModel();
		m.setValue("fxyz_srcbill", "fxyz_billinfo");
		int row = m.createNewEntryRow("fxyz_billtypeentity");
		// The bill-type F7 needs the change bill first, so it returns null and tips.
		assertNull(FormHost.selectF7(v, "fxyz_xbilltype", row));
		assertEquals("请先选择变更单。", v.getTips().get(2));
		m.setValue("fxyz_xbill", "fxyz_changerecord");
		assertEquals("[" + src + "]", pks("bos_billtype", FormHost.selectF7(v, "fxyz_srcbilltype", row)).toString());
		assertEquals("[" + x + "]", pks("bos_billtype", FormHost.selectF7(v, "fxyz_xbilltype", row)).toString());
	}

	@Test
	public void pluginDialogRowsScriptTipAndEnableNeedsSavedModel() {
		FormView v = modelWithBills();
		IDataModel m = v.getModel();
		FormHost.clickItem(v, "fxyz_baraddplugin");
		Map<String, Object> plugin = new HashMap<>();
		plugin.put("ClassName", "lbht.A");
		plugin.put("Enabled", true);
		plugin.put("Description", "d");
		// The dialog's result map becomes a new plugin row with plugin type "0".
		FormHost.closeShownForm(v, "ide_registerplugin", plugin);
		assertEquals(1, m.getEntryRowCount("fxyz_pluginentity"));
		assertEquals("lbht.A", m.getValue("fxyz_classname", 0));
		assertEquals(Boolean.TRUE, m.getValue("fxyz_pluginenable", 0));
		assertEquals("0", m.getValue("fxyz_plugintype", 0));

		// The modify dialog receives the row's current values, so Enabled arrives false, and the
		// returned map overwrites the class name, the enable flag and the stored JSON.
		m.setValue("fxyz_pluginenable", false, 0);
		FormHost.clickRow(v, "fxyz_pluginentity", 0);
		FormHost.clickItem(v, "fxyz_barmodifyplugin");
		FormShowParameter dialog = lastShown(v);
		assertEquals("ide_registerplugin", dialog.getFormId());
		Map<?, ?> shown = (Map<?, ?>) dialog.getCustomParam("plugin");
		assertEquals("lbht.A", shown.get("ClassName"));
		assertEquals(Boolean.FALSE, shown.get("Enabled"));
		plugin.put("ClassName", "lbht.B");
		FormHost.closeShownForm(v, "ide_registerplugin", plugin);
		assertEquals("lbht.B", m.getValue("fxyz_classname", 0));
		assertEquals(Boolean.TRUE, m.getValue("fxyz_pluginenable", 0));
		assertTrue(((String) m.getValue("fxyz_pluginjson", 0)).contains("lbht.B"));

		FormHost.clickItem(v, "fxyz_baraddjsplugin");
		// The script-plugin button only tips.
		assertEquals("[暂时没有支持脚本插件，请留步...]", v.getTips().toString());

		// Enable and disable refuse an unsaved model; their tip is the third one recorded.
		assertFalse(FormHost.clickItem(v, "fxyz_barenable"));
		assertFalse(FormHost.clickItem(v, "fxyz_bardisable"));
		assertEquals("请先保存数据。", v.getTips().get(2));
		assertTrue(v.invokeOperation("save").isSuccess());
		assertTrue(FormHost.clickItem(v, "fxyz_barenable"));
	}

	@Test
	public void modelIsEnabledAndDisabledFromItsToolbarOnceSaved() {
		// A saved contract gives bizchange a target: the operation succeeds only while an enabled
		// model exists, and fails with this message after disable.
		Object[] contract = { ChangeFlowExample.saveContract("HT-001").getPkValue() };
		FormView v = modelWithBills();
		assertFalse(FormHost.clickItem(v, "fxyz_barenable"));
		assertEquals("[请先保存数据。]", v.getTips().toString());
		// fxyz_enable stays null until the first enable sets it to "1".
		assertNull(v.getModel().getValue("fxyz_enable"));
		assertTrue(v.invokeOperation("save").isSuccess());
		assertTrue(FormHost.clickItem(v, "fxyz_barenable"));
		assertEquals("1", v.getModel().getValue("fxyz_enable"));
		assertTrue(OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", contract, OperateOption.create()).isSuccess());

		assertTrue(FormHost.clickItem(v, "fxyz_bardisable"));
		assertEquals("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。",
				OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", contract, OperateOption.create()).getMessage());
	}

	@Test
	public void addedRuleComesBackFromEditor() {
		FormView blank = FormHost.openBill(FORM);
		FormHost.clickItem(blank, "fxyz_btnadd");
		// Adding a rule needs a change bill first.
		assertEquals("[请先选择变更单。]", blank.getTips().toString());

		FormView v = modelWithBills();
		FormHost.clickItem(v, "fxyz_btnadd");
		FormView editor = editor(v);
		// The editor receives the same metadata context as the model form.
		assertTrue(context(editor).contains("\"fxyz_changereason\""));
		ValidateOptPagePlugin page = conditionPage(editor);
		FormHost.click(editor, "fxyz_buttonok");
		// OK without a condition keeps the editor open and tips.
		assertEquals("[请设置校验条件。]", editor.getTips().toString());
		assertFalse(editor.isClosed());
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">", "0"));
		page.setCondition(condition);
		page.setMessage("金额必须大于0");
		FormHost.click(editor, "fxyz_buttonok");

		IDataModel m = v.getModel();
		assertEquals(1, m.getEntryRowCount("fxyz_validentity"));
		// A new rule gets a default description, Enabled true, a 16-character Id, rule type and
		// level, and texts keyed by zh_CN; the JSON also round-trips through
		// convertStringToValidate.
		assertEquals("校验条件", m.getValue("fxyz_desc", 0));
		JSONObject rule = JSON.parseObject((String) m.getValue("fxyz_validconditionjson_tag", 0));
		assertEquals(Boolean.TRUE, rule.get("Enabled"));
		assertEquals(16, rule.getString("Id").length());
		assertEquals("FormValidType/2", rule.get("RuleType") + "/" + rule.get("LevelId"));
		assertEquals("校验条件", rule.getJSONObject("Description").get("zh_CN"));
		assertEquals("金额必须大于0", rule.getJSONObject("Message").get("zh_CN"));
		ConditionValidation read = ChangeModelHelper.convertStringToValidate(rule.toJSONString());
		assertEquals("fxyz_amount>0", text(read.getCondition()));

		FormHost.clickRow(v, "fxyz_validentity", 0);
		FormHost.clickItem(v, "fxyz_btnedit");
		// Confirming an unchanged edit keeps the rule enabled in both the row and its JSON.
		FormHost.click(editor(v), "fxyz_buttonok");
		assertEquals(Boolean.TRUE, m.getValue("fxyz_isenable", 0));
		assertEquals(Boolean.TRUE, JSON.parseObject((String) m.getValue("fxyz_validconditionjson_tag", 0)).get("Enabled"));
	}

	@Test
	public void editedRuleKeepsIdAndOtherLanguages() {
		// a rule stored by a user of another language as well
		DynamicObject model = DataStore.load(FORM, ChangeFlowExample.saveChangeModel().getModel().getValue("id"));
		// The stored rule JSON gets a fixed Id and en_US texts beside zh_CN before the model is
		// reopened.
		model.getDynamicObjectCollection("fxyz_validentity").get(0).set("fxyz_validconditionjson_tag", "{\"Id\":\"rule-amount\",\"Enabled\":true,"
				+ "\"Description\":{\"zh_CN\":\"金额大于0\",\"en_US\":\"D en\"},\"Message\":{\"zh_CN\":\"合同金额必须大于0\",\"en_US\":\"M en\"}}");
		SaveServiceHelper.save(new DynamicObject[] { model });

		FormView v = FormHost.openBill(FORM, model.getPkValue());
		IDataModel m = v.getModel();
		FormHost.clickItem(v, "fxyz_btnedit");
		// Edit with no row selected only tips and opens no dialog.
		assertEquals("[请先选择一行。]", v.getTips().toString());
		assertTrue(v.getShownForms().isEmpty());

		FormHost.clickRow(v, "fxyz_validentity", 0);
		FormHost.clickItem(v, "fxyz_btnedit");
		FormView editor = editor(v);
		assertEquals("金额大于0", editor.getModel().getValue("fxyz_desc"));
		ValidateOptPagePlugin page = conditionPage(editor);
		assertEquals("合同金额必须大于0", page.getValidation().getMessage().getItem("zh_CN"));
		editor.getModel().setValue("fxyz_desc", "金额须为正");
		page.setMessage("金额须为正数");
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">", "0"));
		page.setCondition(condition);
		FormHost.click(editor, "fxyz_buttonok");

		// The edit replaces only the zh_CN texts and keeps the Id and the en_US entries; the
		// expected strings follow fastjson's sorted key order.
		assertEquals("金额须为正", m.getValue("fxyz_desc", 0));
		JSONObject rule = JSON.parseObject((String) m.getValue("fxyz_validconditionjson_tag", 0));
		assertEquals("rule-amount", rule.get("Id"));
		assertEquals(Boolean.TRUE, rule.get("Enabled"));
		assertEquals("{\"en_US\":\"D en\",\"zh_CN\":\"金额须为正\"}", rule.getJSONObject("Description").toJSONString());
		assertEquals("{\"en_US\":\"M en\",\"zh_CN\":\"金额须为正数\"}", rule.getJSONObject("Message").toJSONString());

		// Double-click opens the editor with the row's stored JSON as the fxyz_Rule parameter.
		FormHost.doubleClickRow(v, "fxyz_validentity", 0);
		assertEquals(m.getValue("fxyz_validconditionjson_tag", 0), editor(v).getFormShowParameter().getCustomParam("fxyz_Rule"));
	}

	@Test
	public void reopenShowsRuleStatesAndEnableSwitchRewritesStoredRule() {
		// The example model already has one rule; a second rule is added here and disabled before
		// the save.
		FormView v = ChangeFlowExample.saveChangeModel();
		FormHost.clickItem(v, "fxyz_btnadd");
		FormView editor = editor(v);
		editor.getModel().setValue("fxyz_desc", "金额小于5000");
		ValidateOptPagePlugin page = conditionPage(editor);
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", "<", "5000"));
		page.setCondition(condition);
		page.setMessage("金额须小于5000");
		FormHost.click(editor, "fxyz_buttonok");
		v.getModel().setValue("fxyz_isenable", false, 1);
		assertTrue(v.invokeOperation("save").isSuccess());

		FormView reopened = FormHost.openBill(FORM, v.getModel().getValue("id"));
		IDataModel m = reopened.getModel();
		assertEquals(Boolean.TRUE, m.getValue("fxyz_isenable", 0));
		assertEquals("金额大于0", m.getValue("fxyz_desc", 0));
		assertEquals(Boolean.FALSE, m.getValue("fxyz_isenable", 1));
		assertEquals("金额小于5000", m.getValue("fxyz_desc", 1));
		// Loading the rows and their enable states must not mark the model as changed.
		assertFalse(m.getDataChanged());

		// Only enabled rules are returned, one of the two; after the first is disabled and saved,
		// none are left.
		assertEquals(1, ChangeModelHelper.getValidConditionList("fxyz_changerecord").size());
		m.setValue("fxyz_isenable", false, 0);
		assertTrue(reopened.invokeOperation("save").isSuccess());
		assertTrue(ChangeModelHelper.getValidConditionList("fxyz_changerecord").isEmpty());
	}

	@Test
	public void dataRangeIsSavedAndRestored() {
		FormView v = FormHost.openBill(FORM);
		v.getModel().setValue("fxyz_srcbill", "fxyz_billinfo");
		FilterCondition range = new FilterCondition();
		range.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">", "100"));
		// The range set on the grid is saved as a serialised FilterCondition in
		// fxyz_areaconditionjson_tag, and reopening restores the grid's entity, columns and
		// condition from it.
		v.<FilterGrid>getControl("fxyz_areafilter").SetValue(range);
		assertTrue(v.invokeOperation("save").isSuccess());

		Object pk = v.getModel().getValue("id");
		String stored = DataStore.load(FORM, pk).getString("fxyz_areaconditionjson_tag");
		assertEquals("fxyz_amount>100", text(SerializationUtils.fromJsonString(stored, FilterCondition.class)));

		FormView reopened = FormHost.openBill(FORM, pk);
		FilterGrid grid = reopened.getControl("fxyz_areafilter");
		assertEquals("fxyz_billinfo", grid.getEntityNumber());
		assertFalse(grid.getFilterColumns().isEmpty());
		assertEquals("fxyz_amount>100", text(grid.getFilterGridState().getFilterCondition()));
	}
}
