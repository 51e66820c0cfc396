// Stand-in for the crash-reporting kit: the service is not served here. Reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
