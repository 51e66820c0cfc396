// Stand-in for the maps LatLng: the real maps library needs the Google Play services app.
// A plain pair of degrees, usable in static initialisers.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
