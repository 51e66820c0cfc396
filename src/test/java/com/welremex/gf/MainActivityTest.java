/*
 * Tests MainActivity's launch and navigation. It covers the menu labels and the GF static fields
 * filled by the server load, and the error text shown when the load fails. It covers opening a
 * page from a push-notification open and from a local broadcast's dialog. It also covers the order
 * in which back closes tickets, POI detail and map, the two-second double-press exit, the
 * exhibition error, and an unknown page number. Each test launches its own activity, so a test can
 * change the locale, a system property or the intent first.
 */
package com.welremex.gf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.PlayStore;
import com.onesignal.OneSignal;
import com.welremex.gf.beans.GF;

import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.prepare(new PlayStore());
    }

    private static Intent start() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Waits half a second of looper time after the tap so the opened screen's transaction runs.
     */
    private static void tapMenu(MainActivity a, int i) {
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(i).performClick();
        Host.idleFor(500);
    }

    /** Waits until the news screen shows its list, first row loaded with the first article's title. */
    private static void assertNewsShown(MainActivity a) {
        // Page 2 is expected to open the news fragment tagged "FragNews".
        Fragment news = a.getSupportFragmentManager().findFragmentByTag("FragNews");
        assertTrue(news != null && news.isVisible());
        ListView lv = news.getView().findViewById(R.id.lv_news);
        // Rows can exist before their web views are loaded, so the wait also needs the first row's
        // HTML.
        Host.idleUntil(() -> lv.getChildCount() > 0
                && shadowOf((WebView) lv.getChildAt(0).findViewById(R.id.wv_item_news)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) lv.getChildAt(0).findViewById(R.id.wv_item_news)).getLastLoadDataWithBaseURL().data
                .contains("New season announced"));
    }

    @Test
    public void launchShowsMenuAndFillsGFFromServer() {
        // The default locale is JVM-wide. It is saved here and restored in finally so French does
        // not leak into later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        // Cleared first, so the assertions prove these fields were filled by this launch's load.
        GF.data = null;
        GF.exhibition = null;
        GF.offer = null;
        try {
            MainActivity a = Host.launch(start());

            ViewGroup menu = a.findViewById(R.id.ll_main_menu);
            String[] entries = a.getResources().getStringArray(R.array.menu);
            // Six entries, the same count menuShown requires.
            for (int i = 0; i < 6; ++i) {
                assertEquals(entries[i], ((TextView) menu.getChildAt(i)).getText().toString());
            }

            assertEquals("Main Hall,Garden Terrace,Harbour Walk", GF.pois.stream().map(p -> p.name).collect(Collectors.joining(",")));
            assertEquals("New season announced,Box office hours", GF.news.stream().map(n -> n.title).collect(Collectors.joining(",")));
            assertEquals("Concerts,Exhibition talks", GF.eventTypes.stream().map(t -> t.name).collect(Collectors.joining(",")));
            assertEquals(2, GF.eventTypes.get(0).events.size());
            assertEquals("Colours of the Coast", GF.exhibition.name);
            assertEquals("Backstage tour", GF.offer.name);
            assertEquals(2, GF.offer.maxParticipants);
            // The recorded locale follows the French default set above.
            assertEquals("fr", GF.data.locale);
            assertEquals("schedule.pdf", GF.data.pdf);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void failedLoadSaysSo() {
        // The stand-in answers 503 when its data file is missing, as a server that is down
        System.setProperty("standin.data", "missing.json");
        try {
            // Built directly, not through Host.launch, because that would wait for a menu that
            // never appears and time out.
            MainActivity a = Robolectric.buildActivity(MainActivity.class, start()).setup().get();
            TextSwitcher ts = a.findViewById(R.id.ts_main);
            // Robolectric's ViewAnimator counts the shown child apart from the switcher's next view: both are read
            String error = a.getString(R.string.loading_error);
            Host.idleUntil(() -> error.equals(((TextView) ts.getChildAt(0)).getText().toString())
                    || error.equals(((TextView) ts.getChildAt(1)).getText().toString()));
            // The menu must not appear after a failed load.
            assertFalse(Host.menuShown(a));
        } finally {
            // Cleared so later tests load the normal data file.
            System.clearProperty("standin.data");
        }
    }

    @Test
    public void openedPushOpensItsPageAfterLoading() throws Exception {
        // Opening a notification with a page of 2 is expected to start MainActivity carrying that
        // page as an extra.
        OneSignal.deliverOpenedNotification(new JSONObject().put("page", 2));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 separates a missing extra from a real page number.
        assertEquals(2, started.getIntExtra("page", -1));

        assertNewsShown(Host.launch(started));
    }

    @Test
    public void broadcastShowsDialogWhoseOkOpensItsPage() {
        MainActivity a = Host.launch(start());
        // The broadcast carries the dialog's title and body and the page to open on OK.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(MainActivity.INTENT_FILTER_NOTIF)
                .putExtra("title", "Tonight").putExtra("body", "Read the news").putExtra("page", 2));
        Host.idleFor(200);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tonight", shadowOf(dialog).getTitle().toString());
        assertEquals("Read the news", shadowOf(dialog).getMessage().toString());
        // The page opens only after OK, not on receipt.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FragNews"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(500);
        assertNewsShown(a);
    }

    @Test
    public void backClosesTicketsThenPoiThenMapThenToastsOnMenuAndExitsOnSecondWithinTwoSeconds() {
        MainActivity a = Host.launch(start());
        String toast = a.getString(R.string.press_twice_exit);
        FragmentManager fm = a.getSupportFragmentManager();

        tapMenu(a, 3);
        ArrayList<View> marker = new ArrayList<>();
        Host.idleUntil(() -> {
            // findViewsWithText appends matches by content description, and the list is never
            // cleared, so it can collect duplicates. Only its emptiness and first element are
            // used.
            a.findViewById(R.id.fl_hotspot_content).findViewsWithText(marker, "Main Hall", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !marker.isEmpty();
        });
        marker.get(0).performClick();
        // Gives the POI detail time to open before tickets are shown on top of it.
        Host.idleFor(1500);
        a.findViewById(R.id.iv_tickets).performClick();
        Host.idleFor(500);

        a.onBackPressed();
        // Each back press closes the top screen in turn: tickets, then the POI detail, then the
        // map, ending on the menu.
        Host.idleUntil(() -> fm.findFragmentByTag("FragTickets").isDetached());
        assertTrue(fm.findFragmentByTag("FragHotSpotDetailKey").isVisible());
        a.onBackPressed();
        Host.idleUntil(() -> fm.findFragmentByTag("FragHotSpotDetailKey").isDetached());
        assertTrue(fm.findFragmentByTag("FragHotSpot").isVisible());
        a.onBackPressed();
        Host.idleUntil(() -> fm.findFragmentByTag("FragHotSpot").isDetached() && Host.menuShown(a));

        // Tickets closed by their own arrow leave the menu's back as it was
        a.findViewById(R.id.iv_tickets).performClick();
        Host.idleFor(500);
        fm.findFragmentByTag("FragTickets").getView().findViewById(R.id.iv_back).performClick();
        Host.idleUntil(() -> fm.findFragmentByTag("FragTickets").isDetached());
        // Closing tickets with their arrow must not count as a menu back press, so no exit toast
        // appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        // The first back on the menu only shows the toast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Waiting past the two-second window makes the next press count as a first press again.
        // Resetting the toasts lets the next assertion see a new one.
        Host.idleFor(2100);
        ShadowToast.reset();
        a.onBackPressed();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // A second press within two seconds finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void exhibitionEntryWithoutExhibitionShowsError() {
        MainActivity a = Host.launch(start());
        // Cleared after launch, so only the tap sees no exhibition.
        GF.exhibition = null;
        tapMenu(a, 1);

        assertEquals(a.getString(R.string.exhib_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FragExhibition"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_menu).getVisibility());
    }

    @Test
    public void unknownPageOpensNothing() {
        // 9 is not a page number the app handles.
        MainActivity a = Host.launch(start().putExtra("page", 9));
        Host.idleFor(1000);

        // No fragment at all is added for the unknown page, and the menu stays visible.
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_menu).getVisibility());
    }
}
