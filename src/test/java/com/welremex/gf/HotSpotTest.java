/*
 * Tests the map screen opened from the fourth menu entry, with one marker per point of interest.
 * setUp waits until markers exist. Markers are found by walking the map container for views tagged
 * with a Marker, and detail() clicks one by title and waits for the detail fragment's content. The
 * tests check marker order and detail HTML, that the position button keeps the map open with no
 * POIs, that sharing starts nothing when the POI image cannot be loaded, and that the call button
 * is disabled without a phone and dials with one.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.maps.model.Marker;
import com.welremex.gf.beans.GF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HotSpotTest {

    private MainActivity a;

    @Before
    public void setUp() {
        Host.prepare(new PlayStore());
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(3).performClick();
        // Waits until the map has rendered at least one marker view.
        Host.idleUntil(() -> markers().size() > 0);
    }

    /**
     * Searches only two levels: ViewGroup children of fl_hotspot_content and their direct children
     * tagged with a Marker. Results follow child order, and the list is empty while the container
     * is null.
     */
    private List<View> markers() {
        List<View> found = new ArrayList<>();
        ViewGroup map = a.findViewById(R.id.fl_hotspot_content);
        for (int i = 0; map != null && i < map.getChildCount(); ++i) {
            if (map.getChildAt(i) instanceof ViewGroup) {
                ViewGroup v = (ViewGroup) map.getChildAt(i);
                for (int j = 0; j < v.getChildCount(); ++j) {
                    if (v.getChildAt(j).getTag() instanceof Marker)
                        found.add(v.getChildAt(j));
                }
            }
        }
        return found;
    }

    /**
     * Clicks every marker whose content description equals the title. It then waits until
     * content_frame_poi holds a FragHotSpotDetail with visible content. If no marker matches, the
     * wait ends in Host's timeout AssertionError after 20 s.
     */
    private View detail(String title) {
        for (View marker : markers()) {
            if (title.contentEquals(marker.getContentDescription()))
                marker.performClick();
        }
        Host.idleUntil(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame_poi);
            return f instanceof FragHotSpotDetail && f.getView() != null
                    && f.getView().findViewById(R.id.ll_hotspot_detail_content).getVisibility() == View.VISIBLE;
        });
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame_poi).getView();
    }

    private static String html(View detail) {
        // Assumes the detail page has been loaded. Before that, getLastLoadDataWithBaseURL returns
        // null and reading .data throws.
        return shadowOf((WebView) detail.findViewById(R.id.wv_hotspot_detail)).getLastLoadDataWithBaseURL().data;
    }

    private void back(View detail) {
        detail.findViewById(R.id.iv_back).performClick();
        // The detail's back arrow detaches the fragment tagged "FragHotSpotDetailKey".
        Host.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FragHotSpotDetailKey").isDetached());
    }

    @Test
    public void mapShowsOneMarkerPerPoiAndEachOpensItsDetail() {
        List<String> titles = new ArrayList<>();
        for (View marker : markers())
            titles.add(marker.getContentDescription().toString());
        // Marker order matches the POI order in the loaded data.
        assertEquals(Arrays.asList("Main Hall", "Garden Terrace", "Harbour Walk"), titles);

        View detail = detail("Main Hall");
        assertTrue(html(detail).contains("<h1>MAIN HALL</h1>"));
        assertTrue(html(detail).contains("The main hall seats 1,800 guests."));

        back(detail);
        detail = detail("Garden Terrace");
        assertTrue(html(detail).contains("<h1>GARDEN TERRACE</h1>"));
        assertTrue(html(detail).contains("A terrace above the sea, open from spring to autumn."));
    }

    @Test
    public void positionButtonWithoutPoisLeavesTheMapOpen() {
        // GF.pois is replaced after the map is built, so only the position button sees an empty
        // list.
        GF.pois = new LinkedList<>();
        a.findViewById(R.id.iv_hotspot_pos).performClick();
        Host.idleFor(300);
        // isVisible needs the fragment added, not hidden, and its view attached and visible.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FragHotSpot").isVisible());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the served bytes as a device does
    public void shareSendsNothingWhenThePoiImageIsMissing() {
        // Points the first POI, Main Hall, at an image path the server does not serve, so the
        // share has no picture to attach.
        GF.pois.get(0).image = "/images/missing.png";
        View detail = detail("Main Hall");
        // Clears earlier starts so only activities started by the share are counted.
        shadowOf(a).clearNextStartedActivities();
        detail.findViewById(R.id.iv_share).performClick();
        long end = System.currentTimeMillis() + 2000;
        // Drives the looper for two seconds of real time to give any background share work time to
        // finish.
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void callButtonDialsOnlyWhenThePoiHasAPhone() {
        View detail = detail("Harbour Walk");
        View tel = detail.findViewById(R.id.iv_tel);
        // Half alpha marks the call button as unavailable for a POI without a phone.
        assertEquals(0.5f, tel.getAlpha(), 0);
        // performClick returns false when no click listener is set, so the button does nothing.
        assertFalse(tel.performClick());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        back(detail);
        detail = detail("Main Hall");
        tel = detail.findViewById(R.id.iv_tel);
        assertEquals(1f, tel.getAlpha(), 0);
        tel.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is "Call the " followed by the POI's phone number.
        assertEquals("Call the +37700000001", shadowOf(dialog).getMessage().toString());
        shadowOf(a).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);

        Intent call = shadowOf(a).getNextStartedActivity();
        // Either a dial or a direct call intent is accepted, as long as it carries the right tel:
        // URI.
        assertTrue(Arrays.asList(Intent.ACTION_DIAL, Intent.ACTION_CALL).contains(call.getAction()));
        assertEquals("tel:+37700000001", call.getDataString());
    }
}
