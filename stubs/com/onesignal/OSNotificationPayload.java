// Stand-in for the push service's notification payload: the real service is not at hand.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
