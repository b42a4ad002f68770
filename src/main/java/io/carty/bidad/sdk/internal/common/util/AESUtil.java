/*
 * Encrypts and decrypts with AES-GCM, using key bytes from a native method in a library that loads
 * when the class initializes. encryptString encodes text as UTF-8, passes it to encryptBytes and
 * Base64-encodes the result with no line breaks, and decryptString undoes those steps through
 * decryptBytes. Each encryption stores its random IV in front of the ciphertext, so the two sides
 * share no state beyond the key.
 */
package io.carty.bidad.sdk.internal.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AESUtil {
    static {
        // If this load fails, class initialization fails, so calling any method here throws
        // instead of reaching the catch blocks below.
        System.loadLibrary("CartySdkNative");
    }

    /**
     * Called on every encrypt and decrypt, and the length of the returned array must be a valid
     * AES key size or cipher.init throws InvalidKeyException.
     */
    private static native byte[] getAesKey();

    public static int nonceCounter = 0;

    public static String encryptString(String rawString) {
        // Null or empty input is returned as it is, without touching the cipher.
        if (TextUtils.isEmpty(rawString)) {
            return rawString;
        }
        String resultString = "";
        try {
            byte[] encryptBytes = encryptBytes(rawString.getBytes(StandardCharsets.UTF_8));
            resultString = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return resultString;
    }

    public static String decryptString(String encryptString) {
        if (TextUtils.isEmpty(encryptString)) {
            return encryptString;
        }
        String resultString = "";
        try {
            byte[] encryptBytes = Base64.decode(encryptString, Base64.NO_WRAP);
            byte[] decryptBytes = decryptBytes(encryptBytes);
            resultString = new String(decryptBytes, StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return resultString;
    }

    // Output layout: 12-byte random IV followed by the GCM ciphertext and tag
    public static byte[] encryptBytes(byte[] raw) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] ivBytes = new byte[12];
        // A fresh IV on each call matters because reusing an IV under the same GCM key breaks both
        // secrecy and authentication.
        new SecureRandom().nextBytes(ivBytes);
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, ivBytes);
        SecretKeySpec secretKeySpec = new SecretKeySpec(getAesKey(), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, gcmParameterSpec);
        byte[] cipherBytes = cipher.doFinal(raw);
        // For a 5-byte input, cipherBytes holds 5 + 16 tag bytes = 21, and combineBytes holds 12 +
        // 21 = 33.
        byte[] combineBytes = new byte[ivBytes.length + cipherBytes.length];
        System.arraycopy(ivBytes, 0, combineBytes, 0, ivBytes.length);
        System.arraycopy(cipherBytes, 0, combineBytes, ivBytes.length, cipherBytes.length);
        return combineBytes;
    }

    public static byte[] decryptBytes(byte[] raw) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] ivBytes = new byte[12];
        // Input shorter than 12 bytes throws here, and input shorter than 28 bytes has no room for
        // the 16-byte tag, so doFinal fails.
        System.arraycopy(raw, 0, ivBytes, 0, ivBytes.length);
        byte[] cipherBytes = new byte[raw.length - ivBytes.length];
        System.arraycopy(raw, ivBytes.length, cipherBytes, 0, cipherBytes.length);
        // The tag length must match the 128 bits used in encryptBytes.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, ivBytes);
        SecretKeySpec secretKeySpec = new SecretKeySpec(getAesKey(), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
        // doFinal checks the tag before it returns any plaintext and throws if the tag does not
        // match.
        return cipher.doFinal(cipherBytes);
    }
}
