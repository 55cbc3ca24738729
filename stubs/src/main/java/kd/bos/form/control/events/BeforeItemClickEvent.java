// Stand-in for the platform class kd.bos.form.control.events.BeforeItemClickEvent: may stop a toolbar click.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {
	private boolean cancel;

	public BeforeItemClickEvent(Object source, String itemKey) {
		super(source, itemKey);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
