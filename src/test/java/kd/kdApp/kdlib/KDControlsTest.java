/*
 * Exercises two library widgets on a bare FragmentActivity: the multi-choice dialog fragment and
 * KDImageView, with its square sizing, slideshow timer, memory cache and disk cache. setUp starts
 * the local server and builds a fresh activity before each test. The localhost image URLs are
 * expected to serve the files under stubs/data/images. The image tests read bitmaps through the
 * bitmap helper and wait until loads land. The slideshow test reaches the private timer field by
 * reflection to see whether it has been cancelled.
 */
package kd.kdApp.kdlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welremex.gf.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kd.kdApp.kdlib.uiElements.KDImageView;
import kd.kdApp.kdlib.uiElements.KDMultiChoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.VenueServer;

/** The library's multi-choice dialog and image view, on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class KDControlsTest {

    private FragmentActivity a;

    @Before
    public void setUp() {
        VenueServer.start();
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static Bitmap bitmap(KDImageView iv) {
        // Returns null when no drawable is set or it is not a bitmap drawable, so waits can poll
        // it before any image arrives.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    @Test
    public void multiChoiceDialogListsItemsAndReportsChoiceAndCancel() {
        // Records the callbacks in order, so one assertion checks both the click and the cancel.
        final List<String> calls = new ArrayList<>();
        KDMultiChoiceDialog dialog = KDMultiChoiceDialog.getInstance("Language", new String[] {"English", "Français", "Deutsch"});
        dialog.setListener(new KDMultiChoiceDialog.KDMultiChoiceDialogListener() {
            @Override
            public void onClick(Dialog d, int pos) {
                calls.add("click " + pos);
            }

            @Override
            public void onClickCancel(Dialog d) {
                calls.add("cancel");
            }
        });
        dialog.show(a.getSupportFragmentManager(), "choice");
        // A short idle lets the fragment transaction run so that the dialog exists before it is
        // read.
        Host.idleFor(100);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Language", ((TextView) shown.findViewById(R.id.tv_kdmcd_title)).getText().toString());
        ViewGroup items = shown.findViewById(R.id.kdmcd_ll_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); ++i) {
            // Only TextView children count as rows; any other children in the container are
            // skipped.
            if (items.getChildAt(i) instanceof TextView)
                rows.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("English", "Français", "Deutsch"), rows);

        // Child index 2 is expected to report position 1. That holds when a non-text child sits
        // between rows (row, other, row), which makes index 2 the second row.
        items.getChildAt(2).performClick();
        shown.findViewById(R.id.tv_kdmcd_cancel).performClick();
        assertEquals(Arrays.asList("click 1", "cancel"), calls);
    }

    @Test
    public void squareViewMeasuresAsTallAsWide() {
        // The spec is exactly 200 by 50: a square view takes its height from its width (200),
        // while a plain one keeps the given 50.
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY);
        KDImageView square = new KDImageView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.is_square, "true").build());
        square.measure(width, height);
        assertEquals(200, square.getMeasuredHeight());
        KDImageView plain = new KDImageView(a, Robolectric.buildAttributeSet().build());
        plain.measure(width, height);
        assertEquals(50, plain.getMeasuredHeight());
    }

    @Test
    public void imagesUrlMovesToTheNextImageAfterItsInterval() throws Exception {
        KDImageView iv = new KDImageView(a);
        // The view is attached so that detaching it later, by replacing the content view, has a
        // visible effect.
        a.setContentView(iv);
        List<String> urls = Arrays.asList("http://localhost/images/poi1.png", "http://localhost/images/poi2.png");
        // Images change every 300 ms; the first argument is left null.
        iv.setImagesUrl(null, urls, 300);
        Field timer = KDImageView.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            for (String name : new String[] {"poi1.png", "poi2.png"}) {
                int color = BitmapFactory.decodeFile("stubs/data/images/" + name).getPixel(5, 5);
                // Each image is recognised by one pixel of its served file; waiting for poi1 and
                // then poi2 shows the switch happened in that order.
                Host.idleUntil(() -> bitmap(iv) != null && bitmap(iv).getPixel(5, 5) == color);
            }

            // A list of one URL ends the slideshow, and so does the view leaving its window
            Timer first = (Timer) timer.get(iv);
            iv.setImagesUrl(null, Collections.singletonList("http://localhost/images/poi3.png"), 300);
            // A cancelled java.util.Timer throws IllegalStateException on schedule, so the throw
            // proves that the single-URL list cancelled the first timer.
            assertThrows(IllegalStateException.class, () -> first.schedule(new NoTask(), 0));
            iv.setImagesUrl(null, urls, 300);
            a.setContentView(new View(a));
            // A new two-URL list starts a new timer, read again through the field; replacing the
            // content view detaches the view, which is expected to cancel that timer too.
            assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(iv)).schedule(new NoTask(), 0));
        } finally {
            ((Timer) timer.get(iv)).cancel();
        }
    }

    @Test
    public void memoryCacheAndSampledLoadsServeTheUrlLastAskedFor() {
        String poi1 = "http://localhost/images/poi1.png", poi2 = "http://localhost/images/poi2.png";
        // A view 16 px wide gets the 64 px image sampled down to 32 px, and keeps it in memory under its URL
        KDImageView first = new KDImageView(a);
        // The view is measured before setImageUrl, so its 16 px width is known when the load
        // starts.
        first.measure(View.MeasureSpec.makeMeasureSpec(16, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(16, View.MeasureSpec.EXACTLY));
        // Memory caching is enabled here; the disk test shows that without it nothing is stored in
        // memory.
        first.shouldCacheOnMemory(true);
        first.setImageUrl(poi2, null);
        Host.idleUntil(() -> bitmap(first) != null);
        assertEquals(32, bitmap(first).getWidth());

        // A second view shows it at once, and a load asked for before it that ends later leaves it shown
        final boolean[] loaded = {false};
        KDImageView second = new KDImageView(a);
        // poi1 is requested first with a callback and is replaced at once by poi2, which is
        // already in memory.
        second.setImageUrl(poi1, new Callback() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }
        });
        second.setImageUrl(poi2, null);
        // Same instance with no idle, so a memory hit is set synchronously.
        assertSame(bitmap(first), bitmap(second));
        Host.idleUntil(() -> loaded[0]);
        // Once the superseded poi1 load has reported loaded, the view must still show poi2, so a
        // late result does not overwrite the newer URL.
        assertSame(bitmap(first), bitmap(second));
    }

    @Test
    public void diskCacheServesASecondViewOfTheSameUrl() throws Exception {
        String url = "http://localhost/images/plan.png";
        // formatFileName keeps the last path segment, and null maps to null.
        assertEquals("plan.png", KDImageView.formatFileName(url));
        assertNull(KDImageView.formatFileName(null));

        // A first view with only the disk cache stores the downloaded image in the cache directory
        final boolean[] cached = {false};
        KDImageView first = new KDImageView(a);
        // Only disk caching is enabled; the memory-cache check below confirms nothing was stored
        // there.
        first.shouldCacheOnDisk(true);
        first.setImageUrl(url, new Callback() {
            @Override
            public void onCachedOnDisk() {
                cached[0] = true;
            }
        });
        Host.idleUntil(() -> cached[0]);
        assertNull(KDLib.getInstance().getBitmapFromMemCache(url));

        // A second view reads that file, named from the whole URL: a 5 px image put in its place proves the source
        File file = new File(a.getCacheDir(), Uri.encode(url));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KDImageView second = new KDImageView(a);
        // shouldCacheOnDisk is not set on this view, yet it reads the file, so disk lookup does
        // not depend on that flag.
        second.setImageUrl(url, null);
        Host.idleUntil(() -> bitmap(second) != null);
        assertEquals(5, bitmap(second).getWidth());

        // Another URL whose path ends in the same file name does not read it
        KDImageView third = new KDImageView(a);
        third.setImageUrl("http://www.eventvenue.example/images/plan.png", null);
        Host.idleUntil(() -> bitmap(third) != null);
        // A read keyed by file name alone would have given the 5 px file here; 64 px shows the
        // image was downloaded.
        assertEquals(64, bitmap(third).getWidth());
    }

    /**
     * Empty task used only to test whether a timer still accepts scheduling.
     */
    private static class NoTask extends TimerTask {
        @Override
        public void run() {
        }
    }

    /**
     * No-op implementation of all four callbacks, so a test overrides only the one it waits on.
     */
    private static class Callback implements KDImageView.LoadingAndCachingCallback {
        @Override
        public void onLoaded() {
        }

        @Override
        public void onCachedInMemory() {
        }

        @Override
        public void onCachedOnDisk() {
        }

        @Override
        public void onError() {
        }
    }
}
