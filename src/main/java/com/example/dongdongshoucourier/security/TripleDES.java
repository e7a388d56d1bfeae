/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding. The KEY_STR bytes
 * serve as the key, their first 8 bytes as the IV, and Base64 as the text form of the ciphertext.
 * Both methods return an empty string for null or empty input and for any exception. Callers
 * therefore get the same result from a failure as from empty input.
 */
package com.example.dongdongshoucourier.security;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 针对 3des 的加解密
 *
 */
public class TripleDES {

    // 密钥库常量
    // 密钥要为24位
    public static final String KEY_STR = "REPLACE_WITH_24_BYTE_KEY";

    /**
     * 加密
     *
     * @param str
     * @return if the orig string is empty, return ""
     */
    public static String encryptIfNotEmptyStr(String str) {
        if (TextUtils.isEmpty(str))
            return "";

        // String.getBytes here and new String in decrypt both use the platform default charset, so
        // both sides need matching charsets to round-trip non-ASCII text.
        byte[] origData = str.getBytes();
        try {
            SecretKeyFactory deseKey = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec reads the first 24 bytes of the array and throws if there are fewer,
            // which sends control to the catch.
            DESedeKeySpec keySpec = new DESedeKeySpec(KEY_STR.getBytes());
            SecretKey securekey = deseKey.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding"); // 算法/加密模式/填充标准
            // CBC needs the same 8-byte IV on both sides, and both methods derive it from KEY_STR,
            // so equal plaintexts always give equal ciphertexts.
            IvParameterSpec iv = new IvParameterSpec(KEY_STR.substring(0, 8)
                    .getBytes());// 初始化向量参数，取密钥前8个字节
            cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            return new String(Base64.encode(cipher.doFinal(origData))); // 生成加密数据
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 解密
     *
     * @param str
     * @return if the orig string is empty, return "";
     */
    public static String decryptIfNotEmptyStr(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        try {// 解密
            // Malformed Base64, a wrong key or bad padding all end in the catch below and yield an
            // empty string.
            byte[] cryptData = Base64.decode(str.getBytes());
            SecretKeyFactory deseKey = SecretKeyFactory.getInstance("DESede");
            DESedeKeySpec keySpec = new DESedeKeySpec(KEY_STR.getBytes());// 设置密钥参数
            SecretKey securekey = deseKey.generateSecret(keySpec);// 生成密钥
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");// 得到加密对象Cipher
            IvParameterSpec iv = new IvParameterSpec(KEY_STR.substring(0, 8)
                    .getBytes());// 设置向量
            cipher.init(Cipher.DECRYPT_MODE, securekey, iv);// 初始化解密信息
            byte[] orig = cipher.doFinal(cryptData);// 执行解密操作
            return new String(orig);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
