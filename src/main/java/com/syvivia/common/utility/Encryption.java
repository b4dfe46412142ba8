/*
 * One shared instance, built lazily, turns a string into Base64 of IV, ciphertext and tag, and
 * back again. Both directions catch every exception and return null, so a null result means null
 * input or a failure.
 */
package com.syvivia.common.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that PrefManager stores with AES-GCM; a fresh IV leads each value.
 */
public class Encryption {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static Encryption instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private Encryption() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.syvivia.common.config.PrefManager".getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 digest bytes make a 128-bit AES key.
        key = new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static synchronized Encryption GetInstance() {
        if (instance == null) {
            try {
                // The checked exceptions from building the key are rethrown unchecked, so
                // GetInstance needs no throws clause.
                instance = new Encryption();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String encryptOrNull(String value) {
        if (value == null) return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is the 12-byte IV, then the ciphertext with the 16-byte tag that GCM
            // appends. A 5-byte value gives 5 + 16 = 21 sealed bytes, 33 bytes in all, and 44
            // Base64 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String value) {
        if (value == null) return null;
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes. Input too short to hold the IV, or bytes
            // that fail GCM's tag check after any change to the text, end in the catch and give
            // null.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
