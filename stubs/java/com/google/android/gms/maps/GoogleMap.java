// Stand-in for the Google Maps SDK (not served here), a renderer: no drawing. The map keeps its markers,
// lines, tile overlays, camera and the listeners the code sets, so that a run can press a marker's info
// window (clickInfoWindow) or report a new user location (reportMyLocation) through them.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }

    private final List<Marker> m_lMarkers = new ArrayList<>();
    private final List<Polyline> m_lPolylines = new ArrayList<>();
    private final List<TileOverlay> m_lTileOverlays = new ArrayList<>();
    private CameraPosition m_cpCamera = new CameraPosition(new LatLng(0, 0), 2);
    private int m_iMapType = MAP_TYPE_NORMAL;
    private boolean m_bMyLocationEnabled = false;
    private LatLngBounds m_llbCameraBounds;
    private float m_fMaxZoom = 21;
    private OnMyLocationChangeListener m_lMyLocationListener;
    private OnInfoWindowClickListener m_lInfoWindowListener;
    private OnCameraChangeListener m_lCameraListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + m_lMarkers.size(), options);
        m_lMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        m_lPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        m_lTileOverlays.add(overlay);
        return overlay;
    }

    public void moveCamera(CameraUpdate update) {
        // Unlike the real map, this stub does not clamp the camera to the target bounds or the max
        // zoom preference; they are stored but never applied.
        m_cpCamera = update.m_mMove.apply(m_cpCamera);
        if (m_lCameraListener != null) {
            m_lCameraListener.onCameraChange(m_cpCamera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, with no animation, unlike the real map.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() { return m_cpCamera; }
    public int getMapType() { return m_iMapType; }
    public void setMapType(int mapType) { m_iMapType = mapType; }
    public void setMyLocationEnabled(boolean enabled) { m_bMyLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return m_bMyLocationEnabled; }
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) { m_llbCameraBounds = bounds; }
    public float getMaxZoomPreference() { return m_fMaxZoom; }
    public void setMaxZoomPreference(float maxZoom) { m_fMaxZoom = maxZoom; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { m_lMyLocationListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { m_lInfoWindowListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { m_lCameraListener = listener; }

    /** The markers on the map, removed ones aside. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : m_lMarkers) {
            if (!marker.isRemoved()) markers.add(marker);
        }
        return markers;
    }

    /** A person presses the info window of a marker. */
    public void clickInfoWindow(Marker marker) {
        if (m_lInfoWindowListener != null) m_lInfoWindowListener.onInfoWindowClick(marker);
    }

    /** The device reports where the user is. */
    public void reportMyLocation(Location location) {
        if (m_bMyLocationEnabled && m_lMyLocationListener != null) m_lMyLocationListener.onMyLocationChange(location);
    }
}
