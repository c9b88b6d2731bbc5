package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * Host platform stand-in: copies an object; with clearPk the copy has no id, as a new object.
 */
public class CloneUtils {

    private final boolean onlyDbProperty;
    private final boolean clearPk;

    public CloneUtils(boolean onlyDbProperty, boolean clearPk) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPk = clearPk;
    }

    public Object clone(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getDataEntityType());
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            copy.values().put(e.getKey(), e.getValue());
        }
        if (clearPk) {
            copy.values().put("id", 0L);
        }
        return copy;
    }
}
