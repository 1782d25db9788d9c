// Stand-in for the Google Maps SDK (not served here): named by an import only.
package com.google.android.gms.maps;

public final class Projection {
}
