// Stand-in for the platform class kd.bos.entity.datamodel.ListSelectedRowCollection: the rows selected on a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
	public Object[] getPrimaryKeyValues() {
		Object[] pks = new Object[size()];
		for (int i = 0; i < size(); i++) {
			pks[i] = get(i).getPrimaryKeyValue();
		}
		return pks;
	}
}
