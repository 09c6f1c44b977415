/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex; any failure is
 * rethrown unchecked.
 */
package com.belmevik.comlib;

import java.security.MessageDigest;

public class MD5 {
    /**
     * 字符串按 UTF-8 取 MD5，返回 32 位小写十六进制
     */
    public static String getMD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns a signed byte such as -1 into 255, printed "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
