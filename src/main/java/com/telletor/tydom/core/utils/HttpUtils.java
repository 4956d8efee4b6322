/*
 * Builds a Base64 key from the current time, and turns byte arrays into uppercase hexadecimal
 * text.
 */
package com.telletor.tydom.core.utils;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class HttpUtils {

    private static final char[] hexTable = "0123456789ABCDEF".toCharArray();

    public static String getSecureWebSocketKey() throws NoSuchAlgorithmException {
        final long timeInMillis = System.currentTimeMillis();
        // The decimal digits of the millisecond count (13 of them, for example) are zero-padded to
        // 16 bytes, and NO_WRAP keeps the Base64 output on one line.
        final byte[] bytes = Arrays.copyOf(Long.toString(timeInMillis).getBytes(), 16);
        final int flag = android.util.Base64.NO_WRAP;
        return android.util.Base64.encodeToString(bytes, flag);
    }

    public static String bytesToHexString(byte[] bytes)
    {
        char[] buff = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255, which is written "FF".
            int b = bytes[i] & 0xFF;
            buff[2 * i] = hexTable[b >>> 4];
            buff[2 * i + 1] = hexTable[b & 0x0F];
        }
        return new String(buff);
    }
}
