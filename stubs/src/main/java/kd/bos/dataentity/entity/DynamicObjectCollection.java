// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObjectCollection: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private final DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	/** The number of rows. */
	public int getRowCount() {
		return size();
	}

	/** Appends a new empty row; rows are numbered by seq from 1. */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(type);
		add(row);
		return row;
	}

	@Override
	public boolean add(DynamicObject row) {
		if (row.containsProperty("seq") && row.getInt("seq") <= 0) {
			row.set("seq", size() + 1);
		}
		return super.add(row);
	}
}
