/*
 * Builds one in-memory H2 database per reset, with a new name from the generation counter, so each
 * reset starts empty. Tables come from each entity whose metadata names a table; entry and
 * multi-reference fields get their own tables with FPARENTID and FSEQ columns, and one sequence
 * starting at 100000000 gives new ids. reset also loads the preset data and clears the opened
 * views, the session, Screen and Outbox. Transactions form a stack: begin opens a separate
 * connection without auto-commit, or returns null to join an open one, conn() sends statements to
 * the newest transaction or else the shared connection, and end commits or rolls back.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mvc.SessionManager;

/**
 * Stand-in only: the one in-process H2 database of a run. It creates the tables from the
 * metadata, loads the preset data and keeps the transactions that {@code kd.bos.db.tx.TX} opens.
 */
public final class Database {

    /** One open transaction: its own connection and its rollback mark. */
    public static final class Tx {
        final Connection conn;
        boolean rollback;

        Tx(Connection conn) {
            this.conn = conn;
        }

        public void markRollback() {
            rollback = true;
        }
    }

    private static String url;
    private static Connection shared;
    private static int generation;
    private static final Deque<Tx> TXS = new ArrayDeque<>();

    private Database() {
    }

    /** A new empty database with every table of the metadata and the preset data. */
    public static synchronized void reset() {
        try {
            if (shared != null) {
                shared.close();
            }
            TXS.clear();
            url = "jdbc:h2:mem:standin" + (++generation) + ";DB_CLOSE_DELAY=-1";
            shared = DriverManager.getConnection(url);
            createTables();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        DataLoader.loadPreset();
        FormView.OPENED.clear();
        SessionManager.getCurrent().clear();
        Screen.take();
        Outbox.take();
    }

    private static void createTables() throws SQLException {
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        for (EntityMeta meta : EntityMeta.all().values()) {
            addTable(tables, meta, false);
        }
        try (Statement st = shared.createStatement()) {
            st.execute("CREATE SEQUENCE T_STANDIN_ID START WITH 100000000");
            for (Map.Entry<String, Map<String, String>> t : tables.entrySet()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + t.getKey() + " (FID BIGINT PRIMARY KEY");
                t.getValue().forEach((col, type) -> sql.append(", ").append(col).append(' ').append(type));
                st.execute(sql.append(')').toString());
            }
        }
    }

    private static void addTable(Map<String, Map<String, String>> tables, EntityMeta meta, boolean rows) {
        if (meta.getTable() == null) {
            return;
        }
        Map<String, String> cols = tables.computeIfAbsent(meta.getTable(), t -> new LinkedHashMap<>());
        if (rows) {
            cols.putIfAbsent("FPARENTID", "BIGINT");
            cols.putIfAbsent("FSEQ", "INT");
        }
        for (EntityMeta.Field f : meta.fields()) {
            if (f.isRows()) {
                addTable(tables, f.rows, true);
            } else {
                cols.putIfAbsent(f.column, sqlType(f.type));
            }
        }
    }

    private static String sqlType(String type) {
        switch (type) {
            case "int":
                return "INT";
            case "long":
            case "ref":
                return "BIGINT";
            case "decimal":
                return "DECIMAL(23,10)";
            case "date":
                return "TIMESTAMP";
            case "boolean":
                return "CHAR(1)";
            default:
                return "CHARACTER VARYING";
        }
    }

    static Connection conn() {
        if (shared == null) {
            reset();
        }
        return TXS.isEmpty() ? shared : TXS.peek().conn;
    }

    /** Opens a transaction, or joins the open one unless a new one is asked for. Null means joined. */
    public static Tx begin(boolean requiresNew) {
        conn();
        if (!requiresNew && !TXS.isEmpty()) {
            return null;
        }
        try {
            Connection c = DriverManager.getConnection(url);
            c.setAutoCommit(false);
            Tx tx = new Tx(c);
            TXS.push(tx);
            return tx;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The transaction that a joined handle marks for rollback. */
    public static Tx current() {
        return TXS.peek();
    }

    /** Commits or rolls back a transaction that {@link #begin} opened, and closes it. */
    public static void end(Tx tx) {
        TXS.remove(tx);
        try (Connection c = tx.conn) {
            if (tx.rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** The rows of a query, each a map from upper-case column name to value. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
        return rows;
    }

    public static long nextId() {
        return ((Number) query("SELECT NEXT VALUE FOR T_STANDIN_ID").get(0).values().iterator().next()).longValue();
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof Date && !(p instanceof Timestamp)) {
                p = new Timestamp(((Date) p).getTime());
            } else if (p instanceof Boolean) {
                p = (Boolean) p ? "1" : "0";
            }
            ps.setObject(i + 1, p);
        }
        return ps;
    }
}
