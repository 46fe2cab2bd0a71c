package net.landano.chatreworked.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashUtils {
    private HashUtils() {
    }

    /**
     * Lowercase hex, so the client's and the server's hashes of the same bytes compare equal as
     * strings.
     */
    public static String sha256(byte[] bytes) {
        try {
            // A 32-byte digest gives 64 hex characters, which matches the 64-character caps on the
            // packets' sha256 fields.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
