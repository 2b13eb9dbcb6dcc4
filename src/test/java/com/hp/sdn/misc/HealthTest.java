/*
 * Tests the health types. HealthBootstrap must be declared as an immediate SCR component that can
 * be built with no arguments, and a blueprint must turn back into an equal health object. Decoding
 * a blueprint of another health type must fail with ClassCastException, and decoding one with an
 * unknown status must fail with IllegalArgumentException.
 */
package com.hp.sdn.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.util.health.Health.Status;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HealthTest {

    @Test
    public void bootstrapComponentRegistersTheHealthTypes() throws Exception {
        // As SCR does when the bundle starts: read the component, create its implementation.
        String descriptor;
        // Reads the component descriptor from the classpath and checks it the way SCR would, then
        // creates the implementation by reflection.
        try (InputStream in = getClass().getResourceAsStream("/OSGI-INF/com.hp.sdn.misc.HealthBootstrap.xml")) {
            descriptor = new String(RecordingServer.readAll(in), StandardCharsets.UTF_8);
        }
        assertTrue(descriptor.contains("immediate=\"true\""));
        assertTrue(descriptor.contains("class=\"com.hp.sdn.misc.HealthBootstrap\""));
        Class.forName("com.hp.sdn.misc.HealthBootstrap").getDeclaredConstructor().newInstance();

        String blueprint = "com.hp.sdn.misc.DomainHealth{GENERAL=OK,SECURITY=OK,REACHABILITY=CRITICAL,DEVICES=OK}";
        // In the stub Health, a type can be decoded only after an instance of it has been made,
        // because the registry is filled by the constructor.
        assertEquals(blueprint, DomainHealth.valueOf(blueprint).blueprint());
    }

    @Test
    public void blueprintRoundTrip() {
        VsnHealth health = new VsnHealth();
        // Only two categories are changed; every other category keeps the OK that the constructor
        // gives it, and the round trip must keep those too.
        health.set(VsnHealth.Category.SECURITY, Status.CRITICAL);
        health.set(VsnHealth.Category.CONTROLLERS, Status.WARNING);

        VsnHealth copy = VsnHealth.valueOf(health.blueprint());
        for (VsnHealth.Category c : VsnHealth.Category.values()) {
            assertEquals(health.get(c), copy.get(c));
        }
        assertEquals(health.toString(), copy.toString());
    }

    @Test(expected = ClassCastException.class)
    public void otherHealthTypeIsRefused() {
        // Constructing the LocationHealth registers it, so its blueprint decodes to a
        // LocationHealth, which cannot be cast to VsnHealth.
        VsnHealth.valueOf(new LocationHealth().blueprint());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unreadableBlueprintFails() {
        // FINE is not a Status constant, so the blueprint cannot be read.
        VsnHealth.valueOf("com.hp.sdn.misc.VsnHealth{GENERAL=FINE}");
    }
}
