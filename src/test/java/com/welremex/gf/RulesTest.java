/*
 * Checks the helper functions and JSON beans that the screens build on: date formatting and
 * comparison, timestamp text, POI lookup by name, the stored registration id, and how each bean
 * reads its JSON. Each test builds its own input. The only shared state touched is the static POI
 * list, which findsPoiByName saves and restores, and the app's shared preferences in the
 * registration test. Dates come from the local at helper, so the formatting results follow the
 * default time zone of the run.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welremex.gf.beans.Event;
import com.welremex.gf.beans.EventType;
import com.welremex.gf.beans.Exhibition;
import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.News;
import com.welremex.gf.beans.Offer;
import com.welremex.gf.beans.POI;
import com.welremex.gf.beans.PisteAudio;
import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of GFHelper and of the beans that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a local-time date in a fixed month and year; clear() first zeroes seconds and
     * milliseconds, so equal arguments always give equal dates.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2027, Calendar.FEBRUARY, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void formatsAndComparesDates() {
        // With time, 03:00 stands for "no time given": the date alone
        assertEquals("14/02/2027", GFHelper.getFormatedDate(at(14, 3, 0), true));
        // Any other time is appended after a dash in 24-hour form, so 20:05 shows as "20:05"; with
        // false the time is dropped even when it is set.
        assertEquals("14/02/2027 - 20:05", GFHelper.getFormatedDate(at(14, 20, 5), true));
        assertEquals("14/02/2027", GFHelper.getFormatedDate(at(14, 20, 5), false));

        // Compares calendar days, not elapsed time: ten past midnight and ten to midnight of one
        // day are equal, while twenty minutes across midnight are not.
        assertTrue(GFHelper.areDatesEquals(at(14, 0, 10), at(14, 23, 50)));
        assertFalse(GFHelper.areDatesEquals(at(14, 23, 50), at(15, 0, 10)));

        assertEquals("0:00", GFHelper.millisToTimeStamp(0));
        // Minutes are not padded, seconds always have two digits, and milliseconds are truncated:
        // 65999 ms is 65 whole seconds, giving 1:05.
        assertEquals("1:05", GFHelper.millisToTimeStamp(65999));
        // 720000 ms is 720 s, exactly 12 minutes, and no hour field is added.
        assertEquals("12:00", GFHelper.millisToTimeStamp(720000));
    }

    @Test
    public void findsPoiByName() throws Exception {
        // GF.pois is static and shared with other code, so it is restored in finally even when an
        // assertion fails.
        List<POI> saved = GF.pois;
        try {
            POI hall = new POI(new JSONObject().put("name", "Hall"));
            GF.pois = new LinkedList<>(Arrays.asList(new POI(new JSONObject().put("name", "Garden")), hall));
            // assertSame shows that the lookup returns the stored instance, found after a
            // non-matching entry; an absent name yields null rather than an exception.
            assertSame(hall, GFHelper.getPoiByName("Hall"));
            assertNull(GFHelper.getPoiByName("Roof"));
        } finally {
            GF.pois = saved;
        }
    }

    @Test
    public void registrationIdHoldsOnlyForItsAppVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is stored, the id reads as the empty string, not null.
        assertEquals("", GFHelper.getRegistrationId(context));
        GFHelper.storeRegistrationId(context, "reg-1");
        assertEquals("reg-1", GFHelper.getRegistrationId(context));
        // Storing the previous version code makes the saved id stale; commit writes synchronously,
        // so the next read sees the change.
        GFHelper.getGCMPreferences(context).edit().putInt(GFHelper.GCM_LAST_VERSION, GFHelper.getAppVersionCode(context) - 1).commit();
        // A stale id reads as empty, so an id counts only for the app version it was stored under.
        assertEquals("", GFHelper.getRegistrationId(context));
    }

    @Test
    public void beansLeaveMissingKeysUnset() {
        JSONObject empty = new JSONObject();
        // An empty object checks each field on its own: strings and dates stay null, and the int
        // event type stays 0.
        Event event = new Event(empty);
        assertNull(event.title);
        assertNull(event.startDate);
        assertNull(event.content);
        assertEquals(0, event.eventType);
        assertNull(new News(empty).createdAt);
        POI poi = new POI(empty);
        assertNull(poi.phone);
        assertNull(poi.email);
        assertNull(poi.website);
        assertNull(new Offer(empty).startDate);
        assertNull(new Exhibition(empty).artist);
        // The events list exists even without a key, so callers can iterate it without a null
        // check.
        assertTrue(new EventType(empty).events.isEmpty());
    }

    @Test
    public void beansPointHtmlImagesAtServerAndParseDates() throws Exception {
        String html = "<img src=\"/images/a.png\"/>";
        // Relative src paths are expected to gain the GFData.urlBase prefix; the same expected
        // string serves for every HTML field of every bean.
        String served = "<img src=\"" + GFData.urlBase + "/images/a.png\"/>";
        JSONObject json = new JSONObject().put("content", html).put("description", html)
                .put("artist", html).put("work", html).put("partners", html);
        assertEquals(served, new Event(json).content);
        assertEquals(served, new News(json).content);
        assertEquals(served, new POI(json).content);
        assertEquals(served, new Offer(json).description);
        Exhibition exhibition = new Exhibition(json);
        assertEquals(Arrays.asList(served, served, served), Arrays.asList(exhibition.artist, exhibition.work, exhibition.partners));

        // Morning, noon and evening times, read as 24-hour times
        for (String time : new String[] {"08:00", "12:30", "20:45"}) {
            // The server format carries milliseconds and a numeric offset. The expected instant is
            // built with java.time from the same wall time and offset, so the check holds in any
            // time zone of the run.
            String date = "2027-02-14T" + time + ":00.000+0100";
            Date expected = Date.from(OffsetDateTime.parse("2027-02-14T" + time + ":00+01:00").toInstant());
            JSONObject dated = new JSONObject().put("start_date", date).put("created_at", date);
            // The raw date string is the assertion message, so a failure names the time that
            // broke.
            assertEquals(date, expected, new Event(dated).startDate);
            assertEquals(date, expected, new News(dated).createdAt);
            assertEquals(date, expected, new Offer(dated).startDate);
            assertEquals(date, expected, new Exhibition(dated).startDate);
        }

        // A null or otherwise written date is left unset, and the fields after it are still read
        JSONObject odd = new JSONObject(json.toString()).put("start_date", "14/02/2027").put("end_date", JSONObject.NULL)
                .put("event_type", 2).put("image", "/images/a.png");
        // A date in another format leaves startDate null without aborting the constructor:
        // event_type and content, read after it, are still set.
        Event event = new Event(odd);
        assertNull(event.startDate);
        assertEquals(2, event.eventType);
        assertEquals(served, event.content);
        Exhibition exhibited = new Exhibition(odd);
        // A JSON null for end_date also reads as unset.
        assertNull(exhibited.endDate);
        // image is kept exactly as given, with no server prefix, unlike the HTML fields.
        assertEquals("/images/a.png", exhibited.image);
        assertEquals(served, exhibited.partners);
    }

    @Test
    public void eventTypesSortByNameAndBonusNeedsBothLanguages() throws Exception {
        List<EventType> types = new ArrayList<>();
        for (String name : new String[] {"Talks", "Concerts", "Exhibition talks"}) {
            types.add(new EventType(new JSONObject().put("name", name)));
        }
        // Sorting goes by name, character by character, so "Exhibition talks" falls between
        // "Concerts" and "Talks".
        Collections.sort(types);
        List<String> names = new ArrayList<>();
        for (EventType type : types) {
            names.add(type.name);
        }
        assertEquals(Arrays.asList("Concerts", "Exhibition talks", "Talks"), names);

        PisteAudio piste = new PisteAudio("1", "fr", "en");
        // bonus is true only when both language bonus paths are set; the English path alone is not
        // enough.
        assertFalse(piste.bonus());
        piste.bonusPathEN = "audioguide/files/EN-T01_b.ogg";
        assertFalse(piste.bonus());
        piste.bonusPathFR = "audioguide/files/FR-T01_b.ogg";
        assertTrue(piste.bonus());
    }
}
