// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {
	private final DynamicObject owner;
	private final BitSet dirtyFlags = new BitSet();
	private BitSet bizChangeFlags = new BitSet();
	private boolean bizChanged;
	private boolean fromDatabase;

	DataEntityState(DynamicObject owner) {
		this.owner = owner;
	}

	void markDirty(int index) {
		dirtyFlags.set(index);
	}

	public void setDirty(boolean dirty) {
		dirtyFlags.clear();
		if (dirty) {
			dirtyFlags.set(0, owner.getDataEntityType().getProperties().size());
		}
	}

	public boolean isDirty() {
		return !dirtyFlags.isEmpty();
	}

	public BitSet getDirtyFlags() {
		return (BitSet) dirtyFlags.clone();
	}

	public void setBizChanged(boolean bizChanged) {
		this.bizChanged = bizChanged;
	}

	public boolean isBizChanged() {
		return bizChanged;
	}

	public void setBizChangeFlags(BitSet flags) {
		this.bizChangeFlags = flags;
	}

	public BitSet getBizChangeFlags() {
		return bizChangeFlags;
	}

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}
}
