// Stand-in for the maps OnMapReadyCallback: the real maps library needs the Google Play services app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
