package io.renvaza.qrpc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the binary messages: a one-byte type at offset 0, then the fixed fields of each level,
 * then the variable fields. A message made with the encoding constructor writes its buffer on
 * first use (dump); one made with the decoding constructor reads the given buffer.
 */
public class QRPCMessage {

    /**
     * Fixed-size fields, placed one after another from where the parent list ends.
     */
    public static class FieldList {
        private final int mStart;
        private int mLength;

        private FieldList() {
            mStart = 0;
        }

        public FieldList(FieldList parent) {
            mStart = parent.end();
        }

        public Field add(int size) {
            Field field = new Field(end(), end() + size);
            mLength += size;
            return field;
        }

        /**
         * The bytes of this list's own fields, without the parent's.
         */
        public int length() {
            return mLength;
        }

        public int end() {
            return mStart + mLength;
        }
    }

    /**
     * A fixed field; offsets count from the start of the message.
     */
    public static class Field {
        public final int offset;
        public final int end;

        private Field(int offset, int end) {
            this.offset = offset;
            this.end = end;
        }
    }

    /**
     * Tagged long, int and String values after the parent's fields, up to the end of the
     * message. Each is written as its tag byte and its value; a String as its UTF-8 length (-1 for
     * null) and bytes.
     */
    public static class VarFieldList {
        private static final int STRING = -1;

        private final int mStart;
        private final List<int[]> mFields = new ArrayList<>();

        public VarFieldList(FieldList parent) {
            mStart = parent.end();
        }

        public int addLong(int tag) {
            return add(tag, 8);
        }

        public int addInt(int tag) {
            return add(tag, 4);
        }

        public int addString(int tag) {
            return add(tag, STRING);
        }

        private int add(int tag, int size) {
            mFields.add(new int[] {tag, size});
            return mFields.size() - 1;
        }
    }

    protected static final FieldList FIELDS = new FieldList();
    protected static final Field F_TYPE = FIELDS.add(1);

    protected byte[] mBuffer;
    protected int mOffset;
    protected int mLength;

    /**
     * Values of the variable fields, put by the encoding constructors before any buffer exists.
     */
    private Object[] mVarValues;

    protected QRPCMessage() {
    }

    protected QRPCMessage(byte[] buffer, int offset, int length) {
        mBuffer = buffer;
        mOffset = offset;
        mLength = length;
    }

    /**
     * The type written at offset 0, or null for a message without one.
     */
    public Integer getType() {
        return null;
    }

    protected int getRequiredLength() {
        int length = FIELDS.length();
        VarFieldList fields = getVarFields();
        if (fields != null) {
            for (int index = 0; index < fields.mFields.size(); index ++) {
                length += 1 + varSize(fields, index, mVarValues[index]);
            }
        }
        return length;
    }

    /**
     * Writes the fields into mBuffer; subclasses add theirs after calling this.
     */
    protected void dump() {
        Integer type = getType();
        if (type != null) {
            putByte(F_TYPE, type.byteValue());
        }
        VarFieldList fields = getVarFields();
        if (fields != null) {
            int position = fields.mStart;
            for (int index = 0; index < fields.mFields.size(); index ++) {
                Object value = mVarValues[index];
                mBuffer[mOffset + position] = (byte) fields.mFields.get(index)[0];
                if (value instanceof Long) {
                    putLong(position + 1, (Long) value);
                } else if (value instanceof Integer) {
                    putInt(position + 1, (Integer) value);
                } else if (value == null) {
                    putInt(position + 1, -1);
                } else {
                    byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                    putInt(position + 1, bytes.length);
                    System.arraycopy(bytes, 0, mBuffer, mOffset + position + 5, bytes.length);
                }
                position += 1 + varSize(fields, index, value);
            }
        }
    }

    /**
     * Copies the encoded message into the given buffer.
     */
    public void dumpToBuffer(byte[] buffer, int offset, int length) {
        System.arraycopy(bytes().array(), mOffset, buffer, offset, length);
    }

    /**
     * The encoded message, as it is sent.
     */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(bytes().array(), mOffset, mOffset + mLength);
    }

    private ByteBuffer bytes() {
        if (mBuffer == null) {
            mLength = getRequiredLength();
            mBuffer = new byte[mLength];
            dump();
        }
        return ByteBuffer.wrap(mBuffer);
    }

    /**
     * The variable fields of this message's class, or null when it has none.
     */
    protected VarFieldList getVarFields() {
        return null;
    }

    protected byte getByte(Field field) {
        return bytes().get(mOffset + field.offset);
    }

    protected void putByte(Field field, byte v) {
        bytes().put(mOffset + field.offset, v);
    }

    protected short getShort(Field field) {
        return bytes().getShort(mOffset + field.offset);
    }

    protected void putShort(Field field, short v) {
        bytes().putShort(mOffset + field.offset, v);
    }

    protected int getInt(int offset) {
        return bytes().getInt(mOffset + offset);
    }

    protected void putInt(int offset, int v) {
        bytes().putInt(mOffset + offset, v);
    }

    protected long getLong(Field field) {
        return getLong(field.offset);
    }

    protected long getLong(int offset) {
        return bytes().getLong(mOffset + offset);
    }

    protected void putLong(Field field, long v) {
        putLong(field.offset, v);
    }

    protected void putLong(int offset, long v) {
        bytes().putLong(mOffset + offset, v);
    }

    protected void putVarLong(int index, long v) {
        putVar(index, v);
    }

    protected void putVarInt(int index, int v) {
        putVar(index, v);
    }

    protected void putVarString(int index, String v) {
        putVar(index, v);
    }

    private void putVar(int index, Object value) {
        if (mVarValues == null) {
            mVarValues = new Object[getVarFields().mFields.size()];
        }
        mVarValues[index] = value;
    }

    protected long getVarLong(int index) {
        return mVarValues != null ? (Long) mVarValues[index] : getLong(varOffset(index));
    }

    protected int getVarInt(int index) {
        return mVarValues != null ? (Integer) mVarValues[index] : getInt(varOffset(index));
    }

    protected String getVarString(int index) {
        if (mVarValues != null) {
            return (String) mVarValues[index];
        }
        int offset = varOffset(index);
        int length = getInt(offset);
        return length < 0 ? null : new String(mBuffer, mOffset + offset + 4, length, StandardCharsets.UTF_8);
    }

    /**
     * Offset of the value of a decoded variable field, past the fields before it and its tag.
     */
    private int varOffset(int index) {
        VarFieldList fields = getVarFields();
        int position = fields.mStart;
        for (int i = 0; i < index; i ++) {
            int size = fields.mFields.get(i)[1];
            position += 1 + (size != VarFieldList.STRING ? size : 4 + Math.max(0, getInt(position + 1)));
        }
        return position + 1;
    }

    private static int varSize(VarFieldList fields, int index, Object value) {
        int size = fields.mFields.get(index)[1];
        if (size != VarFieldList.STRING) {
            return size;
        }
        return 4 + (value == null ? 0 : ((String) value).getBytes(StandardCharsets.UTF_8).length);
    }
}
