// Stand-in for org.apache.http.util.EncodingUtils (Apache HTTP legacy, which android-all 15 does not carry).
package org.apache.http.util;

import java.io.UnsupportedEncodingException;

/**
 * Byte to text conversion with a named charset.
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    /** Decodes data with charset; an unknown charset falls back to the platform default. */
    public static String getString(byte[] data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        return getString(data, 0, data.length, charset);
    }

    /** Decodes length bytes of data from offset with charset, as the two-argument form does. */
    public static String getString(byte[] data, int offset, int length, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        try {
            return new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, length);
        }
    }
}
