/*
 * Tests the exhibition screen opened from the second menu entry. The first test checks the colours
 * taken from the loaded exhibition and that they survive a stop and restart of the activity. It
 * then switches sections through the ViewFlipper and checks that reopening the screen builds a new
 * flipper whose buttons still select the right page. The second test checks where the description
 * and its arrow end up after expanding at a 3x density. The third checks that a null GF.exhibition
 * gives an error dialog instead of the screen.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.billing.PlayStore;
import com.welremex.gf.beans.GF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionTest {

    private MainActivity a;
    /**
     * Kept so the first test can drive pause, stop, restart and resume on the same activity.
     */
    private ActivityController<MainActivity> launched;

    @Before
    public void setUp() {
        Host.prepare(new PlayStore());
        // Launched as Host.launch does, keeping the controller to stop and start the activity
        launched = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        a = launched.get();
        // menuShown needs six menu children with the last one visible, plus a visible tickets
        // icon.
        Host.idleUntil(() -> Host.menuShown(a));
    }

    /**
     * Clicks the i-th child of the main menu. Index 1 is the exhibition entry in these tests.
     */
    private void tapMenu(int i) {
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(i).performClick();
    }

    /**
     * Returns null until loadDataWithBaseURL has been called on the web view, so it can be polled
     * inside wait conditions without throwing.
     */
    private static String html(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL() == null ? null : shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsTheExhibitionInItsColoursAndSwitchesSections() {
        tapMenu(1);
        // The artist page having HTML is taken as the sign that the exhibition screen has finished
        // building.
        Host.idleUntil(() -> a.findViewById(R.id.wv_artist) != null && html(a.findViewById(R.id.wv_artist)) != null);

        // Color.parseColor returns an opaque ARGB int. The cast fails if the background is not a
        // plain ColorDrawable.
        assertEquals(Color.parseColor("#1F4E79"), ((ColorDrawable) a.findViewById(R.id.bg_exhib_side).getBackground()).getColor());
        assertEquals(Color.parseColor("#E4572E"), ((ColorDrawable) a.findViewById(R.id.v_exhib_select).getBackground()).getColor());
        // PorterDuffColorFilter equality compares both the colour and the mode, so the icon must
        // be tinted with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#F2C14E"), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) a.findViewById(R.id.iv_exhib_artist)).getColorFilter());
        // Back from another app, such as the share target, the kept view has its colours again
        launched.pause().stop().restart().resume();
        assertEquals(Color.parseColor("#1F4E79"), ((ColorDrawable) a.findViewById(R.id.bg_exhib_side).getBackground()).getColor());
        assertEquals(Color.parseColor("#1F4E79"), ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());
        // The oeuvre web view holds the exhibition's name as a heading and its description as a
        // paragraph.
        String oeuvre = html(a.findViewById(R.id.wv_exhib));
        assertTrue(oeuvre.contains("<h1>COLOURS OF THE COAST</h1>"));
        assertTrue(oeuvre.contains("<p>Forty paintings of the coast, from dawn to dusk.</p>"));

        // Pages by index: 0 is the oeuvre, 1 the artist and 3 the partners. Index 2 is not
        // exercised here.
        ViewFlipper vf = a.findViewById(R.id.vf_exhib);
        assertEquals(0, vf.getDisplayedChild());
        a.findViewById(R.id.iv_exhib_artist).performClick();
        assertEquals(1, vf.getDisplayedChild());
        String artist = html(a.findViewById(R.id.wv_artist));
        assertTrue(artist.contains("<h1>THE ARTIST</h1>"));
        assertTrue(artist.contains("<p>The painter has lived by the sea for thirty years.</p>"));
        // The artist page carries the side colour as inline CSS as well.
        assertTrue(artist.contains("color: #1F4E79;"));

        a.findViewById(R.id.iv_exhib_partners).performClick();
        assertEquals(3, vf.getDisplayedChild());
        assertTrue(html(a.findViewById(R.id.wv_partners)).contains("<p>With the support of the Coast Arts Society.</p>"));

        // Reopened, it starts on the oeuvre page with the buttons in step
        a.onBackPressed();
        // Back from the exhibition detaches its fragment.
        Host.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FragExhibition").isDetached());
        tapMenu(1);
        // Waiting for a flipper that is a different instance from vf proves the view was rebuilt,
        // not reused.
        Host.idleUntil(() -> a.findViewById(R.id.vf_exhib) != null && a.findViewById(R.id.vf_exhib) != vf);
        a.findViewById(R.id.iv_exhib_partners).performClick();
        // Tapping partners on the rebuilt screen must still select page 3, showing the
        // button-to-page mapping holds after a reopen.
        assertEquals(3, ((ViewFlipper) a.findViewById(R.id.vf_exhib)).getDisplayedChild());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void expandedDescriptionHasItsArrowUnderTheTopBar() {
        tapMenu(1);
        Host.idleUntil(() -> a.findViewById(R.id.wv_artist) != null && html(a.findViewById(R.id.wv_artist)) != null);
        a.findViewById(R.id.iv_exhib_oeuvre_up_down).performClick();
        // Runs the looper clock long enough for the expand animation to finish before positions
        // are read.
        Host.idleFor(1000);
        // Expanded, the description's web view sits at the very top of its parent.
        assertEquals(0f, a.findViewById(R.id.wv_exhib).getY(), 0);
        // 56dp less 10dp, at 3 pixels a dp
        assertEquals(138f, a.findViewById(R.id.iv_exhib_oeuvre_up_down).getY(), 0.5f);
    }

    @Test
    public void withoutExhibitionShowsTheErrorDialogInstead() {
        // GF.exhibition is static. It is cleared after the launch has loaded it, so only the tap
        // sees no exhibition.
        GF.exhibition = null;
        tapMenu(1);
        Host.idleFor(500);

        // The latest dialog the shadow recorded is the one raised by the tap.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.exhib_error), shadowOf(dialog).getMessage().toString());
        // No exhibition fragment is added, and the menu stays visible.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FragExhibition"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_menu).getVisibility());
    }
}
