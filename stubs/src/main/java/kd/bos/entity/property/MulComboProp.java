// Stand-in for the platform class kd.bos.entity.property.MulComboProp: several combo items in one field.
package kd.bos.entity.property;

import kd.bos.entity.ValueMapItem;

public class MulComboProp extends ComboProp {
	/** The names of the items in a comma-separated value. */
	public String getItemByName(String value) {
		StringBuilder names = new StringBuilder();
		for (String v : value.split(",")) {
			for (ValueMapItem item : getComboItems()) {
				if (item.getValue().equals(v)) {
					names.append(names.length() > 0 ? "," : "").append(item.getName());
				}
			}
		}
		return names.toString();
	}
}
