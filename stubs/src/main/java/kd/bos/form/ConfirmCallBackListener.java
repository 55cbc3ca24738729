// Stand-in for the platform class kd.bos.form.ConfirmCallBackListener: the id a confirm's answer comes back with.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {
	private final String callBackId;

	/** Every plug-in of the view hears the answer, so the plug-in is not kept. */
	public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
		this.callBackId = callBackId;
	}

	public String getCallBackId() {
		return callBackId;
	}
}
