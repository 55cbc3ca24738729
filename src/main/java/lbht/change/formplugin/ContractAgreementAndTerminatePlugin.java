/*
 * Shows the agreement and termination sections of a bill only when the parent view's page cache
 * holds the matching flag. It then blanks both flags, so a later bind under the same parent hides
 * the sections again unless the flags are set anew.
 */
package lbht.change.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 控制协议信息与终止信息显示的插件
 */
public class ContractAgreementAndTerminatePlugin extends AbstractBillPlugIn {
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		if (getView().getParentView() != null) {
			// A flag counts only when its value equals its own key; for example, agreementinfo
			// must hold agreementinfo.
			Map<String, String> customparams = getView().getParentView().getPageCache().getAll();
			if ("agreementinfo".equals(customparams.get("agreementinfo"))) {
				getView().setVisible(true, "fxyz_agreementinfo");
			} else {
				getView().setVisible(false, "fxyz_agreementinfo");
			}
			if ("terminateinfo".equals(customparams.get("terminateinfo"))) {
				getView().setVisible(true, "fxyz_terminateinfo");
			} else {
				getView().setVisible(false, "fxyz_terminateinfo");
			}
			// 清空值，避免重复显示
			getView().getParentView().getPageCache().put("agreementinfo", "");
			getView().getParentView().getPageCache().put("terminateinfo", "");
		} else {
			// 无父页面时隐藏
			getView().setVisible(false, "fxyz_agreementinfo", "fxyz_terminateinfo");
		}

	}
}
