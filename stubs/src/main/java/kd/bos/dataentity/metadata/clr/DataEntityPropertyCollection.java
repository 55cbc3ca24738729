// Stand-in for the platform class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
	/** The property of that name, or null. */
	public IDataEntityProperty get(String name) {
		for (IDataEntityProperty p : this) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
