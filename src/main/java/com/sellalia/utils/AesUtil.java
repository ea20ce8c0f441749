/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as uppercase
 * hex. The static block loads two key and IV pairs from mConfigInfo when the class is initialized:
 * a default pair, and a "_1" pair chosen by environmentName. The Default and Default_1 methods
 * copy a pair into the working key and IV if those are still empty, then hand off to
 * decrypt(content, pwd, iv) or encrypt(cleartext, pwd, iv). Both of those need a 16-character key,
 * and they return null instead of throwing on any failure.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用java原生的安全类实现AES加密解密工具
 *
 */
public class AesUtil {
    private static final String TAG = AesUtil.class.getSimpleName();
    /** 默认加解密密钥 - 普通版本验证*/
    private static final String aesKeyDefault;
    /** 默认加解密向量IV - 普通版本验证*/
    private static final String ivDefault;
    /** 默认加解密密钥 - 格式化分支版本*/
    public static String aesKeyDefault_1 ="";
    /** 默认加解密向量IV - 格式化分支版本*/
    public static String ivDefault_1 ="";
    /** 加解密密钥*/
    private static String aesKey;
    /** 加解密向量IV*/
    private static String iv;
    /** 加解密密钥 - 格式化分支版本*/
    private static String aesKey1;
    /** 加解密向量IV - 格式化分支版本*/
    private static String iv1;

    static {
        // 应用版本明文密钥和向量
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        // Runs once when the class is initialized, so QlMobileApp.getInstance() and its
        // mConfigInfo must be ready before any AesUtil method is first called.
        aesKeyDefault = qlMobileApp.mConfigInfo.getDefaultAesKey();
        ivDefault = qlMobileApp.mConfigInfo.getDefaultAesIv();
        // 格式化指定版本密钥和向量
        if(qlMobileApp.environmentName != 0){
            // Any environmentName other than 0 picks the secondary pair, and 0 picks the primary
            // pair.
            aesKey1 = qlMobileApp.mConfigInfo.getSecondaryEnvAesKey();
            iv1 = qlMobileApp.mConfigInfo.getSecondaryEnvAesIv();
        }else{
            aesKey1 = qlMobileApp.mConfigInfo.getPrimaryEnvAesKey();
            iv1 = qlMobileApp.mConfigInfo.getPrimaryEnvAesIv();
        }
        qlMobileApp.mConfigInfo.getServiceUrl1();
    }

    /**
     * AES解密
     *
     * @param content
     *            密文 十六进制格式
     * @return 返回解密后的原文
     */
    public static String decrypt(String content,String pwd,String iv) {
        // 判断Key是否正确
        try {
            // A null key, or a key not exactly 16 characters long, returns null before Cipher is
            // used; 16 ASCII characters make a 128-bit AES key.
            if (pwd == null) {
                L.d(TAG, "decrypt: Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (pwd.length() != 16) {
                L.d(TAG, "decrypt: Key长度不是16位");
                return null;
            }
            byte[] raw = pwd.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            // CBC needs a 16-byte IV; an IV of any other length makes init throw, and the outer
            // catch returns null.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,ivParameterSpec);


            // Each pair of hex digits becomes one byte, high digit times 16 plus low digit, so
            // "3F" gives 3*16+15 = 63. A non-hex character throws NumberFormatException, which is
            // caught and gives null.
            int len = content.length();
            byte[] bytes = new byte[len / 2];

            for (int i = 0; i < len / 2; i++) {
                bytes[i] = (byte) (Integer.parseInt(content.substring(i * 2, i * 2 + 1), 16) * 16 + Integer
                        .parseInt(content.substring(i * 2 + 1, i * 2 + 2), 16));
            }
            try {
                // A wrong key, wrong IV or bad padding makes doFinal throw; the error is logged
                // and null is returned.
                byte[] decrypted = cipher.doFinal(bytes);
                return new String(decrypted);
            } catch (Exception e) {
                L.d(TAG, "decrypt: " + e.getLocalizedMessage());
                return null;
            }
        } catch (Exception e) {
            L.d(TAG, "decrypt: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * AES解密 - 使用默认的密钥和向量
     *
     * @param content
     *            密文 十六进制格式
     * @return 返回解密后的原文
     */
    public static String decryptDefault(String content) {
        // An empty working key or IV is filled once from the default and then kept.
        // encrypt(cleartext) uses aesKey and iv as they stand, so it returns null until a Default
        // method has filled them.
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = aesKeyDefault;
        }
        if (TextUtils.isEmpty(iv)) {
            iv = ivDefault;
        }
        return decrypt(content, aesKey, iv);
    }
    /**
     * 格式化版本的AES解密 - 使用对应版本的密钥和向量
     */
    public static String decryptDefault_1(String content) {
        if (TextUtils.isEmpty(aesKey1)) {
            aesKey1 = aesKeyDefault_1;
        }
        if (TextUtils.isEmpty(iv1)) {
            iv1 = ivDefault_1;
        }
        return decrypt(content, aesKey1, iv1);
    }
    /**
     * 加密 - 使用当前的密钥和向量
     */
    public static String encrypt(String cleartext) {
        // Uses the working pair without filling it, unlike encryptDefault.
        return encrypt(cleartext, aesKey, iv);
    }
    /**
     * 加密 - 使用默认的密钥和向量
     *
     * @param cleartext
     *            需要加密的字符串
     * @return 返回 加密后的十六进制密文
     */
    public static String encryptDefault(String cleartext) {
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = aesKeyDefault;
        }
        if (TextUtils.isEmpty(iv)) {
            iv = ivDefault;
        }
        return encrypt(cleartext, aesKey, iv);
    }

    /**
     * 格式化版本的加密 - 使用对应版本的密钥和向量
     */
    public static String encryptDefault_1(String cleartext) {
        if (TextUtils.isEmpty(aesKey1)) {
            aesKey1 = aesKeyDefault_1;
        }
        if (TextUtils.isEmpty(iv1)) {
            iv1 = ivDefault_1;
        }
        return encrypt(cleartext, aesKey1, iv1);
    }

    /**
     * 加密
     * @param cleartext
     *            需要加密的字符串
     * @return 返回 加密后的十六进制密文
     */
    public static String encrypt(String cleartext, String pwd,String iv) {
        // 判断Key是否正确
        if (pwd == null) {
            L.d(TAG, "encrypt: Key为空null");
            L.d(TAG, "encrypt: ");
            return null;
        }
        // 判断Key是否为16位
        if (pwd.length() != 16) {
            L.d(TAG, "encrypt: Key长度不是16位");
            return null;
        }
        byte[] raw = pwd.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivParameterSpec);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes());
            StringBuffer buffer = new StringBuffer();
            // Each byte is masked with 0xFF to stop sign extension, then padded to two uppercase
            // hex digits, so byte -1 becomes "FF" and 5 becomes "05". The output is twice as long
            // as the ciphertext, and decrypt reads it back in pairs.
            for(int i= 0;i<encrypted.length;i++){
                String s = Integer.toHexString(encrypted[i] & 0xFF);
                if(s.length()==1){
                    s = "0"+s;
                }
                buffer.append(s.toUpperCase());
            }
            return buffer.toString();

        } catch (Exception e) {
            L.d(TAG, "encrypt: "+e.getLocalizedMessage());
            return null;
        }
    }
}
