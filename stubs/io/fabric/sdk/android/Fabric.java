// Stand-in for the crash-reporting service's entry point: the service is not served here.
// Starts nothing and keeps nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
