// Stand-in for the push service's opened-notification result: the real service is not at hand.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
