/*
 * Adds change actions to a source bill list. The bizchange operation runs twice: the first pass,
 * for exactly one selected bill, stores the change resume flag in the page cache, asks for
 * confirmation and cancels. On Yes, confirmCallBack reinvokes it with the afterconfirm option so
 * the second pass goes through. After a successful operation, afterDoOperation opens the saved
 * change bill, the change bill list, the change log list or the change resume form, depending on
 * the operation key. The change bill entity comes from the change model found for this list's
 * entity.
 */
package lbht.change.formplugin;

import java.util.Iterator;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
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
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

import lbht.change.common.StatusEnum;
import lbht.change.util.ChangeModelHelper;
import lbht.change.util.ChangeResumeFormConst;

/**
 * 
 * <p><strong>概述</strong></p>
 * <p>原始单据列表变更插件<br>
 *
 */
public class SrcBillChangeListPlugin extends AbstractListPlugin{
	
	/**
	 * Option variable that marks the second, confirmed pass of bizchange.
	 */
	private static final String OPPARAM_AFTERCONFIRM="afterconfirm";
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// With no selection the operation is neither checked nor confirmed here.
		if (args.getListSelectedData() == null || args.getListSelectedData().size() == 0)
		{
			return;
		}
		FormOperate operate = (FormOperate) args.getSource();
		if (operate.getOperateKey().equals("bizchange")) {
			// More than one selected key cancels the change outright; for example, two selected
			// bills give a tip and no confirmation.
			if (args.getListSelectedData().getPrimaryKeyValues().length>1) {
				getView().showTipNotification(ResManager.loadKDString("仅支持单张单据变更，请选择1张单据。", "SrcBillChangeListPlugin_1", "lbht-basic-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
			RefObject<String> afterConfirm=new RefObject<String>();
			// The first pass lacks the variable, while the reinvoked operation carries it and so
			// runs unhindered.
			if (!operate.getOption().tryGetVariableValue(OPPARAM_AFTERCONFIRM, afterConfirm)) {
				// The flag is kept in the page cache so that both confirmCallBack and
				// afterDoOperation can pass it on.
				this.getPageCache().put(ChangeResumeFormConst.ENABLE_CHANGERESUME, "true");
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("bizchange", this);
				String confirmTip = ResManager.loadKDString("是否确认要对当前单据进行变更?", "SrcBillChangeListPlugin_0", "lbht-basic-formplugin", new Object[0]);
				this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
				args.setCancel(true);
			}
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		if (evt.getCallBackId().equals("bizchange")) {
			// Choosing No ends here, so the change is never run.
			if (evt.getResult() == MessageBoxResult.Yes) {
				OperateOption operateOption = OperateOption.create();
				operateOption.setVariableValue(OPPARAM_AFTERCONFIRM, "true");
				operateOption.setVariableValue(ChangeResumeFormConst.ENABLE_CHANGERESUME, this.getPageCache().get(ChangeResumeFormConst.ENABLE_CHANGERESUME));
				// The new options carry afterconfirm, so beforeDoOperation lets the operation
				// through, and they also carry the cached flag as a variable.
				this.getView().invokeOperation("bizchange", operateOption);
			}
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		IListView listview = (IListView) this.getView();
		
		
		// Nothing opens after a failed operation or one without a result.
		if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
			if (args.getOperateKey().equals("bizchange")) {
				OperationResult operationResult = args.getOperationResult();
				List<Object> successPkIds = operationResult.getSuccessPkIds();
				
				String billEntityName = listview.getListModel().getDataEntityType().getName();
				String xbillEntity = "";
				
				if (!successPkIds.isEmpty()) {
					
					// xbillEntity is still empty at this point, so the change model is looked up
					// once for all keys.
					if (StringUtils.isEmpty(xbillEntity)) {
						DynamicObject changeModel = ChangeModelHelper.getChangeModel4SrcBill(billEntityName);
						if (changeModel != null && changeModel.getDynamicObject("fxyz_xbill") != null) {
							// The change bill entity name is the id of the model's fxyz_xbill
							// object.
							xbillEntity = changeModel.getDynamicObject("fxyz_xbill").getString("id");
						}
					}
					
					for (Iterator<Object> srcIterator = successPkIds.iterator(); srcIterator.hasNext();) {
						Object srcBillPk = srcIterator.next();
						QFilter q1 = new QFilter("fxyz_sourcebillid","=", srcBillPk);
						QFilter q2 = new QFilter("billstatus","=", StatusEnum.SAVE.getValue());
						// Only a saved change bill of this source, with change status other than
						// D, is opened. A source bill without one opens no tab.
						QFilter q3 = new QFilter("fxyz_changestatus","!=", "D");
						DynamicObject xbill = QueryServiceHelper.queryOne(xbillEntity, "id", new QFilter[]{q1,q2,q3});
						if (xbill == null) {
							continue;
						}
						BillShowParameter billShowParam = new BillShowParameter();
						billShowParam.setFormId(xbillEntity);
						// Each matched change bill opens in its own main tab, with the flag as an
						// open parameter.
						billShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
						billShowParam.setPkId(xbill.get("id"));
						billShowParam.setCustomParam(ChangeResumeFormConst.ENABLE_CHANGERESUME, this.getPageCache().get(ChangeResumeFormConst.ENABLE_CHANGERESUME));
						getView().showForm(billShowParam);
					}
					
					
				} 		
			} else if(args.getOperateKey().equals("contractchangelist")) {
				
				// The list's current selection is used here, rather than the operation's success
				// keys.
				Object[] objs = this.getSelectedRows().getPrimaryKeyValues();
				String billEntityName = listview.getListModel().getDataEntityType().getName();
				String xbillEntity = "";

				DynamicObject changeModel = ChangeModelHelper.getChangeModel4SrcBill(billEntityName);
				if (changeModel != null && changeModel.getDynamicObject("fxyz_xbill") != null) {
					xbillEntity = changeModel.getDynamicObject("fxyz_xbill").getString("id");
					
					ListShowParameter listParam = new ListShowParameter();
					listParam.setBillFormId(xbillEntity);
					// The caption joins this list's display name and the change bill suffix.
					listParam.setCaption(listview.getListModel().getDataEntityType().getDisplayName() + "_变更单");
					listParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					if (objs.length > 0) {
						// The keys go in as an array; with none selected, no srcbillid parameter
						// is set.
						listParam.setCustomParam("srcbillid", objs);
					}
					getView().showForm(listParam);	
				} else {
					getView().showTipNotification(ResManager.loadKDString("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", "SrcBillChangeListPlugin_2", "lbht-htbg-changemodel", new Object[0]));
				}
				
				
			} else if(args.getOperateKey().equals("bizchangelog")) {
				StringBuilder pkBuilder = new StringBuilder();
				List<Object> srcbillid = args.getOperationResult().getSuccessPkIds();
				for (Iterator<Object> iterator = srcbillid.iterator(); iterator.hasNext();) {
					Object pkObj = iterator.next();
					// This builds a comma list, for example keys 10 and 11 give "10,11". With no
					// key, no log list is opened.
					pkBuilder.append(pkObj).append(',');
				}
				if (pkBuilder.length() == 0) {
					return;
				}
				
				ListShowParameter listParam = new ListShowParameter();
				listParam.setBillFormId("fxyz_xbilllog");
				listParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				// The substring drops the trailing comma.
				listParam.setCustomParam("srcbillid", pkBuilder.substring(0, pkBuilder.length() - 1));
				getView().showForm(listParam);	
				
			} else if(args.getOperateKey().equals("bizchangeresume")) {
				List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
				// Two or more keys give only a tip, and zero keys do nothing.
				if (successPkIds.size()>1) {
					getView().showTipNotification(ResManager.loadKDString("仅支持单张单据查看变更履历，请选择1张单据。", "SrcBillChangeListPlugin_3", "lbht-htbg-changemodel", new Object[0]));
				} else if(successPkIds.size()==1) {
					// The key is cast to Long, so source bills are expected to have long keys.
					long srcBillId = (Long) successPkIds.get(0);
					QFilter srcFilter = new QFilter("fxyz_srcbillid", "=", srcBillId);
					QFilter nonZeroFilter = new QFilter("fxyz_currentchangenumber", "!=", 0);
					// A resume with a change number other than 0 must exist, which is the same
					// filter ChangeResumeFormPlugin uses when counting; otherwise only a tip
					// shows.
					DynamicObject changerecord = BusinessDataServiceHelper.loadSingleFromCache("fxyz_changeresume", new QFilter[]{srcFilter,nonZeroFilter});
					if (changerecord!=null) {
						FormShowParameter resumeParam = new FormShowParameter();
						resumeParam.setFormId("fxyz_changeresumeform");
						resumeParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
						resumeParam.setStatus(OperationStatus.VIEW);
						// srcbillid and srcbillno are the open parameters that
						// ChangeResumeFormPlugin reads in afterBindData and afterCreateNewData.
						resumeParam.setCustomParam("srcbillid", srcBillId);
						resumeParam.setCustomParam("srcbillno", changerecord.get("fxyz_srcbillno"));
						getView().showForm(resumeParam);	
					} else {
						getView().showTipNotification(ResManager.loadKDString("没有实际录入变更数据，暂未记录变更履历信息。", "XBillChangeListPlugin_2", "lbht-htbg-changemodel", new Object[0]));
					}
				}
		
			}
		}
	}
}
