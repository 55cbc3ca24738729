/*
 * Shows the change history of one source bill. After binding, it counts that bill's change resume
 * records whose change number is not 0, writes the count to a field and opens the change resume
 * list in the fxyz_changerecord container, passing on the srcbillid and optional xbillid open
 * parameters. The srcbillno parameter fills the source bill number of new data.
 */
package lbht.change.formplugin;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import lbht.change.common.CommonUtils;

/**
 * 变更履历表单插件
 */
public class ChangeResumeFormPlugin extends AbstractFormPlugin implements RowClickEventListener {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Object srcbillId = showParameter.getCustomParam("srcbillid");
		Object xbillid = showParameter.getCustomParam("xbillid");

		this.getView().setEnable(false, "fxyz_billinfo");

		// Without a source bill id nothing is counted and no list is opened; the bill info panel
		// stays disabled either way.
		if (CommonUtils.isNull(srcbillId)) {
			return;
		}

		// 有原单ID时，统计实际变更次数并在容器中展示变更履历列表

		QFilter qFilter = new QFilter("fxyz_srcbillid", "=", srcbillId);
		QFilter qFilter1 = new QFilter("fxyz_currentchangenumber", "!=", 0);

		QFilter[] filters = new QFilter[] { qFilter, qFilter1 };

		DynamicObjectCollection changeResumes = QueryServiceHelper.query("fxyz_changeresume",
				"fxyz_currentchangenumber", filters, "fxyz_currentchangenumber");

		// Only the row count is used. For example, records numbered 0, 1 and 2 give 2, since the
		// filter drops the record numbered 0.
		int currentchangenumber = changeResumes.size();

		this.getModel().setValue("fxyz_currentchangenumber", currentchangenumber);
		this.getView().updateView("fxyz_currentchangenumber");

		// 在容器中打开变更履历列表
		ListShowParameter showParameterMenu = new ListShowParameter();

		showParameterMenu.getOpenStyle().setShowType(ShowType.InContainer);
		showParameterMenu.getOpenStyle().setTargetKey("fxyz_changerecord");
		showParameterMenu.setBillFormId("fxyz_changeresume");
		showParameterMenu.setStatus(OperationStatus.VIEW);
		showParameterMenu.setCustomParam("srcbillid", srcbillId);

		// The list uses xbillid to choose which row to expand; without it the first row is chosen.
		if (!CommonUtils.isNull(xbillid)) {
			showParameterMenu.setCustomParam("xbillid", xbillid);
		}

		this.getView().showForm(showParameterMenu);

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		// Only the refresh operation redraws the whole view; other operations pass through
		// unchanged.
		if ("refresh".equals(operate.getOperateKey())) {
			this.getView().updateView();
		}

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		String srcbillno = (String) showParameter.getCustomParam("srcbillno");

		if (!CommonUtils.isNull(srcbillno)) {
			this.getModel().setValue("fxyz_srcbillno", srcbillno);
		}
	}

}
