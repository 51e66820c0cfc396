/*
 * Static helpers: date formatting and same-day checks, lookup of a point of interest by name, and
 * JSON request bodies describing the device and the visitor. It also stores and reads the push
 * registration id in private shared preferences. A stored id counts only while the app version
 * code is the same as when it was saved, so storeRegistrationId and getRegistrationId must use the
 * same preference keys. It also formats a duration in milliseconds as minutes and seconds.
 */
package com.welremex.gf.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welremex.gf.beans.GF;
import com.welremex.gf.beans.POI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kd.kdApp.kdlib.KDHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GFHelper {
    public final static String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Name of the preferences file, and the keys for the saved app version code and the
     * registration id.
     */
    public final static String GCM_SHARED_PREF = "gcm";
    public final static String GCM_LAST_VERSION = "lastversion";
    public final static String GCM_REGISTERED = "registered";

    /**
     * Shared pattern for all bean dates: date, 'T', time with milliseconds, then a numeric zone
     * offset such as +0100.
     */
    public static SimpleDateFormat gfDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Date-only "dd/MM/yyyy" unless withTime is set. Even then, an hour of 3 in the default time
     * zone is shown as date only. Otherwise kk gives hours 1 to 24, so 14:05 shows as "... -
     * 14:05" and midnight as 24:00.
     */
    public static String getFormatedDate(Date date, boolean withTime)
    {
        SimpleDateFormat formatter = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (withTime) {
            if (calendar.get(Calendar.HOUR_OF_DAY) == 3)
                formatter = new SimpleDateFormat("dd/MM/yyyy");
            else
                formatter = new SimpleDateFormat("dd/MM/yyyy - kk:mm");
        }
        else {
            formatter = new SimpleDateFormat("dd/MM/yyyy");
        }

        return formatter.format(date);
    }

    public static boolean areDatesEquals(Date date1, Date date2)
    {
        // Formats both dates to day precision in the default time zone and compares the text, so
        // any two times on the same calendar day are equal.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        String date1S = simpleDateFormat.format(date1);
        String date2S = simpleDateFormat.format(date2);

        return date1S.equals(date2S);
    }

    public static POI getPoiByName(String name)
    {
        // Linear scan of GF.pois that returns the first exact name match, or null; every POI in
        // the list must have a non-null name.
        for (POI poi : GF.pois)
            if (poi.name.equals(name))
                return poi;

        return null;
    }

    public static JSONObject getParams(Context context)
    {
        // Builds {"device": {...}} with the device identity, push token, model, country code, OS
        // details and app version name and build.
        JSONObject json = new JSONObject();
        JSONObject device = new JSONObject();

        try {
            device.put("identifier", KDHelper.getDeviceId(context));
            // Empty string when no id is stored or the app version has changed since it was saved.
            device.put("push_token", GFHelper.getRegistrationId(context));
            device.put("model", KDHelper.getModel(true));
            device.put("device_type", "Android");
            device.put("locale", Locale.getDefault().getCountry());
            device.put("os_version", KDHelper.getOSVersion());
            device.put("name", KDHelper.getDeviceName(true));
            device.put("app_version", GFHelper.getAppVersion(context));
            device.put("app_build", GFHelper.getAppVersionCode(context));

            // A JSONException here returns the object without the device entry.
            json.put("device", device);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds {"device": {...}, "visitor": {...}} from a social profile. id, locale, first_name and
     * last_name are required: a missing one throws, is caught, and the result comes back without
     * both entries. email, gender and link use optString, so a missing value becomes "". This
     * device entry has no app version fields.
     */
    public static JSONObject getParams(Context context, JSONObject json)
    {
        JSONObject device = new JSONObject();
        JSONObject visitor = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            device.put("identifier", KDHelper.getDeviceId(context));
            device.put("push_token", GFHelper.getRegistrationId(context));
            device.put("model", KDHelper.getModel(true));
            device.put("device_type", "Android");
            device.put("locale", Locale.getDefault().getCountry());
            device.put("os_version", KDHelper.getOSVersion());
            device.put("name", KDHelper.getDeviceName(true));

            visitor.put("social_id", json.getString("id"));
            visitor.put("locale", json.getString("locale"));
            // Names are URL-encoded as UTF-8, so "Jean Luc" is sent as "Jean+Luc".
            visitor.put("first_name", URLEncoder.encode(json.getString("first_name"), "UTF-8"));
            visitor.put("last_name", URLEncoder.encode(json.getString("last_name"), "UTF-8"));
            visitor.put("email", json.optString("email"));
            visitor.put("social_type", "0");
            visitor.put("gender", json.optString("gender"));
            visitor.put("link", json.optString("link"));

            data.put("device", device);
            data.put("visitor", visitor);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    // ******** GCM ******** //
    public static SharedPreferences getGCMPreferences(Context context) {
        // Private preferences file that holds the push registration data.
        return context.getSharedPreferences(GFHelper.GCM_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(GFHelper.GCM_REGISTERED, "");
        // Nothing stored yet gives "".
        if (registrationId.isEmpty()) {
            Log.i("kd", "Registration not found.");
            return "";
        }
        // A stored id is only valid for the app version it was saved with
        int registeredVersion = prefs.getInt(GFHelper.GCM_LAST_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            Log.i("kd", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Turns a missing package into an unchecked RuntimeException, which also reaches
     * getRegistrationId and storeRegistrationId.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns "" if the package is not found.
     */
    public static String getAppVersion(Context context){
        String version = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Saves the id together with the current version code, the pair that getRegistrationId checks.
     * commit writes synchronously.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersionCode(context);
        Log.i("kd", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GFHelper.GCM_REGISTERED, regId);
        editor.putInt(GFHelper.GCM_LAST_VERSION, appVersion);
        editor.commit();
    }

    public static String millisToTimeStamp(int durationMillis){
        // Minutes are taken mod 60 and seconds mod 60, with seconds padded to two digits: 125000
        // ms gives "2:05", and 3725000 ms (1 h 2 min 5 s) also gives "2:05".
        return String.format("%d:%02d", (durationMillis / (1000*60)) % 60, (durationMillis / (1000)) % 60   );
    }

}
