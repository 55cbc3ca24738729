// Stand-in for the platform class kd.bos.form.control.events.EntryGridBindDataEvent: a grid shows its rows.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.RowDataEntity;

public class EntryGridBindDataEvent extends EventObject {
	private final List<RowDataEntity> rows;

	public EntryGridBindDataEvent(Object source, List<RowDataEntity> rows) {
		super(source);
		this.rows = rows;
	}

	public List<RowDataEntity> getRows() {
		return rows;
	}
}
