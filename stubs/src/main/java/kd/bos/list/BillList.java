// Stand-in for the platform class kd.bos.list.BillList: the grid of a list; holds the rows the user selected.
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private ListSelectedRow currentRow;

	/** Selects rows of the page shown, by index; the last one becomes the current row. */
	public void selectRows(int... rows) {
		List<DynamicObject> page = getView() instanceof ListView ? ((ListView) getView()).getPageData() : null;
		selectedRows.clear();
		currentRow = null;
		for (int row : rows == null ? new int[0] : rows) {
			if (page != null && row >= 0 && row < page.size()) {
				currentRow = new ListSelectedRow(page.get(row).getPkValue());
				selectedRows.add(currentRow);
			}
		}
	}

	public ListSelectedRowCollection getSelectedRows() {
		ListSelectedRowCollection copy = new ListSelectedRowCollection();
		copy.addAll(selectedRows);
		return copy;
	}

	/** The row last selected, or null. */
	public ListSelectedRow getCurrentSelectedRowInfo() {
		return currentRow;
	}
}
