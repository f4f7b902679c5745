package com.sollevia.netgem.eetv.core.util;

import com.sollevia.netgem.eetv.core.helper.Sha1Helper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class CryptographyUtils {

    /**
     * Same signature as Sha1Helper.hmacSha1, which signs the box challenge for the pairing API.
     */
    public static String hmacSha1(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        return Sha1Helper.hmacSha1(value, key);
    }
}
