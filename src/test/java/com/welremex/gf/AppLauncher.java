/*
 * Launches MainActivity under Robolectric with native graphics, after Host.prepare is given a
 * plain PlayStore, and passes the system property page as the intent's integer extra "page" when
 * set. After a wait it walks the shown views of the decor view, printing non-empty texts and the
 * text of loaded web pages, then draws the decor view into a bitmap saved as PNG.
 */
package com.welremex.gf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as a user does, against the stand-in server, under Robolectric:
 * {@code mvn test -Dtest=AppLauncher [-Dpage=N]}. Prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.prepare(new PlayStore());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (System.getProperty("page") != null) {
            // parseInt throws on a non-numeric value, so the run fails before launch.
            intent.putExtra("page", Integer.parseInt(System.getProperty("page")));
        }
        MainActivity activity = Host.launch(intent);
        Host.idleFor(3000);

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView shadow = shadowOf((WebView) view);
            // Prefers HTML from loadData and falls back to loadDataWithBaseURL, the call
            // FragEvents uses.
            String html = shadow.getLastLoadData() != null ? shadow.getLastLoadData().data
                    : shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data : null;
            if (html != null) {
                // Drops the head greedily, turns tags into spaces and collapses whitespace, e.g.
                // "<head>x</head><p>Hi <b>you</b></p>" prints "Hi you".
                System.out.println(html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
