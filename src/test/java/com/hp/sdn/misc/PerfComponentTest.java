/*
 * Tests PerfComponent with providers that report a single count. Gathering must list the metrics
 * in the order the providers were bound and read each count live. Clearing must reset every bound
 * provider, unbinding must drop a provider, and shutdown must clear all providers and then drop
 * them. The second test checks that binding a provider while another thread is gathering neither
 * waits for that gather nor changes what it returns.
 */
package com.hp.sdn.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.util.perf.api.PerfMetricsProvider;
import com.hp.util.perf.model.Perf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class PerfComponentTest {

    /** A provider that counts events and reports the count. */
    private static class Counter implements PerfMetricsProvider {
        private final String name;
        /**
         * The count is read and written directly by the test thread, and getAllPerfs reports its
         * value at the time of the call.
         */
        private long count;

        Counter(String name) {
            this.name = name;
        }

        @Override
        public Collection<Perf> getAllPerfs() {
            return Collections.singletonList(new Perf(name, count));
        }

        @Override
        public void clearPerfs() {
            count = 0;
        }
    }

    private static List<String> report(PerfService service) {
        List<String> perfs = new ArrayList<>();
        for (Perf p : service.getAllPerfs()) {
            perfs.add(p.toString());
        }
        return perfs;
    }

    @Test
    public void gathersClearsAndReleasesProviders() {
        PerfComponent component = new PerfComponent();
        Counter a = new Counter("a");
        Counter b = new Counter("b");
        component.bindProvider(a);
        component.bindProvider(b);
        a.count = 3;
        b.count = 4;
        // The order of the list follows the order of binding: a, then b.
        assertEquals(Arrays.asList("a=3", "b=4"), report(component));

        component.clearAllPerfs();
        assertEquals(Arrays.asList("a=0", "b=0"), report(component));
        a.count = 1;
        // A gather reads each provider's current count, so the change to a shows at once.
        assertEquals(Arrays.asList("a=1", "b=0"), report(component));

        component.unbindProvider(a);
        assertEquals(Arrays.asList("b=0"), report(component));

        b.count = 5;
        // shutdown must clear b (5 becomes 0) as well as drop it, so b.count is checked after the
        // call.
        component.shutdown();
        assertEquals(0, b.count);
        assertTrue(report(component).isEmpty());
    }

    @Test
    public void bindsWhileAnotherThreadGathers() throws Exception {
        final PerfComponent component = new PerfComponent();
        final CountDownLatch inside = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // This provider signals inside when a gather reaches it, then blocks until release, which
        // holds the gathering thread in the middle of its pass.
        component.bindProvider(new Counter("a") {
            @Override
            public Collection<Perf> getAllPerfs() {
                inside.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getAllPerfs();
            }
        });
        FutureTask<List<String>> gather = new FutureTask<>(() -> report(component));
        new Thread(gather).start();
        // Waits until the gathering thread is blocked inside provider a.
        inside.await();
        // If binding waited for the gather in progress, the test would hang: the gather waits for
        // release, and release only happens after this bind returns.
        component.bindProvider(new Counter("b"));
        release.countDown();
        // The gather that started before b was bound must report only a.
        assertEquals(Arrays.asList("a=0"), gather.get());
        // release is already at zero, so a no longer blocks, and a new gather sees both providers.
        assertEquals(Arrays.asList("a=0", "b=0"), report(component));
    }
}
