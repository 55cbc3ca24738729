// Stand-in for the platform class kd.bos.form.events.BeforeDoOperationEventArgs: before a form runs an operation;
// the source is the operation (FormOperate).
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {
	private final ListSelectedRowCollection listSelectedData;
	private boolean cancel;

	public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection listSelectedData) {
		super(source);
		this.listSelectedData = listSelectedData;
	}

	/** The rows selected on a list, or the bill itself on a form. */
	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
