/*
 * Shows every point of interest from GF.pois as a pin on a map framed by a header and footer, and
 * slides those panels in and out. onCreateView wraps the map view built by the parent map fragment
 * in the hotspot layout. onViewCreated either animates the panels in or shows them at once, then
 * asks for the map asynchronously. onMapReady stores the map, drops a pin per POI, fits the camera
 * around them and turns on the my-location layer once location permission is held. Pin taps and
 * the back button hand control to MainActivity, and the position button refits the camera to all
 * POIs.
 */
package com.welremex.gf;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.POI;
import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;
import rebus.permissionutils.SimpleCallback;

/**
 * Acts as its own map-ready, marker-click and view click listener, so every callback works on the
 * same map field.
 */
public class FragHotSpot extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    /**
     * Null until onMapReady delivers it; onClick and onViewCreated check it, while
     * handleMyLocation assumes it is already set.
     */
    private GoogleMap map;
    /**
     * Whether the panels slide in; decided in onViewCreated from the fragment arguments.
     */
    private boolean animated;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The parent builds the real map view; it is inserted at index 0 of the content frame, so
        // it is drawn beneath any other children of that frame.
        View mapView = super.onCreateView(inflater, parent, savedInstanceState);

        // The map is embedded below the custom header and footer
        View view = inflater.inflate(R.layout.frag_hotspot, parent, false);
        ((FrameLayout)view.findViewById(R.id.fl_hotspot_content)).addView(mapView, 0);

        // Both buttons route through onClick, which switches on the view id.
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_hotspot_pos).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.iv_back:
                animateOut();
                break;
            case R.id.iv_hotspot_pos:
                // As in onMapReady, there is nothing to fit without a POI
                if(map != null && GF.pois.size() > 0){
                    // The bounds grow to cover every POI, and the 100 pixel padding keeps the
                    // outermost pins away from the map edges.
                    LatLngBounds.Builder builder = LatLngBounds.builder();

                    for (POI poi : GF.pois)
                        builder.include(new LatLng(poi.latitude, poi.longitude));

                    // animateCamera glides to the fitted bounds here, whereas onMapReady uses
                    // moveCamera to jump there on first display.
                    CameraUpdate move = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    map.animateCamera(move);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The GFData.fragHotSpotKey argument decides whether the panels slide in. A missing key or
            // missing arguments both default to animated.
            animated = getArguments().getBoolean(GFData.fragHotSpotKey, true);
            Log.d("hotspot", "args " + animated);
        }else {
            animated = true;
            Log.d("hotspot", "args null" + animated);
        }

        // With animation, each panel becomes visible as its slide starts; without it, all three
        // panels are shown straight away.
        if(animated)
            animateIn(v);
        else {
            v.findViewById(R.id.ll_top).setVisibility(View.VISIBLE);
            v.findViewById(R.id.rl_hotspot_bottom).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fl_hotspot_content).setVisibility(View.VISIBLE);
        }

        // The map is requested only while none has arrived yet, so a later onViewCreated does not
        // register the callback again once the map is stored.
        if (map == null)
            getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for onClick, handleMyLocation and the permission callback, which all read this
        // field.
        map = googleMap;
        // Marker taps are routed to onMarkerClick.
        map.setOnMarkerClickListener(this);

        // LatLngBounds.Builder must include at least one point before build, so without POIs no
        // pins are added and the camera keeps its starting position.
        if(GF.pois.size() > 0) {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            for (POI poi : GF.pois) {
                // Each pin's title is the POI name, which onMarkerClick later uses to find the POI
                // again.
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(poi.latitude, poi.longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_hotspot_pin))
                        .title(poi.name));
                builder.include(new LatLng(poi.latitude, poi.longitude));
            }

            // 100 pixels of padding around the bounds; moveCamera jumps there without animation.
            CameraUpdate move = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
            map.moveCamera(move);
        }

        handleMyLocation();
    }

    /**
     * Turns on the my-location layer directly when fine location is already granted; otherwise
     * asks for fine and coarse location and enables the layer only if all requested permissions
     * are granted. It dereferences map, so it must run after onMapReady has stored it.
     */
    public void handleMyLocation() {
        if (PermissionUtils.isGranted(getContext(), PermissionEnum.ACCESS_FINE_LOCATION))
            map.setMyLocationEnabled(true);
        else
            PermissionManager.Builder()
                    .permission(PermissionEnum.ACCESS_FINE_LOCATION, PermissionEnum.ACCESS_COARSE_LOCATION)
                    .callback(new SimpleCallback() {
                        @Override
                        public void result(boolean allPermissionsGranted) {
                            if (allPermissionsGranted)
                                map.setMyLocationEnabled(true);
                        }
                    }).ask(this);
    }

    /**
     * The marker title is the POI name set in onMapReady, so the POI is found by name. Returning
     * true consumes the tap, so the map's default marker handling, such as opening an info window,
     * does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        ((MainActivity)getActivity()).showPOI(GFHelper.getPoiByName(marker.getTitle()));
        return true;
    }

    /**
     * Each panel waits for its first global layout because its height or width is still zero
     * before layout; the listener removes itself so the slide runs only once. For example, a
     * header 120 px tall starts at y = -120 and ends at 0 over 300 ms, overshooting slightly with
     * tension 1.5 before settling.
     */
    private void animateIn(final View view)
    {
        final View top = view.findViewById(R.id.ll_top);
        final View bottom = view.findViewById(R.id.rl_hotspot_bottom);
        final View content = view.findViewById(R.id.fl_hotspot_content);

        top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                top.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation trans = new TranslateAnimation(0, 0, -top.getHeight(), 0);
                trans.setDuration(300);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        top.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });

                top.startAnimation(trans);
            }
        });

        // The footer starts one full height below its place and rises into it, mirroring the
        // header.
        bottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                bottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation trans = new TranslateAnimation(0, 0, bottom.getHeight(), 0);
                trans.setDuration(300);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        bottom.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                bottom.startAnimation(trans);
            }
        });

        // The map area enters from the right, starting one full width away, and runs 400 ms,
        // longer than the 300 ms of the header and footer.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                TranslateAnimation trans = new TranslateAnimation(content.getWidth(), 0, 0, 0);
                trans.setDuration(400);
                trans.setInterpolator(new OvershootInterpolator(1.5f));
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        content.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                content.startAnimation(trans);
            }
        });
    }

    /**
     * Returns quietly when the view no longer exists. All three slides start together; the map
     * area takes 500 ms, longer than the 300 ms panels, so its end marks the end of the whole
     * exit.
     */
    public void animateOut()
    {
        if(getView() == null)
            return;

        final View top = getView().findViewById(R.id.ll_top);
        final View bottom = getView().findViewById(R.id.rl_hotspot_bottom);
        final View content = getView().findViewById(R.id.fl_hotspot_content);

        // A TranslateAnimation does not keep its end position by default, so each listener hides
        // its panel when the slide ends to stop it jumping back into view.
        TranslateAnimation outTop = new TranslateAnimation(0, 0, 0, -top.getHeight());
        outTop.setDuration(300);
        outTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                top.setVisibility(View.INVISIBLE);
            }
        });

        TranslateAnimation outBottom = new TranslateAnimation(0, 0, 0, bottom.getHeight());
        outBottom.setDuration(300);
        outBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.INVISIBLE);
            }
        });

        TranslateAnimation outContent = new TranslateAnimation(0, content.getWidth(), 0, 0);
        outContent.setDuration(500);
        outContent.setAnimationListener(new Animation.AnimationListener() {
            // As the 500 ms map slide starts, MainActivity.showMenu is called with the same 500;
            // when it ends, the map area is hidden and MainActivity.hideFragment is called.
            @Override
            public void onAnimationStart(Animation animation) {
                ((MainActivity)getActivity()).showMenu(500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                content.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).hideFragment();
            }
        });

        // Started together: the header and footer finish at 300 ms, the map area at 500 ms.
        top.startAnimation(outTop);
        bottom.startAnimation(outBottom);
        content.startAnimation(outContent);
    }
}
