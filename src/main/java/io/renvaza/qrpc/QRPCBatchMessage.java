package io.renvaza.qrpc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of many items: the type, the item count, the header fields a subclass writes in
 * order with putShort and putLong, then from itemGroupOffset() each item as its 4-byte length and
 * its bytes. R is what the reply decodes to.
 */
public abstract class QRPCBatchMessage<M extends QRPCMessage, R> extends QRPCMessage {

    protected static final FieldList FIELDS = new FieldList(QRPCMessage.FIELDS);
    protected static final Field F_ITEM_COUNT = FIELDS.add(4);

    private final List<M> mItems = new ArrayList<>();

    /**
     * Makes an empty batch with room for capacity bytes of headers and items after the batch's own
     * fields. mLength is where the next header field or item is written.
     */
    protected QRPCBatchMessage(int type, int capacity) {
        mBuffer = new byte[FIELDS.end() + capacity];
        mLength = FIELDS.end();
        putByte(F_TYPE, (byte) type);
    }

    protected QRPCBatchMessage(byte[] buffer, int offset, int length, QRPCMessageFactory<M> factory) {
        super(buffer, offset, length);
        int position = itemGroupOffset();
        for (int index = getItemCount(); index > 0; index --) {
            int itemLength = getInt(position);
            mItems.add(factory.createMessage(mBuffer, mOffset + position + 4, itemLength));
            position += 4 + itemLength;
        }
    }

    @Override
    public Integer getType() {
        return (int) getByte(F_TYPE);
    }

    protected int itemGroupOffset() {
        return FIELDS.end();
    }

    protected void putShort(short v) {
        ByteBuffer.wrap(mBuffer).putShort(mLength, v);
        mLength += 2;
    }

    protected void putLong(long v) {
        putLong(mLength, v);
        mLength += 8;
    }

    public int getItemCount() {
        return getInt(F_ITEM_COUNT.offset);
    }

    /**
     * Adds an item after the others, or returns false and leaves the batch as it was when the
     * item does not fit.
     */
    public boolean add(M item) {
        byte[] bytes = item.toByteArray();
        if (mLength + 4 + bytes.length > mBuffer.length) {
            return false;
        }
        putInt(mLength, bytes.length);
        System.arraycopy(bytes, 0, mBuffer, mLength + 4, bytes.length);
        mLength += 4 + bytes.length;
        putInt(F_ITEM_COUNT.offset, getItemCount() + 1);
        mItems.add(item);
        return true;
    }

    /**
     * The items added, or those decoded through the factory.
     */
    public List<M> getItems() {
        return mItems;
    }

    public abstract R decodeResult(QRPCResult result);

    /**
     * The error itself, carrying its code and message, for codes a subclass does not know.
     */
    public Throwable decodeError(QRPCError error) {
        return error;
    }
}
