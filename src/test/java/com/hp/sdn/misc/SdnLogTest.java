/*
 * Checks that HA_TEAM_CFG's name is a dotted path beginning at the "hp" root, and that its logger
 * has the same name.
 */
package com.hp.sdn.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SdnLogTest {

    @Test
    public void namesAreDottedPathsFromTheRoot() {
        assertEquals("hp.sdn.ha.team.cfg", SdnLog.HA_TEAM_CFG.getName());
        assertEquals("hp.sdn.ha.team.cfg", SdnLog.HA_TEAM_CFG.getLogger().getName());
    }
}
