package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Stand-in only: does the host's part. It creates the database, loads a data file, then runs a
 * steps file, one step a line, and prints after each what a user would see: the rows that changed
 * and what was sent.
 * <pre>
 *   open FORMID [pk=ID] [status=ADDNEW|EDIT|VIEW] [in=CONTAINER] [appId=APP] [PARAM=VALUE...]   opens a form (in=: inside the top form)
 *   select ID[,ID...]              selects rows of the open list
 *   set FIELD VALUE                sets a field of the top form (or of a form inside it that has the field; of a list: a filter value)
 *   click KEY                      clicks a control of the top form or of a form shown inside it
 *   op KEY                         runs an operation of the top form
 *   answer Yes|No                  answers the newest confirm box
 *   return JSON                    closes the top form, returning that data
 *   close                          closes the top form
 *   task CLASS                     runs a scheduled task
 *   call CLASS METHOD [JSON,...]   calls a public service method (instance from getInstance(), else new)
 *   show ENTITY [FIELD=VALUE...]   prints the rows that match
 *   in FORMID STEP                 runs the step on the newest open form of that id (one embedded in a page)
 * </pre>
 * A custom parameter's value is a number when it is all digits, else text (text in double quotes: that text).
 * Usage: {@code standin.Start DATAFILE STEPSFILE}.
 */
public final class Start {

    private final PrintStream out;
    private Map<String, Map<Object, String>> snapshot;
    private Map<String, String> controls = new HashMap<>();
    private static String focus;

    public Start(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: standin.Start DATAFILE STEPSFILE");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Start start = new Start(out);
        start.load(Files.readString(Paths.get(args[0])));
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            start.step(line);
        }
    }

    /** A new database with the preset data and the given data. */
    public void load(String json) {
        Database.reset();
        DataLoader.load(json);
        snapshot = snapshot();
        controls = new HashMap<>();
    }

    /** Runs one step and prints what it changed and sent. */
    public void step(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        out.println("> " + line.trim());
        if ("in".equals(words[0]) && words.length > 2) {
            focus = words[1];
            line = line.trim().split("\\s+", 3)[2];
            words = line.split("\\s+");
        }
        try {
            switch (words[0]) {
                case "open":
                    open(words);
                    break;
                case "select":
                    List<Object> pks = new ArrayList<>();
                    for (String id : words[1].split(",")) {
                        pks.add(Long.parseLong(id));
                    }
                    embeddedOr(FormView::isList).select(pks);
                    break;
                case "set":
                    String[] parts = line.trim().split("\\s+", 3);
                    set(parts[1], parts.length > 2 ? parts[2] : "");
                    break;
                case "click":
                    String key = words[1];
                    embeddedOr(v -> v.hasControl(key)).click(key);
                    break;
                case "op":
                    top().invokeOperation(words[1]);
                    break;
                case "answer":
                    answer(MessageBoxResult.valueOf(words[1]));
                    break;
                case "return":
                    FormView view = top();
                    view.returnDataToParent(JSON.parse(line.trim().substring("return".length()).trim()));
                    view.close();
                    break;
                case "close":
                    top().close();
                    break;
                case "task":
                    runTask(words[1]);
                    break;
                case "call":
                    String[] call = line.trim().split("\\s+", 4);
                    call(call[1], call[2], call.length > 3 ? call[3] : "");
                    break;
                case "show":
                    show(words);
                    break;
                default:
                    out.println("unknown step: " + words[0]);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            Screen.take().forEach(out::println);
            out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
        focus = null;
        Screen.take().forEach(out::println);
        printControls();
        printChanges();
        Outbox.take().forEach(m -> out.println("sent " + m));
    }

    private void open(String[] words) {
        EntityMeta form = EntityMeta.find(words[1]);
        String type = form == null ? null : form.json().getString("type");
        FormShowParameter p = "list".equals(type) ? new ListShowParameter() : "base".equals(type) ? new BaseShowParameter()
                : "bill".equals(type) || Arrays.stream(words).anyMatch(w -> w.startsWith("pk=")) ? new BillShowParameter()
                : new FormShowParameter();
        p.setFormId(words[1]);
        for (int i = 2; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            if ("pk".equals(kv[0])) {
                ((BillShowParameter) p).setPkId(Long.parseLong(kv[1]));
            } else if ("status".equals(kv[0])) {
                p.setStatus(OperationStatus.valueOf(kv[1]));
            } else if ("appId".equals(kv[0])) {
                p.setAppId(kv[1]);
            } else if ("in".equals(kv[0])) {
                p.getOpenStyle().setShowType(ShowType.InContainer);
                p.getOpenStyle().setTargetKey(kv[1]);
            } else {
                p.setCustomParam(kv[0], kv[1].matches("-?\\d+") ? (Object) Long.parseLong(kv[1]) : kv[1].replaceAll("^\"(.*)\"$", "$1"));
            }
        }
        FormView view;
        if (p.getOpenStyle().getShowType() == ShowType.InContainer) {
            FormView parent = top();
            parent.showForm(p);
            view = parent.getShownForms().stream().filter(v -> v.getFormShowParameter() == p).findFirst().orElse(null);
        } else {
            view = FormView.open(p, null);
        }
        if (view != null) {
            Screen.show(view, "opened (" + p.getStatus() + "): " + render(view.getModel().getDataEntity()));
        }
    }

    private void set(String field, String text) {
        FormView view = top();
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            view.filter(field, text);
            return;
        }
        view = embeddedOr(v -> v.getModel().getProperty(field) != null);
        EntityMeta.Field f = (EntityMeta.Field) view.getModel().getProperty(field);
        Object value = text;
        if (f != null && !text.isEmpty()) {
            switch (f.type) {
                case "date":
                    value = DataLoader.parseDate(text);
                    break;
                case "ref":
                case "long":
                    value = Long.parseLong(text);
                    break;
                case "int":
                    value = Integer.parseInt(text);
                    break;
                case "decimal":
                    value = new BigDecimal(text);
                    break;
                case "boolean":
                    value = Boolean.parseBoolean(text) || "1".equals(text);
                    break;
                default:
                    break;
            }
        } else if (f != null && !"text".equals(f.type) && !"mltext".equals(f.type)) {
            value = null;
        }
        Map<String, Object> state = view.getControl(field).getState();
        if (value instanceof Date && (outside(value, state.get("minDate"), 1) || outside(value, state.get("maxDate"), -1))) {
            out.println("refused: " + text + " is outside the range the date control allows");
            return;
        }
        view.getModel().setValue(field, value);
    }

    /** Whether the date's day lies before (sign 1) or after (sign -1) the bound's day, as a date picker refuses it. */
    private static boolean outside(Object date, Object bound, int sign) {
        if (!(bound instanceof Date)) {
            return false;
        }
        LocalDate day = ((Date) date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate limit = ((Date) bound).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return sign * day.compareTo(limit) < 0;
    }

    private void answer(MessageBoxResult result) {
        for (int i = FormView.OPENED.size() - 1; i >= 0; i--) {
            if (FormView.OPENED.get(i).hasConfirm()) {
                FormView.OPENED.get(i).answer(result);
                return;
            }
        }
        out.println("no confirm box is open");
    }

    /** The top form when it passes the test, else the newest open form shown inside a container that does, else the top form. */
    private static FormView embeddedOr(Predicate<FormView> test) {
        FormView top = top();
        for (int i = FormView.OPENED.size() - 1; i >= 0 && !test.test(top); i--) {
            FormView v = FormView.OPENED.get(i);
            if (!v.isClosed() && v.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer && test.test(v)) {
                return v;
            }
        }
        return top;
    }

    /**
     * The form opened last that is still open: of the form id the step names with "in", else not counting forms shown
     * inside another form's container.
     */
    private static FormView top() {
        for (int i = FormView.OPENED.size() - 1; i >= 0; i--) {
            FormView v = FormView.OPENED.get(i);
            if (!v.isClosed() && (focus != null ? focus.equals(v.getFormShowParameter().getFormId())
                    : v.getFormShowParameter().getOpenStyle().getShowType() != ShowType.InContainer)) {
                return FormView.OPENED.get(i);
            }
        }
        throw new IllegalStateException("no form is open");
    }

    private void printControls() {
        Map<String, String> now = new LinkedHashMap<>();
        for (FormView view : FormView.OPENED) {
            if (!view.isClosed()) {
                view.getControls().forEach((key, c) -> {
                    if (!c.getState().isEmpty()) {
                        now.put("[" + view.getFormShowParameter().getFormId() + "] control " + key, Screen.json(c.getState()));
                    }
                });
            }
        }
        now.forEach((k, v) -> {
            if (!v.equals(controls.get(k))) {
                out.println(k + ": " + v);
            }
        });
        controls = now;
    }

    private void runTask(String className) throws ReflectiveOperationException {
        AbstractTask task = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
        task.execute(RequestContext.get(), new HashMap<>());
        out.println("task done: " + className);
    }

    /** Calls a public method of a service the host would call, with the arguments given as JSON, and prints its result. */
    private void call(String className, String methodName, String args) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className);
        JSONArray values = JSON.parseArray("[" + args + "]");
        Method method = Arrays.stream(type.getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == values.size()).findFirst()
                .orElseThrow(() -> new NoSuchMethodException(className + "." + methodName));
        Object[] params = new Object[values.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = TypeUtils.cast(values.get(i), method.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
        }
        Object target = null;
        if (!Modifier.isStatic(method.getModifiers())) {
            try {
                target = type.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                target = type.getDeclaredConstructor().newInstance();
            }
        }
        out.println("returns " + Screen.json(method.invoke(target, params)));
    }

    private void show(String[] words) {
        List<QFilter> filters = new ArrayList<>();
        for (int i = 2; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            filters.add(new QFilter(kv[0], "=", kv[1]));
        }
        List<DynamicObject> rows = Orm.load(words[1], filters.toArray(new QFilter[0]), null);
        rows.forEach(row -> out.println(words[1] + " " + row.getPkValue() + ": " + render(row)));
        out.println("(" + rows.size() + " rows)");
    }

    private void printChanges() {
        Map<String, Map<Object, String>> now = snapshot();
        now.forEach((entity, rows) -> {
            Map<Object, String> before = snapshot.getOrDefault(entity, new HashMap<>());
            rows.forEach((id, row) -> {
                if (!before.containsKey(id)) {
                    out.println("added " + entity + " " + id + ": " + row);
                } else if (!before.get(id).equals(row)) {
                    out.println("changed " + entity + " " + id + ": " + diff(before.get(id), row));
                }
            });
            before.keySet().stream().filter(id -> !rows.containsKey(id))
                    .forEach(id -> out.println("removed " + entity + " " + id));
        });
        snapshot = now;
    }

    private static String diff(String before, String after) {
        Map<String, String> a = fields(before);
        Map<String, String> b = fields(after);
        List<String> parts = new ArrayList<>();
        b.forEach((k, v) -> {
            if (!Objects.equals(a.get(k), v)) {
                parts.add(k + " " + a.getOrDefault(k, "-") + " -> " + v);
            }
        });
        a.keySet().stream().filter(k -> !b.containsKey(k)).forEach(k -> parts.add(k + " " + a.get(k) + " -> -"));
        return String.join(", ", parts);
    }

    private static Map<String, String> fields(String row) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : row.split("; ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return map;
    }

    /** Every table's rows, rendered, under the entity with the most fields on that table. */
    private static Map<String, Map<Object, String>> snapshot() {
        Map<String, EntityMeta> byTable = new LinkedHashMap<>();
        for (EntityMeta meta : EntityMeta.all().values()) {
            EntityMeta other = meta.getTable() == null ? null : byTable.get(meta.getTable());
            if (meta.getTable() != null && (other == null || meta.fields().size() > other.fields().size())) {
                byTable.put(meta.getTable(), meta);
            }
        }
        Map<String, Map<Object, String>> all = new LinkedHashMap<>();
        for (EntityMeta meta : byTable.values()) {
            Map<Object, String> rows = new LinkedHashMap<>();
            Orm.load(meta.getName(), null, null).forEach(row -> rows.put(row.getPkValue(), render(row)));
            all.put(meta.getName(), rows);
        }
        return all;
    }

    /** The row's non-empty values; a reference as its id with its name. */
    static String render(DynamicObject row) {
        List<String> parts = new ArrayList<>();
        for (EntityMeta.Field f : row.getDataEntityType().fields()) {
            Object v = f.isRows() ? row.getDynamicObjectCollection(f.name) : row.values().get(f.name);
            if (v == null || "".equals(v.toString())) {
                continue;
            }
            if (f.isRows()) {
                v = "mref".equals(f.type) ? ((List<?>) v).stream().map(r -> ((DynamicObject) r).getLong("fbasedataid.id"))
                        .collect(java.util.stream.Collectors.toList()) : ((List<?>) v).size() + " rows";
            } else if (f.isRef()) {
                DynamicObject ref = row.getDynamicObject(f.name);
                v = ref == null ? row.get(f.name + "_id") + "(missing)" : Screen.describe(ref);
            } else if (v instanceof Date) {
                v = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            }
            parts.add(f.name + "=" + v);
        }
        return String.join("; ", parts);
    }
}
