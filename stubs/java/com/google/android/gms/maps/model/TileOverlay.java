// Stand-in for the Google Maps SDK (not served here): a tile overlay on the map.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions m_tooOptions;

    public TileOverlay(TileOverlayOptions options) { m_tooOptions = options; }
}
