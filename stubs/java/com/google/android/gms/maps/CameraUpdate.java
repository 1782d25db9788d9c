// Stand-in for the Google Maps SDK (not served here): a camera move, as the new position it leads to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move { CameraPosition apply(CameraPosition from); }

    final Move m_mMove;

    CameraUpdate(Move move) { m_mMove = move; }
}
