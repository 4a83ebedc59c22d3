/*
 * Base class for reading and writing an entry log that is split across MySQL tables, each named
 * with the prefix, an underscore and a 12-digit table index. init scans the schema for those
 * tables and sets the next entry ID to one past the highest stored ID.
 */
package io.renvaza.event;

import io.renvaza.util.MySQLClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogAccessor {

    private final MySQLClient mMySQL;
    private final LogTable mTable;

    public final MySQLClient getMySQL() {
        return mMySQL;
    }

    public final LogTable getTable() {
        return mTable;
    }

    /**
     * Starts at 1 when no table holds a row; the writer advances it after each successful push.
     */
    protected long mNextEntryId = 1;

    public final long getNextEntryId() {
        return mNextEntryId;
    }

    LogAccessor(MySQLClient mysql, LogTable logTable) {
        mMySQL = mysql;
        mTable = logTable;
    }

    public void init() throws SQLException {
        List<String> tableNames = new ArrayList<>();
        String sql = String.format(
                "SELECT `table_name` FROM information_schema.tables "
                        + "WHERE `table_schema`='%s' AND `table_name` REGEXP '^%s_[0-9]{12}$'",
                mMySQL.getConfig().getSchema(),
                mTable.tableNamePrefix());
        mMySQL.executeQuery(sql, rs -> tableNames.add(rs.getString(1)));
        Collections.sort(tableNames);
        // Zero-padded names sort in index order, so the walk goes from the newest table down.
        // Empty tables are skipped, and the first table that has a row supplies the maximum ID.
        for (int index = tableNames.size() - 1; index >= 0; index --) {
            List<Long> maxEntryId = new ArrayList<>();
            String sqlMax = String.format(
                    "SELECT `id` FROM `%s` ORDER BY `id` DESC LIMIT 1",
                    tableNames.get(index));
            mMySQL.executeQuery(sqlMax, rs -> maxEntryId.add(rs.getLong(1)));
            if (! maxEntryId.isEmpty()) {
                mNextEntryId = maxEntryId.get(0) + 1;
                break;
            }
        }
    }
}
