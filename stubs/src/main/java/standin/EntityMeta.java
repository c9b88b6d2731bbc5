/*
 * Reads each JSON file directly under the classpath folder metadata, from directories and jars
 * alike, once into a map sorted by file name without .json. A field spec is either a type string
 * or an object with type, column, name and default. A missing type means text. In "ref:X" and
 * "mref:X" the part after the colon is the referenced entity. A missing column becomes F plus the
 * upper-case key, plus ID for a ref, so a field dept of type "ref:org" gets column FDEPTID. Entry
 * and multi-reference fields get a nested metadata named owner.field, whose table defaults to the
 * owner's table plus "_" and the upper-case field name.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in only: the metadata of one entity or form, read from {@code metadata/<id>.json} on the
 * classpath. It gives the table, the fields with their columns and types, and for forms the
 * plug-ins and operations.
 */
public final class EntityMeta {

    /** One field: its key, column, type (text, int, long, decimal, date, boolean, ref) and referenced entity. */
    public static final class Field implements IDataEntityProperty {
        public final String name;
        public final String column;
        public final String type;
        public final String refEntity;
        /** The rows' metadata of an entry ("entry") or a multi-reference ("mref:ENTITY"). */
        public final EntityMeta rows;
        /** The value of a new object's field ("default"), or null for the type's own default. */
        public final Object defaultValue;

        private final int ordinal;
        private final String displayName;

        Field(EntityMeta owner, String name, Object spec, int ordinal) {
            JSONObject obj = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String t = spec instanceof String ? (String) spec : obj.getString("type");
            t = t == null ? "text" : t;
            int colon = t.indexOf(':');
            this.type = colon < 0 ? t : t.substring(0, colon);
            this.refEntity = colon < 0 ? null : t.substring(colon + 1);
            String col = obj.getString("column");
            this.name = name;
            this.column = col != null ? col : "F" + name.toUpperCase() + (isRef() ? "ID" : "");
            this.ordinal = ordinal;
            this.displayName = obj.getString("name") != null ? obj.getString("name") : name;
            this.defaultValue = obj.get("default");
            if (isRows()) {
                JSONObject rowSpec = "entry".equals(type) ? (JSONObject) obj.clone() : new JSONObject();
                if ("mref".equals(type)) {
                    JSONObject rowFields = new JSONObject();
                    rowFields.put("fbasedataid", "ref:" + refEntity);
                    rowSpec.put("fields", rowFields);
                }
                if (rowSpec.getString("table") == null && owner.table != null) {
                    rowSpec.put("table", owner.table + "_" + name.toUpperCase());
                }
                this.rows = new EntityMeta(owner.name + "." + name, rowSpec);
            } else {
                this.rows = null;
            }
        }

        /** Whether the field holds rows of its own table: an entry or a multi-reference. */
        public boolean isRows() {
            return "entry".equals(type) || "mref".equals(type);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getOrdinal() {
            return ordinal;
        }

        @Override
        public Class<?> getPropertyType() {
            switch (type) {
                case "int":
                    return Integer.class;
                case "long":
                    return Long.class;
                case "decimal":
                    return BigDecimal.class;
                case "date":
                    return Date.class;
                case "boolean":
                    return Boolean.class;
                case "ref":
                    return DynamicObject.class;
                case "entry":
                case "mref":
                    return DynamicObjectCollection.class;
                default:
                    return String.class;
            }
        }

        @Override
        public LocaleString getDisplayName() {
            return new LocaleString(displayName);
        }

        public boolean isRef() {
            return "ref".equals(type);
        }
    }

    private static Map<String, EntityMeta> all;

    private final String name;
    private final String table;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final JSONObject json;

    private EntityMeta(String name, JSONObject json) {
        this.name = name;
        this.json = json;
        this.table = json.getString("table");
        JSONObject fs = json.getJSONObject("fields");
        if (fs != null) {
            fs.forEach((key, spec) -> fields.put(key, new Field(this, key, spec, fields.size())));
        }
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public Collection<Field> fields() {
        return fields.values();
    }

    public Field field(String key) {
        return fields.get(key);
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(new ArrayList<>(fields.values()));
    }

    public JSONObject json() {
        return json;
    }

    /** The metadata of a form that has none on the classpath: no fields, plug-ins or operations. */
    static EntityMeta empty(String name) {
        return new EntityMeta(name, new JSONObject());
    }

    public static EntityMeta get(String name) {
        EntityMeta meta = find(name);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for " + name);
        }
        return meta;
    }

    public static EntityMeta find(String name) {
        return all().get(name);
    }

    public static synchronized Map<String, EntityMeta> all() {
        if (all == null) {
            Map<String, EntityMeta> found = new TreeMap<>();
            for (Map.Entry<String, String> file : resources("metadata").entrySet()) {
                String id = file.getKey().substring(0, file.getKey().length() - ".json".length());
                found.put(id, new EntityMeta(id, JSONObject.parseObject(file.getValue(), Feature.OrderedField)));
            }
            all = found;
        }
        return all;
    }

    /** The JSON files directly in a classpath folder, every module's, by file name. */
    static Map<String, String> resources(String folder) {
        Map<String, String> files = new TreeMap<>();
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(folder);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        String n = entry.getName();
                        if (n.startsWith(folder + "/") && n.endsWith(".json") && n.indexOf('/', folder.length() + 1) < 0) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                files.put(n.substring(folder.length() + 1), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                    }
                } else {
                    Path dir = Paths.get(url.toURI());
                    List<Path> paths = new ArrayList<>();
                    try (Stream<Path> list = Files.list(dir)) {
                        list.filter(p -> p.toString().endsWith(".json")).forEach(paths::add);
                    }
                    for (Path p : paths) {
                        files.put(p.getFileName().toString(), Files.readString(p));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read " + folder, e);
        }
        return files;
    }
}
