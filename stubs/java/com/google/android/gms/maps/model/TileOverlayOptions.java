// Stand-in for the Google Maps SDK (not served here): what a tile overlay is made of.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider m_tpProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) { m_tpProvider = provider; return this; }
    public TileProvider getTileProvider() { return m_tpProvider; }
}
