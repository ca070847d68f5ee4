/*
 * encrypt and decrypt undo each other only with the same key string, because each derives the key
 * through secretKey. The hex text they exchange holds the 16 IV bytes followed by the cipher text.
 */
package com.att.uinbox.login;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short settings values with a key string: AES-128/CBC with a key from SHA-256 of the
 * key string and a random IV kept in front of the cipher text, written as hex.
 */
public final class SimpleCrypto {

    private static final int IV_LENGTH = 16;

    private SimpleCrypto() {
    }

    public static String encrypt(String key, String clearText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte UTF-8 text pads to one 16-byte block, so the result has 32 bytes and
        // its hex text has 64 characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return toHex(result);
    }

    public static String decrypt(String key, String encryptedHex) throws Exception {
        byte[] data = fromHex(encryptedHex);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV and the rest is the cipher text; with fewer than 16 bytes,
        // the second copyOfRange throws.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        byte[] clear = cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length));
        return new String(clear, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 SHA-256 bytes form the AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte to 0..255, so each byte gives two digits; for
            // example, -1 gives ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private static byte[] fromHex(String hex) {
        // Each byte takes two hex characters; the integer division drops an odd trailing
        // character.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
