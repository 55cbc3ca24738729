// Stand-in for the platform class kd.bos.list.ListShowParameter: shows the list of a bill form.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}
}
