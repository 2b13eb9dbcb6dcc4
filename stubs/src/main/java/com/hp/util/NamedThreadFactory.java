// Stand-in for a library that this project does not hold: a factory of named daemon threads.
package com.hp.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    private NamedThreadFactory(String name) {
        this.name = name;
    }

    /** Daemon threads named name-1, name-2, ... */
    public static ThreadFactory namedThreads(String name) {
        return new NamedThreadFactory(name);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
