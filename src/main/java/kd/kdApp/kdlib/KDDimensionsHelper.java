/*
 * Converts dp to pixels and reads the screen size, all from the context's display metrics.
 */
package kd.kdApp.kdlib;

import android.content.Context;
import android.util.TypedValue;

public class KDDimensionsHelper {

    /**
     * Converts a value in dp to pixels.
     */
    public static float getValueInPX(float dp, Context context) {
        // Pixels are dp times the display density, e.g. 16 dp at density 2.0 gives 32 px; the
        // result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
