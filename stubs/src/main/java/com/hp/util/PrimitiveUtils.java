// Stand-in for a library that this project does not hold: range checks of primitive values.
package com.hp.util;

public final class PrimitiveUtils {
    private static final int MAX_U16 = 0xffff;

    private PrimitiveUtils() {
    }

    public static void verifyU16(int value) {
        if (value < 0 || value > MAX_U16) {
            throw new IllegalArgumentException("Not an unsigned 16-bit value: " + value);
        }
    }
}
