/*
 * Filters the change-bill log list from the opener's custom parameters and opens a markdown view
 * of one log. setFilter adds an "in" filter for each parameter given among source entity, source
 * bill id, source bill number, change bill id and change bill number. Each value is read as a
 * comma-separated string. The "changecontent" operation loads the log of the current row and
 * passes its markdown text to the "fxyz_xbilllogshow" form under the "mdlog" parameter.
 */
package lbht.change.formplugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import lbht.change.common.CommonUtils;

public class XBillLogListPlugin extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		
		Map<String, Object> params = super.getView().getFormShowParameter().getCustomParams();
		 
	    // Each parameter is cast to String, and a parameter that is absent or empty adds no
	    // filter. The filters are combined with whatever the list already holds.
	    if (!CommonUtils.isNull(params)) {
	    	String params_sourcebillentity = (String)params.get("srcbillentity");
	    	String params_srcbillid = (String)params.get("srcbillid");
	    	String params_srcbillno = (String)params.get("srcbillno");
	    	String params_xbillid = (String)params.get("xbillid");
	    	String params_xbillno = (String)params.get("xbillno");
	    	if(!CommonUtils.isNull(params_sourcebillentity)) {
	    		 QFilter qFilter = new QFilter("fxyz_srcbillentity","in",params_sourcebillentity.split(","));
	    		 e.getQFilters().add(qFilter);
	    	}
	    	// The id parameters are turned into Long arrays so the "in" filter compares numeric
	    	// keys. For example "5,7" becomes [5, 7].
	    	if(!CommonUtils.isNull(StringToLongArray(params_srcbillid))) {
	    		 QFilter qFilter = new QFilter("fxyz_srcbillid","in",StringToLongArray(params_srcbillid));
	    		 e.getQFilters().add(qFilter);
	    	}
	    	if(!CommonUtils.isNull(params_srcbillno)) {
	    		 QFilter qFilter = new QFilter("fxyz_srcbillno","in",params_srcbillno.split(","));
	    		 e.getQFilters().add(qFilter);
	    	}
	    	if(!CommonUtils.isNull(StringToLongArray(params_xbillid))) {
	    		 QFilter qFilter = new QFilter("fxyz_xbillid","in",StringToLongArray(params_xbillid));
	    		 e.getQFilters().add(qFilter);
	    	}
	    	if(!CommonUtils.isNull(params_xbillno)) {
	    		 QFilter qFilter = new QFilter("fxyz_xbillno","in",params_xbillno.split(","));
	    		 e.getQFilters().add(qFilter);
	    	}
	        
	    }
	}
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
	    super.afterDoOperation(afterDoOperationEventArgs);
	    if ("changecontent".equals(afterDoOperationEventArgs.getOperateKey())) {
	    	final BillList billList = (BillList)this.getView().getControl("billlistap");
	        // The log is taken from the row that is currently focused in the list control, not
	        // from the operation's result set.
	        final ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
	        if (selectedRow != null && selectedRow.getPrimaryKeyValue() != null) {
	            final Long logId = (Long)selectedRow.getPrimaryKeyValue();
	            DynamicObject xBillLog = BusinessDataServiceHelper.loadSingleFromCache(logId, "fxyz_xbilllog");
	            if (!CommonUtils.isNull(xBillLog)) {
	            	String logJson = xBillLog.getString("fxyz_xmdjson_tag");
	            	// The show form opens only when the log holds non-empty markdown text. An
	            	// empty text shows neither the form nor a tip.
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
	            	 super.getView().showTipNotification(ResManager.loadKDString("没有变更日志可以查看。", "XBillLogListPlugin_0", "lbht-common-changemodel"));
            		 return;
	            }
	        
	        }
	    }
	}
	
	private Long[] StringToLongArray(String str) {
		// Null or empty input returns null, so the caller's null check skips that filter. A piece
		// that is not a number throws NumberFormatException.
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
