package com.hp.sdn.misc;

import com.hp.util.health.Health;
import com.hp.util.health.HealthUtils;

public class VsnHealth extends Health<VsnHealth.Category>
{

	// Current controller aspects that's monitored for health
	public enum Category
	{
		GENERAL,
		SECURITY,
		APPLICATIONS,
		CONTROLLERS,;
	};

    /**
     * @see com.hp.util.health.Health#getCategoryEnumClass()
     */
    @Override
    protected Class<Category> getCategoryEnumClass() {
        // Tells the base class which enum the categories are decoded into.
        return Category.class;
    }
	
    /**
     * Get a VsnHealth object given the specified blueprint created by
     * using VsnHealth.toString() or in other words VsnHealth.blueprint().
     * 
     * @param blueprint
     *            - Specified blueprint of a VsnHealth
     * @return VsnHealth
     */
    public static VsnHealth valueOf(final String blueprint)
    {
    	// The blueprint is expected to come from a VsnHealth, since the decoded result is cast; a
    	// blueprint of another Health type fails with ClassCastException.
    	final Health<Category> h = HealthUtils.decode(blueprint);
        return (VsnHealth)h;
    }
}
