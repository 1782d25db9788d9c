// Stand-in for the Google Maps SDK (not served here): there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    /**
     * The callback is never called, while the SDK reports the chosen renderer to it.
     */
    public static int initialize(Context context, Renderer renderer, Object callback) {
        return 0;
    }
}
