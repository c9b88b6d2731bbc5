package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in only: what a user saw, one line an event (notifications, confirm boxes, forms shown,
 * data returned, closing). The start prints and clears it after each step.
 */
public final class Screen {

    private static final List<String> LINES = new ArrayList<>();

    private Screen() {
    }

    static void show(FormView view, String what) {
        LINES.add("[" + view.getFormShowParameter().getFormId() + "] " + what);
    }

    /** A value as the user would read it: JSON, dates as text, objects as id(name). */
    public static String json(Object value) {
        ValueFilter filter = (owner, name, v) -> v instanceof DynamicObject ? describe((DynamicObject) v)
                : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v)
                : v instanceof LocaleString ? v.toString() : v;
        return JSON.toJSONString(filter.process(null, null, value), filter);
    }

    static String describe(DynamicObject obj) {
        EntityMeta meta = obj.getDataEntityType();
        return obj.getPkValue() + (meta != null && meta.field("name") != null ? "(" + obj.getString("name") + ")" : "");
    }

    /** What was seen since the last call. */
    public static List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
