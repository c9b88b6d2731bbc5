package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Host platform stand-in: a filter on a property path. {@code and} and {@code or} change this
 * filter in place. The stand-in's ORM tests it on each loaded object.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nested.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nested.add(new Object[]{"or", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the object passes all the filters; null filters pass. */
    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (Object[] n : nested) {
            boolean other = ((QFilter) n[1]).test(obj);
            result = "and".equals(n[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        Object raw = obj.get(property);
        Object left = raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
        switch (cp) {
            case "is null":
                return isEmpty(left);
            case "is not null":
                return !isEmpty(left);
            case "in":
                return values().stream().anyMatch(v -> compare(left, v) == 0);
            case "not in":
                return values().stream().noneMatch(v -> compare(left, v) == 0);
            case "like":
                // This stub matches LIKE in memory with a Java regular expression, turning % into
                // .* and _ into a single-character match; the platform's filter passes the pattern
                // to the database's LIKE.
                return left != null && left.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
            case "=":
                return value == null ? isEmpty(left) : compare(left, value) == 0;
            case "!=":
            case "<>":
                return value == null ? !isEmpty(left) : compare(left, value) != 0;
            default:
                if (left == null || value == null) {
                    return false;
                }
                int c = compare(left, value);
                switch (cp) {
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("unknown compare operator " + cp);
                }
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return java.util.Collections.singletonList(value);
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0 && !(v instanceof BigDecimal));
    }

    /** Compares a property value with a filter value; numbers, dates, flags and texts as such. */
    static int compare(Object left, Object right) {
        if (right instanceof DynamicObject) {
            right = ((DynamicObject) right).getPkValue();
        }
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(flag(left), flag(right));
        }
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
            } catch (NumberFormatException e) {
                return left.toString().compareTo(right.toString());
            }
        }
        return left.toString().compareTo(right.toString());
    }

    private static boolean flag(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }
}
