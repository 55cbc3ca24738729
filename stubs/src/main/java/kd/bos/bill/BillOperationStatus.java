// Stand-in for the platform class kd.bos.bill.BillOperationStatus: the status a bill is shown in.
package kd.bos.bill;

public enum BillOperationStatus {
	ADDNEW, EDIT, VIEW;

	/** The form status of the same name. */
	public OperationStatus toOperationStatus() {
		return OperationStatus.valueOf(name());
	}
}
