// Stand-in for the platform class kd.bos.form.events.BeforeClosedEvent: before a form closes.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private boolean checkDataChange = true;
	private boolean cancel;

	public BeforeClosedEvent(Object source) {
		super(source);
	}

	/** Whether a bill with unsaved changes asks before closing. */
	public boolean isCheckDataChange() {
		return checkDataChange;
	}

	public void setCheckDataChange(boolean checkDataChange) {
		this.checkDataChange = checkDataChange;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
