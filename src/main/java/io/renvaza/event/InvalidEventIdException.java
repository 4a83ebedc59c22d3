/*
 * Checked exception for a rejected event ID that also carries the ID the receiving side expected,
 * read back with getExpectedId.
 */
package io.renvaza.event;

public class InvalidEventIdException extends Exception {

    private final long mExpectedId;

    public final long getExpectedId() {
        return mExpectedId;
    }

    public InvalidEventIdException(long expectedId) {
        mExpectedId = expectedId;
    }

    public InvalidEventIdException(String message, long expectedId) {
        super(message);
        mExpectedId = expectedId;
    }
}
