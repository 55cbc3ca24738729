// Stand-in for the platform class kd.bos.entity.EntityTypeUtil: the columns a filter grid offers for an entity.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityTypeUtil {
	/**
	 * One column per header field (the module always passes withEntries false, so entry fields are never offered):
	 * {"fieldName", "fieldCaption", "fieldType" (the property's class name)}.
	 */
	public List<Map<String, Object>> getFilterColumns(MainEntityType type, boolean withEntries) {
		List<Map<String, Object>> columns = new ArrayList<>();
		for (IDataEntityProperty p : type.getFields().values()) {
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("fieldName", p.getName());
			column.put("fieldCaption", String.valueOf(p.getDisplayName()));
			column.put("fieldType", p.getClass().getSimpleName());
			columns.add(column);
		}
		return columns;
	}
}
