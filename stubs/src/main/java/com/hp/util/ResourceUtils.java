// Stand-in for a library that this project does not hold: loads a class's message bundles.
package com.hp.util;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The bundle "package of c" + "." + name, loaded through c's class loader. */
    public static ResourceBundle getBundledResource(Class<?> c, String name) {
        return ResourceBundle.getBundle(c.getPackage().getName() + "." + name, Locale.getDefault(),
                                        c.getClassLoader());
    }
}
