/*
 * Runs SnapshotAccessor against a live MySQL database reached through TestDb, and gives each test
 * its own table, which is dropped after the test. Snapshots are written under an event id and a
 * time inside executeTransaction, and read back as the newest snapshot, as a given id, or as the
 * newest one before an id. LoadingSnapshot and SavingSnapshot are run as tasks through TestDb.run,
 * which hands their outcome back through a shared context Bundle.
 */
package io.renvaza.event;

import static org.junit.jupiter.api.Assertions.*;

import io.renvaza.util.Bundle;
import io.renvaza.util.MySQLClient;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SnapshotTest {

    /**
     * The nanoTime suffix gives each test instance a fresh table, so rows from other runs are
     * never seen.
     */
    private final String mTable = "snapshot_test_" + System.nanoTime();
    private MySQLClient mMySQL;
    private SnapshotAccessor mAccessor;

    @BeforeEach
    void connect() throws SQLException {
        mMySQL = TestDb.connect();
        mAccessor = new SnapshotAccessor(mMySQL, mTable);
        mAccessor.init();
    }

    @AfterEach
    void dropTable() throws SQLException {
        mMySQL.executeUpdate("DROP TABLE IF EXISTS `" + mTable + "`");
        mMySQL.close();
    }

    /**
     * Snapshot 5, at time 1000, holds two items under "a" (indexes 0 and 1) and one empty item
     * under a name that contains a quote. Snapshot 9, at time 2000, holds a single item "c".
     */
    private void saveTwo() throws Throwable {
        mAccessor.executeTransaction(5, 1000, a -> {
            a.save("a", new byte[] {1, 2});
            a.save("a", new byte[] {3});
            a.save("b'", new byte[0]);
        });
        mAccessor.executeTransaction(9, 2000, a -> a.save("c", new byte[] {4}));
    }

    @Test
    void saveAndLoad() throws Throwable {
        saveTwo();
        // load() with no arguments returns the entries of the newest snapshot, here id 9 with its
        // one item.
        List<SnapshotEntry> latest = mAccessor.load();
        assertEquals(1, latest.size());
        assertEquals(9, latest.get(0).getId());
        assertEquals(2000, latest.get(0).getTime());
        assertArrayEquals(new byte[] {4}, mAccessor.load("c", 0).getData());
        assertEquals(3, mAccessor.load(5).size());
        // Items saved under the same name are addressed by index in save order: index 1 of "a" is
        // the second save, and index 2 does not exist, so the load returns null.
        assertArrayEquals(new byte[] {3}, mAccessor.load(5, "a", 1).getData());
        assertArrayEquals(new byte[0], mAccessor.load(5, "b'", 0).getData());
        assertNull(mAccessor.load(5, "a", 2));
        // loadBefore(9) yields snapshot 5 with its three entries; no snapshot is older than 5, so
        // that load is empty.
        assertEquals(3, mAccessor.loadBefore(9).size());
        assertTrue(mAccessor.loadBefore(5).isEmpty());

        // Besides the item names, the type bundle carries LAST_EVENT_ID and SNAPSHOT_TIME, which
        // hold the snapshot's id and time.
        Bundle types = mAccessor.loadTypes();
        assertEquals(new HashSet<>(Arrays.asList(SnapshotAccessor.LAST_EVENT_ID, SnapshotAccessor.SNAPSHOT_TIME, "c")),
                types.keySet());
        assertEquals(9, types.getLong(SnapshotAccessor.LAST_EVENT_ID));
        assertEquals(2000, types.getLong(SnapshotAccessor.SNAPSHOT_TIME));
        assertTrue(mAccessor.loadTypes(5).keySet().containsAll(Arrays.asList("a", "b'")));
        assertEquals(5, mAccessor.loadTypesBefore(9).getLong(SnapshotAccessor.LAST_EVENT_ID));
    }

    @Test
    void transactionRefusesOldIdsAndRollsBackOnError() throws Throwable {
        saveTwo();
        // An id equal to the newest stored id, 9, is refused before anything is written.
        assertThrows(IllegalArgumentException.class, () -> mAccessor.executeTransaction(9, 0, a -> {}));
        assertThrows(SQLException.class, () -> mAccessor.executeTransaction(12, 3000, a -> {
            a.save("d", new byte[] {1});
            // This insert sets no value but a NULL id, so it fails with SQLException, and the
            // earlier save of "d" must not survive, as load(12) shows.
            a.getMySQL().executeUpdate("INSERT INTO `" + mTable + "` (`id`) VALUES (NULL)");
        }));
        assertTrue(mAccessor.load(12).isEmpty());
        assertEquals(9, mAccessor.load().get(0).getId());
        // A failure that is not an SQLException, here a null item, rolls back too
        assertThrows(NullPointerException.class, () -> mAccessor.executeTransaction(11, 3000, a -> {
            a.save("d", new byte[] {2});
            a.save("e", null);
        }));

        // After both failed transactions, id 12 is still accepted, which shows the newest stored
        // id stayed at 9.
        mAccessor.executeTransaction(12, 3000, a -> a.save("d", new byte[] {1}));
        assertEquals(12, mAccessor.load().get(0).getId());
        assertTrue(mAccessor.load(11).isEmpty());
    }

    @Test
    void savingAndLoadingSnapshotTasks() throws Exception {
        Bundle context = new Bundle();
        // On an empty table, loading finishes without error and leaves an empty bundle, with event
        // id and time both 0.
        assertNull(TestDb.run(new LoadingSnapshot(mAccessor), context));
        assertTrue(((Bundle) context.getObject(LoadingSnapshot.BUNDLE)).keySet().isEmpty());
        assertEquals(0, context.getLong(LoadingSnapshot.EVENT_ID));
        assertEquals(0, context.getLong(LoadingSnapshot.TIME));

        Bundle bundle = new Bundle();
        bundle.putByteArray("a", new byte[] {1});
        // Two puts under one key give two items, "a" 0 and "a" 1, which the load below reads back.
        bundle.putByteArray("a", new byte[] {2});
        assertNull(TestDb.run(new SavingSnapshot(mAccessor, bundle, 20, 3000), context));
        bundle.putByteArray("b", new byte[] {3});
        // The same bundle, now also holding "b", is saved as snapshot 30.
        assertNull(TestDb.run(new SavingSnapshot(mAccessor, bundle, 30, 4000), context));

        assertNull(TestDb.run(new LoadingSnapshot(mAccessor), context));
        Bundle loaded = (Bundle) context.getObject(LoadingSnapshot.BUNDLE);
        assertEquals(2, loaded.getItemCount("a"));
        assertArrayEquals(new byte[] {2}, loaded.getByteArray("a", 1));
        assertArrayEquals(new byte[] {3}, loaded.getByteArray("b", 0));
        assertEquals(30, context.getLong(LoadingSnapshot.EVENT_ID));
        assertEquals(4000, context.getLong(LoadingSnapshot.TIME));

        // Passing 30 loads the newest snapshot before 30, which is snapshot 20, and it has no "b".
        assertNull(TestDb.run(new LoadingSnapshot(mAccessor, 30), context));
        assertEquals(0, ((Bundle) context.getObject(LoadingSnapshot.BUNDLE)).getItemCount("b"));
        assertEquals(20, context.getLong(LoadingSnapshot.EVENT_ID));
        assertEquals(3000, context.getLong(LoadingSnapshot.TIME));

        // Reusing id 30 makes the task report IllegalArgumentException through onFailure instead
        // of throwing it.
        Throwable cause = TestDb.run(new SavingSnapshot(mAccessor, bundle, 30, 5000), context);
        assertTrue(cause instanceof IllegalArgumentException);
    }
}
