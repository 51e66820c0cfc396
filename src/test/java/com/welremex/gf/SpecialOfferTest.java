/*
 * Drives the special-offer screen, the fifth menu entry, through sign-in with a profile file and
 * the server's enrolment answers. signIn launches MainActivity, opens the offer and waits. It then
 * points the profile system property at a JSON file and taps the sign-in button. Tests read the
 * visibility and text of the open, done and empty panels and the HTML loaded in the offer's
 * WebViews. Two tests first change server state, one by posting sign-ups and enrolments, the other
 * by holding the server's state lock while leaving the screen.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.welremex.gf.beans.GF;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferTest {

    private MainActivity a;

    @Before
    public void setUp() {
        Host.prepare(new PlayStore());
    }

    @After
    public void tearDown() {
        // Cleared after each test so that one test's profile file never carries over to the next
        // launch.
        System.clearProperty("facebook.profile");
    }

    private void signIn() {
        // Uses the default profile from the sample data.
        signIn("stubs/data/facebook_profile.json");
    }

    /** Opens the offer, lets its automatic sign-in (no profile yet) cancel, then signs in with the button. */
    private void signIn(String profile) {
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(4).performClick();
        Host.idleUntil(() -> shown(R.id.tv_special_offer));
        // The second of idling after the title appears gives the automatic attempt time to end
        // before the property is set, so only the button's sign-in sees the profile.
        Host.idleFor(1000);
        System.setProperty("facebook.profile", profile);
        a.findViewById(R.id.iv_special_offer_fb).performClick();
    }

    private boolean shown(int id) {
        // The null check covers views not yet inflated, such as those inside a stub; isShown also
        // requires every ancestor to be visible.
        return a.findViewById(id) != null && a.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String html(int id) {
        // Reads the data of the last loadDataWithBaseURL call on that WebView.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Reaches the server directly over HTTP, outside the app; the response is closed unread
     * because only the server-side effect matters.
     */
    private static void post(String api, JSONObject body) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url("https://www.events-center.example/api/" + api)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().close();
    }

    @Test
    public void signedInVisitorEnrollsAndThenParticipates() {
        signIn();
        Host.idleUntil(() -> shown(R.id.fl_special_offers_open));
        assertEquals("TAKE PART", text(R.id.tv_special_offers_title_open));
        // The preview and the expanded offer are whole pages, though their style holds '#' and '%'
        assertTrue(html(R.id.wv_special_offer).contains("<h1> BACKSTAGE TOUR</h1>"));
        // The full-screen WebView is filled after the preview, hence the extra wait before reading
        // it.
        Host.idleFor(1000);
        assertTrue(html(R.id.wv_special_offer_fs).contains("<div><br/><br/><p>Two visitors win a tour behind the scenes.</p></div>"));

        // Tapping the open panel enrolls the visitor; the done panel is expected to replace it.
        a.findViewById(R.id.fl_special_offers_open).performClick();
        Host.idleUntil(() -> shown(R.id.ll_special_offers_done_closed));
        assertEquals(View.GONE, a.findViewById(R.id.fl_special_offers_open).getVisibility());
        assertEquals("I PARTICIPATE", text(R.id.tv_special_offers_title_done_closed));
        // The count is the one of the data load (no one enrolled yet), as the screen shows it
        assertEquals("0 of 2 places taken", text(R.id.tv_special_offers_subtitle_done_closed));
        // The expanded header image is expected to be fully faded in by now.
        assertEquals(1f, a.findViewById(R.id.iv_special_offer_fs).getAlpha(), 0);

        // Reopened, the offer expands again to its status
        a.onBackPressed();
        // Waiting for detachment means the menu is back before its fifth entry is tapped again.
        Host.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FragSpecialOffer").isDetached());
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(4).performClick();
        Host.idleUntil(() -> shown(R.id.iv_special_offer_fb));
        // The profile property is still set from signIn, so this tap signs in again at once.
        a.findViewById(R.id.iv_special_offer_fb).performClick();
        Host.idleUntil(() -> shown(R.id.ll_special_offers_done_closed));
        assertEquals("I PARTICIPATE", text(R.id.tv_special_offers_title_done_closed));
    }

    @Test
    public void profileWithoutEmailGenderOrLinkSignsUp() throws Exception {
        // Written under target, outside the sample data, with only id, names and locale, so email,
        // gender and link are all absent.
        Path profile = Paths.get("target", "profile_without_optional_fields.json");
        Files.write(profile, "{\"id\": \"1003\", \"first_name\": \"Sam\", \"last_name\": \"Lee\", \"locale\": \"fr_FR\"}"
                .getBytes(StandardCharsets.UTF_8));
        signIn(profile.toString());
        Host.idleUntil(() -> shown(R.id.fl_special_offers_open));
        assertEquals("TAKE PART", text(R.id.tv_special_offers_title_open));
    }

    @Test
    public void statusAnsweredAfterLeavingTheOfferIsDropped() {
        signIn();
        // The server holds its answers until the offer screen is closed
        synchronized (System.getProperties().get("standin.VenueServer.state")) {
            a.onBackPressed();
            Host.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FragSpecialOffer").isDetached());
        }
        long end = System.currentTimeMillis() + 1000;
        // Idling on the clock, rather than sleeping, lets the late reply be delivered and handled
        // during that second.
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        // The menu still showing proves that the late answer reopened no offer view.
        assertTrue(Host.menuShown(a));
    }

    @Test
    public void offerFullForAnotherVisitorShowsFull() throws Exception {
        // Two other visitors sign up and enroll in offer 1, whose two places they fill, so the
        // signed-in visitor finds it full.
        for (String id : new String[] {"2001", "2002"}) {
            post("sign_up", new JSONObject().put("device", new JSONObject().put("identifier", "device" + id))
                    .put("visitor", new JSONObject().put("social_id", id)));
            post("enroll", new JSONObject().put("social_id", id).put("offer_id", "1"));
        }
        signIn();
        Host.idleUntil(() -> shown(R.id.ll_special_offers_done_closed));
        assertEquals(View.GONE, a.findViewById(R.id.fl_special_offers_open).getVisibility());
        assertEquals("FULL", text(R.id.tv_special_offers_title_done_closed));
        // Both enrolments are counted: 2 of the 2 places.
        assertEquals("2 of 2 places taken", text(R.id.tv_special_offers_subtitle_done_closed));
    }

    @Test
    public void withoutOfferShowsTheEmptyScreen() {
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Cleared after launch and before the offer opens, so the screen reads a null offer and
        // shows the empty layout.
        GF.offer = null;
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(4).performClick();
        Host.idleUntil(() -> shown(R.id.ll_special_offer_empty));
        assertEquals(View.GONE, a.findViewById(R.id.vs_special_offer).getVisibility());
    }
}
