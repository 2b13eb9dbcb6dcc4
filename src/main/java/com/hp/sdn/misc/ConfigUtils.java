package com.hp.sdn.misc;

import com.hp.util.PrimitiveUtils;
import com.hp.util.ResourceUtils;
import com.hp.util.StringUtils;
import com.hp.util.security.EncryptedString;
import com.hp.util.security.MasterKey;

import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;

public class ConfigUtils {
    /**
     * Not final, so tests can swap in a logger with setLogger and put it back with restoreLogger.
     */
    private static Logger log = SdnLog.CORE_CONTROLLER.getLogger();

    static void setLogger(Logger logger) {
        log = logger;
    }

    static void restoreLogger() {
        log = SdnLog.CORE_CONTROLLER.getLogger();
    }

    private static final ResourceBundle RES = ResourceUtils.getBundledResource(ConfigUtils.class,
                                                                           "configUtils");

    private static final String E_INT_PARSE = RES.getString("e_int_parse");
    private static final String E_LONG_PARSE = RES.getString("e_long_parse");
    private static final String E_PORT_PARSE = RES.getString("e_port_parse");
    private static final String E_UNKNOWN = RES.getString("e_unknown");

    private ConfigUtils() {
    }

    /**
     * Reads int value from config and validates it. Allows validator == null, in
     * which case, no validation is performed. If cfgVal is an array, then the
     * default value is used.
     *
     * @param cfg the configuration map
     * @param key the key to look for
     * @param validator to validate the input int (can be null)
     * @param defaultValue default int in case of parsing error
     * @return int value
     */
    public static int readInt(Map<String, Object> cfg, String key, Validator<Integer> validator,
                              int defaultValue) {
        int result;
        Object cfgVal = cfg.get(key);
        if (cfgVal == null) {
            return defaultValue;
        }
        // From here on, any value that cannot be read falls back to the default.
        result = defaultValue;
        if (cfgVal instanceof Integer) {
            result = ((Integer) cfgVal);
        } else if (cfgVal instanceof int[]) {
            result = defaultValue;
        } else if (cfgVal instanceof String) {
            String cfgStr = (String) cfgVal;
            try {
                result = Integer.parseInt(cfgStr);
            } catch (NumberFormatException nfe) {
                // A string such as "12x" fails to parse, so the error is logged and the default is
                // kept.
                log.error(E_INT_PARSE, defaultValue, nfe);
            }
        } else {
            // Other types, such as a Long stored under an int key, are logged and ignored.
            log.error(E_UNKNOWN, cfgVal.getClass(), key);
        }
        // The validator checks only the value finally chosen. A default that fails it is still
        // returned.
        if (validator != null && !validator.isValid(result)) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Reads long value from config and validates it. Allows validator == null, in
     * which case, no validation is performed. If cfgVal is an array, then the
     * default value is used.
     *
     * @param cfg the configuration map
     * @param key the key to look for
     * @param validator to validate the input long (can be null)
     * @param defaultValue default long in case of parsing error
     * @return long value
     */
    public static long readLong(Map<String, Object> cfg, String key, Validator<Long> validator,
                                long defaultValue) {
        long result;
        Object cfgVal = cfg.get(key);
        if (cfgVal == null) {
            return defaultValue;
        }
        result = defaultValue;
        if (cfgVal instanceof Long) {
            result = ((Long) cfgVal);
        } else if (cfgVal instanceof long[]) {
            // Arrays are ignored for long values, so the default is returned.
            result = defaultValue;
        } else if (cfgVal instanceof String) {
            String cfgStr = (String) cfgVal;
            try {
                result = Long.parseLong(cfgStr);
            } catch (NumberFormatException nfe) {
                log.error(E_LONG_PARSE, defaultValue, nfe);
            }
        } else {
            log.error(E_UNKNOWN, cfgVal.getClass(), key);
        }
        if (validator != null && !validator.isValid(result)) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Reads a port value from config and validates it. Allows validator == null,
     * in which case, no validation is performed.  This routine performs additional
     * validation to ensure that the port is an unsigned int <= 65535. If cfgVal
     * is an array, then the 0th element is used.
     *
     * @param cfg the configuration map
     * @param key the key to look for
     * @param validator to validate the input port (can be null)
     * @param defaultValue default int in case of parsing error
     * @return port number
     */
    public static int readPort(Map<String, Object> cfg, String key, Validator<Integer> validator,
                               int defaultValue) {
        Object cfgVal = cfg.get(key);
        if (cfgVal == null) {
            return defaultValue;
        }
        int result = defaultValue;
        if (cfgVal instanceof Integer) {
            result = ((Integer) cfgVal);
        } else if (cfgVal instanceof int[]) {
            // For array values only element 0 is used.
            result = ((int[]) cfgVal)[0];
        } else if (cfgVal instanceof String) {
            String portStr = (String) cfgVal;
            try {
                result = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                log.error(E_PORT_PARSE, defaultValue, e);
            }
        } else {
            log.error(E_UNKNOWN, cfgVal.getClass(), key);
        }
        // final port check needs to be U16. The raw int value can't exceed 65535 and still be valid
        try {
            // Rejects anything outside 0..65535. For example, 70000 or -1 falls back to the
            // default before the validator runs.
            PrimitiveUtils.verifyU16(result);
        }
        catch (IllegalArgumentException e) {
            result = defaultValue;
            log.error(E_PORT_PARSE, defaultValue, e);
        }

        if (validator != null && !validator.isValid(result)) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Reads a boolean value from the config.  If cfgVal is not in the map, the supplied
     * default is used.
     *
     * @param cfg the configuration map
     * @param key the key to look for
     * @param defaultValue value used when the key is missing or unreadable
     * @return boolean value from configuration
     */
    public static boolean readBoolean(Map<String, Object> cfg, String key, boolean defaultValue) {
        boolean result = defaultValue;
        Object cfgVal = cfg.get(key);
        if (cfgVal == null) {
            return result;
        }
        if (cfgVal instanceof Boolean) {
            result = ((Boolean) cfgVal);
        } else if (cfgVal instanceof String) {
            // Any string other than "true" (in any case) gives false, not the default. For
            // example, "yes" yields false.
            result = Boolean.parseBoolean((String)cfgVal);
        } else {
            log.error(E_UNKNOWN, cfgVal.getClass(), key);
        }
        return result;
    }

    /**
     * Reads String value from config and validates it. Allows validator == null, in
     * which case, no validation is performed. If cfgVal is an array, then the default
     * value is used. Encrypted values are decrypted before validation.
     *
     * @param cfg the configuration map
     * @param key the key to look for
     * @param validator to validate the input string (can be null)
     * @param defaultValue default value in case of parsing error or validation failure.
     * @return String value
     */
    public static String readString(Map<String, Object> cfg, String key, Validator<String> validator,
                              String defaultValue) {
        String result;
        Object cfgVal = cfg.get(key);
        if (cfgVal == null) {
            return defaultValue;
        }
        result = defaultValue;
        if (cfgVal instanceof String[]) {
            result = defaultValue;
        } else if (cfgVal instanceof String) {
            // An empty string counts as absent and keeps the default.
            if (!StringUtils.isEmpty((String)cfgVal)) {
                result = (String)cfgVal;
            }
        } else {
            log.error(E_UNKNOWN, cfgVal.getClass(), key);
        }
        // Decryption happens before validation, so validators see the plaintext.
        final EncryptedString encrypts = new EncryptedString(MasterKey.key());
        if (encrypts.isEncrypted(result)) {
           result = encrypts.decrypt(result);
        }
        // A null result, which happens when both the value and the default are absent, skips
        // validation.
        if (result != null && validator != null && !validator.isValid(result)) {
            result = defaultValue;
        }
        return result;
    }
}
