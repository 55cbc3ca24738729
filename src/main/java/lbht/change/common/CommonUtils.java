/*
 * Shared helpers. isNull treats null and several kinds of empty container alike. isRealChanged
 * decides whether a field edit really changed the value, comparing numbers by value, referenced
 * objects by primary key and localized texts by their locale value. The ChangeData overload only
 * unwraps the old and new values and delegates.
 */
package lbht.change.common;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 公共的方法
 * 
 *
 */
public  class CommonUtils {

    private static final Log LOG = LogFactory.getLog(CommonUtils.class);

    /**
     * 判断对象是否为空
     * @param o 对象
     */
    public static boolean isNull(Object o) {
        // Whitespace-only strings, empty StringBuilders and empty primitive arrays such as int[0]
        // are not treated as empty.
        return null == o ? true
                : o instanceof String && ((String) o).length() == 0 ? true
                : o instanceof StringBuffer && ((StringBuffer) o).length() == 0 ? true
                : o instanceof List && ((List<?>) o).isEmpty() ? true
                : o instanceof Collection && ((Collection<?>) o).isEmpty() ? true
                : o instanceof Object[] && ((Object[]) o).length == 0 ? true
                : o instanceof Map && ((Map<?, ?>) o).size() == 0;
    }
    /**
     * 判断值是否真正发生变化
     *  对ChangeData进行处理
     * @param changeSet ChangeData 
     * @return true 真正变化，false 没有变化
     */
    public static boolean isRealChanged(ChangeData changeSet) {
        if (null == changeSet) return false;
        final Object oldObject = changeSet.getOldValue();
        final Object newObject = changeSet.getNewValue();
        return isRealChanged(oldObject, newObject);
    }
    public static boolean isRealChanged(Object oldObject,Object newObject) {
    	// Both null counts as unchanged; exactly one null counts as changed.
    	if (null == oldObject && null == newObject) return false;
        if (null == oldObject) return true;
        if (null == newObject) return true;
        // 如果 old 是BigDecimal
        if (oldObject instanceof BigDecimal) {
        	// compareTo ignores scale, so 1.0 against 1.00 is unchanged; a String new value is
        	// parsed, so "1.50" against 1.5 is unchanged, and non-numeric text throws
        	// NumberFormatException.
        	if(newObject instanceof BigDecimal && ((BigDecimal) oldObject).compareTo((BigDecimal) newObject) != 0) {
        		return true;
        	}else {
        		// 字符串按数值比较
        		if(newObject instanceof String && ((BigDecimal) oldObject).compareTo(new BigDecimal(newObject.toString())) != 0) return true;
        	}
        } else if (oldObject.getClass().isAssignableFrom(newObject.getClass())) {
            // 引用类型，比较 ID/主键ID
            if (newObject instanceof DynamicObject) {
                if (!((DynamicObject)newObject).getPkValue().equals(((DynamicObject)oldObject).getPkValue())) {
                    return true;
                }
            } else if (newObject instanceof OrmLocaleValue && oldObject instanceof OrmLocaleValue) {
                // A missing locale value on either side counts as changed, even when both are
                // missing.
                if (null == ((OrmLocaleValue) newObject).getLocaleValue()) return true;
                if (null == ((OrmLocaleValue) oldObject).getLocaleValue()) return true;
                if (!((OrmLocaleValue) oldObject).getLocaleValue().equals(((OrmLocaleValue) newObject).getLocaleValue())) return true;
            } else {
                // 直接比较
                return !oldObject.equals(newObject);
            }
        }

        // Also reached when the new value's class is neither the old one's class nor a subclass of
        // it, so such pairs count as unchanged.
        return false;
    	
    }
}
