// Stand-in for the platform class kd.bos.form.control.FilterGrid: a condition entered on an entity's fields.
// A user entering a condition is SetValue with it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
	private String entityNumber;
	private List<Map<String, Object>> filterColumns = new ArrayList<>();
	private FilterCondition value;

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public List<Map<String, Object>> getFilterColumns() {
		return filterColumns;
	}

	public void setFilterColumns(List<Map<String, Object>> filterColumns) {
		this.filterColumns = filterColumns;
	}

	public void SetValue(FilterCondition condition) {
		this.value = condition;
	}

	/** The condition shown now (null until one is set). */
	public FilterGridState getFilterGridState() {
		return new FilterGridState(value);
	}
}
