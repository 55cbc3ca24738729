package example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.metadata.entity.validation.ValidateOptPagePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The start: plays the platform's and the user's part for one change of a contract. It stores an audited contract,
 * as a bill of another module would be, makes a change model on its form (update type auto, one audit rule) and
 * enables it, starts the change on the contract form, edits the change bill on its form, saves, submits and audits
 * it there, and prints what the project's plug-ins wrote.
 */
public class ChangeFlowExample {

	public static void main(String[] args) {
		DynamicObject contract = saveContract("HT-001");
		saveChangeModel();

		FormView bill = startChange(contract);
		IDataModel xBill = bill.getModel();
		System.out.println("bizchange: change bill " + xBill.getValue("billno") + " on form " + bill.getFormShowParameter().getFormId());
		xBill.setValue("fxyz_contractname", "设备采购合同（补充）");
		xBill.setValue("fxyz_amount", new BigDecimal("1200"));
		xBill.setValue("fxyz_changereason", "增加数量");
		xBill.setValue("fxyz_qty", new BigDecimal("15"), 0);
		FormHost.clickRow(bill, "billentry", 1);
		FormHost.clickItem(bill, "deleterow");
		FormHost.clickItem(bill, "addrow");
		int added = xBill.getEntryRowCount("billentry") - 1;
		xBill.setValue("fxyz_itemname", "安装服务", added);
		xBill.setValue("fxyz_qty", BigDecimal.ONE, added);
		xBill.setValue("fxyz_price", new BigDecimal("200"), added);
		for (String operation : new String[] { "save", "submit", "audit" }) {
			OperationResult result = bill.invokeOperation(operation);
			System.out.println(operation + ": " + result.isSuccess() + " " + result.getMessage());
		}

		DynamicObject source = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "fxyz_billinfo");
		System.out.println("\n== 合同 " + source.getString("billno") + " " + source.getString("fxyz_version") + " 变更状态 "
				+ source.getString("fxyz_changestatus") + " " + source.getString("fxyz_contractname") + " 金额 " + source.getBigDecimal("fxyz_amount"));
		for (DynamicObject row : source.getDynamicObjectCollection("billentry")) {
			System.out.println("  " + row.getString("fxyz_itemname") + " 数量 " + row.getBigDecimal("fxyz_qty") + " 单价 " + row.getBigDecimal("fxyz_price"));
		}
		QFilter byBill = new QFilter("fxyz_xbillid", "=", xBill.getValue("id"));
		System.out.println("\n== 变更日志\n" + BusinessDataServiceHelper.loadSingle("fxyz_xbilllog", null, new QFilter[] { byBill }).getString("fxyz_xmdjson_tag"));
		DynamicObject detail = BusinessDataServiceHelper.loadSingle("fxyz_changeresumedetail", null, new QFilter[] { byBill });
		System.out.println("\n== 变更履历\n" + detail.getString("fxyz_crdheadjson_tag") + "\n" + detail.getString("fxyz_crdentryjson_tag"));
	}

	/** The page last opened from that one. */
	public static FormView shown(FormView parent) {
		List<FormShowParameter> pages = parent.getShownForms();
		return (FormView) parent.getView(pages.get(pages.size() - 1).getPageId());
	}

	/** The change button on the contract form, the confirm answered Yes: the change bill's form that opens. */
	public static FormView startChange(DynamicObject contract) {
		FormView form = FormHost.openBill("fxyz_billinfo", contract.getPkValue());
		form.invokeOperation("bizchange");
		FormHost.answerConfirm(form, MessageBoxResult.Yes);
		return shown(form);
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

	/**
	 * The change model made on its form: the contract and the change bill chosen, fields auto-matched, the ones that
	 * may change ticked, update type auto, one audit rule from the rule editor; saved and enabled from the toolbar.
	 * The form stays open for a caller that sets more.
	 */
	public static FormView saveChangeModel() {
		FormView form = FormHost.openBill("fxyz_changemodel");
		IDataModel model = form.getModel();
		model.setValue("fxyz_srcbill", "fxyz_billinfo");
		model.setValue("fxyz_xbill", "fxyz_changerecord");
		FormHost.clickItem(form, "fxyz_btn_automatchfield");
		model.setValue("fxyz_updatetype", "auto");
		model.setValue("fxyz_validoptype", "audit");
		List<String> changed = Arrays.asList("fxyz_contractname", "fxyz_amount", "fxyz_itemname", "fxyz_qty", "fxyz_price", "fxyz_warrantyterm");
		for (int row = 0; row < model.getEntryRowCount("fxyz_mappingentity"); row++) {
			Object field = model.getValue("fxyz_targetfield", row);
			boolean change = changed.contains(field);
			model.setValue("fxyz_canlog", change, row);
			model.setValue("fxyz_canwriteback", change, row);
			model.setValue("fxyz_canenable", change || "fxyz_changereason".equals(field), row);
		}
		FormHost.clickItem(form, "fxyz_btnadd");
		FormView editor = shown(form);
		editor.getModel().setValue("fxyz_desc", "金额大于0");
		ValidateOptPagePlugin page = shown(editor).getPlugIn(ValidateOptPagePlugin.class);
		FilterCondition condition = new FilterCondition();
		condition.getFilterRow().add(new FilterCondition.SimpleFilterRow("fxyz_amount", ">", "0"));
		page.setCondition(condition);
		page.setMessage("合同金额必须大于0");
		FormHost.click(editor, "fxyz_buttonok");
		form.invokeOperation("save");
		FormHost.clickItem(form, "fxyz_barenable");
		return form;
	}
}
