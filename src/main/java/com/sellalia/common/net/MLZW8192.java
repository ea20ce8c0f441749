/*
 * Compresses a byte range into a caller's buffer with 13-bit LZW codes and expands it back,
 * returning -1 on overflow or bad input instead of throwing. compressBuf finds the longest known
 * string through a HashMap keyed by prefix code shifted left 8 bits and or'ed with the next byte,
 * and writes codes through writeCode. expandBuf reads codes back through readCode and rebuilds
 * strings in the instance's prefix, suffix and stack arrays. Every expandBuf call on an instance
 * uses those same arrays, so calls on one instance must not overlap.
 */
package com.sellalia.common.net;

import java.util.HashMap;

/**
 * LZW coder with an 8192-entry dictionary. Codes are a fixed 13 bits, packed most significant bit
 * first; 0-255 are single bytes, 256 clears the dictionary, 257 ends the data, new entries start at
 * 258. When the dictionary is full the coder emits 256 and starts over.
 */
public class MLZW8192 {
    private static final int BITS = 13;
    private static final int MAX_CODES = 1 << BITS;
    private static final int CLEAR = 256;
    private static final int END = 257;
    private static final int FIRST = 258;

    private final int[] prefix = new int[MAX_CODES];
    private final byte[] suffix = new byte[MAX_CODES];
    private final byte[] stack = new byte[MAX_CODES];

    /**
     * 解压 src[0, srcLen) 到 dst，最多 dstMax 字节。返回解压后的长度，数据错误或超长返回-1。
     */
    public int expandBuf(byte[] src, int srcLen, byte[] dst, int dstMax) {
        if (src == null || dst == null || srcLen < 0 || srcLen > src.length) {
            return -1;
        }
        int limit = Math.min(dstMax, dst.length);
        long totalBits = (long) srcLen * 8;
        long bitPos = 0;
        int next = FIRST;
        int prev = -1;
        byte first = 0;
        int out = 0;
        // Only whole 13-bit codes are read; fewer than 13 leftover bits, such as the padding
        // compressBuf adds to fill its last byte, are ignored.
        while (bitPos + BITS <= totalBits) {
            int code = readCode(src, bitPos);
            bitPos += BITS;
            if (code == END) {
                return out;
            }
            if (code == CLEAR) {
                next = FIRST;
                prev = -1;
                continue;
            }
            int cur = code;
            int sp = 0;
            if (prev == -1) {
                if (code > 255) {
                    return -1;
                }
            } else if (code >= next) {
                // A code above next can't have been defined yet; a code equal to next means the
                // encoder used an entry in the same step that created it.
                if (code != next) {
                    return -1;
                }
                // The entry being defined: previous string plus its own first byte.
                stack[sp++] = first;
                cur = prev;
            }
            // Walks the prefix chain from the last byte back to the root literal, pushing bytes in
            // reverse, and the pops below write them in order: with 258 = (65, 'B'), code 258
            // pushes 'B', then 'A', and writes AB.
            while (cur > 255) {
                stack[sp++] = suffix[cur];
                cur = prefix[cur];
            }
            first = (byte) cur;
            stack[sp++] = first;
            // The whole string is checked against the limit before any byte is written, so on
            // overflow dst past out stays unchanged.
            if (out + sp > limit) {
                return -1;
            }
            while (sp > 0) {
                dst[out++] = stack[--sp];
            }
            // The new entry is the previous string plus the current string's first byte; once next
            // reaches 8192 no entry is added until a clear code resets it.
            if (prev != -1 && next < MAX_CODES) {
                prefix[next] = prev;
                suffix[next] = first;
                next++;
            }
            prev = code;
        }
        // No end code: everything read so far is the data.
        return out;
    }

    /**
     * 压缩 src[0, srcLen) 到 dst，最多 dstMax 字节。返回压缩后的长度，放不下返回-1。
     */
    public int compressBuf(byte[] src, int srcLen, byte[] dst, int dstMax) {
        if (src == null || dst == null || srcLen < 0 || srcLen > src.length) {
            return -1;
        }
        int limit = Math.min(dstMax, dst.length);
        HashMap<Integer, Integer> dict = new HashMap<>();
        int next = FIRST;
        long bitPos = 0;
        int cur = -1;
        for (int i = 0; i < srcLen; i++) {
            int b = src[i] & 0xFF;
            if (cur == -1) {
                cur = b;
                continue;
            }
            Integer known = dict.get(cur << 8 | b);
            if (known != null) {
                cur = known;
                continue;
            }
            // The match can't grow, so its code is written and the extended string takes the next
            // free code; once all codes are used, a clear code follows and both sides restart at
            // 258. ABAB writes 65, 66 and 258 (258 = AB, 259 = BA) and then the end code: four
            // codes, 52 bits, 7 bytes.
            bitPos = writeCode(dst, limit, bitPos, cur);
            if (bitPos < 0) {
                return -1;
            }
            if (next < MAX_CODES) {
                dict.put(cur << 8 | b, next++);
            } else {
                bitPos = writeCode(dst, limit, bitPos, CLEAR);
                if (bitPos < 0) {
                    return -1;
                }
                dict.clear();
                next = FIRST;
            }
            cur = b;
        }
        if (cur != -1) {
            bitPos = writeCode(dst, limit, bitPos, cur);
        }
        if (bitPos >= 0) {
            bitPos = writeCode(dst, limit, bitPos, END);
        }
        // The bit count is rounded up to whole bytes; empty input writes only the end code, which
        // gives 2 bytes.
        return bitPos < 0 ? -1 : (int) ((bitPos + 7) / 8);
    }

    private static int readCode(byte[] src, long bitPos) {
        int code = 0;
        for (int i = 0; i < BITS; i++) {
            long p = bitPos + i;
            int bit = (src[(int) (p >> 3)] >> (7 - (int) (p & 7))) & 1;
            code = code << 1 | bit;
        }
        return code;
    }

    private static long writeCode(byte[] dst, int limit, long bitPos, int code) {
        if ((bitPos + BITS + 7) / 8 > limit) {
            return -1;
        }
        for (int i = BITS - 1; i >= 0; i--) {
            int index = (int) (bitPos >> 3);
            int shift = 7 - (int) (bitPos & 7);
            // A byte is zeroed when its first bit is written, so dst needs no clearing and the
            // unused bits of the last byte are 0; the end code 257 at bit 0 gives bytes 0x08 and
            // 0x08.
            if (shift == 7) {
                dst[index] = 0;
            }
            if (((code >> i) & 1) != 0) {
                dst[index] |= (byte) (1 << shift);
            }
            bitPos++;
        }
        return bitPos;
    }
}
