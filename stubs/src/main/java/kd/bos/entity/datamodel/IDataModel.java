// Stand-in for the platform interface kd.bos.entity.datamodel.IDataModel: a form's data, one object of the form's
// entity. A field of an entry is read and written on a row; without a row, on the entry's current row.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
	Object getValue(String key);

	Object getValue(String key, int rowIndex);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int rowIndex);

	/** Appends a row; gives its index. */
	int createNewEntryRow(String entryKey);

	/** Adds a row under that row of a tree entry, after the rows already under it; gives its index. */
	int insertEntryRow(String entryKey, int parentRowIndex);

	/** Adds count rows under that row of a tree entry; gives their indexes. */
	int[] batchInsertEntryRow(String entryKey, int parentRowIndex, int count);

	void deleteEntryRow(String entryKey, int rowIndex);

	void deleteEntryRows(String entryKey, int[] rowIndexs);

	/** Removes every row of the entry. */
	void deleteEntryData(String entryKey);

	int getEntryRowCount(String entryKey);

	DynamicObjectCollection getEntryEntity(String entryKey);

	/** The entry's current (focused) row; -1 when there is none. */
	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int rowIndex);

	DynamicObject getDataEntity();

	MainEntityType getDataEntityType();

	boolean getDataChanged();

	void setDataChanged(boolean dataChanged);
}
