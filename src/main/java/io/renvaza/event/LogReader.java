/*
 * Reads log entries by ID across the per-range tables and converts each row with the supplied
 * factory. load reads table by table until the limit is filled or a table returns nothing. A
 * missing table is logged and treated as empty.
 */
package io.renvaza.event;

import io.renvaza.util.MySQLClient;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogReader<E extends LogEntry> extends LogAccessor {

    private static final Logger log = LoggerFactory.getLogger(LogReader.class);

    private final LogEntryFactory<E> mEntryFactory;

    public LogReader(MySQLClient mysql, LogTable logTable, LogEntryFactory<E> entryFactory) {
        super(mysql, logTable);
        mEntryFactory = entryFactory;
    }

    public final List<E> load(long firstEntryId, int limit) throws SQLException {
        List<E> entries = new LinkedList<>();
        if (limit > 0) {
            // Continue into the next table only when the current one was read up to its end
            do {
                List<E> newEntries = loadInTable(firstEntryId, limit);
                if (newEntries.isEmpty()) {
                    break;
                }
                entries.addAll(newEntries);
                limit -= newEntries.size();
                if (limit <= 0) {
                    break;
                }
                // With capacity 1000, first ID 990 and limit 50, table 0 returns 990..999 and the
                // limit drops to 40. The next first ID, 1000, is a table start, so the loop reads
                // 1000..1039 from table 1. Had table 0 returned only 990..994, 995 is not a table
                // start and loading stops.
                firstEntryId += newEntries.size();
            } while (firstEntryId % getTable().capacity() <= 0);
        }
        return entries;
    }

    private List<E> loadInTable(long firstEntryId, int limit) throws SQLException {
        List<E> entries = new LinkedList<>();
        long tableIndex = getTable().tableIndexOf(firstEntryId);
        String tableName = getTable().tableNameOf(tableIndex);
        // Half-open range [firstEntryId, firstEntryId + limit) queried only in the table holding
        // firstEntryId, so IDs past that table's end return nothing here.
        String sql = String.format(
                "SELECT * FROM `%s` WHERE `id`>=%d AND `id`<%d",
                tableName, firstEntryId, firstEntryId + limit);
        try {
            getMySQL().executeQuery(sql, rs -> entries.add(mEntryFactory.createLogEntry(rs)), true);
        } catch (SQLException e) {
            if (e.getErrorCode() == 1146) {
                // 1146: Table 'xxx' doesn't exist
                log.warn("Table '{}' doesn't exist.", tableName);
            } else {
                throw e;
            }
        }
        return entries;
    }
}
