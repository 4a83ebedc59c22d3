package io.renvaza.util;

import java.util.HexFormat;

public class Hex {

    /**
     * Two lower-case hex digits a byte, with no prefix.
     */
    public static String encodeHexString(byte[] data) {
        return HexFormat.of().formatHex(data);
    }
}
