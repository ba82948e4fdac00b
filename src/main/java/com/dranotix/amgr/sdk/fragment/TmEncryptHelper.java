package com.dranotix.amgr.sdk.fragment;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the values AccountGateway stores. The AES key and the IV are derived from the
 * key text, so the same text always encrypts to the same Base64 string; the stored preference key
 * that holds an encrypted member id depends on that. Null encrypts to null, which removes the stored
 * value.
 */
class TmEncryptHelper {

    private static final String CHARSET = "UTF-8";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 16;

    static String encrypt(String key, String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(plain.getBytes(CHARSET));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    static String decrypt(String key, String encrypted) throws Exception {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(plain, CHARSET);
    }

    private static Cipher getCipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(CHARSET));
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOfRange(digest, 0, KEY_LENGTH), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOfRange(digest, KEY_LENGTH, 2 * KEY_LENGTH));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, keySpec, ivSpec);
        return cipher;
    }
}
