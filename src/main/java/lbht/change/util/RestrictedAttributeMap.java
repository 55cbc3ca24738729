/*
 * A single static name-to-value map that any class can read or change.
 */
package lbht.change.util;

import java.util.HashMap;
import java.util.Map;

/***
 * 记录单据受限属性
 */
public class RestrictedAttributeMap {
    public static final Map<String, Object> RESTRICTED_ATTRIBUTE_MAP = new HashMap<String, Object>();
}
