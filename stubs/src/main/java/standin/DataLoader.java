package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in only: loads rows into the database from JSON of the form
 * {@code {"entity": [{"id": 1, "field": value, ...}, ...], ...}}. A reference is given by id. A date
 * is {@code "yyyy-MM-dd[ HH:mm:ss]"} or relative to today, {@code "D-1 12:00:00"}, {@code "D+3"}.
 */
public final class DataLoader {

    private static final Pattern RELATIVE = Pattern.compile("D([+-]\\d+)?(?: (\\d{2}:\\d{2}(?::\\d{2})?))?");

    /** The first id of the form names, far above the ids of data files and of new records. */
    private static final long FORM_NAME_IDS = 900000000L;

    private DataLoader() {
    }

    /** The preset data, and a form name (bos_formmeta) for each metadata file from its "name", as the host knows them. */
    static void loadPreset() {
        EntityMeta.resources("metadata/predata").values().forEach(DataLoader::load);
        long id = FORM_NAME_IDS;
        for (EntityMeta meta : EntityMeta.all().values()) {
            DynamicObject form = Orm.newObject("bos_formmeta");
            form.set("id", id++);
            form.set("number", meta.getName());
            form.set("name", meta.json().getString("name"));
            Orm.save(form);
        }
    }

    public static void load(String json) {
        JSONObject data = JSONObject.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            for (Object row : (JSONArray) entity.getValue()) {
                Orm.save(toObject(EntityMeta.get(entity.getKey()), (JSONObject) row));
            }
        }
    }

    private static DynamicObject toObject(EntityMeta meta, JSONObject row) {
        DynamicObject obj = Orm.newObject(meta);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            EntityMeta.Field f = meta.field(e.getKey());
            Object v = e.getValue();
            if (f != null && f.isRows()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.name);
                for (Object r : (JSONArray) v) {
                    JSONObject rowJson = r instanceof JSONObject ? (JSONObject) r : new JSONObject();
                    if (!(r instanceof JSONObject)) {
                        rowJson.put("fbasedataid", r);
                    }
                    rows.add(toObject(f.rows, rowJson));
                }
                continue;
            }
            if (f != null && "date".equals(f.type) && v instanceof String) {
                v = parseDate((String) v);
            } else if (f != null && "decimal".equals(f.type) && v != null) {
                v = new java.math.BigDecimal(v.toString());
            } else if (f != null && "long".equals(f.type) && v != null) {
                v = ((Number) v).longValue();
            }
            obj.set(e.getKey(), "id".equals(e.getKey()) ? ((Number) v).longValue() : v);
        }
        return obj;
    }

    public static Date parseDate(String text) {
        Matcher m = RELATIVE.matcher(text.trim());
        if (m.matches()) {
            LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2));
            return Date.from(day.atTime(time).atZone(ZoneId.systemDefault()).toInstant());
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
