package com.hp.sdn.misc;

/** Forces loading of the health classes so that their static data is initialized */
public class HealthBootstrap {
    static {
        new VsnHealth();
        new LocationHealth();
        new DomainHealth();
    }
}
