package example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The start: plays the platform's part for one change of a contract. It saves an audited contract and a change
 * model (update type auto, one audit rule), runs bizchange, edits the change bill, saves, submits and audits it
 * through the operations of the forms' schema, and prints what the project's plug-ins wrote.
 */
public class ChangeFlowExample {

	public static void main(String[] args) {
		DynamicObject contract = saveContract("HT-001");
		saveChangeModel();

		OperateOption option = OperateOption.create();
		OperationResult change = OperationServiceHelper.executeOperate("bizchange", "fxyz_billinfo", new Object[] { contract.getPkValue() }, option);
		System.out.println("bizchange: " + change.isSuccess() + " " + change.getMessage() + ", change bill form " + option.getVariableValue("xBillEntityID"));

		DynamicObject xBill = BusinessDataServiceHelper.loadSingle(QueryServiceHelper.queryOne("fxyz_changerecord", "id",
				new QFilter[] { new QFilter("fxyz_sourcebillid", "=", contract.getPkValue()) }).get("id"), "fxyz_changerecord");
		xBill.set("fxyz_contractname", "设备采购合同（补充）");
		xBill.set("fxyz_amount", new BigDecimal("1200"));
		xBill.set("fxyz_changereason", "增加数量");
		DynamicObjectCollection rows = xBill.getDynamicObjectCollection("billentry");
		rows.get(0).set("fxyz_qty", new BigDecimal("15"));
		rows.get(1).set("billentrychangetype", "C");
		DynamicObject added = rows.addNew();
		added.set("billentrychangetype", "A");
		added.set("fxyz_itemname", "安装服务");
		added.set("fxyz_qty", BigDecimal.ONE);
		added.set("fxyz_price", new BigDecimal("200"));

		run("save", new DynamicObject[] { xBill });
		run("submit", new DynamicObject[] { xBill });
		run("audit", new DynamicObject[] { BusinessDataServiceHelper.loadSingle(xBill.getPkValue(), "fxyz_changerecord") });

		DynamicObject source = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "fxyz_billinfo");
		System.out.println("\n== 合同 " + source.getString("billno") + " " + source.getString("fxyz_version") + " 变更状态 "
				+ source.getString("fxyz_changestatus") + " " + source.getString("fxyz_contractname") + " 金额 " + source.getBigDecimal("fxyz_amount"));
		for (DynamicObject row : source.getDynamicObjectCollection("billentry")) {
			System.out.println("  " + row.getString("fxyz_itemname") + " 数量 " + row.getBigDecimal("fxyz_qty") + " 单价 " + row.getBigDecimal("fxyz_price"));
		}
		QFilter byBill = new QFilter("fxyz_xbillid", "=", xBill.getPkValue());
		System.out.println("\n== 变更日志\n" + BusinessDataServiceHelper.loadSingle("fxyz_xbilllog", null, new QFilter[] { byBill }).getString("fxyz_xmdjson_tag"));
		DynamicObject detail = BusinessDataServiceHelper.loadSingle("fxyz_changeresumedetail", null, new QFilter[] { byBill });
		System.out.println("\n== 变更履历\n" + detail.getString("fxyz_crdheadjson_tag") + "\n" + detail.getString("fxyz_crdentryjson_tag"));
	}

	private static void run(String operation, DynamicObject[] bills) {
		OperationResult result = OperationServiceHelper.executeOperate(operation, "fxyz_changerecord", bills, OperateOption.create());
		System.out.println(operation + ": " + result.isSuccess() + " " + result.getMessage());
	}

	public static DynamicObject saveContract(String billno) {
		DynamicObject contract = new DynamicObject(MetadataServiceHelper.getDataEntityType("fxyz_billinfo"));
		contract.set("billno", billno);
		contract.set("billstatus", "E");
		contract.set("fxyz_filestatus", "B");
		contract.set("fxyz_changestatus", "A");
		contract.set("fxyz_version", "V1.0");
		contract.set("fxyz_contractname", "设备采购合同");
		contract.set("fxyz_amount", new BigDecimal("1000"));
		String[][] items = { { "服务器", "10", "80" }, { "交换机", "2", "100" } };
		for (String[] item : items) {
			DynamicObject row = contract.getDynamicObjectCollection("billentry").addNew();
			row.set("fxyz_itemname", item[0]);
			row.set("fxyz_qty", new BigDecimal(item[1]));
			row.set("fxyz_price", new BigDecimal(item[2]));
			row.getDynamicObjectCollection("fxyz_thetemplatentry").addNew().set("fxyz_warrantyterm", "12个月");
		}
		SaveServiceHelper.save(new DynamicObject[] { contract });
		DynamicObject ledger = new DynamicObject(MetadataServiceHelper.getDataEntityType("fxyz_contractparameter"));
		ledger.set("fxyz_srcbillid", contract.getPkValue());
		SaveServiceHelper.save(new DynamicObject[] { ledger });
		return contract;
	}

	public static DynamicObject saveChangeModel() {
		DynamicObject model = new DynamicObject(MetadataServiceHelper.getDataEntityType("fxyz_changemodel"));
		model.set("fxyz_srcbill", "fxyz_billinfo");
		model.set("fxyz_xbill", "fxyz_changerecord");
		model.set("fxyz_enable", "1");
		model.set("fxyz_updatetype", "auto");
		model.set("fxyz_validoptype", "audit");
		String[][] mappings = { { "fxyz_version", "单据头.版本号", "false" }, { "fxyz_contractname", "单据头.合同名称", "true" },
				{ "fxyz_amount", "单据头.金额", "true" }, { "fxyz_itemname", "合同明细.项目名称", "true" },
				{ "fxyz_qty", "合同明细.数量", "true" }, { "fxyz_price", "合同明细.单价", "true" },
				{ "fxyz_warrantyterm", "付款模板.质保期限", "true" } };
		for (String[] mapping : mappings) {
			DynamicObject row = model.getDynamicObjectCollection("fxyz_mappingentity").addNew();
			row.set("fxyz_targetfield", mapping[0]);
			row.set("fxyz_targetfieldname", mapping[1]);
			row.set("fxyz_sourcefield", mapping[0]);
			row.set("fxyz_sourcefieldname", mapping[1]);
			row.set("fxyz_canlog", mapping[2]);
			row.set("fxyz_canwriteback", mapping[2]);
			row.set("fxyz_canenable", mapping[2]);
		}
		ConditionValidation rule = new ConditionValidation();
		rule.setId("rule-amount");
		rule.setEnabled(true);
		rule.setDescription(new LocaleString("金额大于0"));
		rule.setMessage(new LocaleString("合同金额必须大于0"));
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">", "0"));
		rule.setCondition(condition);
		DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, new ArrayList<>(Collections.emptyList())));
		serializer.setIsLocaleValueFull(true);
		DynamicObject ruleRow = model.getDynamicObjectCollection("fxyz_validentity").addNew();
		ruleRow.set("fxyz_isenable", true);
		ruleRow.set("fxyz_desc", "金额大于0");
		ruleRow.set("fxyz_validconditionjson_tag", serializer.serializeToString(rule, null));
		SaveServiceHelper.save(new DynamicObject[] { model });
		return model;
	}
}
