package com.hp.sdn.misc;

import org.apache.felix.scr.annotations.Component;

/** Forces loading of the health classes so that their static data is initialized */
@Component(immediate = true)
public class HealthBootstrap {
    static {
        // Runs once at class load. The instances are created only to trigger static initialization
        // and are then dropped.
        new VsnHealth();
        new LocationHealth();
        new DomainHealth();
    }
}
