// Stand-in for the Google Maps SDK (not served here): a rectangle of positions.
package com.google.android.gms.maps.model;

/**
 * With no included points, build() here gives infinite corners, unlike the Maps SDK, which throws
 * IllegalStateException.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double m_dSouth = Double.POSITIVE_INFINITY, m_dWest = Double.POSITIVE_INFINITY;
        private double m_dNorth = Double.NEGATIVE_INFINITY, m_dEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            m_dSouth = Math.min(m_dSouth, point.latitude);
            m_dNorth = Math.max(m_dNorth, point.latitude);
            m_dWest = Math.min(m_dWest, point.longitude);
            m_dEast = Math.max(m_dEast, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(m_dSouth, m_dWest), new LatLng(m_dNorth, m_dEast));
        }
    }
}
