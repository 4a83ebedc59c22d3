package io.renvaza.event;

import io.renvaza.util.Bundle;
import io.renvaza.util.Hex;
import io.renvaza.util.MySQLClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a MySQL table for snapshot db access.
 */
public class SnapshotAccessor {
	private static final Logger log = LoggerFactory.getLogger(SnapshotAccessor.class);
	public static final String LAST_EVENT_ID = "last-event-id";
	public static final String SNAPSHOT_TIME = "snapshot-time";
	public final MySQLClient getMySQL() {
		return mMySQL;
	}
	private final MySQLClient mMySQL;
	private final String mTableName;
	/**
	 * Stays -1 while the table is empty, so the first transaction may use any id of zero or more.
	 */
	private long mMaxId = -1;
	private Transaction mTransaction;

	public SnapshotAccessor(MySQLClient mysql, String tableName) {
		mMySQL = mysql;
		mTableName = tableName;
	}

	/**
	 * Creates the snapshot table if it does not exist and loads the current max id.
	 */
	public void init() throws SQLException {
		createTable();
		loadMaxId();
	}

	private void createTable() throws SQLException {
		mMySQL.executeUpdate(new StringBuilder("CREATE TABLE IF NOT EXISTS `")
				.append(mTableName)
				.append("` (")
				.append("`id` bigint(20) NOT NULL,")
				.append("`type` varchar(255) NOT NULL,")
				.append("`index` int(11) NOT NULL,")
				.append("`data` longblob,")
				.append("`time` bigint(20) NOT NULL,")
				.append("PRIMARY KEY (`id`, `type`, `index`)")
				.append(") ENGINE=InnoDB DEFAULT CHARSET=utf8")
				.toString());
	}

	private void loadMaxId() throws SQLException {
		List<MaxIdResult> results = new ArrayList<>();
		// On an empty table MAX is NULL and getLong returns 0, so the count decides whether the
		// max is real.
		mMySQL.executeQuery(String.format("SELECT COUNT(`id`), MAX(`id`) FROM `%s`", mTableName), rs -> {
			MaxIdResult r = new MaxIdResult();
			r.count = rs.getInt(1);
			r.maxId = rs.getLong(2);
			results.add(r);
		});
		if (!results.isEmpty()) {
			MaxIdResult r = results.get(0);
			if (r.count > 0) {
				mMaxId = r.maxId;
			}
		}
	}

	/**
	 * Loads the up-to-date snapshot.
	 * @return Rows with {@code id = MAX(id)}.
	 */
	public List<SnapshotEntry> load() throws SQLException {
		return load(mMaxId);
	}

	/**
	 * Loads up-to-date data for the given type.
	 */
	public SnapshotEntry load(String type, int index) throws SQLException {
		return load(mMaxId, type, index);
	}

	/**
	 * Loads the snapshot of the given id.
	 * @return Rows with the {@code id} specified.
	 */
	public List<SnapshotEntry> load(long id) throws SQLException {
		return load(String.format("SELECT * FROM `%s` WHERE `id`=%d", mTableName, id));
	}

	/**
	 * Loads snapshot data of the given id, type and index.
	 */
	public SnapshotEntry load(long id, String type, int index) throws SQLException {
		List<SnapshotEntry> entries = load(String.format("SELECT * FROM `%s` WHERE `id`=%d AND `type`='%s' AND `index`=%d",
				mTableName, id, escape(type), index));
		return entries.isEmpty() ? null : entries.get(0);
	}

	/**
	 * Loads the snapshot of the id before the given id.
	 * @return Rows with {@code id = the Maximum Id smaller than the given id}.
	 */
	public List<SnapshotEntry> loadBefore(long id) throws SQLException {
		// If no smaller id exists, the subquery yields NULL, which matches no row, so the list is
		// empty.
		return load(String.format("SELECT * FROM `%s` WHERE `id`=(SELECT `id` FROM `%s` WHERE `id`<%d ORDER BY id DESC LIMIT 1)",
				mTableName, mTableName, id));
	}

	/**
	 * Each column read falls back to a default because the loadTypes queries select only id, type
	 * and time. There index reads as 0 and data as an empty array.
	 */
	private List<SnapshotEntry> load(String sql) throws SQLException {
		List<SnapshotEntry> entries = new ArrayList<>();
		mMySQL.executeQuery(sql, rs -> {
			long id;
			try {
				id = rs.getLong("id");
			} catch (Throwable e) {
				id = 0;
			}
			String type;
			try {
				type = rs.getString("type");
			} catch (Throwable e) {
				type = "";
			}
			int index;
			try {
				index = rs.getInt("index");
			} catch (Throwable e) {
				index = 0;
			}
			byte[] data;
			try {
				data = rs.getBytes("data");
				// NULL data, as written by save for empty input, is returned as an empty array.
				if (data == null) {
					data = new byte[0];
				}
			} catch (Throwable e) {
				data = new byte[0];
			}
			long time;
			try {
				time = rs.getLong("time");
			} catch (Throwable e) {
				time = 0;
			}
			entries.add(new SnapshotEntry(id, type, index, data, time));
		});
		return entries;
	}

	public Bundle loadTypes() throws SQLException {
		return loadTypes(mMaxId);
	}

	public Bundle loadTypes(long id) throws SQLException {
		return loadTypes(load(String.format("SELECT `id`,`type`,`time` FROM `%s` WHERE `id`=%d", mTableName, id)));
	}

	public Bundle loadTypesBefore(long id) throws SQLException {
		return loadTypes(load(String.format(
				"SELECT `id`,`type`,`time` FROM `%s` WHERE `id`=(SELECT `id` FROM `%s` WHERE `id`<%d ORDER BY id DESC LIMIT 1)",
				mTableName, mTableName, id)));
	}

	/**
	 * All rows share one id, so the id and time keys end up holding the last row's values. Each
	 * type becomes a key with a null value.
	 */
	private Bundle loadTypes(List<SnapshotEntry> entries) {
		Bundle bundle = new Bundle();
		for (SnapshotEntry e : entries) {
			bundle.putLong(LAST_EVENT_ID, e.getId());
			bundle.putLong(SNAPSHOT_TIME, e.getTime());
			bundle.putByteArray(e.getType(), null);
		}
		return bundle;
	}

	private static class Transaction {
		final long mId, mTime;
		final Map<String, Integer> mTypeCounts = new HashMap<>();
		Transaction(long id, long time) {
			mId = id;
			mTime = time;
		}

		/**
		 * Hands out 0, 1, 2 per type within one transaction. For example, saves of "a", "a", "b"
		 * get indexes 0, 1, 0, which keeps the primary key unique.
		 */
		final int nextIndex(String type) {
			int count = mTypeCounts.computeIfAbsent(type, k->0);
			mTypeCounts.put(type, count + 1);
			return count;
		}
	}

	public interface TransactionHandler {
		void executeTransaction(SnapshotAccessor accessor) throws Throwable;
	}

	/**
	 * Executes a transaction.
	 * @param id The version/timestamp of the transaction. It must be greater than
	 * the max id of the table.
	 * @param time The actual time the transaction is executed.
	 * @param handler Transaction code. It specifies how the snapshot data is
	 * saved to the database.
	 * @throws Throwable Any error that occurred during the execution. Transaction
	 * data is rolled back if any error occurs.
	 */
	public void executeTransaction(long id, long time, TransactionHandler handler) throws Throwable {
		if (id <= mMaxId) {
			throw new IllegalArgumentException(String.format("id [%d] must be larger than maximum id [%d]", id,
					mMaxId));
		}
		try {
			mMySQL.beginTransaction();
			mTransaction = new Transaction(id, time);
			handler.executeTransaction(this);
			mMySQL.commit();
			// Raised only after commit, so a failed transaction can be retried with the same id.
			mMaxId = id;
		} catch (Throwable e) {
			log.error("", e);
			try {
				mMySQL.rollback();
				throw e;
			} catch (Throwable ex) {
				throw e;
			}
		} finally {
			// Cleared so that save works only while a handler is running.
			mTransaction = null;
		}
	}

	/**
	 * Saves a snapshot item to the current transaction.
	 */
	public void save(String type, byte[] data) throws SQLException {
		// Valid only inside a handler run by executeTransaction, the only place mTransaction is
		// set. Empty data is stored as NULL, and other data as a 0x hex literal.
		String sql = String.format("INSERT INTO `%s` (`id`,`type`,`index`,`data`,`time`) VALUES (%d,'%s',%d,%s,%d)",
				mTableName, mTransaction.mId, escape(type), mTransaction.nextIndex(type),
				data.length > 0 ? new StringBuilder("0x").append(Hex.encodeHexString(data)).toString() : "NULL"
				, mTransaction.mTime);
		mMySQL.executeUpdate(sql);
	}

	/**
	 * Escapes backslashes and single quotes for use inside a quoted SQL string literal.
	 */
	private static String escape(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
