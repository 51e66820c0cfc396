// Stand-in for the maps BitmapDescriptorFactory: the real maps library needs the Google Play services app.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
