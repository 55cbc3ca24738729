// Stand-in for the platform class kd.bos.bill.BillShowParameter: shows a bill, new or by its pk.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
	private Object pkId;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public void setBillStatus(BillOperationStatus billStatus) {
		setStatus(billStatus == null ? OperationStatus.ADDNEW : billStatus.toOperationStatus());
	}
}
