// Stand-in for the platform class kd.bos.form.FormShowParameter: what form to show, how, and with which parameters.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
	private String formId;
	private String pageId;
	private OperationStatus status = OperationStatus.ADDNEW;
	private final OpenStyle openStyle = new OpenStyle();
	private CloseCallBack closeCallBack;
	private final Map<String, Object> customParams = new LinkedHashMap<>();
	private FormConfig formConfig;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/** Not kept: nothing reads the caption back. */
	public void setCaption(String caption) {
	}

	/** Given when the form is shown. */
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	/** Given when the form is shown. */
	public FormConfig getFormConfig() {
		return formConfig;
	}

	public void setFormConfig(FormConfig formConfig) {
		this.formConfig = formConfig;
	}
}
