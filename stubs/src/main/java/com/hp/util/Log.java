// Stand-in for a library that this project does not hold: the root of the controller's log names.
package com.hp.util;

public enum Log {
    ROOT("hp");

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
