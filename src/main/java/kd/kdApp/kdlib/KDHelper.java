package kd.kdApp.kdlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
        if (capitalize && name != null && name.length() > 0)
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return name;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
