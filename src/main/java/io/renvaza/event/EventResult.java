/*
 * Immutable record pairing a result event with its own result ID and the ID of the event that
 * produced it.
 */
package io.renvaza.event;

public class EventResult {

    private final long mEventId;
    private final long mResultId;
    private final QEvent mResult;

    public final long getEventId() {
        return mEventId;
    }

    public final long getResultId() {
        return mResultId;
    }

    public final QEvent getResult() {
        return mResult;
    }

    public EventResult(long eventId, long resultId, QEvent result) {
        // A null result is rejected here, so getResult never returns null.
        if (result == null) {
            throw new NullPointerException();
        }
        mEventId = eventId;
        mResultId = resultId;
        mResult = result;
    }
}
