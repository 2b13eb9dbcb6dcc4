// Stand-in for a library that this project does not hold: the result of a login.
package com.hp.api.auth;

public interface Authentication {
    String token();

    /** Epoch milliseconds; negative when it never expires. */
    long expiration();
}
