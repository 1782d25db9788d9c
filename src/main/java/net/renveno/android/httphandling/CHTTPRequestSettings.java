package net.renveno.android.httphandling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Map of HTTP request options, restricted to a fixed set of keys.
 */
public class CHTTPRequestSettings extends HashMap<String, Object> {
    public static final String   HTTP_USER                 = "HTTP_USER";

    public static final String   HTTP_PASSWORD             = "HTTP_PASSWORD";

    /**
     * The constant's name and its value differ. Always look it up through the constant, not by
     * typing the string.
     */
    public static final String   STATISTIC_URL             = "STATISTICS_URL";

    public static final String   APP_ID                    = "APP_ID";

    public static final String   APP_VERSION               = "APP_VERSION";

    public static final String   APP_DETAILS               = "APP_DETAILS";

    public static final String   REQUEST_TIMEOUT           = "REQUEST_TIMEOUT";

    public static final String   CONTENT_URL               = "CONTENT_URL";
    
    private static final ArrayList<String> ALL_FIELDS;

    static {
        ALL_FIELDS = new ArrayList<String>(Arrays.asList(HTTP_USER, HTTP_PASSWORD, STATISTIC_URL,
            APP_ID, APP_VERSION, APP_DETAILS, REQUEST_TIMEOUT, CONTENT_URL));
    }

    
    /**
     * @param key - may be one of available keys: CHTTPRequestSettings.HTTP_USER, etc.
     * @param value
     */
    public void setOption(String key, Object value) {
        // An unknown key is dropped without notice. A null value is stored, because HashMap allows
        // it.
        if (ALL_FIELDS.contains(key)) {
            put(key, value);
        }
    }

    
    /**
     * @param key - may be one of available keys: CHTTPRequestSettings.HTTP_USER, etc.
     * 
     * @return
     */
    public Object getOption(String key) {
        if (containsKey(key) && ALL_FIELDS.contains(key)) {
            return get(key);
        } else {
            return null;
        }
    }

    
    /**
     * @param key - may be one of available keys: CHTTPRequestSettings.HTTP_USER, etc.
     * 
     * @return
     */
    public Integer getInteger(String key) {
        try {
            // A value of another type gives null through the ClassCastException, just like an
            // absent key. For example, REQUEST_TIMEOUT stored as "3000" returns null, not 3000.
            return (Integer) getOption(key);
        } catch (Exception e) {
            /* If any exception return null */
            return null;
        }
    }

    
    /**
     * @param key - may be one of available keys: CHTTPRequestSettings.HTTP_USER, etc.
     * 
     * @return
     */
    public String getString(String key) {
        try {
            // A non-String value gives null. For example, an Integer 3000 returns null, not
            // "3000".
            return (String) getOption(key);
        } catch (Exception e) {
            /* If any exception return null */
            return null;
        }
    }

}
