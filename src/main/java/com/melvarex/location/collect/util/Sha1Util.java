/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters, padding bytes below 0x10 so that 0x05 becomes "05"; a null input throws
 * NullPointerException.
 */
package com.melvarex.location.collect.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {

    public static String sha1(String input) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] result = digest.digest(input.getBytes(Charset.forName("UTF-8")));
        StringBuffer sb = new StringBuffer();
        byte[] digestBytes = result;
        int length = result.length;

        for(int i = 0; i < length; ++i) {
            byte b = digestBytes[i];
            String pct = Integer.toHexString(b & 255);
            if (pct.length() < 2) {
                sb.append(0);
            }

            sb.append(pct);
        }

        return sb.toString();
    }
}
