/*
 * Immutable holder for one snapshot table row, identified by the id, type and index together and
 * built by the accessor's row loader.
 */
package io.renvaza.event;

/**
 * Represents a row in the snapshot data table.
 */
public class SnapshotEntry {
	public final long getId() {
		return mId;
	}

	private final long mId;
	private final String mType;
	/**
	 * Zero-based order of this row among rows sharing its id and type, as assigned on save.
	 */
	private final int mIndex;
	private final byte[] mData;
	private final long mTime;

	public final String getType() {
		return mType;
	}

	public final int getIndex() {
		return mIndex;
	}

	/**
	 * Returns the stored array itself, so changes by the caller change this entry.
	 */
	public final byte[] getData() {
		return mData;
	}

	public final long getTime() {
		return mTime;
	}

	SnapshotEntry(long id, String type, int index, byte[] data, long time) {
		mId = id;
		mType = type;
		mIndex = index;
		mData = data;
		mTime = time;
	}
}
