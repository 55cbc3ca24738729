/*
 * Filters and drives the list of change bills. setFilter hides rows whose change status is "D"
 * and, when the form was opened with a "srcbillid" parameter, keeps only bills of those source
 * bills. Before submit, unsubmit, audit, unaudit or bizvalid, beforeDoOperation requires an
 * enabled change model for the entity. It also passes the change-resume switch on to the
 * operation, and it stops a multi-row audit when the model's update type is "auto". After an
 * operation, afterDoOperation opens the change-resume form or the bill-log views for the rows that
 * succeeded, or refreshes the list after unaudit.
 */
package lbht.change.formplugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import lbht.change.common.CommonUtils;
import lbht.change.util.ChangeModelHelper;
import lbht.change.util.ChangeResumeFormConst;

public class XBillChangeListPlugin extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> listFilter = e.getQFilters();
		// Rows with change status "D" are excluded on every load, whatever parameters the list was
		// opened with.
		QFilter statusFilter = new QFilter("fxyz_changestatus", "!=", "D");
		listFilter.add(statusFilter);
		Map<String, Object> params = super.getView().getFormShowParameter().getCustomParams();
		// An "in" filter on the source bill id is added only when the opener supplied "srcbillid".
		if(!CommonUtils.isNull(params.get("srcbillid"))) {
			QFilter qFilter = new QFilter("fxyz_sourcebillid","in",params.get("srcbillid"));
			listFilter.add(qFilter);
		}
	}
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// The "tblnew" toolbar item is hidden before data is bound, so new change bills cannot be
		// created from this list.
		super.getView().setVisible(false, new String[]{"tblnew"});
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate)args.getSource();
		final ListSelectedRowCollection listSelectRows = args.getListSelectedData();
		// 业务校验
		if (!isListSelectedDataNull(listSelectRows)) {
			if (listSelectRows.size() > 0) {
				switch (operate.getOperateKey()) {
					case "submit"      :   //按钮操作
					case "unsubmit"      :   //按钮操作
					case "audit"      :   //按钮操作
					case "unaudit"      :   //按钮操作
					case "bizvalid"      :   //按钮操作
						if (!CommonUtils.isNull(operate.getEntityId())) {
	                        // The change model is looked up by the operation's entity id; without
	                        // one the operation is cancelled.
	                        DynamicObject changeModelObj = ChangeModelHelper.getChangeModel4XBill(operate.getEntityId());
	
	                        if (changeModelObj == null) { //如果变更模型为空，则终止操作，并提示信息 	
	                            super.getView().showTipNotification(ResManager.loadKDString("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", "SrcBillBizChangeOpValidator_2", "lbht-change-changemodel"));
	                            args.setCancel(true);
	                            // This break leaves the switch, so a cancelled operation is not
	                            // given the change-resume variable.
	                            break;
	                        }
	
	                    }
						//将“业务变更履历”启用参数传递给操作，未设置时默认启用
						FormShowParameter showParameter = this.getView().getFormShowParameter();
				        // The switch is resolved in order: the form's custom parameter, then the
				        // page cache, then a default of "true". The default is written to the
				        // cache so later operations on the same page reuse it.
				        String enableChangeResume = (String) showParameter.getCustomParam(ChangeResumeFormConst.ENABLE_CHANGERESUME);
				        
				        if(CommonUtils.isNull(enableChangeResume)) {
				        	enableChangeResume = getPageCache().get(ChangeResumeFormConst.ENABLE_CHANGERESUME);
				        	if(CommonUtils.isNull(enableChangeResume)) {
				        		enableChangeResume = "true";
				        		getPageCache().put(ChangeResumeFormConst.ENABLE_CHANGERESUME, enableChangeResume);
				        	}
				        }
				        // The resolved value travels to the server-side operation as an option
				        // variable under the same key.
				        operate.getOption().setVariableValue(ChangeResumeFormConst.ENABLE_CHANGERESUME, enableChangeResume);
						break;
						}
			}
			
			//判断「审核」按钮
			if (operate.getOperateKey().equals("audit")) {
				if (!isListSelectedDataNull(listSelectRows)) {
					// When the model's update type is "auto", auditing two or more selected rows
					// is cancelled. A single selected row passes this check.
					if(listSelectRows.getPrimaryKeyValues().length > 1){
						DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(operate.getEntityId());
						if(changeModel != null && "auto".equals(changeModel.getString("fxyz_updatetype"))) {
							super.getView().showTipNotification(ResManager.loadKDString("当前变更单据使用的变更模型设置为“审核即生效”，只能选择一条记录进行审核，请重新选择。", "XBillChangeListPlugin_0", "lbht-change-changemodel"));
			                args.setCancel(true);
						}
					}
				}
				}
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args){
		super.afterDoOperation(args);
		FormOperate operate = (FormOperate)args.getSource();
		
		if(operate.getOperateKey().equals("bizchangeresume")) {
			// Only the primary keys that the operation processed successfully are used here, not
			// the raw selection.
			List<Object> successbillids = args.getOperationResult().getSuccessPkIds();
			// The resume form shows one bill only, so two or more successes just show a tip.
			if (successbillids.size() > 1) {
				super.getView().showTipNotification(ResManager.loadKDString("仅支持单张单据查看变更履历，请选择1张单据。", "SrcBillChangeListPlugin_3", "lbht-change-changemodel"));
				return;
			}
			else if(successbillids.size() == 1){
				long xBillID = (long)successbillids.get(0);
            	
				QFilter qf = new QFilter("fxyz_xbillid","=",xBillID);
				// A resume row whose current change number is 0 is not shown, so bills with no
				// recorded change fall through to the tip below.
				QFilter changeNumberFilter = new QFilter("fxyz_currentchangenumber","!=",0);
				DynamicObject resume = BusinessDataServiceHelper.loadSingleFromCache("fxyz_changeresume", new QFilter[] {qf,changeNumberFilter});
            	
            	if (resume != null) {
					FormShowParameter formShowParameter = new FormShowParameter();
					formShowParameter.setFormId("fxyz_changeresumeform");
					formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					formShowParameter.setStatus(OperationStatus.VIEW);
					// The resume's source bill id and number, plus the change bill id, are handed
					// to the resume form as custom parameters.
					formShowParameter.setCustomParam("srcbillid", resume.get("fxyz_srcbillid"));
					formShowParameter.setCustomParam("srcbillno", resume.get("fxyz_srcbillno"));
					formShowParameter.setCustomParam("xbillid", xBillID);
					super.getView().showForm(formShowParameter);
					return;
				}
            	else {
            		 super.getView().showTipNotification(ResManager.loadKDString("没有实际录入变更数据，暂未记录变更履历信息。", "XBillChangeListPlugin_2", "lbht-change-changemodel"));
            		 return;
            	}
			}
		}
		else if(operate.getOperateKey().equals("bizchangelog")) 
		{
			List<Object> successbillids = args.getOperationResult().getSuccessPkIds();
			// With several successful bills, all their ids go to the log list as one
			// comma-separated string.
			if (successbillids.size() > 1) {
				StringBuilder joinedIds = new StringBuilder();
				for (Object pkId : successbillids) {
					joinedIds.append(pkId).append(',');
				}
				ListShowParameter listShowParam = new ListShowParameter();
	    		listShowParam.setBillFormId("fxyz_xbilllog");
	    		listShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	    		// The last character is the trailing comma. For ids 11 and 12 the builder holds
	    		// "11,12,", and the substring yields "11,12".
	    		listShowParam.setCustomParam("xbillid", joinedIds.substring(0, joinedIds.length() - 1));
	            super.getView().showForm(listShowParam);	
				return;
			}
			else if(successbillids.size() == 1){
				long xBillID = (long)successbillids.get(0);
            	
				QFilter qf = new QFilter("fxyz_xbillid","=",xBillID);
				DynamicObject billLog = BusinessDataServiceHelper.loadSingleFromCache("fxyz_xbilllog", new QFilter[] {qf});
            	
            	if (!CommonUtils.isNull(billLog)) {
            		String logJson = billLog.getString("fxyz_xmdjson_tag");
					// The log view opens only when the log record has a non-empty markdown text.
					// Otherwise nothing is shown and no tip appears.
					if(!CommonUtils.isNull(logJson)) {
						FormShowParameter formShowParam = new FormShowParameter();
				        formShowParam.setFormId("fxyz_xbilllogshow");
				        formShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage); 
				        formShowParam.setCaption("");
				        formShowParam.setCustomParam("mdlog", logJson);
				        super.getView().showForm(formShowParam);
					}
				}
            	else {
            		 super.getView().showTipNotification(ResManager.loadKDString("没有实际录入变更数据，暂未记录日志。", "XBillChangeListPlugin_1", "lbht-change-changemodel"));
            		 return;
            	}
			}
		}
		else if(operate.getOperateKey().equals("unaudit")) {
			// The list is refreshed after unaudit so the rows show their updated state.
			super.getView().invokeOperation("refresh");
		}
	}
	
	private boolean isListSelectedDataNull(ListSelectedRowCollection listSelectRows) {
		// A null collection counts the same as an empty one.
		return listSelectRows == null || listSelectRows.size() < 1;
	}
	
	//将字符串转换成长整型数组
	private Long[] StringToLongArray(String str) {
		// Null or empty input returns null instead of an array. Each comma-separated piece must
		// parse as a long, or Long.valueOf throws NumberFormatException.
		if(CommonUtils.isNull(str)) {
			return null;
		}
		final String[] strArr = str.split(",");
		final Long[] loArr = new Long[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			loArr[i] = Long.valueOf(strArr[i]);
		}
		return loArr;
	}

}
