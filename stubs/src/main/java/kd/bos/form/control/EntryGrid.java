// Stand-in for the platform class kd.bos.form.control.EntryGrid: the grid of an entry; records selection and colours.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.form.BindingContext;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * In this stub, the selection, the row colours and the two flags stay in fields and are never sent
 * to a client. For example, selectRows(2, 5) makes row 5 the model's current row. When bindData is
 * not given a DynamicObjectCollection, it reads the entry's rows from the model, numbers them 0 to
 * size-1 and hands that list to each bind listener in turn.
 */
public class EntryGrid extends AbstractGrid {
	private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
	private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
	private int[] selectRows = new int[0];
	private final Map<Integer, String> rowBackcolors = new LinkedHashMap<>();
	private boolean stopUpdateCell;
	private boolean splitPage;

	public String getEntryKey() {
		return getKey();
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperLinkClickListeners.add(listener);
	}

	public List<HyperLinkClickListener> getHyperClickListeners() {
		return hyperLinkClickListeners;
	}

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	public List<RowClickEventListener> getRowClickListeners() {
		return rowClickListeners;
	}

	public void addDataBindListener(EntryGridBindDataListener listener) {
		dataBindListeners.add(listener);
	}

	public int[] getSelectRows() {
		return selectRows.clone();
	}

	/** Selects rows as a user does; the last one becomes the model's current row. */
	public void selectRows(int... rows) {
		selectRows = rows == null ? new int[0] : rows.clone();
		IDataModel model = getView() == null ? null : getView().getModel();
		if (model != null && selectRows.length > 0) {
			model.setEntryCurrentRowIndex(getKey(), selectRows[selectRows.length - 1]);
		}
	}

	public void setRowBackcolor(String color, int[] rows) {
		for (int row : rows == null ? new int[0] : rows) {
			rowBackcolors.put(row, color);
		}
	}

	/** The colour last set on that row, or null. */
	public String getRowBackcolor(int row) {
		return rowBackcolors.get(row);
	}

	public boolean isStopUpdateCell() {
		return stopUpdateCell;
	}

	public void setStopUpdateCell(boolean stopUpdateCell) {
		this.stopUpdateCell = stopUpdateCell;
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	/** The rows the grid shows now: all rows of the entry. */
	public EntryData getEntryData() {
		IDataModel model = getView() == null ? null : getView().getModel();
		if (model == null) {
			return null;
		}
		return new EntryData(model.getEntryEntity(getKey()).toArray(new DynamicObject[0]));
	}

	/** Shows the given rows (or the entry's rows) and tells the bind listeners. */
	public void bindData(BindingContext context) {
		Object data = context == null ? null : context.getDataEntity();
		if (!(data instanceof DynamicObjectCollection) && getView() != null && getView().getModel() != null) {
			data = getView().getModel().getEntryEntity(getKey());
		}
		List<RowDataEntity> rows = new ArrayList<>();
		if (data instanceof DynamicObjectCollection) {
			DynamicObjectCollection objs = (DynamicObjectCollection) data;
			for (int i = 0; i < objs.size(); i++) {
				rows.add(new RowDataEntity(i));
			}
		}
		EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, rows);
		for (EntryGridBindDataListener listener : new ArrayList<>(dataBindListeners)) {
			listener.entryGridBindData(e);
		}
	}
}
