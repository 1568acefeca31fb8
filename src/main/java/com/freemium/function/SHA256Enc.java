/*
 * Hashes text with SHA-256 for FunctionSupportMB's saved form.
 */
package com.freemium.function;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Enc {

    /** The SHA-256 digest of the UTF-8 text, as 64 lower-case hex digits. */
    public static String encryptProc(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive, and %064x restores leading zeros, so a digest
            // starting with a zero byte still gives 64 digits.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
