// Stand-in for the model of a shown list: its entity.
package kd.bos.list;

import kd.bos.entity.MainEntityType;

public class ListModel {
	private final MainEntityType dataEntityType;

	public ListModel(MainEntityType dataEntityType) {
		this.dataEntityType = dataEntityType;
	}

	public MainEntityType getDataEntityType() {
		return dataEntityType;
	}
}
