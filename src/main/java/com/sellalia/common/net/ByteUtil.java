/*
 * getInt, getShort and getByte do no bounds check, so reading past the end of the buffer throws
 * ArrayIndexOutOfBoundsException.
 */
package com.sellalia.common.net;

/**
 * Big-endian reads from quote reply bodies.
 */
public class ByteUtil {

    public static int getInt(byte[] data, int pos) {
        // Masking with 0xFF stops sign extension. Bytes 01 02 03 04 give 0x01020304.
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16
                | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
    }

    public static short getShort(byte[] data, int pos) {
        return (short) ((data[pos] & 0xFF) << 8 | (data[pos + 1] & 0xFF));
    }

    public static byte getByte(byte[] data, int pos) {
        return data[pos];
    }

    /**
     * 定长字段 data[pos, pos+maxLen) 中以0结尾的字符串长度
     */
    public static int strLen(byte[] data, int pos, int maxLen) {
        int len = 0;
        // Stops at the first 0 byte, at maxLen, or at the end of the array, whichever comes first.
        while (len < maxLen && pos + len < data.length && data[pos + len] != 0) {
            len++;
        }
        return len;
    }
}
