package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/**
 * Host platform stand-in: numbers from a sequence per entity, a row of {@code bos_coderule}
 * (number = the entity id, prefix, nextvalue). A number is the prefix and the value padded to six
 * digits. With no row the prefix is the last part of the entity id in upper case and the values
 * start at 1; taking a number then creates the row. The object and the organisation are not used.
 */
public class CodeRuleServiceHelper {

    private static final String ENTITY = "bos_coderule";

    /** The number that the next {@link #getNumber} gives, without taking it. */
    public static String readNumber(String entity, DynamicObject obj, String orgId) {
        return format(rule(entity));
    }

    public static String getNumber(String entity, DynamicObject obj, String orgId) {
        DynamicObject rule = rule(entity);
        String number = format(rule);
        rule.set("nextvalue", value(rule) + 1);
        Orm.save(rule);
        return number;
    }

    private static DynamicObject rule(String entity) {
        List<DynamicObject> rows = Orm.load(ENTITY, new QFilter[]{new QFilter("number", "=", entity)}, null);
        if (!rows.isEmpty()) {
            return rows.get(0);
        }
        DynamicObject rule = Orm.newObject(ENTITY);
        rule.set("number", entity);
        rule.set("prefix", entity.substring(entity.lastIndexOf('_') + 1).toUpperCase());
        rule.set("nextvalue", 1L);
        return rule;
    }

    private static String format(DynamicObject rule) {
        String prefix = rule.getString("prefix");
        return (prefix == null ? "" : prefix) + String.format("%06d", value(rule));
    }

    /** The next value; a row without one starts at 1. */
    private static long value(DynamicObject rule) {
        return Math.max(rule.getLong("nextvalue"), 1L);
    }
}
