// Stand-in for the platform class kd.bos.entity.datamodel.ListSelectedRow: a row selected on a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
	private final Object primaryKeyValue;

	public ListSelectedRow(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}
}
