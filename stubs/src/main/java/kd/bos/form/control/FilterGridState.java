// Stand-in for the state of a filter grid as the platform reports it: the condition entered.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGridState {
	private final FilterCondition filterCondition;

	public FilterGridState(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	public FilterCondition getFilterCondition() {
		return filterCondition;
	}
}
