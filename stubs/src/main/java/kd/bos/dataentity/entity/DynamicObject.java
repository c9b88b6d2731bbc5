/*
 * Keeps an entity's values in insertion order; get follows dotted paths, maps a trailing "_id" to
 * the reference's id, and throws for a name the type lacks unless a value was stored under it.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.EntityMeta;
import standin.Orm;

/**
 * Host platform stand-in: an entity's values by property name. A reference holds the referenced
 * object, loaded from its table when first read; {@code "x.y"} reads through references and
 * {@code "x_id"} is the id of reference {@code x}.
 */
public class DynamicObject {

    private final EntityMeta type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(EntityMeta type) {
        this.type = type;
    }

    public EntityMeta getDataEntityType() {
        return type;
    }

    public EntityMeta getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot > 0) {
            String head = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            EntityMeta.Field f = field(head);
            if ("id".equals(rest) && f != null && f.isRef()) {
                return refId(head);
            }
            Object ref = get(head);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(rest) : null;
        }
        EntityMeta.Field f = field(key);
        if (f == null && key.endsWith("_id") && isRef(key.substring(0, key.length() - 3))) {
            return refId(key.substring(0, key.length() - 3));
        }
        if (f != null && f.isRef()) {
            return getDynamicObject(key);
        }
        if (f != null && f.isRows()) {
            return getDynamicObjectCollection(key);
        }
        if (f == null && !"id".equals(key) && type != null && !values.containsKey(key)) {
            throw new IllegalArgumentException(type.getName() + " has no property " + key);
        }
        return values.get(key);
    }

    public void set(String key, Object value) {
        if (key.endsWith("_id") && field(key) == null && isRef(key.substring(0, key.length() - 3))) {
            key = key.substring(0, key.length() - 3);
        }
        EntityMeta.Field f = field(key);
        if (f != null && f.isRef() && value != null && !(value instanceof DynamicObject)) {
            long id = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            // A numeric or text id is stored as a Long, and 0 becomes null, so the reference then
            // reads as empty.
            value = id == 0 ? null : id;
        }
        if (f != null && "mltext".equals(f.type) && !(value instanceof LocaleString)) {
            value = new OrmLocaleValue(value == null ? "" : value.toString());
        }
        values.put(key, value);
    }

    public DynamicObject getDynamicObject(String key) {
        if (key.indexOf('.') > 0) {
            Object v = get(key);
            return v instanceof DynamicObject ? (DynamicObject) v : null;
        }
        Object v = values.get(key);
        if (v instanceof Long) {
            // Only an id held as a Long is loaded; the result replaces it, so the load runs once.
            DynamicObject ref = Orm.loadById(field(key).refEntity, v);
            values.put(key, ref);
            return ref;
        }
        return (DynamicObject) v;
    }

    /** The rows of an entry or multi-reference, loaded from their table when first read. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        if (key.indexOf('.') > 0) {
            Object v = get(key);
            return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection();
        }
        Object v = values.get(key);
        if (v == null) {
            EntityMeta.Field f = field(key);
            // Rows without a table, or an owner whose id is 0, start as an empty collection
            // instead of being loaded.
            v = f.rows.getTable() == null || getLong("id") == 0 ? new DynamicObjectCollection(f.rows) : Orm.loadRows(f.rows, getLong("id"));
            values.put(key, v);
        }
        return (DynamicObjectCollection) v;
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    /** The values as they are held, references as objects or ids; for the stand-in's ORM. */
    public Map<String, Object> values() {
        return values;
    }

    private Long refId(String key) {
        Object v = values.get(key);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        return (Long) v;
    }

    private boolean isRef(String key) {
        EntityMeta.Field f = field(key);
        return f != null && f.isRef();
    }

    private EntityMeta.Field field(String key) {
        return type == null ? null : type.field(key);
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
