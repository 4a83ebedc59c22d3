/*
 * Stages log entries with add and commit, and push writes every committed entry in one MySQL
 * transaction, numbering them from the next entry ID. Tables are created as the ID range reaches
 * them. A batch that spans tables is split per table, and each table's rows go out as multi-row
 * INSERTs sized to the server's packet limit. init should run first so numbering continues from
 * the stored log.
 */
package io.renvaza.event;

import io.renvaza.util.MySQLClient;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LogWriter<E extends LogEntry> extends LogAccessor {

    private final String mColumnDefinition;
    private final String mColumnNames;

    private List<E> mAddedEntries = new ArrayList<>();
    private List<E> mCommittedEntries = new ArrayList<>();

    public LogWriter(MySQLClient mysql, LogTable logTable, E entry) {
        super(mysql, logTable);
        mColumnDefinition = entry.columnDefinition();
        mColumnNames = entry.columnNames();
    }

    private void createTable(long tableIndex) throws SQLException {
        getMySQL().executeUpdate(String.format(
                "CREATE TABLE IF NOT EXISTS `%s` %s ENGINE=InnoDB DEFAULT CHARSET=utf8",
                getTable().tableNameOf(tableIndex),
                mColumnDefinition));
    }

    public final void push() throws SQLException {
        if (mCommittedEntries.isEmpty()) {
            return;
        }
        long firstEntryId = mNextEntryId;
        long lastEntryId = firstEntryId + mCommittedEntries.size() - 1;
        long firstTableIndex = getTable().tableIndexOf(firstEntryId);
        long lastTableIndex = getTable().tableIndexOf(lastEntryId);
        // The first table is created only when the batch starts exactly at its first ID, for
        // example 1 for table 0 or 2000 for table 2 at capacity 1000; a batch that starts
        // mid-table writes into a table it does not create.
        if (firstEntryId == getTable().minEntryIdOfTable(firstTableIndex)) {
            createTable(firstTableIndex);
        }
        // Every later table the batch reaches is created here, before the transaction begins,
        // because MySQL commits implicitly on CREATE TABLE.
        if (firstTableIndex != lastTableIndex) {
            for (long tableIndex = firstTableIndex + 1; tableIndex <= lastTableIndex; ++ tableIndex) {
                createTable(tableIndex);
            }
        }
        try {
            getMySQL().beginTransaction();
            if (firstTableIndex != lastTableIndex) {
                doCrossTableUpdate(firstTableIndex, lastTableIndex);
            } else {
                doUpdate(0, mCommittedEntries.size());
            }
            getMySQL().commit();
            // The next ID advances only after the commit succeeds, so a failed push leaves the
            // numbering unchanged.
            mNextEntryId += mCommittedEntries.size();
        } catch (Throwable e) {
            // Rollback errors are swallowed so that the original failure is the one rethrown.
            try {
                getMySQL().rollback();
            } catch (Throwable ignored) {
            }
            throw e;
        }
    }

    /**
     * Inserts committed entries from offset up to offset + length - 1, which must all fall in one
     * table, and assigns them IDs starting at mNextEntryId + offset.
     */
    private void doUpdate(int offset, int length) throws SQLException {
        int index = offset;
        int last = offset + length;
        long entryId = mNextEntryId + offset;
        String tableName = getTable().tableNameOf(getTable().tableIndexOf(entryId));
        StringBuilder values = new StringBuilder();
        String sql = new StringBuilder("INSERT INTO `")
                .append(tableName)
                .append("` ")
                .append(mColumnNames)
                .append(" VALUES ")
                .toString();
        // The packet limit counts the bytes sent, which are UTF-8
        int sqlSize = sql.getBytes(StandardCharsets.UTF_8).length;
        // Each outer pass starts a fresh statement with one entry and no size check. The inner
        // loop then appends entries until the next one would not fit, sends the statement and
        // returns here.
        while (index < last) {
            E e = mCommittedEntries.get(index);
            e.setId(entryId);
            values.append(e.columnValues());
            int valuesSize = values.toString().getBytes(StandardCharsets.UTF_8).length;
            ++ index;
            ++ entryId;
            while (index < last) {
                e = mCommittedEntries.get(index);
                e.setId(entryId);
                String entry = e.columnValues();
                // Flush the statement before it would exceed the server's packet limit. The packet
                // also holds a command byte, and it must stay below the limit.
                int remaining = getMySQL().getMaxAllowedPacket() - 2 - sqlSize - valuesSize;
                // The entry with the comma before it
                int entrySize = entry.getBytes(StandardCharsets.UTF_8).length + 1;
                // Example: with a limit of 1000, sqlSize 60 and valuesSize 900, 38 bytes remain,
                // so a 40-byte entry (39 bytes plus the comma) forces a flush.
                if (remaining < entrySize) {
                    getMySQL().executeUpdate(new StringBuilder(sql).append(values).toString());
                    values = new StringBuilder();
                    break;
                }
                values.append(",");
                values.append(entry);
                valuesSize += entrySize;
                ++ index;
                ++ entryId;
            }
        }
        // Sends the final statement; it is never empty, because every flush is followed by at
        // least one more entry.
        getMySQL().executeUpdate(new StringBuilder(sql).append(values).toString());
    }

    /**
     * The first chunk runs to the end of the first table, and each later chunk is a full table or
     * the remainder. With capacity 1000, next ID 990 and 1500 entries, the chunks are 10 entries
     * to table 0, 1000 to table 1 and 490 to table 2.
     */
    private void doCrossTableUpdate(long firstTableIndex, long lastTableIndex) throws SQLException {
        long entryId = mNextEntryId;
        int offset = 0;
        int length = (int) (getTable().maxEntryIdOfTable(getTable().tableIndexOf(entryId)) - entryId + 1);
        doUpdate(offset, length);
        for (long tableIndex = firstTableIndex + 1; tableIndex <= lastTableIndex; ++ tableIndex) {
            offset += length;
            length = Math.min(mCommittedEntries.size() - offset, getTable().capacity());
            doUpdate(offset, length);
        }
    }

    public final void reset() {
        mCommittedEntries = new ArrayList<E>();
        mAddedEntries = new ArrayList<E>();
    }

    public void add(E entry) {
        mAddedEntries.add(entry);
    }

    /**
     * Committed entries accumulate across commits until reset; push writes all of them.
     */
    public void commit() {
        mCommittedEntries.addAll(mAddedEntries);
        mAddedEntries = new ArrayList<E>();
    }

    /**
     * Drops only the entries staged since the last commit.
     */
    public void rollback() {
        mAddedEntries = new ArrayList<E>();
    }
}
