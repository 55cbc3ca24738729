// Stand-in for the platform class kd.bos.entity.property.IntegerProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {
}
