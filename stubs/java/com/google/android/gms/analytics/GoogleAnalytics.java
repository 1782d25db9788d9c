// Stand-in for Google Analytics (not served here): hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics s_gaInstance;
    private int m_iDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (s_gaInstance == null) s_gaInstance = new GoogleAnalytics();
        return s_gaInstance;
    }

    /**
     * Only stores the period; this stub never dispatches any hits.
     */
    public void setLocalDispatchPeriod(int seconds) {
        m_iDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
