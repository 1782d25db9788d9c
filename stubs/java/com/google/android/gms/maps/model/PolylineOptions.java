// Stand-in for the Google Maps SDK (not served here): what a line is made of.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> m_lPoints = new ArrayList<>();
    /**
     * The SDK defaults to width 10 and black.
     */
    float m_fWidth;
    int m_iColor;

    public PolylineOptions add(LatLng... points) { m_lPoints.addAll(Arrays.asList(points)); return this; }
    public PolylineOptions width(float width) { m_fWidth = width; return this; }
    public PolylineOptions color(int color) { m_iColor = color; return this; }
}
