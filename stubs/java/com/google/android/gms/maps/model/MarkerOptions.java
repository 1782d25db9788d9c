// Stand-in for the Google Maps SDK (not served here): what a marker is made of.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng m_llPosition;
    String m_strTitle;
    String m_strSnippet;
    BitmapDescriptor m_bdIcon;
    boolean m_bVisible = true;

    public MarkerOptions position(LatLng position) { m_llPosition = position; return this; }
    public MarkerOptions title(String title) { m_strTitle = title; return this; }
    public MarkerOptions snippet(String snippet) { m_strSnippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { m_bdIcon = icon; return this; }
    public MarkerOptions visible(boolean visible) { m_bVisible = visible; return this; }
}
