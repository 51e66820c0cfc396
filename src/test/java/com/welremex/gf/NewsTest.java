/*
 * Drives the news screen of MainActivity under Robolectric and checks it against the "news" array
 * read from the sample data file. setUp opens the third menu entry and waits until the news list
 * is shown and has rows. It keeps the activity, the parsed array and the list view in fields for
 * both tests. One test compares each row's loaded HTML and the expanded article with the JSON
 * items, then follows share and back navigation to the menu. The other checks that the first row's
 * image matches the served file and is then found in the library's memory cache under its full
 * URL.
 */
package com.welremex.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.PlayStore;
import com.welremex.gf.helpers.GFHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kd.kdApp.kdlib.KDLib;
import kd.kdApp.kdlib.uiElements.KDImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News, against the stand-in server's sample data. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private MainActivity a;
    /**
     * Items in server order; index i is expected to match adapter position i in every check below.
     */
    private JSONArray news;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        Host.prepare(new PlayStore());
        // Read as UTF-8 so that non-ASCII titles and contents compare equal to the text the rows
        // render.
        news = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/data.json")), "UTF-8")).getJSONArray("news");
        a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) a.findViewById(R.id.ll_main_menu)).getChildAt(2).performClick();
        // The null check comes first because lv_news exists only once the news fragment's view is
        // inflated; isShown also requires every ancestor to be visible.
        Host.idleUntil(() -> a.findViewById(R.id.lv_news) != null && a.findViewById(R.id.lv_news).isShown());
        lv = a.findViewById(R.id.lv_news);
        // Rows are attached after the list is shown, so this wait lets the tests read
        // getChildAt(0) straight away.
        Host.idleUntil(() -> lv.getChildCount() > 0);
    }

    @Test
    public void listsNewsExpandsCollapsesAndGoesBack() throws Exception {
        // One adapter row per JSON item, so a count mismatch means items were dropped or
        // duplicated.
        assertEquals(news.length(), lv.getAdapter().getCount());
        WebView[] rows = new WebView[news.length()];
        // Views come straight from the adapter with no convertView, so each position gets its own
        // WebView whether or not it is on screen.
        for (int i = 0; i < rows.length; ++i)
            rows[i] = lv.getAdapter().getView(i, null, lv).findViewById(R.id.wv_item_news);
        Host.idleFor(300);
        for (int i = 0; i < rows.length; ++i) {
            JSONObject item = news.getJSONObject(i);
            String html = shadowOf(rows[i]).getLastLoadDataWithBaseURL().data;
            // created_at is parsed with the server's pattern (milliseconds plus a numeric zone
            // such as +0100) and formatted with false, so the row is expected to show the day
            // without a time.
            String date = GFHelper.getFormatedDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                    .parse(item.getString("created_at")), false);
            assertTrue(html, html.contains(date) && html.contains(item.getString("title")));
            // A row is only a preview: neither the raw @content placeholder nor the full content
            // may appear in it.
            assertFalse(html.contains("@content") || html.contains(item.getString("content")));
        }

        // A tap expands the first row to its article
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The article WebView and its frame are looked up before the wait, so the lambda polls
        // fixed views; the wait ends when the frame is visible and the article has loaded HTML.
        WebView article = a.findViewById(R.id.wv_news_fs);
        View fs = a.findViewById(R.id.fl_news_fs);
        Host.idleUntil(() -> fs.isShown() && shadowOf(article).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains(news.getJSONObject(0).getString("content")));
        // After this wait the header image is expected to have finished fading in to full opacity.
        Host.idleFor(600);
        assertEquals(1f, a.findViewById(R.id.iv_news_fs).getAlpha(), 0);

        // Share then back collapses to the list, and the share still goes out with the title;
        // back again returns to the menu
        a.findViewById(R.id.iv_share).performClick();
        // Back comes right after the share click; the share intent must still be started even
        // though the article collapses.
        a.onBackPressed();
        Host.idleUntil(() -> fs.getVisibility() == View.GONE && lv.isShown());
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can then
        // take it for the assertion.
        Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(news.getJSONObject(0).getString("title"), shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // The fragment is captured while it is still attached, so the wait after the second back
        // can test its detached state.
        Fragment frag = a.getSupportFragmentManager().findFragmentByTag("FragNews");
        a.onBackPressed();
        Host.idleUntil(() -> frag.isDetached() && a.findViewById(R.id.ll_main_menu).isShown());
    }

    @Test
    public void rowImageComesFromServerThenFromMemoryCache() throws Exception {
        KDImageView iv = lv.getChildAt(0).findViewById(R.id.iv_item_news);
        Host.idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        String image = news.getJSONObject(0).getString("image");
        // Image paths in the JSON begin with a slash, so they append directly to the data
        // directory.
        Bitmap served = BitmapFactory.decodeFile("stubs/data" + image);
        // One pixel is enough to tell the sample images apart.
        assertEquals(served.getPixel(5, 5), shown.getPixel(5, 5));

        String url = "http://www.eventvenue.example" + image;
        // The cache key is the server base plus the image path; assertSame proves that the shown
        // bitmap is the cached instance itself.
        assertSame(shown, KDLib.getInstance().getBitmapFromMemCache(url));
        KDImageView second = new KDImageView(a);
        second.setImageUrl(url, null);
        // The fresh view gets a drawable with no idle in between, so its bitmap can only come from
        // memory.
        assertNotNull(second.getDrawable());
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
