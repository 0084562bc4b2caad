package com.rendatro.sdk.utils.byteUtils;

/**
 * Byte array helpers for the device frames.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * XOR of all bytes of the array. Frames take it as their check byte while that last byte is
     * still 0.
     */
    public static byte byteXOR(byte[] bytes) {
        byte result = 0;
        for (byte b : bytes) {
            result ^= b;
        }
        return result;
    }

    /**
     * Hex text for the log, bytes separated by spaces, e.g. "55 AA 01".
     */
    public static String byteArrayTo16String(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text for a file, two characters per byte without separators, e.g. "55AA01".
     */
    public static String byteArrayToHexStringTxt(byte[] bytes) {
        return byteArrayTo16String(bytes).replace(" ", "");
    }
}
