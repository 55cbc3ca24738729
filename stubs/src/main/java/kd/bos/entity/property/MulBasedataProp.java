// Stand-in for the platform class kd.bos.entity.property.MulBasedataProp: several references in one field.
package kd.bos.entity.property;

import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
	public String getDisplayValue(Object value) {
		StringBuilder text = new StringBuilder();
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				text.append(text.length() > 0 ? "," : "").append(item);
			}
		}
		return text.toString();
	}
}
