package kd.kdApp.kdlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import java.util.List;
import java.util.Timer;

import kd.kdApp.kdlib.uiElements.KDImageView;
import kd.kdApp.kdlib.uiElements.KDMultiChoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.VenueServer;

/** J14: the library's multi-choice dialog and image view, on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class KDControlsTest {

    private FragmentActivity a;

    @Before
    public void setUp() {
        VenueServer.start();
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static Bitmap bitmap(KDImageView iv) {
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    @Test
    public void multiChoiceDialogListsItemsAndReportsChoiceAndCancel() {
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
        Host.idleFor(100);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Language", ((TextView) shown.findViewById(R.id.tv_kdmcd_title)).getText().toString());
        ViewGroup items = shown.findViewById(R.id.kdmcd_ll_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); ++i) {
            if (items.getChildAt(i) instanceof TextView)
                rows.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("English", "Français", "Deutsch"), rows);

        items.getChildAt(2).performClick();
        shown.findViewById(R.id.tv_kdmcd_cancel).performClick();
        assertEquals(Arrays.asList("click 1", "cancel"), calls);
    }

    @Test
    public void squareViewMeasuresAsTallAsWide() {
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
        a.setContentView(iv);
        iv.setImagesUrl(null, Arrays.asList("http://localhost/images/poi1.png", "http://localhost/images/poi2.png"), 300);
        try {
            for (String name : new String[] {"poi1.png", "poi2.png"}) {
                int color = BitmapFactory.decodeFile("stubs/data/images/" + name).getPixel(5, 5);
                Host.idleUntil(() -> bitmap(iv) != null && bitmap(iv).getPixel(5, 5) == color);
            }
        } finally {
            Field timer = KDImageView.class.getDeclaredField("t");
            timer.setAccessible(true);
            ((Timer) timer.get(iv)).cancel();
        }
    }

    @Test
    public void diskCacheServesASecondViewOfTheSameUrl() throws Exception {
        String url = "http://localhost/images/plan.png";
        assertEquals("plan.png", KDImageView.formatFileName(url));
        assertNull(KDImageView.formatFileName(null));

        // A first view with only the disk cache stores the downloaded image in the cache directory
        final boolean[] cached = {false};
        KDImageView first = new KDImageView(a);
        first.shouldCacheOnDisk(true);
        first.setImageUrl(url, new Callback() {
            @Override
            public void onCachedOnDisk() {
                cached[0] = true;
            }
        });
        Host.idleUntil(() -> cached[0]);
        assertNull(KDLib.getInstance().getBitmapFromMemCache(url));

        // A second view reads that file: a 5 px image put in its place proves the source
        File file = new File(a.getCacheDir(), "plan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KDImageView second = new KDImageView(a);
        second.setImageUrl(url, null);
        Host.idleUntil(() -> bitmap(second) != null);
        assertEquals(5, bitmap(second).getWidth());
    }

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
