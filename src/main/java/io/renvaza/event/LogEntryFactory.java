/*
 * Builds one log entry from the current row of a JDBC result set.
 */
package io.renvaza.event;

import java.sql.SQLException;

public interface LogEntryFactory<E extends LogEntry> {

    E createLogEntry(java.sql.ResultSet rs) throws SQLException;
}
