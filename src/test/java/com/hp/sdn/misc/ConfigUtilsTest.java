/*
 * Tests the ConfigUtils readers, each of which returns the parsed setting for a key, or the given
 * default when the key is missing, the value has the wrong type or cannot be parsed, or the value
 * fails the optional check. A proxy Logger installed before each test collects the messages of
 * error calls, so a test can count how many fallbacks were reported. After each test, the original
 * logger is put back.
 */
package com.hp.sdn.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.util.security.EncryptedString;
import com.hp.util.security.MasterKey;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;

public class ConfigUtilsTest {
    private final Map<String, Object> cfg = new HashMap<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void recordErrors() {
        // The proxy stands in for every Logger method. Only calls named "error" are recorded, and
        // their first argument is taken as the message. Methods returning boolean, such as the
        // level checks, get false, and all others get null.
        ConfigUtils.setLogger((Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(),
                new Class<?>[] {Logger.class}, (proxy, method, args) -> {
                    if (method.getName().equals("error")) {
                        errors.add((String) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    @After
    public void restoreLogger() {
        ConfigUtils.restoreLogger();
    }

    @Test
    public void readIntParsesOrFallsBackToDefault() {
        cfg.put("a", "42");
        cfg.put("b", "forty-two");
        cfg.put("c", new int[] {7});
        cfg.put("d", -3);
        assertEquals(42, ConfigUtils.readInt(cfg, "a", null, 1));
        assertTrue(errors.isEmpty());
        // "forty-two" cannot be parsed, so the default 1 is returned and exactly one error is
        // logged.
        assertEquals(1, ConfigUtils.readInt(cfg, "b", null, 1));
        assertEquals(1, errors.size());
        assertEquals(1, ConfigUtils.readInt(cfg, "c", null, 1));
        // -3 is parsed but fails the check v >= 0, so the default is returned.
        assertEquals(1, ConfigUtils.readInt(cfg, "d", v -> v >= 0, 1));
        assertEquals(1, ConfigUtils.readInt(cfg, "missing", null, 1));
    }

    @Test
    public void readLongParsesOrFallsBackToDefault() {
        // 5000000000 is larger than any int but fits in a long, so readLong must return it
        // unchanged.
        cfg.put("a", "5000000000");
        cfg.put("b", new long[] {7});
        cfg.put("c", 3.5);
        assertEquals(5000000000L, ConfigUtils.readLong(cfg, "a", null, 1));
        assertEquals(1, ConfigUtils.readLong(cfg, "b", null, 1));
        assertEquals(1, ConfigUtils.readLong(cfg, "c", null, 1));
        // After the string, the long[] and the Double, exactly one error has been logged in total.
        assertEquals(1, errors.size());
    }

    @Test
    public void readPortTakesFirstElementAndChecksRange() {
        cfg.put("a", new int[] {8181, 9000});
        cfg.put("b", "70000");
        cfg.put("c", "x");
        // For an int[] value, the first element, 8181, is used.
        assertEquals(8181, ConfigUtils.readPort(cfg, "a", null, 8443));
        // 70000 is above 65535, the largest port, so the default 8443 is returned with one error.
        assertEquals(8443, ConfigUtils.readPort(cfg, "b", null, 8443));
        assertEquals(1, errors.size());
        assertEquals(8443, ConfigUtils.readPort(cfg, "c", null, 8443));
        // The check is applied to the first element, 8181, which fails v > 9000, so the default
        // wins even though the second element is 9000.
        assertEquals(8443, ConfigUtils.readPort(cfg, "a", v -> v > 9000, 8443));
    }

    @Test
    public void readBooleanFromStringOrBoolean() {
        cfg.put("a", "true");
        cfg.put("b", Boolean.FALSE);
        cfg.put("c", 1);
        assertTrue(ConfigUtils.readBoolean(cfg, "a", false));
        assertFalse(ConfigUtils.readBoolean(cfg, "b", true));
        // An Integer is neither a String nor a Boolean, so the default true is returned; this
        // fallback accounts for the one error logged.
        assertTrue(ConfigUtils.readBoolean(cfg, "c", true));
        assertEquals(1, errors.size());
    }

    @Test
    public void readStringDecryptsAndFallsBackToDefault() {
        // The value is stored in ENC(...) form under the master key, and readString is expected to
        // return the plain text.
        cfg.put("a", new EncryptedString(MasterKey.key()).encrypt("s3cret"));
        cfg.put("b", "");
        cfg.put("c", new String[] {"x"});
        cfg.put("d", "plain");
        assertEquals("s3cret", ConfigUtils.readString(cfg, "a", null, null));
        assertEquals("dflt", ConfigUtils.readString(cfg, "b", null, "dflt"));
        assertEquals("dflt", ConfigUtils.readString(cfg, "c", null, "dflt"));
        // "plain" has 5 characters and fails length > 5, so the default is returned.
        assertEquals("dflt", ConfigUtils.readString(cfg, "d", s -> s.length() > 5, "dflt"));
        assertNull(ConfigUtils.readString(cfg, "missing", null, null));
    }
}
