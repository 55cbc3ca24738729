// Stand-in for the platform class kd.bos.orm.query.QFilter: a condition on a field, tested in memory.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public static QFilter isNotNull(String property) {
		return new QFilter(property, "is not null", null);
	}

	public QFilter and(QFilter other) {
		ands.add(other);
		return this;
	}

	/** Whether the object meets this condition and those joined with and. */
	public boolean test(DynamicObject obj) {
		for (QFilter f : ands) {
			if (!f.test(obj)) {
				return false;
			}
		}
		Object v = valueOf(obj, property);
		switch (cp) {
			case "=":
				return eq(v, value);
			case "!=":
				return !eq(v, value);
			case "in":
				boolean found = false;
				for (Object item : items(value)) {
					found |= eq(v, item);
				}
				return found;
			case "like":
				return v != null && Pattern.compile(value.toString().replace("%", ".*").replace("_", "."), Pattern.DOTALL)
						.matcher(v.toString()).matches();
			// ftlike is a plain substring test here; the platform's ftlike is a full-text search.
			case "ftlike":
				return v != null && v.toString().contains(value.toString());
			case "is not null":
				return v != null && !v.toString().isEmpty();
			default:
				if (v == null || value == null) {
					return false;
				}
				int c = compare(v, value);
				return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
		}
	}

	/** A field's value by key or dotted path; a reference gives its pk, a missing field null. */
	public static Object valueOf(DynamicObject obj, String path) {
		Object v = obj;
		for (String key : path.split("\\.")) {
			if (!(v instanceof DynamicObject) || !((DynamicObject) v).containsProperty(key)) {
				return null;
			}
			v = ((DynamicObject) v).get(key);
		}
		if (v instanceof DynamicObject) {
			return ((DynamicObject) v).getPkValue();
		}
		return v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v;
	}

	private static Collection<Object> items(Object value) {
		Collection<Object> items = new ArrayList<>();
		if (value instanceof Collection) {
			items.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
		} else {
			items.add(value);
		}
		return items;
	}

	static boolean eq(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return compare(a, b) == 0;
	}

	/** Numbers compare as numbers, also when one side is their text; anything else as text. */
	static int compare(Object a, Object b) {
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return bool(a) == bool(b) ? 0 : 1;
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
			} catch (NumberFormatException e) {
				return a.toString().compareTo(b.toString());
			}
		}
		return a.toString().compareTo(b.toString());
	}

	private static boolean bool(Object o) {
		return "true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString());
	}
}
