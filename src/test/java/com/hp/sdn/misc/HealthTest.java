package com.hp.sdn.misc;

import static org.junit.Assert.assertEquals;

import com.hp.util.health.Health.Status;

import org.junit.Test;

public class HealthTest {

    @Test
    public void blueprintRoundTrip() {
        VsnHealth health = new VsnHealth();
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
        VsnHealth.valueOf(new LocationHealth().blueprint());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unreadableBlueprintFails() {
        VsnHealth.valueOf("com.hp.sdn.misc.VsnHealth{GENERAL=FINE}");
    }
}
