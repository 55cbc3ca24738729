// Stand-in for the platform's list filter parameter: the filters a list starts with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
	private final List<QFilter> qFilters = new ArrayList<>();

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> filters) {
		qFilters.clear();
		if (filters != null) {
			qFilters.addAll(filters);
		}
	}
}
