package com.hp.sdn.misc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ControllerManagementAuthorizer {

    /**
     * Exact fully qualified class names. A subclass or inner class of a listed class does not
     * match.
     */
    private static final Set<String> CONTROLLER_MX_AUTHORIZED = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                "com.hp.sdn.misc.ControllerManagementAuthorizerTest$AuthorizedResourceConsumer",
                "com.hp.sdn.adm.sequencer.impl.Sequencer",
                "com.hp.sdn.ctl.of.impl.ControllerManager",
                "com.hp.sdn.ctl.of.impl.TraceManager",
                "com.hp.sdn.adm.devown.impl.DeviceOwnerManager",
                "com.hp.of.ctl.impl.ControllerInteractionsTest",
                "com.hp.of.ctl.impl.HandshakeInteractionsTest")));

    /**
     * Checks if stack caller is authorized to bypass controller MX reference counting checks.
     * IMPORTANT NOTE: this method MUST always be used immediately within a controller MX operation
     * @return true if caller is authorized to bypass controller MX checks
     */
    public boolean isControllerMxAuthorized() {
        return CONTROLLER_MX_AUTHORIZED.contains(getCaller());
    }

    /**
     * Retrieves the class name of the caller of the controller MX operation.
     * @return class name of the operation's caller, null if not available
     */
    private String getCaller() {
        // Frames are 0 Thread.getStackTrace, 1 getCaller, 2 isControllerMxAuthorized, 3 the MX
        // operation, and 4 its caller. Adding a frame between them shifts this index.
        int callerStackIndex = 4; // this class / calling MX operation / immediate upstream caller

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        // A stack that is too short yields null, which is never in the set.
        return (stackTrace != null && stackTrace.length > callerStackIndex ? stackTrace[callerStackIndex].getClassName() : null);
    }
}
