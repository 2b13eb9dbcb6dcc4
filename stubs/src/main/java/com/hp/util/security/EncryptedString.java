// Stand-in for a library that this project does not hold: settings written as
// ENC(Base64(12-byte IV + AES/GCM cipher text)).
package com.hp.util.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class EncryptedString {
    private static final String PREFIX = "ENC(";
    private static final String SUFFIX = ")";
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    public EncryptedString(SecretKey key) {
        this.key = key;
    }

    public boolean isEncrypted(String s) {
        return s != null && s.startsWith(PREFIX) && s.endsWith(SUFFIX);
    }

    public String encrypt(String plain) {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return PREFIX + Base64.getEncoder().encodeToString(all) + SUFFIX;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of ENC(...); "ENC()" is the empty string. */
    public String decrypt(String s) {
        String body = s.substring(PREFIX.length(), s.length() - SUFFIX.length());
        if (body.isEmpty()) {
            return "";
        }
        try {
            byte[] all = Base64.getDecoder().decode(body);
            byte[] iv = Arrays.copyOf(all, IV_LENGTH);
            byte[] sealed = Arrays.copyOfRange(all, IV_LENGTH, all.length);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(sealed), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot decrypt " + s, e);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, key, new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
