// Stand-in for the platform class kd.bos.entity.filter.FilterBuilder: turns a FilterCondition into a QFilter on
// an entity (null when the condition has no rows).
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
	private final MainEntityType entityType;
	private final FilterCondition condition;
	private QFilter qFilter;

	public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
		this.entityType = entityType;
		this.condition = condition;
	}

	public void buildFilter() {
		qFilter = null;
		for (FilterCondition.SimpleFilterRow row : condition.getFilterRow()) {
			if (entityType.findProperty(row.getFieldName().split("\\.")[0]) == null) {
				throw new IllegalArgumentException(entityType.getName() + " has no field " + row.getFieldName());
			}
			Object value = "in".equalsIgnoreCase(row.getCompareType()) ? row.getValue().split(",") : row.getValue();
			QFilter f = new QFilter(row.getFieldName(), row.getCompareType(), value);
			qFilter = qFilter == null ? f : qFilter.and(f);
		}
	}

	public QFilter getQFilter() {
		return qFilter;
	}
}
