/*
 * Handles three operations on a source bill: a change action, which needs a yes/no confirmation, a
 * change-log list and a change-resume view. For the change action, beforeDoOperation cancels the
 * first attempt and asks for confirmation. confirmCallBack then re-invokes the same operation with
 * an option flag so the second pass runs. afterDoOperation then opens the saved change bill for
 * each successfully processed key. The page cache carries the ENABLE_CHANGERESUME flag across
 * these calls, to the re-invoked operation and to the opened change bill.
 */
package lbht.change.formplugin;

import java.util.Iterator;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.annotation.PluginEvent;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

import lbht.change.common.StatusEnum;
import lbht.change.util.ChangeModelHelper;
import lbht.change.util.ChangeResumeFormConst;

public class SrcBillChangePlugin extends AbstractBillPlugIn {

	public static Log logger = LogFactory.getLog(SrcBillChangePlugin.class);
	/**
	 * 操作参数：afterconfirm
	 */
	private static final String OPPARAM_AFTERCONFIRM = "afterconfirm";

	@Override
	@PluginEvent(enableOverride = true)
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		if (operate.getOperateKey().equals("bizchange")) {
			RefObject<String> afterConfirmRef = new RefObject<String>();
			// The option variable is only present on the re-invoked call from confirmCallBack, so
			// its absence means this is the first attempt, which must be cancelled and confirmed.
			if (!operate.getOption().tryGetVariableValue(OPPARAM_AFTERCONFIRM, afterConfirmRef)) {

				// Stored before the prompt so that confirmCallBack and afterDoOperation, running
				// in later requests, can read the same value back from the page cache.
				this.getPageCache().put(ChangeResumeFormConst.ENABLE_CHANGERESUME, "true");
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("bizchange", this);
				String confirmMsg = ResManager.loadKDString("是否确认要对当前单据进行变更?", "SrcBillChangePlugin_1",
						"lbht-change-changemodel");
				this.getView().showConfirm(confirmMsg, MessageBoxOptions.YesNo, ConfirmTypes.Default,
						confirmCallBacks);
				// Cancelling stops this first run; the real operation runs only when the user
				// answers Yes.
				args.setCancel(true);
			}

		} else if (operate.getOperateKey().equals("bizchangelog")) {
			ListShowParameter listParam = new ListShowParameter();
			listParam.setBillFormId("fxyz_xbilllog");
			listParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// The id is turned into a string by concatenation, so a null id is passed as the text
			// "null".
			listParam.setCustomParam("srcbillid", this.getModel().getValue("id") + "");
			this.getView().showForm(listParam);
		} else if (operate.getOperateKey().equals("bizchangeresume")) {

			long srcBillId = (long) this.getModel().getValue("id");
			QFilter billFilter = new QFilter("fxyz_srcbillid", "=", srcBillId);
			// Only resume records whose current change number is non-zero count, so a record left
			// at zero still leads to the tip below.
			QFilter changeFilter = new QFilter("fxyz_currentchangenumber", "!=", 0);
			DynamicObject changerecord = BusinessDataServiceHelper.loadSingleFromCache("fxyz_changeresume",
					new QFilter[] { billFilter, changeFilter });
			if (changerecord != null) {
				FormShowParameter changeResume = new FormShowParameter();
				changeResume.setFormId("fxyz_changeresumeform");
				changeResume.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				changeResume.setStatus(OperationStatus.VIEW);
				changeResume.setCustomParam("srcbillid", srcBillId);
				changeResume.setCustomParam("srcbillno", this.getModel().getValue("billno"));
				this.getView().showForm(changeResume);
			} else {

				this.getView().showTipNotification(
						ResManager.loadKDString("没有实际录入变更数据，暂未记录变更履历信息。", "XBillChangeListPlugin_2",
								"lbht-change-changemodel"));
				// Cancels the operation so nothing continues after the tip.
				args.setCancel(true);
			}

		}

	}

	@Override
	@PluginEvent(enableOverride = true)
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// A No answer, or any other callback id, does nothing, so the operation stays cancelled.
		if (evt.getCallBackId().equals("bizchange") && evt.getResult() == MessageBoxResult.Yes) {
			OperateOption operateOption = OperateOption.create();
			// Copies the page-cache flag into the option so the operation itself can read it; the
			// value may be null if the cache entry is missing.
			operateOption.setVariableValue(OPPARAM_AFTERCONFIRM, "true"); // 避免在beforeDoOperation又打开提示框
			operateOption.setVariableValue(ChangeResumeFormConst.ENABLE_CHANGERESUME,
					this.getPageCache().get(ChangeResumeFormConst.ENABLE_CHANGERESUME));
			this.getView().invokeOperation("bizchange", operateOption);
		}
	}

	@Override
	@PluginEvent(enableOverride = true)
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		// Runs only after a successful change operation; failed or other operations open nothing.
		if (args.getOperationResult() != null && args.getOperationResult().isSuccess()
				&& (operate.getOperateKey().equals("bizchange"))) {
			OperationResult opRes = args.getOperationResult();
			List<Object> billPks = opRes.getSuccessPkIds();
			String srcBillEntity = this.getModel().getDataEntityType().getName();
			if (!billPks.isEmpty()) {
				// A target entity supplied by the operation takes precedence; otherwise it is
				// looked up from the change model configured for this source entity.
				String xBillEntityID = operate.getOption().getVariableValue("xBillEntityID");
				if (StringUtils.isEmpty(xBillEntityID)) {
					DynamicObject changeModel = ChangeModelHelper.getChangeModel4SrcBill(srcBillEntity);
					if (changeModel != null && changeModel.getDynamicObject("fxyz_xbill") != null) {
						xBillEntityID = changeModel.getDynamicObject("fxyz_xbill").getString("id");
					}
				}
				Iterator<Object> billPkIter = billPks.iterator();
				DynamicObject xbill;
				while (billPkIter.hasNext()) {
					Object billPk = billPkIter.next();
					QFilter sourceFilter = new QFilter("fxyz_sourcebillid", "=", billPk);
					// A change bill is opened only if it points at this source bill, is in the
					// SAVE bill status and has a change status other than D; the first match is
					// taken.
					QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.SAVE.getValue());
					QFilter changeStatusFilter = new QFilter("fxyz_changestatus", "!=", "D");
					xbill = QueryServiceHelper.queryOne(xBillEntityID, "id,fxyz_sourcebillid",
							new QFilter[] { sourceFilter, statusFilter, changeStatusFilter });
					if (xbill != null) {
						BillShowParameter fsp = new BillShowParameter();
						fsp.setFormId(xBillEntityID);
						fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
						fsp.setPkId(xbill.get("id"));
						// Passes the confirmation-time flag on to the opened change bill.
						fsp.setCustomParam(ChangeResumeFormConst.ENABLE_CHANGERESUME,
								this.getPageCache().get(ChangeResumeFormConst.ENABLE_CHANGERESUME));
						this.getView().showForm(fsp);
					}
				}
			}
		}
	}

}
