/*
 * Encrypts a UTF-8 string with DES and returns the result Base64-encoded. DESKeySpec takes the
 * first 8 bytes of the key's UTF-8 form and throws if there are fewer. Because the transformation
 * is plain "DES", the provider's default mode and padding are used.
 */
package com.eldevex.jdsdk.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    /**
     * DES 加密，密钥取 key 的前8个字节，结果用 Base64 编码
     */
    public static String encrypt(String data, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("utf-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
        return Base64.encode(cipher.doFinal(data.getBytes("utf-8")));
    }
}
