// Stand-in for a library that this project does not hold: rebuilds a Health from its blueprint.
package com.hp.util.health;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HealthUtils {
    private static final Pattern BLUEPRINT = Pattern.compile("([^{]+)\\{(.+)\\}");

    private HealthUtils() {
    }

    /** An unknown class or an unreadable blueprint gives IllegalArgumentException. */
    @SuppressWarnings("unchecked")
    public static <C extends Enum<C>> Health<C> decode(String blueprint) {
        Matcher m = BLUEPRINT.matcher(blueprint == null ? "" : blueprint);
        Class<?> type = m.matches() ? Health.registered(m.group(1)) : null;
        if (type == null) {
            throw new IllegalArgumentException("Unknown or unreadable health blueprint: " + blueprint);
        }
        try {
            Health<C> health = (Health<C>) type.getDeclaredConstructor().newInstance();
            for (String entry : m.group(2).split(",")) {
                String[] pair = entry.split("=", 2);
                health.set(Enum.valueOf(health.getCategoryEnumClass(), pair[0]),
                           Health.Status.valueOf(pair[1]));
            }
            return health;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("Unreadable health blueprint: " + blueprint, e);
        }
    }
}
