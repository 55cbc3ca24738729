// Stand-in for the state of a grid as the platform reports it: the focused row (-1 when none).
package kd.bos.form.control;

public class EntryState {
	private final int focusRow;

	public EntryState(int focusRow) {
		this.focusRow = focusRow;
	}

	public int getFocusRow() {
		return focusRow;
	}
}
