/*
 * Pairs an event id with a nested result event: the first eight bytes hold the id and the nested
 * event's bytes follow from offset 8. When encoding, the id comes from the field; when decoded, it
 * is read from the buffer.
 */
package io.renvaza.event;

public class QEventResult extends QMessage<QEvent> {
    public static final int F_EVENT_ID_OFFSET = 0;
    public static final int F_EVENT_ID_LENGTH = 8;
    public static final int F_RESULT_OFFSET = 8;

    private final long mEventId;

    public QEventResult(QEvent result, long eventId) {
        super(result);

        mEventId = eventId;
    }

    public QEventResult(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);

        mEventId = 0;
    }

    public long getEventId() {
        // mEventId is 0 in the decoded case, so the buffer is read instead.
        return mEvent != null ? mEventId : getLong(F_EVENT_ID_OFFSET);
    }

    public QEvent getResult(QEventFactory resultFactory) {
        // The nested event is parsed on each call from the bytes after the id; e.g. a 40-byte
        // region gives the factory 32 bytes starting at mOffset + 8.
        return mEvent != null ? mEvent :
                resultFactory.createMessage(mBuffer, mOffset + F_RESULT_OFFSET, mLength - F_RESULT_OFFSET);
    }

    @Override
    protected int getRequiredLength() {
        // Eight bytes for the id plus the nested event's own length.
        return F_RESULT_OFFSET + mEvent.length();
    }

    @Override
    protected void dump() {
        putLong(F_EVENT_ID_OFFSET, mEventId);
        mEvent.dumpToBuffer(mBuffer, mOffset + F_RESULT_OFFSET, mLength - F_RESULT_OFFSET);
    }
}
