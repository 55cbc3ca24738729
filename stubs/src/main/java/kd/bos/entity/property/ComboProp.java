// Stand-in for the platform class kd.bos.entity.property.ComboProp: a field with a fixed list of items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
	private final List<ValueMapItem> comboItems = new ArrayList<>();

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}
}
