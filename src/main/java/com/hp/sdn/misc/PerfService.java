/*
 * Contract for collecting all performance records and for resetting them.
 */
package com.hp.sdn.misc;

import com.hp.util.perf.model.Perf;

import java.util.Collection;

public interface PerfService {
    Collection<Perf> getAllPerfs();

    void clearAllPerfs();
}
