package standin;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in only: loads and saves entities over {@link Database}. Rows are read from the entity's
 * table and the filters are tested on the loaded objects, so filter paths may go through
 * references.
 */
public final class Orm {

    private Orm() {
    }

    public static DynamicObject newObject(String entity) {
        return newObject(EntityMeta.get(entity));
    }

    public static DynamicObject newObject(EntityMeta meta) {
        DynamicObject obj = new DynamicObject(meta);
        obj.values().put("id", 0L);
        for (EntityMeta.Field f : meta.fields()) {
            obj.values().put(f.name, f.isRows() ? new DynamicObjectCollection(f.rows)
                    : f.defaultValue != null ? f.defaultValue : defaultValue(f.type));
        }
        return obj;
    }

    private static Object defaultValue(String type) {
        switch (type) {
            case "int":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "text":
                return "";
            case "mltext":
                return new OrmLocaleValue("");
            default:
                return null;
        }
    }

    public static DynamicObject loadById(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        EntityMeta meta = EntityMeta.get(entity);
        List<Map<String, Object>> rows = Database.query("SELECT * FROM " + meta.getTable() + " WHERE FID = ?",
                pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString()));
        return rows.isEmpty() ? null : toObject(meta, rows.get(0));
    }

    /** The objects of an entity that pass every filter, in the given order ("field [asc|desc], ..."), else by id. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        EntityMeta meta = EntityMeta.get(entity);
        // a form that shows another entity's data is queried as that entity
        String shown = meta.getTable() == null ? meta.json().getString("entity") : null;
        meta = shown != null ? EntityMeta.get(shown) : meta;
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : Database.query("SELECT * FROM " + meta.getTable() + " ORDER BY FID")) {
            DynamicObject obj = toObject(meta, row);
            if (QFilter.testAll(filters, obj)) {
                result.add(obj);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = Comparator.comparing(o -> (Comparable) comparable(o.get(words[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            result.sort(order);
        }
        return result;
    }

    private static Object comparable(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public static int count(String entity, QFilter[] filters) {
        return load(entity, filters, null).size();
    }

    /** Inserts or updates the object's row; a new object gets its id first; a new row its creation time and creator when its entity has them and they are empty. */
    public static void save(DynamicObject obj) {
        EntityMeta meta = obj.getDataEntityType();
        boolean isNew = obj.getLong("id") == 0
                || Database.query("SELECT FID FROM " + meta.getTable() + " WHERE FID = ?", obj.getLong("id")).isEmpty();
        if (obj.getLong("id") == 0) {
            obj.values().put("id", Database.nextId());
        }
        if (isNew) {
            if (meta.field("createtime") != null && obj.values().get("createtime") == null) {
                obj.values().put("createtime", new Date());
            }
            if (meta.field("creator") != null && obj.values().get("creator") == null) {
                obj.values().put("creator", RequestContext.get().getCurrUserId());
            }
        }
        StringBuilder cols = new StringBuilder("FID");
        StringBuilder marks = new StringBuilder("?");
        List<Object> params = new ArrayList<>();
        params.add(obj.getLong("id"));
        for (EntityMeta.Field f : meta.fields()) {
            if (f.isRows() && obj.values().get(f.name) != null) {
                saveRows(f.rows, obj.getLong("id"), (DynamicObjectCollection) obj.values().get(f.name));
            }
            if (!obj.values().containsKey(f.name) || f.isRows()) {
                continue;
            }
            cols.append(", ").append(f.column);
            marks.append(", ?");
            params.add(toColumn(f, obj.values().get(f.name)));
        }
        Database.update("MERGE INTO " + meta.getTable() + " (" + cols + ") KEY (FID) VALUES (" + marks + ")",
                params.toArray());
    }

    /** Replaces the rows of an entry or multi-reference of one object. */
    private static void saveRows(EntityMeta rowMeta, long parentId, DynamicObjectCollection rows) {
        Database.update("DELETE FROM " + rowMeta.getTable() + " WHERE FPARENTID = ?", parentId);
        int seq = 0;
        for (DynamicObject row : rows) {
            if (row.getDataEntityType() == null) {
                continue;
            }
            save(row);
            Database.update("UPDATE " + rowMeta.getTable() + " SET FPARENTID = ?, FSEQ = ? WHERE FID = ?", parentId, seq++, row.getLong("id"));
        }
    }

    /** The rows of an entry or multi-reference of one object, in order. */
    public static DynamicObjectCollection loadRows(EntityMeta rowMeta, long parentId) {
        DynamicObjectCollection rows = new DynamicObjectCollection(rowMeta);
        for (Map<String, Object> row : Database.query("SELECT * FROM " + rowMeta.getTable() + " WHERE FPARENTID = ? ORDER BY FSEQ", parentId)) {
            rows.add(toObject(rowMeta, row));
        }
        return rows;
    }

    public static void delete(String entity, Object pk) {
        Database.update("DELETE FROM " + EntityMeta.get(entity).getTable() + " WHERE FID = ?", pk);
    }

    private static Object toColumn(EntityMeta.Field f, Object v) {
        if (f.isRef()) {
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).getLong("id");
            }
            return v == null ? 0L : v;
        }
        if ("mltext".equals(f.type)) {
            return v == null ? null : v.toString();
        }
        if ("boolean".equals(f.type) && v != null && !(v instanceof Boolean)) {
            return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()) ? "1" : "0";
        }
        if ("text".equals(f.type) && v != null && !(v instanceof String)) {
            return v.toString();
        }
        return v;
    }

    static DynamicObject toObject(EntityMeta meta, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(meta);
        obj.values().put("id", ((Number) row.get("FID")).longValue());
        for (EntityMeta.Field f : meta.fields()) {
            Object v = row.get(f.column.toUpperCase());
            if (f.isRows()) {
                continue;
            }
            switch (f.type) {
                case "ref":
                    v = v == null || ((Number) v).longValue() == 0 ? null : ((Number) v).longValue();
                    break;
                case "date":
                    v = v == null ? null : new Date(((Timestamp) v).getTime());
                    break;
                case "boolean":
                    v = "1".equals(v);
                    break;
                case "long":
                    v = v == null ? 0L : ((Number) v).longValue();
                    break;
                case "int":
                    v = v == null ? 0 : ((Number) v).intValue();
                    break;
                case "mltext":
                    v = new OrmLocaleValue(v == null ? "" : v.toString());
                    break;
                default:
                    break;
            }
            obj.values().put(f.name, v);
        }
        return obj;
    }
}
