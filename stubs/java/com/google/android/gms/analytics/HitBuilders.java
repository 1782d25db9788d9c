// Stand-in for Google Analytics (not served here): builds hits as maps of fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> m_mHit = new HashMap<>();

        public EventBuilder() { m_mHit.put("&t", "event"); }
        public EventBuilder setCategory(String category) { m_mHit.put("&ec", category); return this; }
        public EventBuilder setAction(String action) { m_mHit.put("&ea", action); return this; }
        public EventBuilder setLabel(String label) { m_mHit.put("&el", label); return this; }
        public EventBuilder setValue(long value) { m_mHit.put("&ev", Long.toString(value)); return this; }
        public Map<String, String> build() { return new HashMap<>(m_mHit); }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
