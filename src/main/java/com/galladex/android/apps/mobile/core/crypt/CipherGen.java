/*
 * Builds AES/CBC/PKCS5Padding ciphers from key bytes derived by CryptUtil. Each public overload
 * only chooses the inputs for the key and hands the bytes to getNewCipher, which uses their first
 * 16 bytes both as the AES key and as the IV.
 */
package com.galladex.android.apps.mobile.core.crypt;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherGen {

    public static Cipher genNewCipher(int cipherMode, String someInput) {
        byte[] keyBytes = CryptUtil.getCryptKey(
                String.valueOf(SiteSettingsHandler.getInstance(SavoApplication.getInstance()).getTenant().Id),
                someInput);
        return getNewCipher(cipherMode, keyBytes);
    }

    public static Cipher genNewCipher(int cipherMode) {
        byte[] keyBytes = CryptUtil.getCryptKey();
        return getNewCipher(cipherMode, keyBytes);
    }

    /**
     * Any failure is printed and swallowed. The result is null if the key bytes are null or
     * getInstance fails, and an uninitialized Cipher if init fails.
     */
    private static Cipher getNewCipher(int cipherMode, byte[] keyBytes) {
        Cipher cipher = null;
        try {
            byte[] first16 = Arrays.copyOf(keyBytes, 16);
            IvParameterSpec paramSpec = new IvParameterSpec(first16);

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec keySpec = new SecretKeySpec(first16, "AES");
            cipher.init(cipherMode, keySpec, paramSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipher;
    }
}
