/*
 * Base class for a log row. Subclasses supply SQL fragments for their own columns, and the final
 * methods wrap those fragments with a bigint id primary key that always comes first.
 */
package io.renvaza.event;

public abstract class LogEntry {

    private long mId;

    protected abstract String getColumnDefinition();

    public final String columnDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("(`id` bigint(20) NOT NULL,");
        sb.append(getColumnDefinition());
        sb.append(",PRIMARY KEY (`id`))");
        return sb.toString();
    }

    protected abstract String getColumnNames();

    public final String columnNames() {
        StringBuilder sb = new StringBuilder();
        sb.append("(`id`,");
        sb.append(getColumnNames());
        sb.append(")");
        return sb.toString();
    }

    protected abstract String getColumnValues();

    public final String columnValues() {
        StringBuilder sb = new StringBuilder();
        // Uses the current id, so setId must run before this is built; LogWriter sets it just
        // before calling.
        sb.append("(").append(mId).append(",");
        sb.append(getColumnValues());
        sb.append(")");
        return sb.toString();
    }

    public final long getId() {
        return mId;
    }

    public final void setId(long v) {
        mId = v;
    }
}
