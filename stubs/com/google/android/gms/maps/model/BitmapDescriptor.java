// Stand-in for the maps BitmapDescriptor: the real maps library needs the Google Play services app.
// Keeps a drawable resource id; the bitmap is decoded when a map view shows the marker.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public Bitmap decode(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
