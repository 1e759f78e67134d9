/*
 * Hashing helpers returning lower-case hex: the MD5 of a file's contents, read in 8 KB blocks, and
 * the SHA-1 of a string's UTF-8 bytes.
 */
package com.obrilor.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex.
 */
public class FSDigest {

    public static String md5(File file) throws IOException {
        MessageDigest digest = getDigest("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            // Closed in finally so a read error does not leave the file open, and the IOException
            // still reaches the caller.
            in.close();
        }
        return toHex(digest.digest());
    }


    public static String sha1(String str) {
        return toHex(getDigest("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5 and SHA-1, so this is not expected to be
            // reached for the two names used here.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first, and masking with 0xf drops sign
            // extension; byte -1 becomes "ff" and 10 becomes "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
