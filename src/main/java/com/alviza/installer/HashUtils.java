/*
 * Hashing helpers: an MD5 hex digest of a string, and a SHA-256 digest of a stream returned in hex
 * or Base64.
 */
package com.alviza.installer;

import io.selvarex.commons.CommonsUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public enum HashEncoding {
        HEX,
        BASE64
    }

    /**
     * The digest bytes become a positive BigInteger, and %032x restores the leading zeros the
     * number drops, so the result is always 32 hex digits; the string is encoded with the platform
     * default charset.
     */
    public static String md5Hex(String data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] messageDigest = md.digest(data.getBytes());
        BigInteger bigInt = new BigInteger(1, messageDigest);
        return String.format("%032x", bigInt);
    }

    /**
     * Reads the stream to its end in 8192-byte chunks without closing it, so the caller keeps
     * ownership; the digest is encoded only after all input is consumed.
     */
    public static String computeSha256(InputStream stream, HashEncoding encoding)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA256");

        if (!(stream instanceof BufferedInputStream)) {
            stream = new BufferedInputStream(stream);
        }

        byte[] buffer = new byte[8192];

        int count = 0;
        while ((count = stream.read(buffer)) != -1) {
            md.update(buffer, 0, count);
        }

        if (HashEncoding.HEX.equals(encoding)) {
            // A SHA-256 digest is 32 bytes, i.e. 64 hex digits
            return String.format("%064x", new BigInteger(1, md.digest()));
        } else if (HashEncoding.BASE64.equals(encoding)) {
            return CommonsUtils.encodeBase64(md.digest());
        } else {
            throw new IllegalArgumentException("unsupported hash encoding: " + encoding.name());
        }
    }
}
