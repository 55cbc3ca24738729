// The stand-in's own form model (no platform class of this name): IDataModel over one object of the form's entity.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.DataStore;

/**
 * setValue raises propertyChanged when the value changes, an added row raises afterAddRow and a delete raises
 * beforeDeleteRow first, which may cancel it. Rows of a tree entry (one with a "pid" or "*_pid" field) get a pk when
 * added, and rows added under a row carry its pk in that field.
 */
public class DataModel implements IDataModel {
	/** Pks of tree entry rows come from a range of their own, apart from the store's. */
	private static long nextRowId = 900000000000L;
	private final MainEntityType type;
	private final FormViewPluginProxy plugIns;
	private DynamicObject dataEntity;
	private final Map<String, Integer> currentRows = new HashMap<>();
	private boolean dataChanged;

	public DataModel(MainEntityType type, FormViewPluginProxy plugIns) {
		this.type = type;
		this.plugIns = plugIns;
		this.dataEntity = new DynamicObject(type);
	}

	/** A new empty object of the entity. */
	public void createNewData() {
		dataEntity = new DynamicObject(type);
		currentRows.clear();
		dataChanged = false;
	}

	/** The stored object with that pk. */
	public void loadData(Object pk) {
		DynamicObject obj = DataStore.load(type.getName(), pk);
		if (obj == null) {
			throw new KDException("数据不存在: " + type.getName() + " " + pk);
		}
		dataEntity = obj;
		currentRows.clear();
		dataChanged = false;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public MainEntityType getDataEntityType() {
		return type;
	}

	public boolean getDataChanged() {
		return dataChanged;
	}

	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	public Object getValue(String key) {
		EntityType owner = owner(key);
		if (owner == null) {
			return dataEntity.get(key);
		}
		return getValue(key, getEntryCurrentRowIndex(owner.getName()));
	}

	public Object getValue(String key, int rowIndex) {
		EntityType owner = owner(key);
		if (owner == null) {
			return dataEntity.get(key);
		}
		DynamicObjectCollection rows = rows(owner);
		return rows == null || rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex).get(key);
	}

	public void setValue(String key, Object value) {
		EntityType owner = owner(key);
		setValue(key, value, owner == null ? 0 : getEntryCurrentRowIndex(owner.getName()));
	}

	/** A row that does not exist is left alone. */
	public void setValue(String key, Object value, int rowIndex) {
		EntityType owner = owner(key);
		DynamicObject target = dataEntity;
		int row = 0;
		if (owner != null) {
			DynamicObjectCollection rows = rows(owner);
			if (rows == null || rowIndex < 0 || rowIndex >= rows.size()) {
				return;
			}
			target = rows.get(rowIndex);
			row = rowIndex;
		}
		Object oldValue = target.get(key);
		target.set(key, value);
		Object newValue = target.get(key);
		if (same(oldValue, newValue)) {
			return;
		}
		dataChanged = true;
		IDataEntityProperty prop = target.getDataEntityType().getProperty(key);
		PropertyChangedArgs e = new PropertyChangedArgs(this, prop,
				new ChangeData[] { new ChangeData(row, oldValue, newValue) });
		fire(p -> p.propertyChanged(e));
	}

	public int createNewEntryRow(String entryKey) {
		EntityType entry = entry(entryKey);
		DynamicObjectCollection rows = rows(entry);
		if (rows == null) {
			return -1;
		}
		DynamicObject row = rows.addNew();
		if (pidKey(entry) != null) {
			givePk(row);
		}
		int index = rows.size() - 1;
		added(entry, new int[] { index });
		return index;
	}

	public int insertEntryRow(String entryKey, int parentRowIndex) {
		int[] rows = batchInsertEntryRow(entryKey, parentRowIndex, 1);
		return rows.length == 0 ? -1 : rows[0];
	}

	public int[] batchInsertEntryRow(String entryKey, int parentRowIndex, int count) {
		EntityType entry = entry(entryKey);
		DynamicObjectCollection rows = rows(entry);
		if (rows == null || count <= 0) {
			return new int[0];
		}
		String pid = pidKey(entry);
		boolean under = parentRowIndex >= 0 && parentRowIndex < rows.size();
		int at = under ? lastUnder(rows, parentRowIndex, pid) + 1 : rows.size();
		int[] indexes = new int[count];
		for (int i = 0; i < count; i++) {
			DynamicObject row = rows.addNew();
			rows.remove(rows.size() - 1);
			rows.add(at + i, row);
			if (pid != null) {
				givePk(row);
				if (under) {
					row.set(pid, givePk(rows.get(parentRowIndex)));
				}
			}
			indexes[i] = at + i;
		}
		renumber(rows);
		added(entry, indexes);
		return indexes;
	}

	public void deleteEntryRow(String entryKey, int rowIndex) {
		deleteEntryRows(entryKey, new int[] { rowIndex });
	}

	/** Rows under a deleted row of a tree entry go with it. */
	public void deleteEntryRows(String entryKey, int[] rowIndexs) {
		EntityType entry = entry(entryKey);
		DynamicObjectCollection rows = rows(entry);
		if (rows == null || rowIndexs == null || rowIndexs.length == 0) {
			return;
		}
		BeforeDeleteRowEventArgs e = new BeforeDeleteRowEventArgs(this, entryProp(entry), rowIndexs.clone());
		fire(p -> p.beforeDeleteRow(e));
		if (e.isCancel()) {
			return;
		}
		String pid = pidKey(entry);
		Set<Integer> gone = new TreeSet<>();
		for (int row : rowIndexs) {
			if (row >= 0 && row < rows.size()) {
				int last = pid == null ? row : lastUnder(rows, row, pid);
				for (int i = row; i <= last; i++) {
					gone.add(i);
				}
			}
		}
		List<Integer> desc = new ArrayList<>(gone);
		for (int i = desc.size() - 1; i >= 0; i--) {
			rows.remove((int) desc.get(i));
		}
		renumber(rows);
		Integer current = currentRows.get(entryKey);
		if (current != null && current >= rows.size()) {
			currentRows.put(entryKey, rows.size() - 1);
		}
		dataChanged = true;
	}

	public void deleteEntryData(String entryKey) {
		DynamicObjectCollection rows = rows(entry(entryKey));
		if (rows != null && !rows.isEmpty()) {
			rows.clear();
			dataChanged = true;
		}
		currentRows.remove(entryKey);
	}

	public int getEntryRowCount(String entryKey) {
		DynamicObjectCollection rows = rows(entry(entryKey));
		return rows == null ? 0 : rows.size();
	}

	/** The entry's rows; for a sub-entry, those under its parent entry's current row. */
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		EntityType entry = entry(entryKey);
		DynamicObjectCollection rows = rows(entry);
		return rows == null ? new DynamicObjectCollection(entry) : rows;
	}

	public int getEntryCurrentRowIndex(String entryKey) {
		Integer row = currentRows.get(entryKey);
		return row == null || row >= getEntryRowCount(entryKey) ? -1 : row;
	}

	public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
		currentRows.put(entryKey, rowIndex);
	}

	/** The entry (or sub-entry) holding that field, or null for a header field. */
	private EntityType owner(String key) {
		if (type.getProperties().get(key) != null) {
			return null;
		}
		for (EntityType t : type.getAllEntities().values()) {
			if (t != type && t.getProperties().get(key) != null) {
				return t;
			}
		}
		return null;
	}

	private EntityType entry(String entryKey) {
		EntityType entry = type.getAllEntities().get(entryKey);
		if (entry == null || entry == type) {
			throw new KDException(type.getName() + " has no entry " + entryKey);
		}
		return entry;
	}

	/** The live rows of an entry; null for a sub-entry whose parent entry has no current row. */
	private DynamicObjectCollection rows(EntityType entry) {
		if (!(entry.getParent() instanceof EntityType) || entry.getParent() == type) {
			return dataEntity.getDynamicObjectCollection(entry.getName());
		}
		EntityType parent = (EntityType) entry.getParent();
		DynamicObjectCollection parentRows = rows(parent);
		int row = getEntryCurrentRowIndex(parent.getName());
		return parentRows == null || row < 0 ? null : parentRows.get(row).getDynamicObjectCollection(entry.getName());
	}

	private EntryProp entryProp(EntityType entry) {
		return (EntryProp) ((DynamicObjectType) entry.getParent()).getProperty(entry.getName());
	}

	/** The field holding the parent row's pk in a tree entry, or null for a plain entry. */
	public static String pidKey(EntityType entry) {
		for (IDataEntityProperty p : entry.getProperties()) {
			if ("pid".equals(p.getName()) || p.getName().endsWith("_pid")) {
				return p.getName();
			}
		}
		return null;
	}

	/** The last row of the rows under that row (the row itself when none is under it). */
	private static int lastUnder(DynamicObjectCollection rows, int row, String pid) {
		if (pid == null) {
			return row;
		}
		List<Object> ids = new ArrayList<>();
		ids.add(rows.get(row).getPkValue());
		int last = row;
		for (int i = row + 1; i < rows.size(); i++) {
			Object parent = rows.get(i).get(pid);
			if (parent == null || !ids.contains(parent)) {
				break;
			}
			ids.add(rows.get(i).getPkValue());
			last = i;
		}
		return last;
	}

	private static synchronized Object givePk(DynamicObject row) {
		Object pk = row.getPkValue();
		if (pk == null || "0".equals(pk.toString())) {
			pk = ++nextRowId;
			row.set("id", pk);
		}
		return row.getPkValue();
	}

	private static void renumber(DynamicObjectCollection rows) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).containsProperty("seq")) {
				rows.get(i).set("seq", i + 1);
			}
		}
	}

	private void added(EntityType entry, int[] indexes) {
		currentRows.put(entry.getName(), indexes[indexes.length - 1]);
		dataChanged = true;
		RowDataEntity[] added = new RowDataEntity[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			added[i] = new RowDataEntity(indexes[i]);
		}
		AfterAddRowEventArgs e = new AfterAddRowEventArgs(this, entryProp(entry), added);
		fire(p -> p.afterAddRow(e));
	}

	private void fire(Consumer<IFormPlugin> event) {
		if (plugIns != null) {
			plugIns.fire(event);
		}
	}

	private static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof DynamicObject && b instanceof DynamicObject) {
			return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
		}
		if (a instanceof BigDecimal && b instanceof BigDecimal) {
			return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
		}
		return a.equals(b);
	}
}
