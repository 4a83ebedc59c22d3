/*
 * Opens its connection in the constructor from a Config, with a jdbc:mariadb URL built from host,
 * port and schema, and holds it until close. Each query or update makes and closes its own
 * Statement, then logs and rethrows any failure. Transactions work by turning auto-commit off in
 * beginTransaction and back on in commit or rollback. The server's max_allowed_packet is fetched
 * once and then kept.
 */
package io.renvaza.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs SQL over one JDBC connection to a MySQL or MariaDB server. Errors reach the caller as the
 * driver's SQLException, with the server's error code.
 */
public class MySQLClient implements AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(MySQLClient.class);

    public static class Config {
        private final String mHost;
        private final int mPort;
        private final String mUser;
        private final String mPassword;
        private final String mSchema;

        public Config(String host, int port, String user, String password, String schema) {
            mHost = host;
            mPort = port;
            mUser = user;
            mPassword = password;
            mSchema = schema;
        }

        public final String getSchema() {
            return mSchema;
        }
    }

    public interface RowHandler {
        void handleRow(java.sql.ResultSet rs) throws SQLException;
    }

    private final Config mConfig;
    private final Connection mConnection;
    private int mMaxAllowedPacket;

    public MySQLClient(Config config) throws SQLException {
        mConfig = config;
        // A failed connection throws from the constructor, so no client exists without an open
        // connection.
        mConnection = DriverManager.getConnection(
                String.format("jdbc:mariadb://%s:%d/%s", config.mHost, config.mPort, config.mSchema),
                config.mUser, config.mPassword);
    }

    public final Config getConfig() {
        return mConfig;
    }

    public void executeQuery(String sql, RowHandler handler) throws SQLException {
        executeQuery(sql, handler, false);
    }

    /**
     * Calls the handler once a row. A failing query is logged unless quiet is set, for a caller
     * that handles the error itself.
     */
    public void executeQuery(String sql, RowHandler handler, boolean quiet) throws SQLException {
        // try-with-resources closes the result set and the statement whether the rows run out or a
        // handler throws.
        try (Statement statement = mConnection.createStatement();
                java.sql.ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                handler.handleRow(rs);
            }
        } catch (SQLException e) {
            if (! quiet) {
                log.error("Query failed: {}", e.getMessage());
            }
            throw e;
        }
    }

    public void executeUpdate(String sql) throws SQLException {
        try (Statement statement = mConnection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            // Unlike executeQuery, updates have no quiet option, so every failure is logged.
            log.error("Update failed: {}", e.getMessage());
            throw e;
        }
    }

    public void beginTransaction() throws SQLException {
        // Auto-commit stays off until commit or rollback. A second begin before either is not
        // counted, so one commit ends both.
        mConnection.setAutoCommit(false);
    }

    public void commit() throws SQLException {
        mConnection.commit();
        // Auto-commit comes back on only after the commit succeeds; if commit throws, it stays
        // off.
        mConnection.setAutoCommit(true);
    }

    public void rollback() throws SQLException {
        mConnection.rollback();
        mConnection.setAutoCommit(true);
    }

    /**
     * The server's max_allowed_packet, read once.
     */
    public int getMaxAllowedPacket() throws SQLException {
        // 0 means the value has not been read yet; the handler stores the single row's value.
        if (mMaxAllowedPacket == 0) {
            executeQuery("SELECT @@max_allowed_packet", rs -> mMaxAllowedPacket = rs.getInt(1));
        }
        return mMaxAllowedPacket;
    }

    @Override
    public void close() throws SQLException {
        mConnection.close();
    }
}
