// Stand-in for a library that this project does not hold: a source of performance metrics.
package com.hp.util.perf.api;

import com.hp.util.perf.model.Perf;

import java.util.Collection;

public interface PerfMetricsProvider {
    Collection<Perf> getAllPerfs();

    void clearPerfs();
}
