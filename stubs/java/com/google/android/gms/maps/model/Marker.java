// Stand-in for the Google Maps SDK (not served here): a marker on the map, with what it was made of.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String m_strId;
    private final MarkerOptions m_moOptions;
    private boolean m_bRemoved = false;

    public Marker(String id, MarkerOptions options) {
        m_strId = id;
        m_moOptions = options;
    }

    public String getId() { return m_strId; }
    public LatLng getPosition() { return m_moOptions.m_llPosition; }
    public String getTitle() { return m_moOptions.m_strTitle; }
    public String getSnippet() { return m_moOptions.m_strSnippet; }
    public BitmapDescriptor getIcon() { return m_moOptions.m_bdIcon; }
    public boolean isVisible() { return m_moOptions.m_bVisible && !m_bRemoved; }
    public boolean isRemoved() { return m_bRemoved; }
    public void setVisible(boolean visible) { m_moOptions.m_bVisible = visible; }
    public void remove() { m_bRemoved = true; }
}
