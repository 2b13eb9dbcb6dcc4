/*
 * Health record with only general and security categories. valueOf decodes a blueprint through
 * HealthUtils and casts it, so another health type raises ClassCastException.
 */
package com.hp.sdn.misc;

import com.hp.util.health.Health;
import com.hp.util.health.HealthUtils;

public class LocationHealth extends Health<LocationHealth.Category> {

    public enum Category {
        GENERAL,
        SECURITY
    }

    @Override
    protected Class<Category> getCategoryEnumClass() {
        return Category.class;
    }

    public static LocationHealth valueOf(String blueprint) {
        Health<Category> h = HealthUtils.decode(blueprint);
        return (LocationHealth)h;
    }
}
