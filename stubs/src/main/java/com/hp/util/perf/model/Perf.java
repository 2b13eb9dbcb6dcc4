// Stand-in for a library that this project does not hold: one named performance metric.
package com.hp.util.perf.model;

public class Perf {
    private final String name;
    private final long value;

    public Perf(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
