package cn.seldato.skin.manager.util;

/**
 * Array helpers.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * True when the array holds the value; a null array holds nothing.
     */
    public static boolean contains(byte[] array, byte value) {
        if (array == null) {
            return false;
        }
        for (byte b : array) {
            if (b == value) {
                return true;
            }
        }
        return false;
    }
}
