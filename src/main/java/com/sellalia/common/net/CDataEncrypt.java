/*
 * Encrypts and decrypts package bodies with AES-128 in CBC mode, and makes the random strings and
 * SHA-256 session keys used in the handshake. Both encrypt and decrypt go through one private
 * routine, crypt. It reports bad input or a failed cipher as a negative length and never throws.
 * generateKey fills a buffer with random letters and digits; deriveKey hashes that string into the
 * key that encrypt and decrypt then take.
 */
package com.sellalia.common.net;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 包体加解密：AES-128/CBC/PKCS5Padding，密钥取前16字节，IV为16个0。
 * 会话密钥为握手随机串的 SHA-256 前16字节。
 */
public class CDataEncrypt {
    /**
     * 握手[146,0]使用的默认密钥（16字节加结尾0）。
     */
    public static final byte[] defaultKey = {
            0x3A, 0x71, 0x0C, (byte) 0xE5, 0x52, 0x19, (byte) 0xB8, 0x47,
            0x6D, (byte) 0x90, 0x2E, (byte) 0xF3, 0x05, 0x7B, (byte) 0xC4, 0x28, 0};

    /**
     * 行情加密包使用的固定密钥（16字节加结尾0）。
     */
    public static final byte[] key = {
            0x14, (byte) 0xA9, 0x63, 0x3F, (byte) 0xD0, 0x0B, 0x7E, (byte) 0x92,
            0x4C, 0x25, (byte) 0xE8, 0x59, (byte) 0xB1, 0x06, 0x3D, 0x70, 0};

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so a 20-byte plaintext becomes 32 bytes and a
     * 32-byte plaintext becomes 48.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * One generator is shared by every generateKey call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] RANDOM_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    /**
     * 加密 src[srcOff, srcOff+srcLen) 写入 dst[dstOff...]，可以原地加密。
     * 返回密文长度，密钥或缓冲区不符返回-1。
     */
    public static int encrypt(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstMax, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, src, srcOff, srcLen, dst, dstOff, dstMax, key);
    }

    /**
     * 解密，返回明文长度，失败返回负数。
     */
    public static int decrypt(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstMax, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, src, srcOff, srcLen, dst, dstOff, dstMax, key);
    }

    private static int crypt(int mode, byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstMax, byte[] key) {
        // Only the first 16 key bytes are used, so the 17-byte keys above pass and their trailing
        // 0 is ignored. The destination is checked only after the cipher runs, because the output
        // length is not known before then.
        if (src == null || dst == null || key == null || key.length < 16 || srcLen < 0
                || srcOff < 0 || srcOff + srcLen > src.length || dstOff < 0) {
            return -1;
        }
        try {
            // A new Cipher is made on each call, so no cipher state is shared between callers or
            // threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            // The output goes to a separate array before it is copied, which is what lets src and
            // dst be the same buffer.
            byte[] out = cipher.doFinal(src, srcOff, srcLen);
            // A 20-byte plaintext needs 32 bytes here, so a dstMax of 20 gives -2.
            if (out.length > dstMax || dstOff + out.length > dst.length) {
                return -2;
            }
            System.arraycopy(out, 0, dst, dstOff, out.length);
            return out.length;
        } catch (GeneralSecurityException | RuntimeException e) {
            // Bad padding on decrypt, or offsets the cipher rejects, end here as -1.
            return -1;
        }
    }

    /**
     * 生成握手随机串：len 个可打印字符（字母和数字）。
     */
    public static void generateKey(byte[] buf, int len) {
        // Stops at len or at the end of buf, whichever comes first, and writes no terminator.
        for (int i = 0; i < len && i < buf.length; i++) {
            buf[i] = (byte) RANDOM_CHARS[RANDOM.nextInt(RANDOM_CHARS.length)];
        }
    }

    /**
     * 由随机串 src[0, srcLen) 生成 keyLen 字节的会话密钥（SHA-256 摘要的前 keyLen 字节）。
     */
    public static void deriveKey(byte[] src, int srcLen, byte[] key, int keyLen) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The hash covers at most the whole buffer, even when srcLen is larger.
            digest.update(src, 0, Math.min(srcLen, src.length));
            byte[] hash = digest.digest();
            // SHA-256 yields 32 bytes, so keyLen 16 fills an AES-128 key and anything above 32 is
            // capped.
            System.arraycopy(hash, 0, key, 0, Math.min(keyLen, Math.min(hash.length, key.length)));
        } catch (GeneralSecurityException e) {
            // SHA-256 is a required JDK algorithm; its absence is turned into an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
