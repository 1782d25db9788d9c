// Stand-in for the Google Maps SDK (not served here): a line on the map.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions m_poOptions;
    private float m_fZIndex;
    private boolean m_bRemoved = false;

    public Polyline(PolylineOptions options) { m_poOptions = options; }

    public void setZIndex(float zIndex) { m_fZIndex = zIndex; }
    public void remove() { m_bRemoved = true; }
}
