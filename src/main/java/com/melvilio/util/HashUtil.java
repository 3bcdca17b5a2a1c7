/*
 * Computes a lower-case hex SHA-256 digest with the JDK MessageDigest.
 */
package com.melvilio.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest: only the hash of a gesture pattern is stored and compared.
 */
public class HashUtil {

    /**
     * SHA-256 of the UTF-8 bytes of text, as 64 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so %02x prints exactly two digits;
                // for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
