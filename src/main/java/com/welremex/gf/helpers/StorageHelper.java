/*
 * Records the audio guide purchase as a true boolean under one key of a private preferences file;
 * nothing here sets it back to false.
 */
package com.welremex.gf.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageHelper {
    public final static String STORAGE_SHARED_PREF = "storage";
    public final static String STORAGE_BUYING = "buying";

    /**
     * Keeps the audio guide purchase.
     */
    public static void storeBuying(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(StorageHelper.STORAGE_SHARED_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(StorageHelper.STORAGE_BUYING, true);
        // commit writes synchronously, so the flag is stored before storeBuying returns.
        editor.commit();
    }
}
