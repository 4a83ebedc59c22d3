/*
 * Maps entry IDs to fixed-capacity tables. The table index is ID divided by capacity, and the
 * table name is the prefix, an underscore and that index zero-padded to 12 digits.
 */
package io.renvaza.event;

import java.text.DecimalFormat;

public abstract class LogTable {

    private static final DecimalFormat TABLE_INDEX_FORMAT = new DecimalFormat("000000000000");

    private final String mTableNamePrefix;

    public LogTable(String tableNamePrefix) {
        mTableNamePrefix = tableNamePrefix;
    }

    public abstract int capacity();

    public final String tableNamePrefix() {
        return mTableNamePrefix;
    }

    public final long tableIndexOf(long entryId) {
        return entryId / capacity();
    }

    public final String tableNameOf(long tableIndex) {
        return new StringBuilder(String.valueOf(mTableNamePrefix))
                .append('_')
                .append(TABLE_INDEX_FORMAT.format(tableIndex))
                .toString();
    }

    public final long minEntryIdOfTable(long tableIndex) {
        // IDs start at 1, so table 0 begins there; with capacity 1000, table 0 holds 1..999 and
        // table 2 holds 2000..2999.
        return tableIndex == 0 ? 1 : tableIndex * capacity();
    }

    public final long maxEntryIdOfTable(long tableIndex) {
        return (tableIndex + 1) * capacity() - 1;
    }
}
