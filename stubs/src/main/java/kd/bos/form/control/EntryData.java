// Stand-in for the platform class kd.bos.form.control.EntryData: the rows a grid shows (one page holds them all).
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {
	private final DynamicObject[] dataEntitys;

	public EntryData(DynamicObject[] dataEntitys) {
		this.dataEntitys = dataEntitys;
	}

	public DynamicObject[] getDataEntitys() {
		return dataEntitys;
	}

	public int getPageCount() {
		return dataEntitys.length == 0 ? 0 : 1;
	}

	public int getStartIndex() {
		return 0;
	}

	/** One past the last row shown. */
	public int getEndIndex() {
		return dataEntitys.length;
	}
}
