// Stand-in for the platform class kd.bos.entity.filter.FilterCondition: rows of field, compare type and value,
// all of which must hold. Round-trips as JSON.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
	private List<SimpleFilterRow> filterRow = new ArrayList<>();

	public List<SimpleFilterRow> getFilterRow() {
		return filterRow;
	}

	public void setFilterRow(List<SimpleFilterRow> filterRow) {
		this.filterRow = filterRow;
	}

	/** Checks that every row names a field and a compare type. */
	public void createMetaData() {
		for (SimpleFilterRow row : filterRow) {
			if (row.getFieldName() == null || row.getCompareType() == null) {
				throw new IllegalArgumentException("incomplete filter row");
			}
		}
	}

	/** One condition: fieldName compareType value (=, !=, >, >=, <, <=, like, in with comma-separated values). */
	public static class SimpleFilterRow {
		private String fieldName;
		private String compareType;
		private String value;

		public SimpleFilterRow() {
		}

		public SimpleFilterRow(String fieldName, String compareType, String value) {
			this.fieldName = fieldName;
			this.compareType = compareType;
			this.value = value;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public String getCompareType() {
			return compareType;
		}

		public void setCompareType(String compareType) {
			this.compareType = compareType;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
