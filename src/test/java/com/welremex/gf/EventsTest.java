/*
 * Tests the events screen opened from the first main-menu entry. Each test starts on the events
 * list: setUp prepares the host, reads data.json, launches MainActivity, taps the entry and waits
 * until the list is shown. The first test builds the expected rows from that JSON and compares
 * them with what the list adapter renders. It then checks that tapping an event swaps the list for
 * a web page with its details, and that two back presses return first to the list and then to the
 * menu. The second test checks the URL the schedule icon loads.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.PlayStore;
import com.welremex.gf.helpers.GFHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Events and the schedule, against the stand-in server's sample data. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private MainActivity a;
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        Host.prepare(new PlayStore());
        // The expected titles, contents and dates in both tests come from this JSON file, decoded
        // as UTF-8 and read relative to the working directory.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/data.json")), "UTF-8"));
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(0).performClick();
        // The null check comes first because findViewById returns null until the events fragment's
        // view is attached. isShown then needs the list and all its ancestors to be visible.
        Host.idleUntil(() -> a.findViewById(R.id.lv_events) != null && a.findViewById(R.id.lv_events).isShown());
    }

    /**
     * Parses a timestamp such as one ending in ".123+0200" (millis and a numeric zone offset),
     * with Locale.US so parsing ignores the default locale. It then formats the result through the
     * app's own helper with the flag set to true, so the test compares strings in the same form as
     * the screen.
     */
    private static String date(JSONObject event, String key) throws Exception {
        return GFHelper.getFormatedDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(event.getString(key)), true);
    }

    @Test
    public void listsEventsByTypeShowsPageAndGoesBack() throws Exception {
        // Expected rows: each type (sorted by name) followed by its events' title and dates
        List<JSONObject> types = new ArrayList<>();
        JSONArray jsonTypes = data.getJSONArray("event_types");
        for (int i = 0; i < jsonTypes.length(); ++i)
            types.add(jsonTypes.getJSONObject(i));
        // The list shows types ordered by name. optString yields "" for a missing name, so such a
        // type would sort first.
        types.sort((t1, t2) -> t1.optString("name").compareTo(t2.optString("name")));
        List<String> expected = new ArrayList<>();
        // After the loops this holds the last event of the last type. That is the final adapter
        // row only when that type has at least one event.
        JSONObject last = null;
        for (JSONObject type : types) {
            expected.add(type.getString("name"));
            JSONArray events = type.getJSONArray("events");
            for (int i = 0; i < events.length(); ++i) {
                last = events.getJSONObject(i);
                // The "|" joins title and dates the same way the shown rows are joined below. The
                // two dates sit on separate lines in the row's dates view.
                expected.add(last.getString("title") + "|" + date(last, "start_date") + "\n" + date(last, "end_date"));
            }
        }

        ListView lv = a.findViewById(R.id.lv_events);
        ListAdapter adapter = lv.getAdapter();
        List<String> shown = new ArrayList<>();
        View row = null;
        for (int i = 0; i < adapter.getCount(); ++i) {
            row = adapter.getView(i, null, lv);
            // Type headers render as plain TextViews and event rows as layouts holding a title
            // view and a dates view. A null convertView makes the adapter build a fresh row each
            // time, and row keeps the last one for the click below.
            shown.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_item_event_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_item_event_dates)).getText());
        }
        assertEquals(expected, shown);

        // Tapping the last event shows its page
        lv.performItemClick(row, adapter.getCount() - 1, 0);
        // The event page is loaded with loadDataWithBaseURL, whose last call the shadow records.
        WebView wv = a.findViewById(R.id.wv_events);
        String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        // The web view replaces the list inside the same fragment rather than opening a new
        // screen.
        assertTrue(wv.isShown() && !lv.isShown());
        // The part is passed as the assertion message, so a failure names the missing piece of
        // HTML.
        for (String part : new String[] {last.getString("title"), last.getString("content"), date(last, "start_date"), date(last, "end_date")})
            assertTrue(part, html.contains(part));

        // Back returns to the list, back again to the menu
        a.onBackPressed();
        // The first back press stays in the events fragment and only swaps the web view for the
        // list.
        assertTrue(lv.isShown() && !wv.isShown());
        // The fragment is captured before the second back press so the wait can check that this
        // instance is detached.
        Fragment frag = a.getSupportFragmentManager().findFragmentByTag("FragEvents");
        a.onBackPressed();
        Host.idleUntil(() -> frag.isDetached() && a.findViewById(R.id.ll_main_menu).isShown());
    }

    @Test
    public void scheduleButtonShowsThePdf() throws Exception {
        // The schedule icon opens a separate fragment tagged "FragSchedule".
        a.findViewById(R.id.iv_events_schedule).performClick();
        Host.idleUntil(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("FragSchedule");
            return f != null && f.getView() != null;
        });
        // The schedule fragment's web view has the id wv_tickets.
        WebView wv = a.getSupportFragmentManager().findFragmentByTag("FragSchedule").getView().findViewById(R.id.wv_tickets);
        // Expected: the document-viewer prefix with embedded=true, then the site URL joined with
        // the pdf_path held under "data" in the JSON.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://www.venue.example/"
                + data.getJSONObject("data").getString("pdf_path"), shadowOf(wv).getLastLoadedUrl());
    }
}
