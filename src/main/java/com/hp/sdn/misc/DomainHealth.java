/*
 * Health record whose categories cover general, security, reachability and device state. valueOf
 * decodes a blueprint through HealthUtils and casts it, so a blueprint of another health type
 * raises ClassCastException.
 */
package com.hp.sdn.misc;

import com.hp.util.health.Health;
import com.hp.util.health.HealthUtils;

public class DomainHealth extends Health<DomainHealth.Category> {

    public enum Category {
        GENERAL,
        SECURITY,
        REACHABILITY,
        DEVICES
    }

    @Override
    protected Class<Category> getCategoryEnumClass() {
        return Category.class;
    }

    public static DomainHealth valueOf(String blueprint) {
        Health<Category> h = HealthUtils.decode(blueprint);
        return (DomainHealth)h;
    }
}
