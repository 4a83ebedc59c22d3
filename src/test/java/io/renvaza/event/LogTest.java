/*
 * Tests the event log against a database from TestDb, writing TextEntry rows through LogWriter and
 * reading them back through LogReader, mostly with a capacity of 3. Each test gets fresh tables
 * under a prefix made with nanoTime. After each test, every table matching that prefix is dropped
 * and the connection is closed. The cases cover rollback before a push, range reads, a failed
 * push, batches larger than max_allowed_packet, initialising past an empty table, and the task
 * wrappers.
 */
package io.renvaza.event;

import static org.junit.jupiter.api.Assertions.*;

import io.renvaza.util.Bundle;
import io.renvaza.util.MySQLClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LogTest {

    /**
     * Puts text into SQL unescaped and writes NULL for a null text, which the NOT NULL column
     * rejects; the tests use this to make a push fail.
     */
    static class TextEntry extends LogEntry {
        final String text;

        TextEntry(String text) {
            this.text = text;
        }

        @Override
        protected String getColumnDefinition() {
            return "`text` longtext NOT NULL";
        }

        @Override
        protected String getColumnNames() {
            return "`text`";
        }

        @Override
        protected String getColumnValues() {
            return text == null ? "NULL" : "'" + text + "'";
        }
    }

    /**
     * Also sets the id from the row, which writeAndReadAcrossTables checks.
     */
    private static final LogEntryFactory<TextEntry> FACTORY = rs -> {
        TextEntry e = new TextEntry(rs.getString("text"));
        e.setId(rs.getLong("id"));
        return e;
    };

    private final String mPrefix = "log_test_" + System.nanoTime();
    private MySQLClient mMySQL;

    /**
     * Each call builds a new LogTable with the same prefix, so writers and readers made separately
     * address the same tables.
     */
    private LogTable table(int capacity) {
        return new LogTable(mPrefix) {
            @Override
            public int capacity() {
                return capacity;
            }
        };
    }

    private LogWriter<TextEntry> writer(int capacity) {
        return new LogWriter<>(mMySQL, table(capacity), new TextEntry(""));
    }

    private LogReader<TextEntry> reader(int capacity) {
        return new LogReader<>(mMySQL, table(capacity), FACTORY);
    }

    private static List<TextEntry> entries(String... texts) {
        List<TextEntry> entries = new ArrayList<>();
        for (String text : texts) {
            entries.add(new TextEntry(text));
        }
        return entries;
    }

    private static List<String> texts(List<TextEntry> entries) {
        List<String> texts = new ArrayList<>();
        for (TextEntry e : entries) {
            texts.add(e.text);
        }
        return texts;
    }

    private void push(LogWriter<TextEntry> writer, String... texts) throws SQLException {
        entries(texts).forEach(writer::add);
        writer.commit();
        writer.push();
    }

    @BeforeEach
    void connect() throws SQLException {
        mMySQL = TestDb.connect();
    }

    @AfterEach
    void dropTables() throws SQLException {
        // Names are collected first and dropped afterwards, since the handler runs while the SHOW
        // TABLES result set is still open.
        List<String> names = new ArrayList<>();
        mMySQL.executeQuery("SHOW TABLES LIKE '" + mPrefix + "%'", rs -> names.add(rs.getString(1)));
        for (String name : names) {
            mMySQL.executeUpdate("DROP TABLE `" + name + "`");
        }
        mMySQL.close();
    }

    @Test
    void writeAndReadAcrossTables() throws SQLException {
        LogWriter<TextEntry> writer = writer(3);
        writer.add(new TextEntry("dropped"));
        // The rolled-back entry takes no id: a to g get ids 1 to 7, so the next id is 8.
        writer.rollback();
        push(writer, "a", "b", "c", "d", "e", "f", "g");
        assertEquals(8, writer.getNextEntryId());

        LogReader<TextEntry> reader = reader(3);
        List<TextEntry> all = reader.load(1, 100);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), texts(all));
        assertEquals(7, all.get(6).getId());
        assertEquals(Arrays.asList("c", "d", "e", "f"), texts(reader.load(3, 4)));
        assertTrue(reader.load(100, 5).isEmpty());

        writer.reset();
        push(writer, "h");
        assertEquals("h", reader.load(8, 1).get(0).text);
    }

    @Test
    void failedPushRollsBackAndKeepsTheNextId() throws SQLException {
        LogWriter<TextEntry> writer = writer(3);
        push(writer, "a", "b");
        writer.reset();
        // The null fourth entry fails the push. The next id stays 3 and nothing from id 3 on is
        // stored, so c, d and e are rolled back with it.
        assertThrows(SQLException.class, () -> push(writer, "c", "d", "e", null));
        assertEquals(3, writer.getNextEntryId());
        assertTrue(reader(3).load(3, 10).isEmpty());

        writer.reset();
        push(writer, "c");
        assertEquals(Arrays.asList("a", "b", "c"), texts(reader(3).load(1, 10)));
    }

    @Test
    void batchLargerThanMaxAllowedPacketIsSplit() throws SQLException {
        // Each text is an eighth of the packet, so the ten together need about one and a quarter
        // packets.
        int size = mMySQL.getMaxAllowedPacket() / 8;
        String[] texts = new String[10];
        for (int i = 0; i < texts.length; i ++) {
            texts[i] = String.valueOf((char) ('a' + i)).repeat(size);
        }
        LogWriter<TextEntry> writer = writer(1000);
        push(writer, texts);
        // Two-byte characters: two entries fit the limit in characters but not in bytes
        String wide = "\u00e9".repeat(size * 3);
        writer.reset();
        // size * 3 characters of two UTF-8 bytes each make 6 * size bytes, three quarters of the
        // packet, so the two together need one and a half packets.
        push(writer, wide, wide);
        // Two entries that fill the packet exactly, leaving no room for the comma between them
        int fill = mMySQL.getMaxAllowedPacket() - ("INSERT INTO `" + table(1000).tableNameOf(0)
                + "` (`id`,`text`) VALUES (13,'')(14,'')").length();
        writer.reset();
        push(writer, "x".repeat(fill / 2), "y".repeat(fill - fill / 2));
        List<TextEntry> loaded = reader(1000).load(1, 20);
        // There are 14 entries: ten long texts, two wide ones, then x and y. Index 11 is the
        // second wide text and index 13 is the y text.
        assertEquals(14, loaded.size());
        assertEquals(Arrays.asList(texts), texts(loaded.subList(0, 10)));
        assertEquals(wide, loaded.get(11).text);
        assertEquals(fill - fill / 2, loaded.get(13).text.length());
    }

    @Test
    void initFindsTheNextIdPastAnEmptyNewestTable() throws Exception {
        push(writer(3), "a", "b", "c", "d");
        mMySQL.executeUpdate("CREATE TABLE `" + table(3).tableNameOf(7) + "` LIKE `" + table(3).tableNameOf(0) + "`");
        LogWriter<TextEntry> writer = writer(3);
        writer.init();
        // The empty extra table does not move the next id; after a to d it is still 5.
        assertEquals(5, writer.getNextEntryId());

        LogReader<TextEntry> reader = reader(3);
        // A null from TestDb.run means the task finished; a reader initialised this way reports
        // the same next id.
        assertNull(TestDb.run(new InitializingLogAccessor(reader), new Bundle()));
        assertEquals(5, reader.getNextEntryId());
    }

    @Test
    void savingAndLoadingLogTasks() throws Exception {
        Bundle context = new Bundle();
        assertNull(TestDb.run(new SavingLog<>(writer(3), entries("x", "y", "z")), context));
        // Fresh tables give x, y and z the ids 1 to 3, so loading from 2 with room for 10 returns
        // only y and z.
        assertNull(TestDb.run(new LoadingLog<>(reader(3), 2, 10), context));
        @SuppressWarnings("unchecked")
        List<TextEntry> loaded = (List<TextEntry>) context.getObject(LoadingLog.LOG_ENTRIES);
        assertEquals(Arrays.asList("y", "z"), texts(loaded));

        assertNull(TestDb.run(new SavingLog<>(writer(3), entries()), context));
        Throwable cause = TestDb.run(new SavingLog<>(writer(3), entries((String) null)), context);
        // 1048 is the server's error for NULL in a NOT NULL column, here the text column.
        assertEquals(1048, ((SQLException) cause).getErrorCode());
    }
}
