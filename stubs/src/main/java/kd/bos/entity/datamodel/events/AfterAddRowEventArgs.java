// Stand-in for the platform class kd.bos.entity.datamodel.events.AfterAddRowEventArgs: rows were added to an entry.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs extends EventObject {
	private final EntryProp entryProp;
	private final RowDataEntity[] rowDataEntities;

	public AfterAddRowEventArgs(Object source, EntryProp entryProp, RowDataEntity[] rowDataEntities) {
		super(source);
		this.entryProp = entryProp;
		this.rowDataEntities = rowDataEntities;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public RowDataEntity[] getRowDataEntities() {
		return rowDataEntities;
	}
}
