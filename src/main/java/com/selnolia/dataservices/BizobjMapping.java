/*
 * Turns bean values into SQL on one table per bizobj and rows back into maps. select builds a
 * filtered, sorted and limited SELECT. save updates by primary key or else inserts, returning a
 * generated single key. delete removes the row of a full key. getKeys, select, save and delete
 * each open the DataContext and close it in finally, and all values are bound as parameters.
 * Columns and primary keys are read once per database URL and table, then served from a static
 * cache shared by all instances.
 */
package com.selnolia.dataservices;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.SQLStat;
import com.selnolia.api.dataservices.SortDefinition;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one mapping from a bizobj to the database: the bizobj X is served by the bean class
 * com.selnolia.bean.simple.XBean and stored in the table X (a bean may name another table, and a
 * fixed column value that selects its rows there); a bean property is the column of the same name,
 * matched without regard to case. The key is the table's primary key. All SQL is written here,
 * with values as parameters.
 */
public class BizobjMapping implements Serializable {
    /**
     * Keyed by database URL, "|" and table name, so the same table name in two databases is cached
     * apart; nothing ever removes an entry.
     */
    private static final Map<String, TableInfo> s_tables = new ConcurrentHashMap<String, TableInfo>();

    private final String m_bizobj;
    private final String m_table;
    /**
     * When set, reads are limited to rows where this column equals m_filterValue, and inserts fill
     * it in if the bean left it null; null means reads see the whole table.
     */
    private final String m_filterColumn;
    private final Object m_filterValue;

    BizobjMapping(String bizobj, String table, String filterColumn, Object filterValue) {
        m_bizobj = bizobj;
        m_table = table;
        m_filterColumn = filterColumn;
        m_filterValue = filterValue;
    }

    /** The mapping of a bizobj named in a sub-query. */
    public static BizobjMapping forBizobj(String bizobj) throws InvalidBizobjException {
        return DataBean.newBean(bizobj).getMapping();
    }

    /** An identifier as SQL: upper case and quoted, so that a column may bear a reserved word. */
    public static String quote(String name) {
        // Doubling inner quotes keeps a name from ending the identifier early, e.g. ItemKey gives
        // "ITEMKEY"; Locale.ROOT keeps upper-casing free of locale rules such as the Turkish
        // dotless i.
        return '"' + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + '"';
    }

    /** select column from this bizobj's rows where query, as used by a sub-query. */
    public void appendSelect(String column, IDsQuery query, StringBuilder sql, List params) throws DataServicesException {
        // Values of the filter and query go into params in the order of their ? marks, so the
        // caller must splice this SQL where those params fall.
        sql.append("SELECT ").append(quote(column)).append(" FROM ").append(quote(m_table));
        appendWhere(query, sql, params);
    }

    private void appendWhere(IDsQuery query, StringBuilder sql, List params) throws DataServicesException {
        if (m_filterColumn != null) {
            sql.append(" WHERE ").append(quote(m_filterColumn)).append(" = ?");
            params.add(m_filterValue);
        }
        if (query != null) {
            // Chooses AND once the filter has opened a WHERE; e.g. filter ModelType 0 plus a query
            // gives WHERE "MODELTYPE" = ? AND the query's condition.
            sql.append(m_filterColumn != null ? " AND " : " WHERE ");
            query.appendSql(sql, params);
        }
    }

    /** The key columns of the table, upper case. */
    List<String> getKeys(DataContext dc) throws DataServicesException {
        Connection connection = dc.open();
        try {
            return info(connection).m_keys;
        } finally {
            dc.close();
        }
    }

    /** The rows that match the query, sorted, then in key order; limit 0 is no limit. */
    List<Map<String, Object>> select(DataContext dc, IDsQuery query, List<SortDefinition> sorts, int limit)
            throws DataServicesException {
        Connection connection = dc.open();
        try {
            TableInfo info = info(connection);
            List params = new ArrayList();
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(m_table));
            appendWhere(query, sql, params);
            List<String> order = new ArrayList<String>();
            for (SortDefinition sort : sorts) {
                order.add(quote(sort.getColumn()) + (sort.isAscending() ? " ASC" : " DESC"));
            }
            // Key columns follow the caller's sorts, so rows that tie on every sort still come
            // back in a fixed order; e.g. a ParentKey sort on key ModelKey gives ORDER BY
            // "PARENTKEY" ASC, "MODELKEY".
            for (String key : info.m_keys) {
                order.add(quote(key));
            }
            if (!order.isEmpty()) {
                sql.append(" ORDER BY ").append(String.join(", ", order));
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            try (PreparedStatement statement = prepare(connection, sql.toString(), params, null)) {
                // In JDBC, a max of 0 means no limit, which is why limit 0 returns all rows; a
                // negative limit makes setMaxRows throw SQLException.
                statement.setMaxRows(limit);
                long start = System.currentTimeMillis();
                try (ResultSet result = statement.executeQuery()) {
                    ResultSetMetaData meta = result.getMetaData();
                    while (result.next()) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            // Keys are the driver's column labels; a later column with the same
                            // label replaces the earlier value.
                            row.put(meta.getColumnLabel(i), result.getObject(i));
                        }
                        rows.add(row);
                    }
                }
                SQLStat.record(System.currentTimeMillis() - start);
            }
            return rows;
        } catch (SQLException e) {
            throw new DataServicesException("Cannot restore " + m_bizobj + ": " + e.getMessage(), e);
        } finally {
            dc.close();
        }
    }

    /**
     * Writes a bean's values: an update by key where the key is given, an insert where it is not
     * or no row has it. A missing single key is generated and returned, by column. Only values
     * that name a column of the table are written.
     */
    Map<String, Object> save(DataContext dc, Map<String, Object> values) throws DataServicesException {
        Connection connection = dc.open();
        try {
            TableInfo info = info(connection);
            Map<String, Object> columns = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> value : values.entrySet()) {
                // Upper-casing matches property names to the cached upper-case columns, e.g.
                // itemKey to ITEMKEY. Names with no column are dropped without error, and two
                // names differing only in case keep the later value.
                String column = value.getKey().toUpperCase(Locale.ROOT);
                if (info.m_columns.contains(column)) {
                    columns.put(column, value.getValue());
                }
            }
            // Null when any key column is null or the table has no key, which sends the bean
            // straight to insert.
            List<Object> keyValues = keyValues(info, columns);
            Map<String, Object> generatedKeys = new LinkedHashMap<String, Object>();
            // A matched row returns an empty map, since no key was generated; 0 rows means the
            // given key is new, and the row is inserted with it.
            if (keyValues != null && update(connection, info, columns, keyValues) > 0) {
                return generatedKeys;
            }
            // Filled only on insert and only when the bean left it null, so new rows match the
            // filter that this mapping's reads apply.
            if (m_filterColumn != null && columns.get(m_filterColumn.toUpperCase(Locale.ROOT)) == null) {
                columns.put(m_filterColumn.toUpperCase(Locale.ROOT), m_filterValue);
            }
            String generated = null;
            // With one key column and no key value, the column is dropped from the INSERT so the
            // database generates it; an incomplete composite key is inserted as given.
            if (keyValues == null && info.m_keys.size() == 1) {
                generated = info.m_keys.get(0);
                columns.remove(generated);
            }
            List<String> names = new ArrayList<String>();
            for (String column : columns.keySet()) {
                names.add(quote(column));
            }
            // With no known column values the statement falls back to DEFAULT VALUES; otherwise it
            // has one ? per column, in map order.
            String sql = "INSERT INTO " + quote(m_table) + (names.isEmpty() ? " DEFAULT VALUES" : " (" + String.join(", ", names)
                    + ") VALUES (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")");
            try (PreparedStatement statement = prepare(connection, sql, new ArrayList(columns.values()), generated)) {
                execute(statement);
                if (generated != null) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        keys.next();
                        generatedKeys.put(generated, keys.getObject(1));
                    }
                }
            }
            return generatedKeys;
        } catch (SQLException e) {
            throw new DataServicesException("Cannot persist " + m_bizobj + ": " + e.getMessage(), e);
        } finally {
            dc.close();
        }
    }

    private int update(Connection connection, TableInfo info, Map<String, Object> columns, List<Object> keyValues)
            throws SQLException {
        List<String> sets = new ArrayList<String>();
        List params = new ArrayList();
        for (Map.Entry<String, Object> column : columns.entrySet()) {
            // Key columns go to WHERE, never to SET, so an update cannot change a row's key.
            if (!info.m_keys.contains(column.getKey())) {
                sets.add(quote(column.getKey()) + " = ?");
                params.add(column.getValue());
            }
        }
        params.addAll(keyValues);
        // With only the key to write, COUNT(*) takes the place of an UPDATE, so an existing row
        // still counts as found and no insert follows.
        String sql = sets.isEmpty()
                ? "SELECT COUNT(*) FROM " + quote(m_table) + " WHERE " + keyCondition(info)
                : "UPDATE " + quote(m_table) + " SET " + String.join(", ", sets) + " WHERE " + keyCondition(info);
        try (PreparedStatement statement = prepare(connection, sql, params, null)) {
            if (!sets.isEmpty()) {
                return execute(statement);
            }
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getInt(1);
            }
        }
    }

    /** Deletes the row of the bean's key. */
    void delete(DataContext dc, Map<String, Object> values) throws DataServicesException {
        Connection connection = dc.open();
        try {
            TableInfo info = info(connection);
            Map<String, Object> columns = new LinkedHashMap<String, Object>();
            // Values are looked up under the upper-case key names, so a map keyed otherwise yields
            // nulls and the delete is refused.
            for (String key : info.m_keys) {
                columns.put(key, values.get(key));
            }
            List<Object> keyValues = keyValues(info, columns);
            if (keyValues == null) {
                throw new DataServicesException("Cannot erase " + m_bizobj + " without its key " + info.m_keys);
            }
            String sql = "DELETE FROM " + quote(m_table) + " WHERE " + keyCondition(info);
            try (PreparedStatement statement = prepare(connection, sql, keyValues, null)) {
                // The count of deleted rows is ignored, so a key with no row deletes nothing and
                // raises no error.
                execute(statement);
            }
        } catch (SQLException e) {
            throw new DataServicesException("Cannot erase " + m_bizobj + ": " + e.getMessage(), e);
        } finally {
            dc.close();
        }
    }

    private static List<Object> keyValues(TableInfo info, Map<String, Object> columns) {
        List<Object> keyValues = new ArrayList<Object>();
        for (String key : info.m_keys) {
            if (columns.get(key) == null) {
                return null;
            }
            keyValues.add(columns.get(key));
        }
        // An empty list means the table has no primary key, which is treated like a missing key.
        return keyValues.isEmpty() ? null : keyValues;
    }

    private static String keyCondition(TableInfo info) {
        List<String> conditions = new ArrayList<String>();
        for (String key : info.m_keys) {
            conditions.add(quote(key) + " = ?");
        }
        return String.join(" AND ", conditions);
    }

    private static PreparedStatement prepare(Connection connection, String sql, List params, String generated)
            throws SQLException {
        PreparedStatement statement = generated == null ? connection.prepareStatement(sql)
                : connection.prepareStatement(sql, new String[] {generated});
        int i = 1;
        for (Iterator p = params.iterator(); p.hasNext();) {
            statement.setObject(i++, p.next());
        }
        return statement;
    }

    private static int execute(PreparedStatement statement) throws SQLException {
        long start = System.currentTimeMillis();
        int count = statement.executeUpdate();
        SQLStat.record(System.currentTimeMillis() - start);
        return count;
    }

    /** The columns and keys of the table, read once per database; a missing table is an unknown bizobj. */
    private TableInfo info(Connection connection) throws InvalidBizobjException {
        try {
            String name = connection.getMetaData().getURL() + "|" + m_table;
            TableInfo info = s_tables.get(name);
            if (info == null) {
                info = new TableInfo();
                // WHERE 1=0 returns no rows but still gives the column metadata.
                try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + quote(m_table) + " WHERE 1=0");
                     ResultSet result = statement.executeQuery()) {
                    ResultSetMetaData meta = result.getMetaData();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        info.m_columns.add(meta.getColumnLabel(i).toUpperCase(Locale.ROOT));
                    }
                }
                // The upper-case table name, with no catalog or schema, is matched in any schema;
                // a table the driver reports no keys for is treated as keyless.
                try (ResultSet keys = connection.getMetaData().getPrimaryKeys(null, null, m_table.toUpperCase(Locale.ROOT))) {
                    // TreeMap on KEY_SEQ puts the key columns in key order, as JDBC returns them
                    // sorted by column name.
                    Map<Integer, String> ordered = new TreeMap<Integer, String>();
                    while (keys.next()) {
                        ordered.put(keys.getInt("KEY_SEQ"), keys.getString("COLUMN_NAME").toUpperCase(Locale.ROOT));
                    }
                    info.m_keys.addAll(ordered.values());
                }
                // The entry is cached only after both reads succeed, so a failure leaves nothing
                // half-filled.
                s_tables.put(name, info);
            }
            return info;
        } catch (SQLException e) {
            throw new InvalidBizobjException("No table " + m_table + " serves the bizobj " + m_bizobj, e);
        }
    }

    private static class TableInfo {
        final List<String> m_columns = new ArrayList<String>();
        final List<String> m_keys = new ArrayList<String>();
    }
}
