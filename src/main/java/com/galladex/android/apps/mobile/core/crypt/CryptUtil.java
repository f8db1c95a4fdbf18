/*
 * Derives 16 bytes of key material from a SHA-256 digest over a per-installation random string, a
 * tenant id and a caller string, joined in that order. The random string is created once and then
 * read back through SavoPreferences, so keys repeat across calls while that stored value stays the
 * same.
 */
package com.galladex.android.apps.mobile.core.crypt;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public class CryptUtil {

    public static byte[] getCryptKey(String tenantID, String someInput) {
        byte[] keyBytes = null;
        try {
            String keyInput = getUniqueString() + tenantID + someInput;

            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] digest = sha256.digest(keyInput.getBytes());

            // Keeps bytes 0 to 15 of the 32-byte digest. If SHA-256 is unavailable, the error is
            // printed and null is returned.
            keyBytes = Arrays.copyOf(digest, 16);
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return keyBytes;
    }

    public static byte[] getCryptKey() {
        return getCryptKey("", "");
    }

    static private String getUniqueString() {
        String uniqueKey = new SavoPreferences(SavoApplication.getInstance()).getCipherKey();
        if (uniqueKey == null) {
            uniqueKey = getUUIDString();
            new SavoPreferences(SavoApplication.getInstance()).setCipherKey(uniqueKey);
        }
        return uniqueKey;
    }

    static private String getUUIDString() {
        return UUID.randomUUID().toString();
    }
}
