/*
 * Session handle whose only contract is reporting whether it is still usable.
 */
package com.hp.sdn.misc;

public interface LoginContext {
    boolean isValid();
}
