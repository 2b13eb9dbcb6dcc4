// Stand-in for the controller's sign-in service and for the applications that publish metrics,
// neither of which is part of this project: registered as SharedSecret, it issues a new random
// token valid for 30 minutes on each login; registered as a PerfMetricsProvider (app=perf), it
// reports how many logins there were since its metrics were last cleared.
package com.hp.stubs.standin;

import com.hp.api.auth.Authentication;
import com.hp.sdn.auth.SharedSecret;
import com.hp.util.perf.api.PerfMetricsProvider;
import com.hp.util.perf.model.Perf;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Property;
import org.apache.felix.scr.annotations.Service;

@Component
@Service({SharedSecret.class, PerfMetricsProvider.class})
@Property(name = "app", value = "perf")
public class StandInServices implements SharedSecret, PerfMetricsProvider {
    private static final long VALIDITY = TimeUnit.MINUTES.toMillis(30);

    private final AtomicLong logins = new AtomicLong();

    @Override
    public Authentication auth() {
        logins.incrementAndGet();
        final String token = UUID.randomUUID().toString();
        final long expiration = System.currentTimeMillis() + VALIDITY;
        return new Authentication() {
            @Override
            public String token() {
                return token;
            }

            @Override
            public long expiration() {
                return expiration;
            }
        };
    }

    @Override
    public Collection<Perf> getAllPerfs() {
        return Collections.singletonList(new Perf("logins", logins.get()));
    }

    @Override
    public void clearPerfs() {
        logins.set(0);
    }
}
