// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {
	private final DynamicObject owner;
	private final BitSet dirtyFlags = new BitSet();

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

	public BitSet getDirtyFlags() {
		return (BitSet) dirtyFlags.clone();
	}

	/** Not kept: nothing reads the business change state back. */
	public void setBizChanged(boolean bizChanged) {
	}

	public void setBizChangeFlags(BitSet flags) {
	}
}
