/*
 * Static readers of the device's Android id, model, OS release and device name, taken from
 * Settings.Secure and Build.
 */
package kd.kdApp.kdlib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and application facts.
 */
public class KDHelper {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @param withManufacturer prefix the model with the manufacturer
     */
    public static String getModel(boolean withManufacturer) {
        // A manufacturer M and a model X give "M X"; without the flag only "X".
        return withManufacturer ? Build.MANUFACTURER + " " + Build.MODEL : Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @param capitalize upper-case the first letter
     */
    public static String getDeviceName(boolean capitalize) {
        String name = Build.DEVICE;
        // Only the first letter changes, e.g. "generic" becomes "Generic"; a null or empty name is
        // returned as is.
        if (capitalize && name != null && name.length() > 0)
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return name;
    }
}
