// Stand-in for Google Analytics (not served here): a hit that is sent is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    private final Map<String, String> m_mFields = new HashMap<>();

    Tracker(String trackingId) {
        m_mFields.put("&tid", trackingId);
        m_mFields.put("&cid", UUID.randomUUID().toString());
    }

    public void enableExceptionReporting(boolean enable) { m_mFields.put("&exr", String.valueOf(enable)); }
    public void enableAdvertisingIdCollection(boolean enable) { m_mFields.put("&adid", String.valueOf(enable)); }
    public void enableAutoActivityTracking(boolean enable) { m_mFields.put("&aat", String.valueOf(enable)); }

    public String get(String key) {
        return m_mFields.get(key);
    }

    public void setScreenName(String screenName) {
        m_mFields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if ("screenview".equals(hit.get("&t"))) sent.put("&cd", m_mFields.get("&cd"));
        // Only logs the hit; the real Tracker sends it, merged with the tracker's fields.
        Log.i("GoogleAnalytics", "hit " + sent);
    }
}
