package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/**
 * Host platform stand-in: the attachments of an object's attachment panels, rows of
 * {@code bos_attachment}. Saving stores each attachment of a panel; one that the object holds
 * already (same url) keeps its row and gets the new name and size; it removes none.
 */
public class AttachmentServiceHelper {

    private static final String ENTITY = "bos_attachment";

    public static void saveTempAttachments(String entity, Object pk, String appId,
            Map<String, Object> panelKeyToAttachments) {
        for (Map.Entry<String, Object> panel : panelKeyToAttachments.entrySet()) {
            if (!(panel.getValue() instanceof List)) {
                continue;
            }
            Map<String, DynamicObject> stored = new LinkedHashMap<>();
            load(entity, pk, panel.getKey()).forEach(row -> stored.put(row.getString("url"), row));
            for (Object item : (List<?>) panel.getValue()) {
                Map<?, ?> attachment = (Map<?, ?>) item;
                String url = attachment.get("url") == null ? "" : attachment.get("url").toString();
                DynamicObject row = stored.get(url);
                if (row == null) {
                    row = Orm.newObject(ENTITY);
                    row.set("entity", entity);
                    row.set("pk", toLong(pk));
                    row.set("panelkey", panel.getKey());
                    row.set("appid", appId);
                }
                row.set("name", attachment.get("name") == null ? "" : attachment.get("name").toString());
                row.set("url", url);
                row.set("size", toLong(attachment.get("size")));
                Orm.save(row);
                stored.put(url, row);
            }
        }
    }

    /** The panel's attachments in the order they were saved, each with "id", "name", "url" and "size" (Long). */
    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panelKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : load(entity, pk, panelKey)) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("id", row.getPkValue());
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachment.put("size", row.getLong("size"));
            result.add(attachment);
        }
        return result;
    }

    /** Removes one attachment (its "id") of an object. */
    public static void remove(String entity, Object pk, Object attachmentId) {
        Orm.delete(ENTITY, attachmentId);
    }

    private static List<DynamicObject> load(String entity, Object pk, String panelKey) {
        return Orm.load(ENTITY, new QFilter[]{new QFilter("entity", "=", entity),
                new QFilter("pk", "=", toLong(pk)), new QFilter("panelkey", "=", panelKey)}, null);
    }

    private static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }
}
