// Stand-in for the platform class kd.bos.form.control.AbstractGrid: a grid showing an entry of the form's model.
package kd.bos.form.control;

public abstract class AbstractGrid extends Control {
	/** The focused row is the model's current row of this entry. */
	public EntryState getEntryState() {
		return new EntryState(getView() == null || getView().getModel() == null ? -1
				: getView().getModel().getEntryCurrentRowIndex(getKey()));
	}
}
