/*
 * Aggregates performance metrics from every provider service tagged app=perf, tracking providers
 * as they appear and disappear at runtime. Callers read the union of all provider records or clear
 * them all. Deactivation clears provider metrics before forgetting the providers.
 */
package com.hp.sdn.misc;

import com.hp.util.ResourceUtils;
import com.hp.util.perf.api.PerfMetricsProvider;
import com.hp.util.perf.model.Perf;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.ReferencePolicy;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;

@Component(immediate = true)
@Service
@Reference(
        cardinality = ReferenceCardinality.OPTIONAL_MULTIPLE,
        policy = ReferencePolicy.DYNAMIC,
        referenceInterface = PerfMetricsProvider.class,
        target = "(app=perf)",
        bind = "bindProvider",
        unbind = "unbindProvider")
public class PerfComponent implements PerfService {
    private static final Logger log = SdnLog.CORE_CONTROLLER.getLogger();

    /**
     * Copy-on-write, so getAllPerfs and clearAllPerfs can iterate while bind and unbind run on
     * other threads without ConcurrentModificationException; each loop sees a snapshot.
     */
    private List<PerfMetricsProvider> providers = new CopyOnWriteArrayList<PerfMetricsProvider>();

    private static final ResourceBundle RES = ResourceUtils.getBundledResource(PerfComponent.class, "perfComponent");
    private static final String MSG_REGISTERED = RES.getString("msg_registered");
    private static final String MSG_UNREGISTERED = RES.getString("msg_unregistered");


    protected void bindProvider(final PerfMetricsProvider reference) {
        providers.add(reference);

        log.info(MSG_REGISTERED, reference.getClass().getName());
    }

    protected void unbindProvider(final PerfMetricsProvider reference) {
        providers.remove(reference);

        log.info(MSG_UNREGISTERED, reference.getClass().getName());
    }

    @Deactivate
    protected void shutdown() {
        // Clearing comes first because once the list is emptied the providers can no longer be
        // reached to reset their metrics.
        this.clearAllPerfs();
        providers.clear();
    }

    @Override
    public Collection<Perf> getAllPerfs() {
        // A fresh list is built per call, so with no providers the result is empty, not null.
        // Adding or removing items does not change the providers' own collections.
        Collection<Perf> allPerfs = new LinkedList<Perf>();
        for (PerfMetricsProvider p : providers) {
            allPerfs.addAll(p.getAllPerfs());
        }
        return allPerfs;
    }

    @Override
    public void clearAllPerfs() {
        for (PerfMetricsProvider p : providers) {
            p.clearPerfs();
        }
    }
}
