package io.renvaza.event;

/**
 * Holds the single row of the COUNT/MAX query in loadMaxId.
 */
class MaxIdResult{
	final SnapshotAccessor owner;

	MaxIdResult(SnapshotAccessor owner) {
		this.owner = owner;
	}

	int count;
	long maxId;
}
