/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters.
 */
package com.melvarex.x.location.coordinate;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {
    public static String sha1(String plainText) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(plainText.getBytes(Charset.forName("UTF-8")));
        byte[] result = messageDigest.digest();
        StringBuffer sb = new StringBuffer();
        for (byte b : result) {
            // Masking with 0xFF turns byte -1 into 255, giving ff rather than ffffffff; a value
            // under 16, such as 10, gives a, so a 0 is put in front.
            String in = (Integer.toHexString(0xFF & b));
            if (in.length() < 2) {
                sb.append(0);
            }
            sb.append(in);
        }
        return sb.toString();
    }
}
