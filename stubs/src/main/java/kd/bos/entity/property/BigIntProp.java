// Stand-in for the platform class kd.bos.entity.property.BigIntProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BigIntProp extends DynamicProperty {
}
