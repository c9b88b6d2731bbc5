package kd.tsc.tsrbd.common.constants.deserializer;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsrbd.common.constants.deserializer.impl.BaseDeserializer;
import standin.EntityMeta;
import standin.Orm;

/**
 * Replacement of the sibling application's deserializer factory (not to be had here): one deserializer
 * per property type (simple class name); any other type takes the raw value as it is.
 */
public class DefaultDeserializer {

    private static final Map<String, BaseDeserializer> DESERIALIZERS = new HashMap<>();

    private static final BaseDeserializer AS_IS = of((target, key, raw) -> raw);

    static {
        DESERIALIZERS.put("String", of((target, key, raw) -> raw.toString()));
        DESERIALIZERS.put("Integer", of((target, key, raw) -> raw instanceof Number ? ((Number) raw).intValue() : Integer.parseInt(raw.toString().trim())));
        DESERIALIZERS.put("Long", of((target, key, raw) -> raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(raw.toString().trim())));
        DESERIALIZERS.put("BigDecimal", of((target, key, raw) -> new BigDecimal(raw.toString().trim())));
        DESERIALIZERS.put("Boolean", of((target, key, raw) -> raw instanceof Boolean ? raw
                : "1".equals(raw.toString()) || "true".equalsIgnoreCase(raw.toString())));
        DESERIALIZERS.put("Date", of((target, key, raw) -> toDate(raw)));
        DESERIALIZERS.put("DynamicObject", of((target, key, raw) -> raw instanceof Map ? ((Map<?, ?>) raw).get("id") : raw));
        DESERIALIZERS.put("DynamicObjectCollection", of(DefaultDeserializer::toRows));
    }

    public static BaseDeserializer getDeserializer(String propertyTypeSimpleName) {
        return DESERIALIZERS.getOrDefault(propertyTypeSimpleName, AS_IS);
    }

    private interface Converter {
        Object convert(DynamicObject target, String key, Object raw);
    }

    private static BaseDeserializer of(Converter converter) {
        return new BaseDeserializer() {
            @Override
            protected Object convert(DynamicObject target, String key, Object rawValue) {
                return converter.convert(target, key, rawValue);
            }
        };
    }

    /** A date, milliseconds, or text "yyyy-MM-dd" with or without " HH:mm:ss". */
    private static Date toDate(Object raw) {
        if (raw instanceof Date) {
            return (Date) raw;
        }
        if (raw instanceof Number) {
            return new Date(((Number) raw).longValue());
        }
        String text = raw.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** Rows of an entry (each raw item a map of values) or a multi-reference (each raw item an id). */
    private static Object toRows(DynamicObject target, String key, Object raw) {
        EntityMeta rowMeta = target.getDataEntityType().field(key).rows;
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Collection<?> items = raw instanceof Collection ? (Collection<?>) raw : Collections.singletonList(raw);
        for (Object item : items) {
            DynamicObject row = Orm.newObject(rowMeta);
            if (item instanceof Map) {
                ((Map<?, ?>) item).forEach((k, v) -> row.set(k.toString(), v));
            } else {
                row.set("fbasedataid", item);
            }
            rows.add(row);
        }
        return rows;
    }
}
