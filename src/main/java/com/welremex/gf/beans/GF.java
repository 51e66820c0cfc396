/*
 * Application object for the app. Its static fields hold the data shared across the whole process:
 * news, event types, points of interest, the current exhibition and offer, audio tracks and
 * purchase state. onCreate sets up OneSignal push so that opening a notification brings
 * MainActivity forward, passing the page number from the notification data when there is one.
 * attachBaseContext installs MultiDex before the app runs.
 */
package com.welremex.gf.beans;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.welremex.gf.MainActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class GF extends MultiDexApplication {


    /**
     * These lists are static, start empty and live only as long as the process, so every screen
     * reads and writes the same instances.
     */
    public static List<News> news = new LinkedList<News>();
    public static List<EventType> eventTypes = new LinkedList<EventType>();
    public static List<POI> pois = new LinkedList<POI>();
    public static int currentNotificationId = 0;

    public static Data data;
    public static Exhibition exhibition;
    public static Offer offer;
    public static List<PisteAudio> pistesAudios = new LinkedList<PisteAudio>();
    /**
     * Price kept as text, starting at "0".
     */
    public static String productPrice = "0";
    /**
     * Starts false and is shared process-wide like the other static fields.
     */
    public static boolean audioguideEnabled = false;

    /**
     * Identifies the tracker to use for tracking.
     */
    public enum TrackerName {
        GLOBAL_TRACKER,
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Push notifications; opening one shows the page given in its data
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        // The application context is used, so the intent needs
                        // FLAG_ACTIVITY_NEW_TASK to start an activity; REORDER_TO_FRONT brings a
                        // running MainActivity forward rather than stacking a new one.
                        Intent intent = new Intent(GF.this.getApplicationContext(), MainActivity.class);

                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The page extra is added only when the notification data has a page
                            // key; if the value is not an integer, getInt throws and the activity
                            // is not started.
                            if (result.notification.payload.additionalData.has("page"))
                                intent.putExtra("page", result.notification.payload.additionalData.getInt("page"));

                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .init();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Adds the secondary dex files to the class loader as the base context is attached, so
        // classes stored in them can load.
        MultiDex.install(this);
    }

}
