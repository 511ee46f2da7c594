package com.selnolia.api.dataservices;

import com.selnolia.api.preferences.LegacyPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A unit of work of the data services over one JDBC connection, with its paging settings. The
 * database is the preference DataServices.JDBC.URL (an embedded H2 database by default); the
 * first connection to a database creates the schema (src/main/resources/dataservices/schema.sql)
 * where it is missing. Connections go back to a small pool when a unit of work ends.
 */
public class DataContext {
    public static final String URL_PREFERENCE = "DataServices.JDBC.URL";
    public static final String DEFAULT_URL = "jdbc:h2:./data/selnolia";
    /** Rows a restore returns unless setMaxResults says otherwise; -1 is no limit. */
    public static final int DEFAULT_MAX_RESULTS = 100;
    private static final String SCHEMA = "/dataservices/schema.sql";
    /**
     * At most this many idle connections per URL; a close beyond that closes the connection.
     */
    private static final int MAX_IDLE = 8;
    private static final Logger log = Logger.getLogger(DataContext.class);

    /**
     * Idle connections by URL. Every access locks the map itself.
     */
    private static final Map<String, Deque<Connection>> s_idle = new HashMap<String, Deque<Connection>>();
    /**
     * URLs whose schema script has run in this process; every access locks the set itself.
     */
    private static final Set<String> s_schemaChecked = new HashSet<String>();

    private int m_maxResults = DEFAULT_MAX_RESULTS;
    private int m_maxPaginatedResults = 0;
    private Connection m_connection = null;
    private String m_url = null;
    /**
     * Nesting count of open() calls: the connection is taken at 0 and handed back when the count
     * returns to 0.
     */
    private int m_depth = 0;

    public void setMaxResults(int maxResults) {
        m_maxResults = maxResults;
    }

    /** Pages are cut by the caller from the rows a restore returns. */
    public void setNumPerPage(int numPerPage) {
    }

    public void setMaxPaginatedResults(int maxPaginatedResults) {
        m_maxPaginatedResults = maxPaginatedResults;
    }

    /** The row limit of a restore: the paginated maximum where one is set, 0 for no limit. */
    public int getRowLimit() {
        // Example: max results 100 with paginated 500 gives 500; max results -1 with no paginated
        // maximum gives 0, no limit.
        int limit = m_maxPaginatedResults > 0 ? m_maxPaginatedResults : m_maxResults;
        return limit < 0 ? 0 : limit;
    }

    /** The connection of this unit of work; each open() is paired with a close(). */
    public Connection open() throws DataServicesException {
        if (m_depth == 0) {
            // The URL is kept for the whole unit of work, so close returns the connection to the
            // pool it came from.
            m_url = LegacyPreferences.getString(URL_PREFERENCE, DEFAULT_URL);
            m_connection = take(m_url);
        }
        m_depth++;
        return m_connection;
    }

    /** Ends the unit of work when the last open() is closed: the connection goes back to the pool. */
    public void close() {
        // A close without an open does nothing; inner closes only count down.
        if (m_depth == 0 || --m_depth > 0) {
            return;
        }
        Connection connection = m_connection;
        // Cleared before pooling, so this context no longer holds a connection another thread may
        // take.
        m_connection = null;
        try {
            synchronized (s_idle) {
                Deque<Connection> idle = s_idle.get(m_url);
                // The deque is there: take created it for this URL.
                if (idle.size() < MAX_IDLE) {
                    idle.push(connection);
                    return;
                }
            }
            // Closed outside the lock, so a slow close does not hold up other threads.
            connection.close();
        } catch (SQLException e) {
            log.warn("Dropped a connection to " + m_url, e);
        }
    }

    private static Connection take(String url) throws DataServicesException {
        synchronized (s_idle) {
            Deque<Connection> idle = s_idle.get(url);
            if (idle == null) {
                idle = new ArrayDeque<Connection>();
                s_idle.put(url, idle);
            }
            while (!idle.isEmpty()) {
                Connection connection = idle.pop();
                try {
                    // Waits up to one second per check; an invalid or failing connection is
                    // discarded and the next one tried.
                    if (connection.isValid(1)) {
                        return connection;
                    }
                } catch (SQLException e) {
                    // dropped below
                }
            }
        }
        try {
            // Opened outside the lock, so a slow connect does not block the pool.
            Connection connection = DriverManager.getConnection(url);
            // Every new connection passes here, but the script runs only for the first per URL.
            createSchema(url, connection);
            return connection;
        } catch (SQLException e) {
            throw new DataServicesException("Cannot connect to " + url, e);
        }
    }

    /** Runs the schema script once per database in this process; it creates what is missing. */
    private static void createSchema(String url, Connection connection) throws SQLException, DataServicesException {
        synchronized (s_schemaChecked) {
            if (s_schemaChecked.contains(url)) {
                return;
            }
            String script;
            try (InputStream in = DataContext.class.getResourceAsStream(SCHEMA)) {
                if (in == null) {
                    throw new IOException("not on the class path");
                }
                script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new DataServicesException("Cannot read the schema " + SCHEMA, e);
            }
            try (Statement statement = connection.createStatement()) {
                // Whole lines starting with -- are removed, then the script is split at every ';',
                // so no statement may itself contain a ';'.
                for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                    if (sql.trim().length() > 0) {
                        long start = System.currentTimeMillis();
                        statement.execute(sql);
                        // Schema statements count toward the current thread's SQL statistics.
                        SQLStat.record(System.currentTimeMillis() - start);
                    }
                }
            }
            // Marked only after every statement succeeded, so a failed script runs again on the
            // next new connection.
            s_schemaChecked.add(url);
            log.info("Data services schema checked on " + url);
        }
    }
}
