// Stand-in for the maps GoogleMap: the real map renderer needs the Google Play services app.
// A plain map view: no tiles, one tappable ImageView per marker, placed by projecting its position
// (Web Mercator) into the camera bounds over the view size, again after every layout.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the real map, this stub draws no tiles, only a flat background with one ImageView per
 * marker, and a marker tap shows no info window or camera move, whatever the listener returns.
 */
public class GoogleMap {
    // Pixels per radian at the deepest zoom (21) of 256 px tiles, for bounds around a single point
    private static final double MAX_SCALE = 256 * Math.pow(2, 21) / (2 * Math.PI);
    private static final int BACKGROUND = 0xFFE8E4D8;

    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private FrameLayout view;
    private LatLngBounds bounds = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    private int padding;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    void setView(FrameLayout mapView) {
        view = mapView;
        view.setBackgroundColor(BACKGROUND);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place(false);
            }
        });
        for (Marker marker : markers.keySet())
            markers.put(marker, addMarkerView(marker));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.put(marker, view == null ? null : addMarkerView(marker));
        place(false);
        return marker;
    }

    /**
     * Before layout this stub keeps the bounds and places markers at the next layout, where the
     * real map throws IllegalStateException for a newLatLngBounds update while its size is 0.
     */
    public void moveCamera(CameraUpdate update) {
        bounds = update.bounds;
        padding = update.padding;
        place(false);
    }

    public void animateCamera(CameraUpdate update) {
        bounds = update.bounds;
        padding = update.padding;
        place(true);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * This stub only keeps the flag: it shows no location dot or button and needs no location
     * permission, where the real call throws SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private ImageView addMarkerView(final Marker marker) {
        ImageView iv = new ImageView(view.getContext());
        if (marker.getIcon() != null)
            iv.setImageBitmap(marker.getIcon().decode(view.getContext()));
        iv.setContentDescription(marker.getTitle());
        iv.setTag(marker);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null)
                    markerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return iv;
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /** Fits the bounds inside the view less the padding, same scale on both axes, centred. */
    private void place(boolean animate) {
        if (view == null || view.getWidth() == 0)
            return;

        double west = Math.toRadians(bounds.southwest.longitude), east = Math.toRadians(bounds.northeast.longitude);
        double south = mercatorY(bounds.southwest.latitude), north = mercatorY(bounds.northeast.latitude);
        double scale = Math.min(MAX_SCALE, Math.min((view.getWidth() - 2 * padding) / (east - west),
                (view.getHeight() - 2 * padding) / (north - south)));

        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            LatLng position = entry.getKey().getPosition();
            ImageView iv = entry.getValue();
            double x = view.getWidth() / 2.0 + (Math.toRadians(position.longitude) - (west + east) / 2) * scale;
            double y = view.getHeight() / 2.0 - (mercatorY(position.latitude) - (south + north) / 2) * scale;

            // The icon's bottom centre points at the position
            float left = (float) x - (iv.getDrawable() == null ? 0 : iv.getDrawable().getIntrinsicWidth() / 2f);
            float top = (float) y - (iv.getDrawable() == null ? 0 : iv.getDrawable().getIntrinsicHeight());
            if (animate)
                iv.animate().x(left).y(top).setDuration(300);
            else {
                iv.setX(left);
                iv.setY(top);
            }
        }
    }
}
