/*
 * Static helpers: an MD5 digest over a prefix of a byte array, and password encryption and
 * decryption delegated to SysUtils.Crypt. Empty input and null library results both map to "".
 */
package com.ixnezo.utils;

import android.text.TextUtils;

import com.galmevo.wukit.tools.system.SysUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本地保存密码的加解密与MD5摘要。加解密交给SysUtils.Crypt, seed即其密钥种子(存取须同一个)。
 */
public class MyCrypt {

    /**
     * Private, so the class is only used through its static methods.
     */
    private MyCrypt() {
    }

    /** data前len个字节的MD5摘要(16字节); 算法不可用时为空数组 */
    public static byte[] encodeByMd5(byte[] data, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The length is clamped to the array size, e.g. len 100 over a 16-byte array digests
            // 16 bytes.
            md.update(data, 0, Math.min(len, data.length));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // Callers must check for length 0, since this is not a 16-byte digest.
            return new byte[0];
        }
    }

    /** 加密后的文本; 空密码或失败时为"" */
    public static String encrypt_passwd(int seed, String passwd) {
        if (TextUtils.isEmpty(passwd)) {
            return "";
        }
        String ret = SysUtils.Crypt.encryptPassword(seed, passwd);
        // A null from the library becomes "", so callers need no null check.
        return ret != null ? ret : "";
    }

    /** encrypt_passwd的逆运算; 空文本或不是以该seed加密的文本为"" */
    public static String decrypt_passwd(int seed, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        String ret = SysUtils.Crypt.decryptPassword(seed, encrypted);
        return ret != null ? ret : "";
    }
}
