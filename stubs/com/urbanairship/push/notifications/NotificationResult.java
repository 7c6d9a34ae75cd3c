// Stand-in for the Urban Airship push SDK (not served by Maven Central): the built notification, or a cancel.
package com.urbanairship.push.notifications;

import android.app.Notification;

public class NotificationResult {
    public static final int OK = 0;
    public static final int CANCEL = 2;

    private final Notification notification;
    private final int status;

    private NotificationResult(Notification notification, int status) {
        this.notification = notification;
        this.status = status;
    }

    public static NotificationResult notification(Notification notification) { return new NotificationResult(notification, OK); }

    public static NotificationResult cancel() { return new NotificationResult(null, CANCEL); }

    public Notification getNotification() { return notification; }

    public int getStatus() { return status; }
}
