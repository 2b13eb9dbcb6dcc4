/*
 * Checks that isControllerMxAuthorized depends on the path by which the operation is reached. The
 * same mxOperation call returns true when made through AuthorizedResourceConsumer.consume and
 * false when the test method calls it directly.
 */
package com.hp.sdn.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControllerManagementAuthorizerTest {
    private static final ControllerManagementAuthorizer AUTHORIZER = new ControllerManagementAuthorizer();

    /** A controller MX operation: asks first thing whether its caller may bypass the checks. */
    static boolean mxOperation() {
        return AUTHORIZER.isControllerMxAuthorized();
    }

    static class AuthorizedResourceConsumer {
        boolean consume() {
            return mxOperation();
        }
    }

    @Test
    public void onlyListedCallersAreAuthorized() {
        assertTrue(new AuthorizedResourceConsumer().consume());
        assertFalse(mxOperation());
    }
}
