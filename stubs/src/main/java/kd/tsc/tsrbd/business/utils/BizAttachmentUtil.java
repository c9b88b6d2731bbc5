package kd.tsc.tsrbd.business.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Database;

/**
 * Replacement of the sibling application's attachment helper (not to be had here): the stand-in keeps
 * no files, so a temporary copy of an attachment is a new attachment entry (new uid, no id) of the same
 * file, bound to a panel and stored only when the panel is saved.
 */
public class BizAttachmentUtil {

    public static List<Map<String, Object>> copyAndSaveTempAttachments(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> copies = new ArrayList<>(attachments.size());
        for (Map<String, Object> attachment : attachments) {
            Map<String, Object> copy = new LinkedHashMap<>(attachment);
            copy.remove("id");
            copy.put("uid", "temp-" + Database.nextId());
            copies.add(copy);
        }
        return copies;
    }
}
