/*
 * Login token plus an absolute expiry in milliseconds, valid until the clock passes that expiry or
 * invalidate is called.
 */
package com.hp.sdn.misc;

public class LoginDescriptor implements LoginContext {
    private boolean isValid = true;
    private final long expiration;
    private final String token;

    LoginDescriptor(String token, long expiration) {
        this.token = token;
        this.expiration = expiration;
    }

    public String token() {
        return token;
    }

    @Override
    public boolean isValid() {
        // A negative expiration means no expiry, and invalidate overrides either case.
        return isValid && (expiration < 0 || (System.currentTimeMillis() < expiration));
    }

    void invalidate() {
        this.isValid = false;
    }
}
