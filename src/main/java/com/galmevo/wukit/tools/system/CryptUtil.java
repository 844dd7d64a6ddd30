package com.galmevo.wukit.tools.system;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests, and the reversible encryption of device passwords kept in the local database.
 */
public final class CryptUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PWD_CIPHER = "AES/ECB/PKCS5Padding";

    private CryptUtil() {
    }

    static CryptUtil newInstance() {
        return new CryptUtil();
    }

    private byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters; null for null text.
     */
    public String encodeByMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : md5(text.getBytes(UTF8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES over the password, keyed by the MD5 of the device SN, as Base64 text. decryptPassword
     * with the same SN gives the password back. Null in, or a failure, gives null.
     */
    public String encryptPassword(long sn, String password) {
        if (password == null) {
            return null;
        }
        try {
            return Base64.encodeToString(doCipher(Cipher.ENCRYPT_MODE, sn, password.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverse of encryptPassword. Text that was not encrypted with this SN gives null.
     */
    public String decryptPassword(long sn, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            return new String(doCipher(Cipher.DECRYPT_MODE, sn, Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] doCipher(int mode, long sn, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(PWD_CIPHER);
        cipher.init(mode, new SecretKeySpec(md5(String.valueOf(sn).getBytes(UTF8)), "AES"));
        return cipher.doFinal(data);
    }
}
