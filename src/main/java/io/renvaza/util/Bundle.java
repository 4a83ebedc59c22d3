package io.renvaza.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values, kept in the order their keys were first put. A key holds an object, a long, or a
 * list of byte arrays that putByteArray adds to.
 */
public class Bundle {

    private static class ByteArrays extends ArrayList<byte[]> {
    }

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public Set<String> keySet() {
        return mValues.keySet();
    }

    public void putObject(String key, Object value) {
        mValues.put(key, value);
    }

    public Object getObject(String key) {
        return mValues.get(key);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    /**
     * Returns 0 when the key holds no long.
     */
    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : 0;
    }

    /**
     * Adds one more item to the key's list; a null item is kept too.
     */
    public void putByteArray(String key, byte[] data) {
        Object items = mValues.get(key);
        if (! (items instanceof ByteArrays)) {
            items = new ByteArrays();
            mValues.put(key, items);
        }
        ((ByteArrays) items).add(data);
    }

    /**
     * The number of byte arrays the key holds, 0 when it holds none.
     */
    public int getItemCount(String key) {
        Object items = mValues.get(key);
        return items instanceof ByteArrays ? ((ByteArrays) items).size() : 0;
    }

    public byte[] getByteArray(String key, int index) {
        return ((ByteArrays) mValues.get(key)).get(index);
    }
}
