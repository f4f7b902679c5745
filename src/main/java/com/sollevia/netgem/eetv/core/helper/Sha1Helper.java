/*
 * Both public methods encode their input as UTF-8 and run it through a standard Java crypto
 * provider, MessageDigest for the plain hash and Mac keyed with the UTF-8 bytes of the key for the
 * HMAC. They then pass the raw bytes to one private hex formatter. Provider exceptions are thrown
 * on to the caller rather than handled.
 */
package com.sollevia.netgem.eetv.core.helper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-1 and HMAC-SHA1 of UTF-8 strings, given as lowercase hexadecimal.
 */
public class Sha1Helper {

    private static final String HMAC_SHA1 = "HmacSHA1";

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return toHex(digest.digest(text.getBytes("UTF-8")));
    }

    public static String hmacSha1(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1));
        return toHex(mac.doFinal(value.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        // Two hex characters per byte, so a 20-byte SHA-1 result gives 40 characters.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0-255 before formatting, so -1 gives
            // "ff"; %02x pads, so 10 gives "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
