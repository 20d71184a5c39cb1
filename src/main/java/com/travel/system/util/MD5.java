/*
 * Gives the lowercase hex MD5 digest of a string, or its decimal hashCode if MD5 is unavailable.
 */
package com.travel.system.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String hashKeyForDisk(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
                // Each byte becomes exactly two hex digits, so the digest text is 32 characters
                // long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
