// Stand-in for a library that this project does not hold: the controller's key store, here one
// fixed AES key.
package com.hp.util.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class MasterKey {
    private static final SecretKey KEY =
            new SecretKeySpec("stand-in-key-16b".getBytes(StandardCharsets.US_ASCII), "AES");

    private MasterKey() {
    }

    public static SecretKey key() {
        return KEY;
    }
}
