// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicPropertyCollection extends DataEntityPropertyCollection {
}
