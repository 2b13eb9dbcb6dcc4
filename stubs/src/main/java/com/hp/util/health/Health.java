// Stand-in for a library that this project does not hold: the status of each category of a
// health type. Each type records itself in a registry when an instance is made, so that
// HealthUtils can rebuild it from its blueprint.
package com.hp.util.health;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Health<C extends Enum<C>> {
    public enum Status {
        OK, WARNING, CRITICAL
    }

    private static final Map<String, Class<?>> REGISTRY = new ConcurrentHashMap<String, Class<?>>();

    private final Map<C, Status> statuses;

    protected Health() {
        REGISTRY.put(getClass().getName(), getClass());
        statuses = new EnumMap<C, Status>(getCategoryEnumClass());
        for (C category : getCategoryEnumClass().getEnumConstants()) {
            statuses.put(category, Status.OK);
        }
    }

    static Class<?> registered(String className) {
        return REGISTRY.get(className);
    }

    /** The enum whose constants are this type's categories. */
    protected abstract Class<C> getCategoryEnumClass();

    public void set(C category, Status status) {
        statuses.put(category, status);
    }

    public Status get(C category) {
        return statuses.get(category);
    }

    /** The class name and each category's status, e.g. a.B{GENERAL=OK,SECURITY=CRITICAL}. */
    public String blueprint() {
        StringBuilder sb = new StringBuilder(getClass().getName()).append('{');
        for (Map.Entry<C, Status> e : statuses.entrySet()) {
            sb.append(e.getKey().name()).append('=').append(e.getValue()).append(',');
        }
        sb.setLength(sb.length() - 1);
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return blueprint();
    }
}
