// Stand-in for the platform class kd.bos.form.events.SetFilterEvent: the filters a list loads its rows with.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
	private final List<QFilter> qFilters;

	public SetFilterEvent(Object source, List<QFilter> qFilters) {
		super(source);
		this.qFilters = qFilters;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
