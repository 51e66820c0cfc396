// Stand-in for the push service's notification: the real service is not at hand.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
