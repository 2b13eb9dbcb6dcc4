// Stand-in for a library that this project does not hold: string helpers.
package com.hp.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
