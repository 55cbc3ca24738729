// Stand-in for the platform class kd.bos.form.events.BeforeClosedEvent: before a form closes.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
	private boolean checkDataChange = true;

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
}
