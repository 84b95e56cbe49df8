package com.solrotra.sdk.oversea.jp.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible text encryption keyed by the app key (AES-128/CBC, key = first 16 bytes of SHA-256 of
 * the key, random IV in front of the cipher text, Base64 without line breaks), plus the time and
 * locale values every request carries.
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES block size, and also the length of the IV placed in front of the cipher text.
     */
    private static final int IV_LENGTH = 16;

    private CryptoUtils() {
    }

    /** Encrypts data with key; null when data is null or encryption fails. */
    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV each call, so the same text encrypts differently every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then cipher text. E.g. 5 bytes of text pad to 16, plus 16 for the IV is
            // 32 bytes, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("encrypt failed: " + e);
            return null;
        }
    }

    /** Decrypts text made by {@link #encrypt}; null when data is empty, malformed or the key is wrong. */
    public static String decrypt(String data, String key) {
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            // At least the IV plus one cipher block is needed; 16 bytes or fewer hold no cipher
            // text.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOf(in, IV_LENGTH)));
            // A wrong key normally fails the padding check and so answers null.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("decrypt failed: " + e);
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A null key gives the same AES key as an empty one.
        byte[] hash = digest.digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 hash bytes make an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /** Current time in seconds. */
    public static long getTimestamp() {
        // Integer division truncates, e.g. 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    public static String getSystemLanguage() {
        // A language code such as "ja" or "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone() {
        // A zone id such as "Asia/Tokyo".
        return TimeZone.getDefault().getID();
    }
}
