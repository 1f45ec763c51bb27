package weaver.conn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the host platform's database layer: plain JDBC over the H2 database named by the
 * system property ecology.db.url. The first connection runs ecology.sql (host tables) and
 * ecode.sql (the module's own tables) from the class path.
 */
public class RecordSet {

    private static Connection conn;

    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private int cursor = -1;

    private static synchronized Connection connection() throws SQLException {
        if (conn == null || conn.isClosed()) {
            String url = System.getProperty("ecology.db.url", "jdbc:h2:./target/ecology/db;AUTO_SERVER=TRUE");
            conn = DriverManager.getConnection(url, "sa", "");
            runScript(conn, "ecology.sql");
            runScript(conn, "ecode.sql");
        }
        return conn;
    }

    private static void runScript(Connection c, String name) throws SQLException {
        InputStream in = RecordSet.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new SQLException("missing " + name);
        }
        String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        try (Statement st = c.createStatement()) {
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        int parameterCount = ps.getParameterMetaData().getParameterCount();
        for (int i = 0; i < parameterCount && params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    public boolean executeQuery(String sql, Object... params) {
        rows.clear();
        cursor = -1;
        synchronized (RecordSet.class) {
            try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new HashMap<String, String>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
                    }
                    rows.add(row);
                }
                return true;
            } catch (SQLException e) {
                System.err.println("SQL error: " + sql + " : " + e.getMessage());
                return false;
            }
        }
    }

    public boolean executeUpdate(String sql, Object... params) {
        synchronized (RecordSet.class) {
            try (PreparedStatement ps = prepare(sql, params)) {
                ps.executeUpdate();
                return true;
            } catch (SQLException e) {
                System.err.println("SQL error: " + sql + " : " + e.getMessage());
                return false;
            }
        }
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    public int getCounts() {
        return rows.size();
    }

    public String getString(String column) {
        String value = cursor < rows.size() ? rows.get(cursor).get(column.toLowerCase()) : null;
        return value == null ? "" : value;
    }

    public int getInt(String column) {
        try {
            return Integer.parseInt(getString(column).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
