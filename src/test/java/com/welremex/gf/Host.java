package com.welremex.gf;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.VenueServer;

/**
 * The host's part for the app under Robolectric, shared by the tests and the launcher: the stand-in
 * server, media info for the players, the Play Store's billing service binding, and the main looper.
 */
public final class Host {

    private Host() {
    }

    /** Starts the stand-in server with its sample data and binds the given store as the Play Store. */
    public static void prepare(IInAppBillingService.Stub store) {
        VenueServer.start();
        VenueServer.reset();
        // A device has an Android ID (the app's device identifier for /api/register and /api/sign_up); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "PlayStore"), store);
    }

    /** Launches MainActivity as the launcher does, with the intent's extras, and waits for the menu. */
    public static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> menuShown(activity));
        return activity;
    }

    public static boolean menuShown(MainActivity activity) {
        ViewGroup menu = activity.findViewById(R.id.ll_main_menu);
        return menu.getChildCount() == 6 && menu.getChildAt(5).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.iv_tickets).getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds (20 s of real time at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time of its clock, so that animations end. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
