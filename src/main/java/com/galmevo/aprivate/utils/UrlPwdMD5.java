/*
 * Derives a lowercase hex MD5 from a username, a salt string and the class constant public_key,
 * hashed in that order. encrypt_passwd is the entry point: encodeByMd5 feeds the three byte arrays
 * into one digest, and byte2hex turns the 16-byte result into 32 hex characters.
 */
package com.galmevo.aprivate.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlPwdMD5 {

    public static final String public_key = "PLACEHOLDER_PUBLIC_KEY";

    public UrlPwdMD5() {

    }

    public static final String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for ( int i = 0; i < b.length; i++ ) {
            // Masking with 0xff reads the byte as unsigned, so (byte) -1 becomes 255, written
            // "ff". A single digit such as "a" is padded to "0a".
            String sp = Integer. toHexString( 0xff & b[i]);
            if ( sp.length() == 1 ) {
                sb.append( "0");
            }
            sb.append(sp);
        }
        return sb.toString().toLowerCase();
    }

    public static final byte[] encodeByMd5(byte[] plainText, byte[] salt) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(plainText, 0, plainText.length);
        messageDigest.update(salt, 0, salt.length);
        // getBytes uses the platform default charset, as do the conversions in encrypt_passwd.
        messageDigest.update(public_key.getBytes(), 0, public_key.getBytes().length);
        return messageDigest.digest();
    }

    public static final String encrypt_passwd(String username, String salt_url) {
        try {
            // Any exception, including one from a null argument, yields null instead of a hash.
            return byte2hex(encodeByMd5(username.getBytes(), salt_url.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }
    }
}
